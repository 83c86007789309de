package ip;

public class CheckSum {
    // One's-complement sum of 16-bit big-endian words; an odd trailing byte is padded with zero
    public static int chkSum(byte[] buf, int buf_off, int len) {
        int sum = 0;
        for (int i = 0; i < len; i += 2) {
            int b1 = (buf[buf_off + i] & 0xff) << 8;
            int b2 = 0;
            if (i + 1 < len) {
                b2 = buf[buf_off + i + 1] & 0xff;
            }
            sum += b1 + b2;
        }
        // Fold carries above bit 15 back into the low word until none remain, e.g. 0x1FFFE becomes
        // 0xFFFF.
        while (true) {
            int carry = sum >> 16;
            if (0 == carry) {
                break;
            }
            sum = (sum & 0xffff) + carry;
        }
        // The mask keeps only the complemented low 16 bits.
        return ~sum & 0xffff;
    } 
}

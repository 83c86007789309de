/*
 * Hashes text with SHA-256 into lowercase hex, and separately normalizes phone numbers by removing
 * a Hong Kong prefix and plus signs.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtilsTool {
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Encodes with the platform default charset; if SHA-256 is unavailable, it prints the stack
     * trace and returns an empty string.
     */
    public static String stringToHashString(String str) {
        String output = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(str.getBytes());
            output = bytesToLowerCaseHex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }
    private static String bytesToLowerCaseHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking keeps negative bytes in 0–255 so both nibble indexes stay within hexArray;
            // for example, 0xAB becomes "ab".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return (new String(hexChars)).toLowerCase();
    }

    // Strips a Hong Kong country-code prefix when an 8-digit local number remains, then any leading '+'
    private static String parsePhoneNumber(String phone) {
        // The prefix is removed only when exactly eight characters remain, so "+85291234567"
        // becomes "91234567", while a longer remainder keeps its prefix.
        if(phone.matches("^(852|\\+852|00852|\\+00852).*") && phone.replaceFirst("^(852|\\+852|00852|\\+00852)","").length() == 8) {
            phone = phone.replaceFirst("^(852|\\+852|00852|\\+00852)","");
        }
        if(phone.startsWith("+")) {
            return phone.replace("+","");
        }
        return phone;
    }
}

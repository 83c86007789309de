/*
 * Checks three helpers with fixed inputs: the phone-number hash in HashUtils against the plain
 * string hash in HashUtilsTool, the folded 16-bit checksum in CheckSum, and the domain split in
 * PSLDoamin.
 */
package com.cloud.whoscall

import ip.CheckSum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import unnamed.HashUtils
import unnamed.HashUtilsTool
import welvito.PSLDoamin

class UtilsTest {
    /**
     * This is the expected hash of the bare number 91234567, which the last check in the hash test
     * confirms directly.
     */
    private val sha91234567 = "41a6be0d687242882b8fd44127e74c6375807e30e9cd77a9d04d4b705bda168e"

    @Test
    fun phoneHashStripsTheHongKongPrefixOnlyWhenEightDigitsRemain() {
        // The bare, 852-, +852-, 00852- and +00852-prefixed forms all hash like the bare eight
        // digits.
        for (number in listOf("91234567", "85291234567", "+85291234567", "0085291234567", "+0085291234567")) {
            assertEquals(number, sha91234567, HashUtils.phoneStringToHashString(number))
        }
        // With only seven digits after 852 the prefix is kept; for other numbers a leading + is
        // dropped before hashing.
        assertEquals(HashUtilsTool.stringToHashString("8529123456"), HashUtils.phoneStringToHashString("8529123456"))
        assertEquals(HashUtilsTool.stringToHashString("14155550123"), HashUtils.phoneStringToHashString("+14155550123"))
        assertEquals(sha91234567, HashUtilsTool.stringToHashString("91234567"))
    }

    @Test
    fun checksumFoldsCarriesAndPadsAnOddByte() {
        val bytes = byteArrayOf(0x45, 0x00, 0x00, 0x3c, 0x1c, 0x46, 0x40, 0x00, 0x40, 0x06)
        // The 16-bit words 0x4500+0x003c+0x1c46+0x4000+0x4006 sum to 0xe188, whose complement is
        // 0x1e77.
        assertEquals(0x1e77, CheckSum.chkSum(bytes, 0, bytes.size))
        // 0xffff+0xffff = 0x1fffe; folding the carry gives 0xffff, and its complement is 0.
        assertEquals(0x0000, CheckSum.chkSum(byteArrayOf(0xff.toByte(), 0xff.toByte(), 0xff.toByte(), 0xff.toByte()), 0, 4))
        // Offset 1 and length 1 select the lone 0xfe byte, which is padded as the high byte to
        // 0xfe00.
        assertEquals(0xfe00.inv() and 0xffff, CheckSum.chkSum(byteArrayOf(9, 0xfe.toByte(), 0xff.toByte()), 1, 1))
        // An odd fifth byte is padded the same way, as 0x0500.
        assertEquals((0x0102 + 0x0304 + 0x0500).inv() and 0xffff, CheckSum.chkSum(byteArrayOf(1, 2, 3, 4, 5), 0, 5))
    }

    @Test
    fun domainSplitByThePublicSuffixList() {
        // The domain is the registrable name above the public suffix. subDomain keeps only the
        // leftmost label, so a.b.example.com gives a, while www and www2 give an empty subDomain.
        assertEquals(listOf("bbc.co.uk", "news"), PSLDoamin("news.bbc.co.uk").let { listOf(it.domain, it.subDomain) })
        assertEquals(listOf("example.com", "a"), PSLDoamin("a.b.example.com").let { listOf(it.domain, it.subDomain) })
        assertEquals(listOf("example.com", ""), PSLDoamin("www.example.com").let { listOf(it.domain, it.subDomain) })
        assertEquals(listOf("example.com", ""), PSLDoamin("www2.example.com").let { listOf(it.domain, it.subDomain) })
        assertEquals(listOf("example.co.uk", ""), PSLDoamin("example.co.uk").let { listOf(it.domain, it.subDomain) })
        // A name with no listed suffix is kept whole, a bare suffix is its own domain, and text
        // that is not a host name throws.
        assertEquals(listOf("intranet.local", ""), PSLDoamin("intranet.local").let { listOf(it.domain, it.subDomain) })
        assertEquals(listOf("co.uk", ""), PSLDoamin("co.uk").let { listOf(it.domain, it.subDomain) })
        assertThrows(IllegalArgumentException::class.java) { PSLDoamin("not a host") }
    }
}

package unnamed

import java.security.MessageDigest

class HashUtils {

    companion object {

        @JvmStatic
        fun phoneStringToHashString(str: String): String {
            val mdSha256: MessageDigest = MessageDigest.getInstance("SHA-256")
            // mdSha256 will hash only bytes so convert any string into a bytes[]
            return bytesToLowerCaseHex(mdSha256.digest(parsePhoneNumber(str).toByteArray(charset = Charsets.UTF_8)))
        }

        private val hexArray: CharArray = "0123456789ABCDEF".toCharArray()
        private fun bytesToLowerCaseHex(bytes: ByteArray): String {
            val hexChars = CharArray(bytes.size * 2)
            for (j in bytes.indices) {
                // Masking turns signed bytes into 0-255, keeping both nibble indexes within 0-15.
                val v: Int = bytes[j].toInt() and 0xFF
                hexChars[j * 2] = hexArray[v ushr 4]
                hexChars[j * 2 + 1] = hexArray[v and 0x0F]
            }
            // SHA-256 gives 32 bytes, so the result is 64 lowercase hex characters.
            return String(hexChars).lowercase()
        }

        // Strips a Hong Kong country code prefix when an 8-digit local number remains,
        // then drops any '+' signs from numbers starting with '+'.
        private fun parsePhoneNumber(phone: String): String {
            val hkCc = "^(852|\\+852|00852|\\+00852)".toRegex()
            // Example: "+85212345678" becomes "12345678"; "85212345" stays whole, since stripping
            // would leave five digits.
            val local = if (hkCc.containsMatchIn(phone) && hkCc.replace(phone, "").length == 8) hkCc.replace(phone, "") else phone
            return if (local.startsWith("+")) local.replace("+", "") else local
        }

    }
}

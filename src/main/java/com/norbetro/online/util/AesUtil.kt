package com.norbetro.online.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES/ECB/PKCS5Padding over the UTF-8 text with a 16-byte key, Base64 (no line breaks) for the
 * cipher text: the form the password takes on the wire and in the saved login. A missing text or a
 * key that is not 16 bytes gives "".
 */
object AesUtil {
    const val DEFAULT_KEY = "1111111111111111"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun Encrypt(src: String?, key: String): String {
        if (src == null || key.toByteArray(Charsets.UTF_8).size != 16) return ""
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
            Base64.encodeToString(cipher.doFinal(src.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /** Gives back the text, or "" when src is empty, not Base64 or not made with this key. */
    @JvmStatic
    fun Decrypt(src: String?, key: String): String {
        if (src.isNullOrEmpty() || key.toByteArray(Charsets.UTF_8).size != 16) return ""
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
            String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

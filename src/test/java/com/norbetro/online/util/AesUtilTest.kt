/*
 * Two Robolectric tests of AesUtil. Encrypt followed by Decrypt, both with DEFAULT_KEY, returns
 * the password unchanged. Decrypt gives an empty string, not an exception, for empty input or for
 * a cipher made under a different 16-character key.
 */
package com.norbetro.online.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The saved login password: encrypted with the app's key, decrypted back on the login screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AesUtilTest {

    @Test
    fun passwordRoundTripsWithTheAppKey() {
        // The Chinese characters make the round trip cover non-ASCII text, not only Latin letters
        // and digits.
        val password = "Pa55-密码"
        val cipher = AesUtil.Encrypt(password, AesUtil.DEFAULT_KEY)
        assertNotEquals(password, cipher)
        assertEquals(password, AesUtil.Decrypt(cipher, AesUtil.DEFAULT_KEY))
    }

    @Test
    fun nothingSavedOrAnotherKeyGivesEmptyPassword() {
        assertEquals("", AesUtil.Decrypt("", AesUtil.DEFAULT_KEY))
        val cipher = AesUtil.Encrypt("secret", AesUtil.DEFAULT_KEY)
        assertEquals("", AesUtil.Decrypt(cipher, "2222222222222222"))
    }
}

/*
 * Checks the login request and the token carried by the calls that follow it, against a
 * StubBackend serving the files under stubs/backend-data, with a temporary folder for its working
 * data. Each test starts a fresh backend and stops it afterwards.
 */
package com.norbetro.online.app

import com.google.gson.JsonParser
import com.norbetro.online.data.DataManager
import com.norbetro.online.testing.StubBackend
import com.norbetro.online.util.AesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Log in and load the start data against the backend stand-in (stubs/backend-data). */
@RunWith(RobolectricTestRunner::class)
class LoginAndRefreshTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start(File("stubs/backend-data"), tmp.root)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun loginSendsTheAccountAndTheRefreshCarriesTheToken() {
        val resp = backend.login("DEMO", "demo", "Secret-1")
        assertTrue(resp!!.isSucceed())
        // Loads the start data after login; the user's nickname comes from it.
        DataManager.getInstance().refreshData()
        assertEquals("Demo Manager", DataManager.getInstance().mUserInfo?.nickname)

        val requests = backend.requests()
        val login = requests.first { it["method"].asString == "POST" && it["path"].asString == "/webapp/oauth/token" }
        val body = JsonParser.parseString(login["body"].asString).asJsonObject
        assertEquals("demo", body["account"].asString)
        assertEquals("DEMO", body["enterpriseCode"].asString)
        // The password is sent AES-encrypted with the default key, checked by encrypting the same
        // plain text.
        assertEquals(AesUtil.Encrypt("Secret-1", AesUtil.DEFAULT_KEY), body["password"].asString)
        // The login request itself carries no Authorization header, in any letter case.
        assertFalse(login["headers"].asJsonObject.keySet().any { it.equals("Authorization", true) })

        // Requests are ordered by seq, so these are the ones sent after the login.
        val afterLogin = requests.filter { it["seq"].asInt > login["seq"].asInt }
        assertTrue(afterLogin.any { it["path"].asString == "/webapp/users/owner" })
        afterLogin.forEach {
            // first{} fails if any later request lacks the header. A header value may be recorded
            // as a string or as an array, in which case the first value is used.
            val auth = it["headers"].asJsonObject.entrySet().first { h -> h.key.equals("Authorization", true) }.value
            assertEquals(it["path"].asString, "Bearer demo-access-token", if (auth.isJsonArray) auth.asJsonArray[0].asString else auth.asString)
        }
    }
}

/*
 * Checks RetrofitManager.transFormer's mapping of a Retrofit Response to isSucceed, respCode, data
 * and errorDescription, using a MockWebServer that is started before and shut down after each
 * test. A separate test checks that HttpManager reports code 501 through onError when the host
 * cannot be resolved.
 */
package com.norbetro.online.retrofit

import com.norbetro.online.retrofit.model.DeviceInfoModel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** transFormer's answers for a success and a server failure; HttpManager's for a network error. */
@RunWith(RobolectricTestRunner::class)
class RetrofitManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * The base URL ends in /cgi-bin/, so the service's relative path resolves to
     * /cgi-bin/config/sysinfo, as the first test asserts.
     */
    private fun deviceInfoCall() =
        RetrofitManager.getSpecificService(server.url("/cgi-bin/").toString(), false).getDeviceInfo()

    @Test
    fun successGivesTheBodyAsData() {
        server.enqueue(MockResponse().setBody("{}").setHeader("Content-Type", "application/json"))
        val resp = RetrofitManager.transFormer(deviceInfoCall().execute())
        assertTrue(resp.isSucceed)
        assertEquals(200, resp.respCode)
        assertNotNull(resp.data)
        assertEquals("/cgi-bin/config/sysinfo", server.takeRequest().path)
    }

    @Test
    fun failureTakesTheServersDescription() {
        // A 400 whose JSON body carries errorCode and errorDescription.
        server.enqueue(MockResponse().setResponseCode(400).setBody("{\"errorCode\":\"FIELD\",\"errorDescription\":\"bad name\"}"))
        val resp = RetrofitManager.transFormer(deviceInfoCall().execute())
        assertFalse(resp.isSucceed)
        assertEquals(400, resp.respCode)
        assertEquals("bad name", resp.errorDescription)
        assertNull(resp.data)
    }

    @Test
    fun anUnknownHostGivesTheLocalCode501() {
        // Set from inside the onError callback, so it stays null if no error is reported.
        var error: Pair<Int, String>? = null
        // runBlocking waits until request, launched in this scope, has finished before the assert
        // runs.
        runBlocking {
            HttpManager<DeviceInfoModel>().apply {
                // The .invalid domain is reserved and never resolves, so the call fails before any
                // HTTP exchange.
                loader { RetrofitManager.getSpecificService("http://host.invalid/", false).getDeviceInfo().execute() }
                onError { code, msg -> error = code to msg }
            }.request(this)
        }
        // Only the code is checked; the message is not.
        assertEquals(501, error?.first)
    }
}

package com.norbetro.online.testing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.LoginResp
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.stub.backend.StubServer
import java.io.File

/**
 * The backend stand-in for a test run of the real MyApp: started in-process on a data folder, the
 * app pointed at it through its own setting (privacy consent, APP_CONFIG_URL, then initSDK and the
 * services rebuilt, as the login screen does), and a login as the login screen sends it.
 */
class StubBackend private constructor(val server: StubServer, private val data: File) {

    /** Logs in through LoginHelper with the password encrypted as LoginActivity does. */
    fun login(enterprise: String, account: String, password: String): CommonResp<LoginResp>? =
        LoginHelper.getInstance().doLogin(account, enterprise, AesUtil.Encrypt(password, AesUtil.DEFAULT_KEY), true)

    /** The requests the stand-in got so far, as JSON objects, oldest first. */
    fun requests(): List<JsonObject> = server.requests().map { JsonParser.parseString(it).asJsonObject }

    fun stop() = server.stop()

    /** Makes the stand-in answer METHOD /path with [body] (and [status]) from now on. */
    fun answer(method: String, path: String, body: String, status: Int = 200) {
        val file = File(data, method + path + ".json")
        file.parentFile.mkdirs()
        file.writeText(body)
        File(file.path + ".status").let { if (status == 200) it.delete() else it.writeText("$status") }
    }

    /** The requests to [path] (by method, when given), oldest first. */
    fun requestsTo(path: String, method: String? = null): List<JsonObject> =
        requests().filter { it["path"].asString == path && (method == null || it["method"].asString == method) }

    companion object {
        /** Exceptions no thread caught since the start. */
        val uncaught: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())

        /**
         * Starts the stand-in on a copy of [source] in [workDir] (with its log and trust store), so
         * that a test may change answers, and points the app at it.
         */
        fun start(source: File, workDir: File): StubBackend {
            val data = File(workDir, "data")
            data.deleteRecursively()
            source.copyRecursively(data)
            // The phone's shared storage is mounted (the app and the player SDK keep files there).
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
            createDeclaredProviders()
            val server = StubServer(data, File(workDir, "requests.jsonl"), File(workDir, "trust.p12")).start(0, 0)
            SPHelper.putIntValue("PRIVACY_STATE", 1)
            SPHelper.putStringValue("APP_CONFIG_URL", server.baseUrl())
            // The device's own API (its access point address) is answered by the stand-in too.
            SPHelper.putStringValue(RetrofitManager.DEVICE_CONFIG_URL, server.baseUrl() + "/cgi-bin/")
            MyApp.initSDK()
            RetrofitManager.resetService()
            // initSDK installs crash reporters that end the process on an uncaught exception: a
            // test run records and prints it instead, and the test fails on it (AppTest).
            uncaught.clear()
            Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e); e.printStackTrace() }
            return StubBackend(server, data)
        }

        /**
         * The phone creates the content providers the manifest declares as the app starts (utilcode's
         * hands that library the application); Robolectric does not, so they are created here.
         */
        private fun createDeclaredProviders() {
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS or android.content.pm.PackageManager.GET_META_DATA)
            info.providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                org.robolectric.Robolectric.buildContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>).create(it)
            }
        }
    }
}

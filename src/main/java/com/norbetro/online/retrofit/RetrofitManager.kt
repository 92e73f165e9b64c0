package com.norbetro.online.retrofit

import android.annotation.SuppressLint
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.LoginResp
import com.norbetro.online.retrofit.service.MemberService
import com.norbetro.online.retrofit.service.MockService
import com.norbetro.online.retrofit.service.RetrofitServiceKt
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.SPHelper
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The app's REST clients for the backend at NetWorkHelper.httpBaseUrl + "/webapp/". Every request
 * carries the login's token (tokenType + accessToken) in the Authorization header once
 * refreshRetrofit has been given a login, and the app version when MyApp knows one.
 */
object RetrofitManager {

    private const val AUTH_HEADER = "Authorization"
    private const val APP_VERSION_HEADER = "app-version"
    private const val TIMEOUT_SECONDS = 30L

    // The server's account codes (as HttpManager names them): token invalid, logged in elsewhere,
    // account changed by an administrator.
    private const val INVALID_TOKEN = 401
    private const val OTHER_ONLINE = 410
    private const val AUTHOR_CHANGED = 423
    // HttpManager's local code for a failure without an HTTP answer
    private const val NO_RESPONSE = 503

    /** SharedPreferences ("userinfo") key that replaces the base URL given to getSpecificService. */
    const val DEVICE_CONFIG_URL = "DEVICE_CONFIG_URL"

    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()
    private val gsonWithNulls = GsonBuilder().serializeNulls().create()

    @Volatile
    private var authorization: String? = null

    @JvmField
    var retrofitService: RetrofitService

    @JvmField
    var retrofitServiceKt: RetrofitServiceKt

    @JvmField
    var multiVerService: RetrofitService

    @JvmField
    var memberService: MemberService

    @JvmField
    var mockService: MockService

    @JvmField
    var noTimeOutService: RetrofitService

    init {
        val retrofit = buildRetrofit(baseUrl(), buildClient(TIMEOUT_SECONDS, true))
        retrofitService = retrofit.create(RetrofitService::class.java)
        retrofitServiceKt = retrofit.create(RetrofitServiceKt::class.java)
        multiVerService = retrofit.create(RetrofitService::class.java)
        memberService = retrofit.create(MemberService::class.java)
        mockService = retrofit.create(MockService::class.java)
        noTimeOutService = buildRetrofit(baseUrl(), buildClient(0, true)).create(RetrofitService::class.java)
    }

    fun getRetrofitService(): RetrofitService = retrofitService

    fun getRetrofitServiceKt(): RetrofitServiceKt = retrofitServiceKt

    fun getMultiVerService(): RetrofitService = multiVerService

    fun getMemberService(): MemberService = memberService

    /** Builds the services again, for a base URL that changed (LoginActivity's server choice). */
    fun resetService() {
        val retrofit = buildRetrofit(baseUrl(), buildClient(TIMEOUT_SECONDS, true))
        retrofitService = retrofit.create(RetrofitService::class.java)
        retrofitServiceKt = retrofit.create(RetrofitServiceKt::class.java)
        multiVerService = retrofit.create(RetrofitService::class.java)
        memberService = retrofit.create(MemberService::class.java)
        mockService = retrofit.create(MockService::class.java)
        noTimeOutService = buildRetrofit(baseUrl(), buildClient(0, true)).create(RetrofitService::class.java)
    }

    /**
     * A MockService on another base URL (a device's own API). The setting DEVICE_CONFIG_URL, when
     * present, replaces the given URL. withAuth says whether the login's token goes along.
     */
    fun getSpecificService(url: String, withAuth: Boolean): MockService {
        val configured = SPHelper.getStringValue(DEVICE_CONFIG_URL, "")
        val base = if (TextUtils.isEmpty(configured)) url else configured!!
        return buildRetrofit(base, buildClient(TIMEOUT_SECONDS, withAuth)).create(MockService::class.java)
    }

    /** Takes the token of this login for every later request; null drops it. */
    fun refreshRetrofit(loginResp: LoginResp?) {
        authorization = if (loginResp?.accessToken.isNullOrEmpty()) {
            null
        } else {
            "${loginResp?.tokenType ?: ""}${loginResp?.accessToken}"
        }
    }

    /** Sends the next requests without a token (login, token refresh, logout). */
    fun resetAuthorization() {
        authorization = null
    }

    fun hasToken(): Boolean = !authorization.isNullOrEmpty()

    fun switchModelToBody(model: Any?): RequestBody = gson.toJson(model).toRequestBody(JSON)

    fun switchModelToBodyWithNulls(model: Any?): RequestBody = gsonWithNulls.toJson(model).toRequestBody(JSON)

    /**
     * The answer of one request: respCode is the HTTP code (200 is success) and data the body; a
     * failure takes errorDescription from the JSON error body. 401 (token invalid) sends the user
     * out to the login, 410 (logged in elsewhere) and 423 (account changed) show the system alert.
     * No response at all gives the local code 503.
     */
    fun <T> transFormer(response: Response<out T>?): CommonResp<T> {
        val resp = CommonResp<T>()
        if (response == null) {
            resp.respCode = NO_RESPONSE
            return resp
        }
        resp.respCode = response.code()
        if (response.isSuccessful) {
            resp.data = response.body()
            return resp
        }
        resp.errorDescription = readErrorDescription(response, resp)
        when (response.code()) {
            INVALID_TOKEN -> MyApp.exitAppWithInfo(resp.errorDescription)
            OTHER_ONLINE, AUTHOR_CHANGED -> MyApp.jumpToSystemAlert(resp.errorDescription ?: "")
        }
        return resp
    }

    /** A client that checks server certificates with the platform's trust store (Glide's image loads). */
    fun getTrustAllClient(): OkHttpClient {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        val platformTrust = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustAll = @SuppressLint("CustomX509TrustManager") object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                platformTrust.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                platformTrust.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrust.acceptedIssuers
        }
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustAll), SecureRandom())
        return OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.socketFactory, trustAll)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build()
    }

    /** Also puts the body's error code ("errorCode", else "error") into resp.error. */
    private fun readErrorDescription(response: Response<*>, resp: CommonResp<*>): String? {
        return try {
            val text = response.errorBody()?.string()
            if (text.isNullOrEmpty()) return null
            val element = JsonParser.parseString(text)
            if (!element.isJsonObject) return null
            val code = element.asJsonObject.get("errorCode") ?: element.asJsonObject.get("error")
            if (code != null && code.isJsonPrimitive) resp.error = code.asString
            val desc = element.asJsonObject.get("errorDescription")
            if (desc == null || desc.isJsonNull) null else desc.asString
        } catch (e: Exception) {
            null
        }
    }

    private fun baseUrl(): String = NetWorkHelper.httpBaseUrl.trimEnd('/') + "/webapp/"

    private fun buildRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /** timeoutSeconds 0 means no time limit on reading and writing. */
    private fun buildClient(timeoutSeconds: Long, withAuth: Boolean): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(Interceptor { chain ->
                    val builder = chain.request().newBuilder()
                    val auth = authorization
                    if (withAuth && !auth.isNullOrEmpty()) {
                        builder.header(AUTH_HEADER, auth)
                    }
                    if (MyApp.appVersionForRetrofit.isNotEmpty()) {
                        builder.header(APP_VERSION_HEADER, MyApp.appVersionForRetrofit)
                    }
                    chain.proceed(builder.build())
                })
                .build()
    }
}

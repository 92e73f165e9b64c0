package com.norbetro.online.api

import com.norbetro.online.util.NetWorkHelper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Observable-based client of the patrol statistics API, on the same base URL as
 * RetrofitManager. LoginHelper hands it the login's token with addAuth after each login.
 */
class RetrofitManagerNew private constructor() {

    @Volatile
    private var auth: String? = null

    private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = auth
                val request = if (token.isNullOrEmpty()) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("Authorization", token).build()
                }
                chain.proceed(request)
            }
            .build()

    private var service: PatrolStatisticsService? = null
    private var serviceBaseUrl: String? = null

    val patrolStatisticsService: PatrolStatisticsService
        @JvmName("currentPatrolStatisticsService") get() = getPatrolStatisticsService()

    /**
     * The service on the current base URL: built again when the server setting changed since
     * (RetrofitManager.resetService does the same for the other services).
     */
    @Synchronized
    fun getPatrolStatisticsService(): PatrolStatisticsService {
        val baseUrl = NetWorkHelper.httpBaseUrl.trimEnd('/') + "/webapp/"
        if (service == null || baseUrl != serviceBaseUrl) {
            service = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(PatrolStatisticsService::class.java)
            serviceBaseUrl = baseUrl
        }
        return service!!
    }

    /** The Authorization header value (tokenType + accessToken) for the following requests. */
    fun addAuth(auth: String) {
        this.auth = auth
    }

    companion object {
        @JvmField
        val instance = RetrofitManagerNew()

        fun getInstance(): RetrofitManagerNew = instance
    }
}

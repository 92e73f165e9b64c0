/*
 * Declares Retrofit calls for the same two member lookups as MemberService, plus device info and
 * wifi configuration. Each returns a Call, which sends nothing until it is executed or enqueued.
 * configDevice posts a raw RequestBody and leaves the reply type as Any.
 */
package com.norbetro.online.retrofit.service

import com.norbetro.online.retrofit.model.CustomerConfirmModel
import com.norbetro.online.retrofit.model.DeviceInfoModel
import com.norbetro.online.retrofit.model.MemberAnaModel

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MockService {

    @GET("customers/confirmicons")
    fun getCustomerConfirmIcons(
        @Query("memberId") memberId: String?
    ): Call<CustomerConfirmModel>

    @GET("config/sysinfo")
    fun getDeviceInfo(): Call<DeviceInfoModel>

    @POST("config/wifi")
    fun configDevice(
        @Body requestBody: RequestBody
    ): Call<Any>

    @GET("customers/faceimg/analyze")
    fun getFaceImgAnalyze(
        @Query("id") id: String?
    ):Call<MemberAnaModel>

}

/*
 * Declares two Retrofit GET calls for member data, each taking a nullable id as a query parameter;
 * a null value leaves that parameter out of the URL.
 */
package com.norbetro.online.retrofit.service

import com.norbetro.online.retrofit.model.CustomerConfirmModel
import com.norbetro.online.retrofit.model.MemberAnaModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MemberService {
    @GET("customers/confirmicons")
    fun getCustomerConfirmIcons(
        @Query("memberId") memberId: String?
    ): Call<CustomerConfirmModel>

    @GET("customers/faceimg/analyze")
    fun getFaceImgAnalyze(
        @Query("id") id: String?
    ):Call<MemberAnaModel>
}

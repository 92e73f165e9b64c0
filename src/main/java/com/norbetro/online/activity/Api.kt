package com.norbetro.online.activity

import com.norbetro.online.entity.CreateArchiveBody
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp

/**
 * Blocking calls of the archive form; callers run them off the main thread and catch what they
 * throw.
 */
object Api {
    fun createMember(body: CreateArchiveBody): CommonResp<Boolean>? =
        RetrofitManager.transFormer(RetrofitManager.getRetrofitService().createMemberArchive(body).execute())
}

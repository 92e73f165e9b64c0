package com.norbetro.online.retrofit.util

import com.norbetro.online.retrofit.model.CommonResp

object ErrorHelper {

    /**
     * The text to show for a failed answer: the server's errorDescription, or the generic one
     * (HttpManager's) when it is missing, empty or the literal "null".
     */
    fun getErrDescrib(resp: CommonResp<*>?): String {
        val desc = resp?.errorDescription
        return if (desc.isNullOrEmpty() || desc == "null") "请求错误" else desc
    }
}

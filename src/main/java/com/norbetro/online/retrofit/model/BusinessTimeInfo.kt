package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * 营业时间参数
 */
data class BusinessTimeInfo(
        var duration: ArrayList<Duration>,
        var loopType: ArrayList<String>
) : Serializable

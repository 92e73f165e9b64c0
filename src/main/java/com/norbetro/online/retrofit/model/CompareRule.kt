package com.norbetro.online.retrofit.model

/**
 * 规则比较参数
 */
data class CompareRule(
        var type: String? = null,
        var value: Int? = null
)

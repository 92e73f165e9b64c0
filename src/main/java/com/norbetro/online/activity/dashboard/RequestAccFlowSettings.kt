package com.norbetro.online.activity.dashboard

import com.norbetro.online.retrofit.api.CusFlowApi

/**
 * 请求数据
 */
internal suspend fun requestAccFlowSettings() = CusFlowApi.getAccFlowSettings()

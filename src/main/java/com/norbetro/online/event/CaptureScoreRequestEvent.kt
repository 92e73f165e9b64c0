package com.norbetro.online.event

/**
 * 抓拍请求事件
 */
data class CaptureScoreRequestEvent(var param: CaptureParam)

package com.norbetro.online.event

/**
 * 抓拍结果
 */
data class CaptureScoreResultEvent(var param: CaptureParam)

/*
 * Lets an activity hold its page name, source page and start time.
 */
package com.norbetro.online.util.routemanager

/**
 * Desc :  页面打点记录的通用接口
 */
interface IRecorder {
    fun getPageName(): String
    var fromPageClassName: String?
    var recordStartTime: Long

}

/*
 * Mutable paging and filter request; page starts at 0, size at 10, and every filter stays null
 * until set.
 */
package com.norbetro.online.retrofit.model

class PageReqModel {
    var enterpriseCode:String?=null
    var isFillReturnRead:Boolean?=null
    var isRead:Boolean?=null
    var page:Int=0
    var processTimeEnd: Long?=null
    var processTimeStart: Long?=null
    var size: Int=10
    var userId:String?=null
}

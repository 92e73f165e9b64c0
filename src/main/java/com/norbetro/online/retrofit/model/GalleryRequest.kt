/*
 * Carries optional filter and paging criteria for a gallery query. Every field starts as null, so
 * a caller sets only the filters it uses. The start and end report times together bound a time
 * window, and page with size selects one slice of the results.
 */
package com.norbetro.online.retrofit.model

class GalleryRequest {
    var keyword: String? = null                                   //关键词
    var executors: MutableList<String>? = null                           //员工id集合
    var storeIds: MutableList<String>? = null                            //门店id集合
    var startReportTime: Long? = null                             //报告开始时间
    var endReportTime: Long? = null                               //报告结束时间
    var reportImageType: String? = null                           //图片分类
    var page: Int? = null                                         //当前页
    var size: Int? = null                                         //每页数量
    var patrolType: String? = null                                //巡店类型
}

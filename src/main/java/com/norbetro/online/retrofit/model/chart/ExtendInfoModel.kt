/*
 * Extra summary figures that come with customer flow statistics, each held as a string.
 */
package com.norbetro.online.retrofit.model.chart

class ExtendInfoModel {
    //日均人次
    var numberOfTotal: String? = null
    //平均逗留时长
    var durationAvg: String? = null
    //进店人次分时
    var personSubsectionTime: String? = null
}

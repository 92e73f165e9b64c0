/*
 * One named series of Double values, tagged with a data type string.
 */
package com.norbetro.online.retrofit.model.chart

class CommonSeriesModel {
    //数据名称
    var name: String? = null
    //数据列表
    var data: List<Double>? = null
    //数据类型
    var dataType: String? = null
}

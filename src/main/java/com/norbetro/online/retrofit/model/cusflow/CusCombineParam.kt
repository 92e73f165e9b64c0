package com.norbetro.online.retrofit.model.cusflow

/**
 * 描述：聚合数据的参数类
 */

data class CusCombineParam(
    var inputDataList: ArrayList<ICusCombine> = ArrayList()
    , var startDate: Long = 0
    , var endDate: Long = 0
    , var toolTip: String = ""
    , var areaMode: String = AreaType.GROUP.name
    , var storeOrAreaIDList: ArrayList<String> = ArrayList()
    , var dimension: String = ""
)

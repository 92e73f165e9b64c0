/*
 * Holds one goods line, from name and number through amount; every value, prices and counts
 * included, is a nullable String left unparsed.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

class GoodsRecords:Serializable {
    var goodsName:String? = null
    var goodsNo:String? = null  //商品编号
    var goodsPrice:String? = null //单价
    var goodsNumber:String? = null  //件数
    var discount:String? = null //折扣
    var goodsAmount:String? = null  //金额
}

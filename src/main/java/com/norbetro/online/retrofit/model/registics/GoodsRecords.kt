/*
 * Mutable holder for one goods line, with every field a nullable string.
 */
package com.norbetro.online.retrofit.model.registics

class GoodsRecords {
    var goodsName: String? = null
    var goodsNo: String? = null
    var goodsNumber: String? = null
    var unit: String? = null
    var goodsPrice: String? = null
    var goodsAmount: String? = null
}

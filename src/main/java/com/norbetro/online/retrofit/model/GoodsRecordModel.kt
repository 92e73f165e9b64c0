package com.norbetro.online.retrofit.model

import java.io.Serializable

class GoodsRecordModel : Serializable {
    /**
     * goodsNo : 货号
     * goodsNumber : 件数
     * discount : 折扣
     * goodsPrice : 标牌价
     * goodsName : 商品名称
     * goodsAmount : 实售价
     */

    var goodsNo: String? = null
    /**
     * Count, discount and prices are kept as strings; parse them before arithmetic.
     */
    var goodsNumber: String? = null
    var discount: String? = null
    var goodsPrice: String? = null
    var goodsName: String? = null
    var goodsAmount: String? = null
    /**
     * Starts empty, so iteration needs no null check.
     */
    var addInfo: ArrayList<CustomAddInfo> = arrayListOf()

    /**
     * Unit of the goods (shown in the logistics goods rows).
     */
    var unit: String? = null
}

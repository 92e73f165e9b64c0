/*
 * Holds the confirm answer as nested Serializable classes: the purchase in BillDetailsBean with
 * its GoodsRecordsBean lines, and the candidate face icons in IconsBean.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** What customers/confirmicons answers: the purchase to confirm and the candidate face icons. */
class CustomerConfirmModel : Serializable {
    var id: String? = null
    var billDetails: BillDetailsBean? = null
    var icons: List<IconsBean>? = null

    class BillDetailsBean : Serializable {
        var ticketNo: String? = null
        var storeName: String? = null
        var purchaseTime: Long? = null
        var memberCardNo: String? = null
        var cashier: String? = null
        var seller: String? = null
        var paymentType: String? = null
        /**
         * Nullable, unlike the goods-line numbers below.
         */
        var amount: Double? = null
        var goodsRecords: List<GoodsRecordsBean>? = null

        class GoodsRecordsBean : Serializable {
            var goodsName: String? = null
            var goodsNo: String? = null
            /**
             * These three are non-null and default to 0.0, so a missing price, discount or
             * quantity reads as zero; because goodsNumber is a Double, quantities can be
             * fractional.
             */
            var goodsPrice: Double = 0.0
            var discount: Double = 0.0
            var goodsNumber: Double = 0.0
        }
    }

    class IconsBean : Serializable {
        var id: String? = null
        var ossKey: String? = null
        var url: String? = null
    }
}

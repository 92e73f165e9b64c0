/*
 * Models one box plot series: a name plus detail entries, each a labelled number such as a
 * quartile.
 */
package com.norbetro.online.cusflow.model

class BoxPlotDataModel {
    /**
     * name : Z店铺
     * details : [{"name":"最大值","value":1324.0},{"name":"上四分位","value":948.0},
     * {"name":"中位数","value":895.0},{"name":"下四分位","value":800.0},
     * {"name":"最小值","value":456.0}]
     */
    var name: String? = null
    var nameShow: String? = null
    /**
     * Non-null and empty by default.
     */
    var details: ArrayList<DetailsBean> = ArrayList()

    class DetailsBean {
        /**
         * name : 最大值
         * value : 1324.0
         */
        var name: String? = null

        // Defaults to 0.0.
        var value: Double = 0.toDouble()
    }
}

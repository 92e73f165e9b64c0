/*
 * Carries heat map request parameters as nullable strings, all null until set.
 */
package com.norbetro.online.model.heatmap

data class HeatMapParamModel(
    var urlType: String? = null,
    var lang: String? = null,
    var type: String? = null,
    var width: String? = null,
    var height: String? = null,
    var beginDate: String? = null,
    var endDate: String? = null,
    var siteKey: String? = null,
    var attenAttribute: String?= null
) {

    /**
     * Fills fixed sample values for one day and a 1670 by 630 size, while attenAttribute stays
     * null.
     */
    fun makeTestData() {
        urlType = "1"
        lang = "zh-CN"
        type = "2"
        width = "1670"
        height = "630"
        beginDate = "2021-03-09"
        endDate = "2021-03-09"
        siteKey = "YOUR_SITE_KEY"
    }
}

/*
 * Holds a heat map as a Base64 string, plus the URL of its background image.
 */
package com.norbetro.online.retrofit.model

class HeatMapModel {

    /**
     * 热力图base64字符串
     */
    var heatMapBase64Str: String? = null

    //背景图地址
    var bgImgUrl: String? = null
}

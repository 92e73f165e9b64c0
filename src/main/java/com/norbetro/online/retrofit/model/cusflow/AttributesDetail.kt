/*
 * Holds a description and person, female and male figures, each as a String and a Float, all
 * nullable.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AttributesDetail(
        var des: String? = null,
        var femaleAccount: String? = null,
        var femaleNum: Float? = null,
        var maleAccount: String? = null,
        var maleNum: Float? = null,
        var personAccount: String? = null,
        var personNum: Float? = null
)

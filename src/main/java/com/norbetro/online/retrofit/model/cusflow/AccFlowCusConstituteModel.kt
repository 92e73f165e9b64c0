/*
 * Carries one store's male and female numbers as floats, their account strings, an attribute
 * detail list, a name and a time; every field defaults to null, so a no-argument constructor
 * exists.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AccFlowCusConstituteModel(
    var id: String? = null,
    var allFeMaleNum: Float? = null,
    var allFemaleAccount: String? = null,
    var allMaleAccount: String? = null,
    var allMaleNum: Float? = null,
    var attributesDetailList: List<AttributesDetail>? = null,
    var storeName: String? = null,
    var time: String? = null
)

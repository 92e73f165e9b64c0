/*
 * Holds the four group-size shares behind a pie chart and hands each one out by key.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.minterface.ICusPieData

class BatchScaleModel : ICusPieData {
    /**
     * Every share stays 0.0 until it is set.
     */
    var aboveThreePerson: Double = 0.0//3人以上占比
    var threePerson: Double = 0.0//3人占比
    var twoPerson: Double = 0.0//2人占比
    var onePerson: Double = 0.0//1人占比

    override fun getTotalNumByKey(key: String): Double {
        // Builds a new map on each call; a key other than the four field names, such as
        // "fourPerson", returns 0.0.
        return hashMapOf(
            "aboveThreePerson" to aboveThreePerson,
            "onePerson" to onePerson,
            "threePerson" to threePerson,
            "twoPerson" to twoPerson
        )[key] ?: 0.0
    }


}

/*
 * String constants naming two hot data types.
 */
package com.norbetro.online.retrofit.model.chart

object HotDataType {
    const val NUMBER_OF_LTE = "NUMBER_OF_LTE"
    const val NUMBER_OF_GT = "NUMBER_OF_GT"
}

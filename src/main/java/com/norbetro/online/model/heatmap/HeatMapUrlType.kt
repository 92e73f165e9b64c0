/*
 * Maps area and store heat maps to their urlType string codes.
 */
package com.norbetro.online.model.heatmap

enum class HeatMapUrlType (var urlType:String){
    AREA("0"),
    Store("1")
}

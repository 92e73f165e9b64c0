/*
 * Supplies a Double total for each string key.
 */
package com.norbetro.online.minterface

interface ICusPieData {
    fun getTotalNumByKey(key: String): Double
}

/*
 * Converts one data string into another, formatted string.
 */
package com.norbetro.online.minterface

interface IcuFlowFormatter {
    fun formatCusFlowDat(dataStr: String): String
}

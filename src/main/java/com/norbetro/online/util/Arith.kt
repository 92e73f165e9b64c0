package com.norbetro.online.util

import java.math.BigDecimal

/** Exact decimal arithmetic on number texts (no binary rounding: "0.3" - "0.1" gives 0.2). */
object Arith {

    fun subtract(v1: String, v2: String): Double = BigDecimal(v1).subtract(BigDecimal(v2)).toDouble()
}

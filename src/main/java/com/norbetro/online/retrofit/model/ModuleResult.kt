/*
 * Pairs a nullable router string with a count that defaults to zero.
 */
package com.norbetro.online.retrofit.model

data class ModuleResult(
    var router: String?,
    var count: Int = 0
)

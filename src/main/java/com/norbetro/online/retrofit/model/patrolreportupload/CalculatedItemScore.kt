/*
 * Pairs an item label with its calculated score; both are optional.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

data class CalculatedItemScore(
        var item: String? = null,
        var score: Float? = null
)

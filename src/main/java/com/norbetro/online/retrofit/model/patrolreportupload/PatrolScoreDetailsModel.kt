/*
 * Four nullable scoring fields, each defaulting to null, so any subset may be passed.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

data class PatrolScoreDetailsModel(
    var calculatedItemScore: Map<String, Float>? = null,
    var totalScore: String? = null,
    var applyClassificationId: List<String>? = null,
    var applyPatrolReport: Boolean? = null
)

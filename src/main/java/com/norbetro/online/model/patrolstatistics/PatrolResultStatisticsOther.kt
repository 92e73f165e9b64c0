/*
 * Holds pos and snap handled counts, problem counts and problem rates, tagged with storeId,
 * groupId and nameMap.
 */
package com.norbetro.online.model.patrolstatistics

import java.util.HashMap

/**
 * Only storeId and groupId default to empty; every other field must be passed.
 */
data class PatrolResultStatisticsOther(
    var posHandle: Int,
    var posProblem: Int,
    var posProblemRate: Double,
    var snapHandle: Int,
    var snapProblem: Int,
    var snapProblemRate: Double,
    var storeId: String="",
    var groupId: String = "",
    var nameMap: HashMap<String, String>
)

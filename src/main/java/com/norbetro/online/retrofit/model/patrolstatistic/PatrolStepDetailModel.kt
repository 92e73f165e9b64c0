/*
 * Holds one patrol step's record as mutable properties, each nullable and defaulting to null, so
 * constructing it with no arguments gives an all-null instance.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so two instances
 * are equal only when all sixteen fields match.
 */
data class PatrolStepDetailModel (
        var endTime : Long? = null,
        var executableWhenOverdue: Any? = null,
        var executeDuration: Int? = null,
        var executeTime: Double? = null,
        var formType: String? = null,
        var id: String? = null,
        var name: String? = null,
        var nameMap: Map<String, String>? = null,
        var overDueDuration: Any? = null,
        var patrolType: String? = null,
        var reportId: String? = null,
        var startTime: Long? = null,
        var status: String? = null,
        var stepId: String? = null,
        var storeId: String? = null,
        var userId: String? = null
)

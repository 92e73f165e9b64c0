/*
 * Holds one user's patrol counts, duration and department and user names, each nullable and
 * defaulting to null.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

data class PatrolStepOverdueModel(
        var count : Int? = null,
        var departmentName : String? = null,
        var duration : Int? = null,
        var overdueCount : Int? = null,
        var overdueFinishCount : Int? = null,
        var userId : String? = null,
        var userName : String? = null

)

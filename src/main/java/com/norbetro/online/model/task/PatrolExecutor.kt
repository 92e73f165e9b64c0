/*
 * Serializable record of one patrol executor's finish counts, status and contact details, listed
 * per store.
 */
package com.norbetro.online.model.task

import java.io.Serializable

data class PatrolExecutor(
    val executor: String,
    var executorName: String?,
    val finishCount: Int,
    val finishOnTime: Int,
    val finishStatus: String,
    var phone: String?,
    val reportId: String,
    var nameKey: String = ""
) : Serializable

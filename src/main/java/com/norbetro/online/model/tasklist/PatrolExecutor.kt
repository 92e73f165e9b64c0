/*
 * Serializable record that groups Executor entries under one store.
 */
package com.norbetro.online.model.tasklist

import java.io.Serializable

data class PatrolExecutor (
    val executors: MutableList<Executor>,
    val storeId: String,
    val storeName: String,
    var departmentId: String? = null,
    var departmentName: String? = null,
    var roleId: String? = null,
    var roleName: String? = null
): Serializable

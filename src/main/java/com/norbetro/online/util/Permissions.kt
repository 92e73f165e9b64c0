package com.norbetro.online.util

import android.content.Context
import java.util.UUID

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * handle permission on fragment and activity
 */

/** handle single permission */
fun Context.permissionFor(permission: String, callback: (enable: Boolean) -> Unit) {
    // A permission missing from the result, as with an empty map, is reported as denied.
    permissionsFor(arrayOf(permission)) {
        callback(it[permission] ?: false)
    }
}

/** handle multi permission */
fun Context.permissionsFor(permission: Array<String>, callback: (permission: Map<String, Boolean>) -> Unit) {
    // An activity registers through its activityResultRegistry, which works at any lifecycle
    // state. Each call adds a new registration.
    val resultContracts = ActivityResultContracts.RequestMultiplePermissions()
    val contractsCallback = object : ActivityResultCallback<Map<String, Boolean>> {
        override fun onActivityResult(result: Map<String, Boolean>?) {
            callback(result ?: emptyMap())
        }
    }
    when (val owner: Any = this) {
        // from activity
        is ComponentActivity -> {
            val registry = owner.activityResultRegistry.register(
                "permissionsFor#" + UUID.randomUUID().toString(), resultContracts, contractsCallback)
            registry.launch(permission)
        }
        // from fragment
        is Fragment -> {
            val registry = owner.registerForActivityResult(resultContracts, contractsCallback)
            registry.launch(permission)
        }
        else -> {
            // can not handle another kind view, then throw exception
            throw IllegalArgumentException("Context must be ComponentActivity or Fragment")
        }
    }
}

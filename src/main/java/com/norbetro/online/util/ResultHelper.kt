package com.norbetro.online.util

import android.content.Context
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.util.UUID

/**
 * it, handle result from fragment and activity
 * T: impl activity
 */

/** activity or fragment jump, with parameters */
inline fun <reified T> Context.launchFor(param: Array<out Pair<String, Any?>>, noinline callback: (result: ActivityResult) -> Unit) {
    // The param pairs are applied to the intent by fillArgs before T is launched.
    fillArgs(Intent(this, T::class.java), param).also { intent ->
        launchFor(intent, callback)
    }
}

/** activity or fragment jump */
inline fun <reified T> Context.launchFor(noinline callback: (result: ActivityResult) -> Unit) {
    Intent(this, T::class.java).also { intent ->
        launchFor(intent, callback)
    }
}

/** activity or fragment jump */
fun Context.launchFor(intent: Intent, callback: (result: ActivityResult) -> Unit) {
    // An activity registers through its registry directly, so this may be called at any time.
    // Every call registers a new launcher, which is unregistered once its result arrives.
    val resultContracts = ActivityResultContracts.StartActivityForResult()
    // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a missing result
    // apart from both.
    val contractsCallback = object : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult?) {
            // -2 when no result was delivered
            callback(result ?: ActivityResult(-2, null))
        }
    }
    when (this) {
        // received from activity
        is ComponentActivity -> {
            lateinit var registry: ActivityResultLauncher<Intent>
            registry = activityResultRegistry.register(UUID.randomUUID().toString(), resultContracts) { result ->
                registry.unregister()
                contractsCallback.onActivityResult(result)
            }
            registry.launch(intent)
        }
        // received from fragment
        is Fragment -> {
            val registry = registerForActivityResult(resultContracts, contractsCallback)
            registry.launch(intent)
        }
        else -> {
            // can not handle another kind view, then throw exception
            throw IllegalArgumentException("Context must be ComponentActivity or Fragment")
        }
    }
}

/** Puts each pair into the intent as an extra. */
fun fillArgs(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    params.forEach { intent.putExtras(bundleOf(it)) }
    return intent
}

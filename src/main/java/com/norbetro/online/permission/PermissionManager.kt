/*
 * Builds and runs a permission request in a fluent chain: with() creates the manager, permission()
 * and callback() store the list and listener, and request() passes them to
 * RequestPermissionsActivity. When that activity's start call returns false, request() calls the
 * granted callback directly.
 */
package com.norbetro.online.permission

import android.content.Context
import com.norbetro.online.activity.RequestPermissionsActivity

class PermissionManager(context: Context) {
    private var callback: PermissionCallback? = null
    private var permissions: Array<String>? = null
    private var context: Context? = context
    fun permission(permissions: Array<String>?): PermissionManager {
        this.permissions = permissions
        return this
    }

    /**
     * Both overloads take a String array on the JVM, so this name is needed to keep their
     * signatures apart.
     */
    @JvmName("permissions")
    fun permission(vararg permissions: String): PermissionManager = permission(arrayOf(*permissions))

    fun callback(callback: PermissionCallback?): PermissionManager {
        this.callback = callback
        return this
    }

    fun request() {
        // With a null or empty permission array, nothing happens and no callback is called.
        if (context != null && permissions != null && permissions!!.isNotEmpty()) {
            val isStartPermissionActivityIfNeeded = RequestPermissionsActivity.startPermissionActivityIfNeeded(
                context!!, permissions!!, callback
            )
            // permissions all granted need call OnGranted callback.
            if (!isStartPermissionActivityIfNeeded) {
                callback?.onPermissionGranted()
            }
        }
    }

    /**
     * Empty open defaults let callers override only the outcome they care about.
     */
    open class PermissionCallback {
        open fun onPermissionGranted() {}
        open fun onPermissonReject() {}
    }

    companion object {
        fun with(context: Context): PermissionManager {
            return PermissionManager(context)
        }
    }

}

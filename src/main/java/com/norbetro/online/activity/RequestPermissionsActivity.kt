/*
 * Asks the user for Android runtime permissions, but only when at least one of them is missing,
 * and reports the outcome to a callback supplied by the caller. startPermissionActivityIfNeeded
 * stores the callback in a companion field and launches this activity with the permission array as
 * an extra. onCreate moves that callback into the instance, clears the static field, and then
 * starts the system request. The result handler does one of three things: it reports success, it
 * reports rejection, or it shows a dialog pointing to the app's settings page when denied
 * permissions will no longer prompt.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.norbetro.online.R
import com.norbetro.online.permission.PermissionManager.PermissionCallback
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.CheckPermission
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.util.koToast

class RequestPermissionsActivity : AppCompatActivity() {

    private var callback: PermissionCallback? = null

    companion object {
        val EXTRA_PERMISSION = "permissions"
        val EXTRA_REQUIRES = "requires"

        /**
         * Holds the callback from the launch call until onCreate reads it. A second launch before
         * that onCreate replaces the first callback.
         */
        private var staticCallback: PermissionCallback? = null

        /**
         * Returns false without launching and without calling the callback when every permission
         * is already granted. The caller must handle that case itself. Returns true once the
         * activity has been started.
         */
        fun startPermissionActivityIfNeeded(context: Context, permissions: Array<String>, permissionCallback: PermissionCallback? = null): Boolean {
            if (CheckPermission.checkPermissionAllGranted(context, permissions)) {
                return false
            }
            // The callback is stored before startActivity, so it is already in place when onCreate
            // runs.
            staticCallback = permissionCallback
            val intent = Intent(context, RequestPermissionsActivity::class.java)
            intent.putExtra(EXTRA_PERMISSION, permissions)
            context.startActivity(intent)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSION)
        if (permissions == null || permissions.isEmpty()) {
            throw RuntimeException("Request permission activity was called even though all permissions are satisfied.")
        }

        this.callback = staticCallback
        // The static reference is cleared so a later launch cannot pick up this caller's callback.
        // From here on, the instance field owns it.
        staticCallback = null

        requestPermissions(permissions)
    }

    /**
     * request the needs permissions
     */
    private fun requestPermissions(permissions: Array<String>): Boolean {
        // The request code is not checked in onRequestPermissionsResult, so any result delivered
        // to this activity is handled as this request.
        return RequestPermissions.getInstance().requestPermissions(this, permissions, PermissionUtils.ResultCode1)
    }

    /**
     * on request permissions result, callback
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grant result
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Success requires a non-empty grant array with every entry granted. In that case it shows
        // a toast, calls onPermissionGranted and finishes.
        if (doRequestPermissionsResult(grantResults)) {
            koToast(getString(R.string.authority_permission_succeed))
            if (callback != null) {
                callback!!.onPermissionGranted()
            }
            finish()

        } else {
            // If the settings dialog was shown, the activity stays open and the dialog's buttons
            // or cancel decide when it finishes. Otherwise it reports rejection and finishes at
            // once.
            val needOpenAppageRequest = needOpenAppDetails(permissions)
            if (!needOpenAppageRequest) {
                koToast(getString(R.string.pls_authority_permission))
                if (callback != null) {
                    callback!!.onPermissonReject()
                }
                finish()
            }
        }
    }

    private fun doRequestPermissionsResult(grantResults: IntArray): Boolean {
        // An empty result array, as when the request is interrupted, counts as not granted.
        if (grantResults.isEmpty()) {
            return false
        }
        // For example, [GRANTED, DENIED] returns false at index 1.
        for (i in grantResults.indices) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * need open app details page
     */
    private fun needOpenAppDetails(permissions: Array<out String>?): Boolean {
        val allPermissions = ArrayList<String>()
        for (i in permissions!!.indices) {
            // A permission is collected when it is still denied and the system offers no rationale
            // for it.
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                allPermissions.add(permissions[i])
            }
        }
        if (allPermissions.size > 0) {
            // The collected permissions are turned into one display string for the dialog message.
            val permissionPniNames = PermissionUtils.getInstance().getPermissionNames(allPermissions)
            openAppDetails(this, permissionPniNames)
            return true
        } else {
            return false
        }
    }

    private fun openAppDetails(activity: Activity, permissionNames: String) {
        val tipText = PermissionUtils.PermissionTip1 + permissionNames + PermissionUtils.PermissionTip2
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(tipText)
        // Opens this package's system details page, reports rejection right away without waiting
        // for changes made in settings, then finishes.
        builder.setPositiveButton(PermissionUtils.PermissionDialogPositiveButton, DialogInterface.OnClickListener { dialogInterface, i ->
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + activity.packageName)
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            activity.startActivity(intent)

            if (callback != null) {
                callback!!.onPermissonReject()
            }

            activity.finish()
        })
        builder.setNegativeButton(PermissionUtils.PermissionDialogNegativeButton) { dialogInterface, i ->
            if (callback != null) {
                callback!!.onPermissonReject()
            }
            activity.finish()
        }
        // Dismissing the dialog, for example with back, also reports rejection. Each way out of
        // the dialog therefore calls the callback once and finishes.
        builder.setOnCancelListener(DialogInterface.OnCancelListener {
            if (callback != null) {
                callback!!.onPermissonReject()
            }
            activity.finish()
        })
        builder.show()
    }

}

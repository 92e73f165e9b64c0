package com.norbetro.online.permission.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norbetro.online.permission.PermissionUtils;

/**
 * For permissions the system no longer asks for: a dialog naming them that leads to the app's
 * details screen in the settings.
 */
public class SetPermissions {

    /** The dialog with "to settings" and "cancel". */
    public static void openAppDetails(Activity activity, String permissionNames) {
        builder(activity, permissionNames)
                .setNegativeButton(PermissionUtils.PermissionDialogNegativeButton, null)
                .show();
    }

    /** The dialog with "to settings" only; it cannot be dismissed otherwise. */
    public static void forceOpenAppDetails(Activity activity, String permissionNames) {
        builder(activity, permissionNames).setCancelable(false).show();
    }

    private static AlertDialog.Builder builder(Activity activity, String permissionNames) {
        return new AlertDialog.Builder(activity)
                .setMessage(PermissionUtils.PermissionTip1 + permissionNames + PermissionUtils.PermissionTip2)
                .setPositiveButton(PermissionUtils.PermissionDialogPositiveButton, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
    }
}

/*
 * Processes the grant results of a permission request. If every result is granted it returns true.
 * Otherwise it picks out the permissions that were denied and for which the system advises showing
 * no rationale, as happens after a "don't ask again" refusal. It joins their names through
 * PermissionUtils and opens the app settings through SetPermissions, using the forced variant when
 * any picked permission is flagged in isRemind.
 */
package com.norbetro.online.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.norbetro.online.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsResultSetApp {
    private static PermissionsResultSetApp requestPermissionsResult=null;
    public static PermissionsResultSetApp getInstance(){
        if(requestPermissionsResult==null){
            requestPermissionsResult=new PermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    /**
     * 实现接收请求可扩权后结果设置权限的详细处理
     * @param activity
     * @param permissions 请求的权限名字
     * @param isRemind 对应权限被拒绝后是否强制打开设置
     * @param grantResults 请求结果参数
     * @return
     */

    public boolean doRequestPermissionsResult(Activity activity, String[] permissions,Boolean[] isRemind, int[] grantResults) {
        // 确认所有权限均已授予；如果授权确认对话框被取消, 返回的结果数组是空
        boolean allGranted=true;
        // An empty result array leaves allGranted true, so this returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted=false;
                break;
            }
        }
        if (allGranted) {
            return true;
        } else {
            List<String> listDenied=new ArrayList<>();
            boolean isForceOpen=false;
            // permissions, isRemind and grantResults are read by the same index, so each must have
            // at least permissions.length entries.
            for(int i=0;i<permissions.length;i++){
                // Example: permissions {A, B}, results {granted, denied}, no rationale for B and
                // isRemind {true, false} make listDenied [B] with isForceOpen still false, so
                // openAppDetails runs.
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                    listDenied.add(permissions[i]);
                    if(isRemind[i]){
                        isForceOpen=true;
                    }
                }
            }
            // Denials that still allow a rationale are left out, so nothing opens when every
            // denial falls in that group.
            if(listDenied.size()>0){
                String permissionsStr= PermissionUtils.getInstance().getPermissionNames(listDenied);
                if(isForceOpen)
                    SetPermissions.forceOpenAppDetails(activity,permissionsStr);
                else
                    SetPermissions.openAppDetails(activity,permissionsStr);
            }
        }
        // Reached on every path where some permission was denied, whether or not settings were
        // opened.
        return false;
    }

}

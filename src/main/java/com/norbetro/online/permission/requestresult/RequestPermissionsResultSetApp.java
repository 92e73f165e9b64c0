/*
 * Implements IRequestPermissionsResult through one lazily created shared instance. It reports true
 * when every grant result is granted. Otherwise it lists the denied permissions for which the
 * system advises showing no rationale, joins their names through PermissionUtils, and opens the
 * app settings with SetPermissions.openAppDetails. Unlike PermissionsResultSetApp, it has no
 * per-permission flag and never uses the forced variant.
 */
package com.norbetro.online.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.norbetro.online.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult{
    private static RequestPermissionsResultSetApp requestPermissionsResult=null;
    public static RequestPermissionsResultSetApp getInstance(){
        if(requestPermissionsResult==null){
            requestPermissionsResult=new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    /**
     * 实现接收请求可扩权后结果设置权限的详细处理
     * @param activity
     * @param permissions 请求的权限名字
     * @param grantResults 请求结果参数
     * @return
     */
    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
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
            // grantResults is read by the index of permissions, so it needs at least as many
            // entries.
            for(int i=0;i<permissions.length;i++){
                String permissionsOne=permissions[i];
                // Example: results {denied, denied} with a rationale advised only for the first
                // leave just the second in listDenied.
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity,permissionsOne)){
                    listDenied.add(permissionsOne);
                }
            }
            // Settings open only when some denial allows no rationale; denials that still allow
            // one are left for the caller to ask again.
            if(listDenied.size()>0){
                String permissionsStr= PermissionUtils.getInstance().getPermissionNames(listDenied);
                SetPermissions.openAppDetails(activity,permissionsStr);
            }
        }
        // Returned on every path where some permission was denied, whether or not settings were
        // opened.
        return false;
    }

}

/*
 * Asks the system for runtime permissions through one lazily created shared instance.
 * requestPermissions returns true at once when nothing needs asking. Otherwise it starts a system
 * request with the caller's requestCode and returns false. The user's answer then arrives later
 * through the activity's onRequestPermissionsResult callback, which the result handlers in the
 * requestresult package process.
 */
package com.norbetro.online.permission.request;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class RequestPermissions implements IRequestPermissions{
    private static RequestPermissions requestPermissions=null;
    public static RequestPermissions getInstance(){
        if(requestPermissions==null){
            requestPermissions=new RequestPermissions();
        }
        return requestPermissions;
    }

    /**
     * 实现请求扩权
     * @param activity
     * @param permissions String[] 需要请求的权限参数数组
     * @param requestCode int 对应于{@link androidx.core.app.ActivityCompat#requestPermissions(Activity, String[], int)}的requestCode参数
     * @return
     */
    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Runtime permissions start at Android M (API 23); older versions grant them at install,
        // so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        else return requestNeedPermission(activity, permissions, requestCode);

    }

    /**
     * 请求所有权限
     * @param activity
     * @param permissions
     * @param requestCode
     * @return
     */
    private boolean requestAllPermission(Activity activity, String[] permissions, int requestCode){
        if (CheckPermission.checkPermissionAllGranted(activity, permissions)) {
            // 如果所有的权限都授予了, 直接执行, 各模块业务代码
            return true;
        } else {
            // 请求权限方法
            ActivityCompat.requestPermissions(activity, permissions,
                    requestCode);
            return false;
        }
    }

    /**
     * 仅请求未被赋予的权限
     * @param activity
     * @param permissions
     * @param requestCode
     * @return
     */
    private boolean requestNeedPermission(Activity activity, String[] permissions, int requestCode){
        // Example: for {CAMERA, RECORD_AUDIO} with CAMERA already granted, the list is
        // [RECORD_AUDIO], so only that one is requested and false is returned.
        List<String> listDenied=CheckPermission.checkPermissionDenied(activity, permissions);
        if(listDenied.size()==0){
            return true;
        }else{
            // The request needs a String array, so the list is copied into one of exactly its
            // size.
            ActivityCompat.requestPermissions(activity, listDenied.toArray(new String[listDenied.size()]),
                    requestCode);
            return false;
        }
    }

}

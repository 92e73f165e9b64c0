package com.norbetro.online.permission.requestresult;

import android.app.Activity;

/**
 * Receives the permissions and grantResults arrays from a runtime permission request.
 */
public interface IRequestPermissionsResult {

    /**
     * 实现接收请求权限后结果的详细处理
     * @param activity
     * @param permissions 请求的权限名字
     * @param grantResults 请求结果参数
     * @return
     */
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}

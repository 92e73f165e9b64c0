package com.norbetro.online.permission.request;

import android.app.Activity;

/**
 * Implementations return true when nothing needs requesting; false means a request is pending.
 */
public interface IRequestPermissions {

    /**
     * 请求权限
     * @param activity
     * @param permissions String[] 需要请求的权限参数数组
     * @param requestCode int 对应于{@link androidx.core.app.ActivityCompat#requestPermissions(Activity, String[], int)}的requestCode参数
     * @return true：已经获得权限；false：权限没有获得，需要请求。
     */
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}

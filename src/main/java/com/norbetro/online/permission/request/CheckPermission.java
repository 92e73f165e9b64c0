/*
 * Static helpers that test each named permission with ContextCompat.checkSelfPermission against
 * the given context. One stops at the first permission that is not granted and answers yes or no.
 * The other collects every permission that is not granted, in input order.
 */
package com.norbetro.online.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {

    /**
     * 判断权限是否已经全部授予
     *
     * @param permissions 需要判断的权限
     * @return true：全部获得；false：没有获得。
     */
    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        // An empty array skips the loop and yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * 返回需要请求的权限，且权限尚未被赋予。
     *
     * @param permissions
     */
    public static List<String> checkPermissionDenied(Context context, String[] permissions) {
        // A name listed twice and not granted is added twice; empty input gives an empty list.
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 未被授予的权限加入列表
                list.add(permission);
            }
        }
        return list;
    }
}

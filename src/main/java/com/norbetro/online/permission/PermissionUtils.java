package com.norbetro.online.permission;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限工具: the request code of the app's permission requests and the texts of the dialog that sends
 * the user to the app's settings when a permission was denied for good.
 */
public class PermissionUtils {

    public static final int ResultCode1 = 100;

    public static final String PermissionTip1 = "应用需要以下权限：";
    public static final String PermissionTip2 = "。请在\"设置-应用-权限\"中开启，否则部分功能无法使用。";
    public static final String PermissionDialogPositiveButton = "去设置";
    public static final String PermissionDialogNegativeButton = "取消";

    private static PermissionUtils instance;

    public static synchronized PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * The names of the permission groups the permissions belong to, each once, joined with "、";
     * a permission outside the known groups is shown by its own name.
     */
    public String getPermissionNames(List<String> permissions) {
        Set<String> names = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(getPermissionName(permission));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    private String getPermissionName(String permission) {
        if (permission == null) {
            return "";
        }
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置信息";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风";
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE:
                return "电话";
            default:
                int dot = permission.lastIndexOf('.');
                return dot >= 0 ? permission.substring(dot + 1) : permission;
        }
    }
}

/*
 * Shares a video file through an Android ACTION_SEND intent, using the constants from ShareUtil's
 * companion. An empty path ends with a toast. Otherwise the function builds a URI suited to the
 * API level, checks that some activity can take it and may point the intent at one app before it
 * opens a chooser. It keeps no state and has no success or error callbacks.
 */
package com.norbetro.online.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import java.io.File

/**
 * 分享视频
 */
fun shareVideo(context: Context, videoPath: String, shareType: SHARE_MEDIA) {
    if (videoPath.isEmpty()) {
        context.koToast(context.getString(R.string.txt_share_faild))
        return
    }

    val file = File(videoPath)
    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.type = ShareUtil.SHARE_TYPE_VIDEO
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    val uri: Uri = if (Build.VERSION.SDK_INT < 24) {
        Uri.fromFile(file)
    } else {
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    // An empty handler list ends with a toast and no chooser.
    val infos = context.packageManager.queryIntentActivities(intent, 0)
    if (infos.isEmpty()) {
        context.koToast("没有可以分享的应用")
        return
    }

    when (shareType) {
        SHARE_MEDIA.WEIXIN -> {
            // Read access is granted to the target package by name before the intent is pointed at
            // its activity.
            context.grantUriPermission(ShareUtil.WX_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.component = ComponentName(ShareUtil.WX_PACKAGE_NAME, ShareUtil.WX_SHARE_FRIEND_CLASS)
        }
        SHARE_MEDIA.DINGTALK -> {
            // The first package name containing DD_PACKAGE_NAME is used. With no match, the intent
            // stays open to every handler.
            for (resolveInfo in infos) {
                val tempInfo = resolveInfo.activityInfo
                val appName = tempInfo.packageName
                if (appName.contains(ShareUtil.DD_PACKAGE_NAME)) {
                    intent.component = ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name
                    )
                    break
                }
            }
        }
        else -> {
        }
    }
    context.startActivity(Intent.createChooser(intent, "分享成功~"))
}

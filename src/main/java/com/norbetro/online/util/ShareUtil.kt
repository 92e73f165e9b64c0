/*
 * Shares images through the Umeng ShareAction, and separately shares image or video files through
 * an Android ACTION_SEND intent. The Umeng route stores the caller's success and error callbacks
 * in two fields. It then starts the share with this object as its listener, and the listener
 * overrides run at most one callback and clear both fields. The callbacks live on one lazy
 * singleton, so a share started before the previous one ends overwrites that share's callbacks.
 * The intent route keeps no state: it builds a file or content URI, checks that some activity can
 * take it, may target one package, and opens a chooser.
 */
package com.norbetro.online.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import java.io.File

class ShareUtil : UMShareListener {
    companion object {
        /**
         * Built on first access with lazy's default synchronized mode, so every caller shares one
         * instance and its two callback fields.
         */
        val INSTANCE: ShareUtil by lazy { ShareUtil() }

        /**
         * Package and activity class that the WEIXIN case of share() addresses directly.
         */
        const val WX_PACKAGE_NAME = "com.tencent.mm"
        const val WX_SHARE_FRIEND_CLASS = "com.tencent.mm.ui.tools.ShareImgUI"
        /**
         * Matched as a substring against resolved package names in the DINGTALK case.
         */
        const val DD_PACKAGE_NAME = "com.alibaba.android.rimet"

        /**
         * Wildcard MIME types for the ACTION_SEND intent, so any handler of that media type
         * resolves.
         */
        const val SHARE_TYPE_IMAGE = "image/*"
        const val SHARE_TYPE_VIDEO = "video/*"
    }

    /**
     * 分享成功回调
     */
    private var successListener: (() -> Unit)? = null

    /**
     * 分享失败回调
     */
    private var errorListener: (() -> Unit)? = null

    /**
     * Both variants store the callbacks before the share starts, so whichever callback fires later
     * belongs to this call.
     */
    fun shareImageByUM(
        context: Activity,
        imagePath: String,
        shareType: SHARE_MEDIA,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        // Any string starting with "http" takes the URL route. Everything else is read as a
        // local file path.
        if (imagePath.startsWith("http")) {
            shareImageByUrlUM(context, imagePath, shareType, onSuccess, onError)
        } else {
            shareImageByFileUM(context, imagePath, shareType, onSuccess, onError)
        }
    }

    fun shareImageByFileUM(
        context: Activity,
        imagePath: String,
        shareType: SHARE_MEDIA,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        // Storing these replaces any callbacks still pending from an earlier share that has not
        // ended.
        this@ShareUtil.successListener = onSuccess
        this@ShareUtil.errorListener = onError

        val umImage = UMImage(context, File(imagePath))
        // The same UMImage is passed as its own thumbnail.
        umImage.setThumb(umImage)
        shareImage(context, umImage, shareType)
    }

    fun shareImageByUrlUM(
        context: Activity,
        imageUrl: String,
        shareType: SHARE_MEDIA,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        this@ShareUtil.successListener = onSuccess
        this@ShareUtil.errorListener = onError
        // The URL string is handed to UMImage unchanged.
        val image = UMImage(context, imageUrl)
        image.setThumb(image)
        shareImage(context, image, shareType)
    }

    private fun shareImage(context: Activity, umImage: UMImage, shareType: SHARE_MEDIA) {
        // This singleton is registered as the callback, so the overrides below report whichever
        // share was started last.
        ShareAction(context).setPlatform(shareType)
            .withMedia(umImage)
            .setCallback(this@ShareUtil)
            .share()
    }


    /**
     * Only a toast; the stored callbacks stay in place until the share succeeds, fails or is
     * cancelled.
     */
    override fun onStart(type: SHARE_MEDIA?) {
        ToastUtils.show(MyApp.mContext, "开始分享~")
    }

    override fun onResult(type: SHARE_MEDIA?) {
        ToastUtils.show(MyApp.mContext, "分享成功~")
        // Callbacks are cleared once the share ends. A cancel invokes neither of them.
        successListener?.invoke()
        successListener = null
        errorListener = null
    }

    override fun onError(type: SHARE_MEDIA?, e: Throwable?) {
        // When e is null, the string template appends "null" to the toast text.
        ToastUtils.show(MyApp.mContext, "分享失败~${e?.message}")
        errorListener?.invoke()
        successListener = null
        errorListener = null
    }

    /**
     * Clearing the fields here keeps a cancelled share's callbacks from firing on a later share's
     * outcome.
     */
    override fun onCancel(type: SHARE_MEDIA?) {
        ToastUtils.show(MyApp.mContext, "取消分享~")
        successListener = null
        errorListener = null
    }


    fun shareImage(context: Context, imagePath: String, shareMedia: SHARE_MEDIA) {
        // An empty path ends with a toast. A non-empty path goes on to share() without any check
        // that the file exists.
        if (imagePath.isEmpty()) {
            context.koToast(context.getString(R.string.txt_share_faild))
            return
        }
        share(context, File(imagePath), SHARE_TYPE_IMAGE, shareMedia)
    }

    fun shareVideo(context: Context, videoPath: String, shareMedia: SHARE_MEDIA) {
        if (videoPath.isEmpty()) {
            context.koToast(context.getString(R.string.txt_share_faild))
            return
        }
        share(context, File(videoPath), SHARE_TYPE_VIDEO, shareMedia)
    }

    /**
     * 通过系统分享文件
     */
    private fun share(context: Context, file: File, fileType: String, shareMedia: SHARE_MEDIA) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = fileType
        // These flags let the receiving app open the URI carried in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val uri: Uri = if (Build.VERSION.SDK_INT < 24) {
            Uri.fromFile(file)
        } else {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lists the activities that can take this type and stream; an empty list ends with a toast
        // and no chooser.
        val infos = context.packageManager.queryIntentActivities(intent, 0)
        if (infos.isEmpty()) {
            context.koToast("没有可以分享的应用")
            return
        }

        // Setting a component narrows the intent to one app; any other media leaves it open to
        // every handler.
        when (shareMedia) {
            SHARE_MEDIA.WEIXIN -> {
                // Grants read access to the target package by name, in addition to the flags on
                // the intent.
                context.grantUriPermission(WX_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val componentName =
                    ComponentName(WX_PACKAGE_NAME, WX_SHARE_FRIEND_CLASS)
                intent.component = componentName
            }
            SHARE_MEDIA.DINGTALK -> {
                // The first resolved activity whose package contains DD_PACKAGE_NAME is chosen. If
                // none matches, the component stays unset.
                for (resolveInfo in infos) {
                    val tempInfo = resolveInfo.activityInfo
                    val appName = tempInfo.packageName
                    if (appName.contains(DD_PACKAGE_NAME)) {
                        val componentName = ComponentName(
                            tempInfo.packageName,
                            tempInfo.name
                        )
                        intent.component = componentName
                        break
                    }
                }
            }
            else -> {
            }
        }

        // The intent is wrapped in a chooser whether or not a component was set.
        context.startActivity(Intent.createChooser(intent, "分享成功~"))
    }

}

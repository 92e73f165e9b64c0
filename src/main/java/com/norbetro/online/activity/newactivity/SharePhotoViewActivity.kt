/*
 * Shows one image in a window sized below full screen, with buttons to share it to WeChat or
 * DingTalk or save it to the gallery. gotoPhotoView puts the image URL and its pixel size into the
 * intent. setUpViewAndData applies the window flags, sets the window height, then calls initView.
 * initView reads those extras, rescales the image view once it has been laid out, and wires the
 * buttons. A tap on the outer container closes the page, while taps on the inner content do
 * nothing.
 */
package com.norbetro.online.activity.newactivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.PictureUtils
import com.norbetro.online.util.ShareUtil
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import kotlinx.android.synthetic.main.activity_share_photo_view.*
import kotlin.math.round

class SharePhotoViewActivity : BaseFragmentActivity() {

    companion object {
        const val KEY_IMAGE_URL = "KEY_IMAGE_URL"
        const val KEY_WIDTH = "KEY_WIDTH"
        const val KEY_HEIGHT = "KEY_HEIGHT"
        /**
         * The width and height passed in are used only for their ratio, to size the image view.
         */
        fun gotoPhotoView(ctx: Activity, url: String, width: Int, height: Int) {
            val intent = Intent(ctx, SharePhotoViewActivity::class.java)
            intent.putExtra(KEY_IMAGE_URL, url)
            intent.putExtra(KEY_WIDTH, width)
            intent.putExtra(KEY_HEIGHT, height)
            ctx.startActivity(intent)
        }
    }

    private var imageUrl: String? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_share_photo_view)

        val window = window
        //设置全屏
        val lp = window.attributes
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN //设置全屏
        window.attributes = lp

        // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds, on top of the
        // fullscreen flag set above.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        //设置dialog尺寸
        portraitDialogThem()
        initView()
    }


    //设置dialog尺寸
    private fun portraitDialogThem() {

        //获取状态栏的高度，作用是为了自适应手机高度
        var statusBarHeight = 0
        // The status bar height is read from the system "status_bar_height" dimen resource. It
        // stays 0 when that resource is absent or the lookup throws.
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
            statusBarHeight = 0
        }
        // For example, a 1920 px screen minus 150 px from dip2px for 50 and a 72 px status bar
        // gives a window height of 1698 px.
        val dHeight = MyApp.mDisplayMetrics.heightPixels - dip2px(this, 50f) - statusBarHeight

        val dialogWindow = window
        val params = dialogWindow.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = dHeight
        dialogWindow.attributes = params
        dialogWindow.setGravity(Gravity.CENTER)
    }

    private fun initView() {
        imageUrl = intent.getStringExtra(KEY_IMAGE_URL)

        // post defers this until after layout, so iv_pic.width holds the measured width. If an
        // extra is missing, the view's own size is used as its default.
        iv_pic.post {
            val width = intent.getIntExtra(KEY_WIDTH, iv_pic.width)
            val height = intent.getIntExtra(KEY_HEIGHT, iv_pic.height)
            val dstW = iv_pic.width
            // The height is scaled to keep the image's aspect ratio. For example, an 800x600 image
            // in a 1080 px wide view gives round(600*1080/800) = 810.
            val dstH = round((height * dstW).toDouble() / width)
            iv_pic.layoutParams.width = dstW
            iv_pic.layoutParams.height = dstH.toInt()
            // The image is loaded only after the view has been resized, and only when a URL was
            // passed.
            imageUrl?.let {
                commonImgLoad(iv_pic, it)
            }
        }

        ll_share_wexin.setOnClickListener {
            // Inside run, this is the URL string. Nothing happens when no URL was passed.
            imageUrl?.run {
                ShareUtil.INSTANCE.shareImageByUM(
                    this@SharePhotoViewActivity,
                    this,
                    SHARE_MEDIA.WEIXIN
                )
            }
        }

        ll_share_dd.setOnClickListener {
            imageUrl?.run {
                ShareUtil.INSTANCE.shareImageByUM(
                    this@SharePhotoViewActivity,
                    this,
                    SHARE_MEDIA.DINGTALK
                )
            }
        }

        ll_share_save.setOnClickListener {
            // With no URL, the click returns at once and asks for no permission.
            val u = imageUrl ?: return@setOnClickListener

            // The image is saved only in onPermissionGranted. There is no handler for a denied
            // request.
            PermissionManager.with(this)
                .permission(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                .callback(object : PermissionManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        PictureUtils.saveImageToGalleryForUrlPath(this@SharePhotoViewActivity, u)
                    }
                }).request()

        }

        // A tap outside the content area closes the page.
        container_lay.setOnClickListener {
            finish()
        }
        // swallow clicks on the content so only the outer area closes the page
        base_lay.setOnClickListener {

        }

    }
}

/*
 * Shows a captured image from a local file passed in a PatrolReportPicModel, inside a window sized
 * like a dialog, and lets the user edit it, save it to the album, return it to the caller, or
 * share it. Sharing has two steps: the file is uploaded through OssHelper on a single-thread
 * executor, then the returned key is posted with store, device, time and creator to AddShare, and
 * a WeChat or DingTalk web link is built from the returned id. The `type` field carries the chosen
 * platform from the click to addShare. currentEditnewPath holds the file path that edit, upload
 * and reload all use, and activType from the intent decides which extra action shows and how it is
 * labelled.
 */
package com.norbetro.online.activity.newactivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norbetro.online.R
import com.norbetro.online.activity.IMGEditLocalActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr

import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_shotshare.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ScreenShotShareActivity : BaseFragmentActivity() {

    /**
     * Stays 0 until a share button is clicked; addShare treats 1 as WeChat and any other value as
     * DingTalk.
     */
    private var type: Int = 0
    var time: Long? = null
    var storeName: String? = null
    var deviceName: String? = null

    var captureModel: PatrolReportPicModel = PatrolReportPicModel()
    private var activType = 0

    /**
     * Set only when initView decodes the file, so while it is null the edit and share buttons do
     * nothing.
     */
    var currentEditnewPath: String? = null

    /**
     * One thread runs uploads one at a time in click order; it is shut down in onDestroy.
     */
    private val netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {

        // Read in setUpViewAndData; a missing extra falls back to ACTIVITY_TYPE_SHARE.
        const val KEY_ACTIVITY_TYPE = "ACTIVITY_TYPE"

        //编辑图片添加结果编码
        const val ON_IMG_EDIT = 100

        // Values of activType that initView switches on to show or relabel the extra action.
        const val ACTIVITY_TYPE_SHARE = 0
        const val ACTIVITY_TYPE_PATROL = 1
        const val ACTIVITY_TYPE_CASHIER_INSPECTION = 2
        const val ACTIVITY_TYPE_LOGISTICS_INSPECTION = 3

    }


    /**
     * The layout must be set first because the synthetic view references and findViewById need it.
     * initView sets base_lay's width from the screen, but changView runs after it and replaces
     * that with a fixed dp width per orientation, so the changView value is the one that stays.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_shotshare)
        activType = intent.getIntExtra(KEY_ACTIVITY_TYPE, ACTIVITY_TYPE_SHARE)

        val window = window
        val params = window.attributes
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        portraitDialogThem()
        initView()
        initLisener()

        changView()
    }


    /**
     * Re-applies the per-orientation sizes so the preview fits the new screen shape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changView()
    }

    /**
     * Both sizes keep about a 4:3 image, for example 260 × 3/4 = 195 dp. Each params type matches
     * the view's parent, LinearLayout for iv_pic and RelativeLayout for base_lay.
     */
    private fun changView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val iv_pic = findViewById(R.id.iv_pic) as ImageView
            iv_pic.layoutParams = LinearLayout.LayoutParams(dip2px(this, 260.0f), dip2px(this, 195.0f))

            val base_lay = findViewById(R.id.base_lay) as LinearLayout
            base_lay.layoutParams = RelativeLayout.LayoutParams(dip2px(this, 260.0f), RelativeLayout.LayoutParams.WRAP_CONTENT)
        } else {
            val iv_pic = findViewById(R.id.iv_pic) as ImageView
            iv_pic.layoutParams = LinearLayout.LayoutParams(dip2px(this, 330.0f), dip2px(this, 247.0f))

            val base_lay = findViewById(R.id.base_lay) as LinearLayout
            base_lay.layoutParams = RelativeLayout.LayoutParams(dip2px(this, 330.0f), RelativeLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun initView() {
        // The caller must pass this extra; if it is missing, the cast of null to a non-null type
        // throws and the screen fails to open.
        captureModel = intent.getSerializableExtra("captureModel") as PatrolReportPicModel
        // Defaults to 0 when absent, so time is never null after this line, which the later
        // `time!!` relies on.
        time = intent.getLongExtra("CreateTime", 0)
        storeName = intent.getStringExtra("StoreName")
        deviceName = intent.getStringExtra("deviceName")

        val picPath: String? = captureModel.imgUrl

        picPath?.let {
            // This first decode only checks that the file is a readable image; the display uses a
            // second decode of the same path.
            var bitmap = putUrlToBitmap(it)
            bitmap?.let {
                currentEditnewPath = picPath
                iv_pic.setImageBitmap(putUrlToBitmap(picPath))
            }
        }

        when (activType) {

            ACTIVITY_TYPE_PATROL -> {
                add_check_item_lay.visibility = View.VISIBLE
            }

            ACTIVITY_TYPE_CASHIER_INSPECTION -> {
                func_tv.text = getString(R.string.txt_save)
            }

            ACTIVITY_TYPE_LOGISTICS_INSPECTION -> {
                func_tv.text = getString(R.string.str_save_to_gallery)
            }

            else -> {
                add_check_item_lay.visibility = View.GONE
            }
        }

        // Screen width less 25 dp on each side: a 1080 px screen at density 3 gives 1080 − 150 =
        // 930 px.
        val width = MyApp.mDisplayMetrics.widthPixels - dip(25f) * 2
        base_lay.layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun initLisener() {

        // The editor gets the same path as both input and save target, so the edit overwrites this
        // file, and onActivityResult then reloads it.
        ll_share_edit.setOnClickListener {
            if (currentEditnewPath != null) {
                val uri = Uri.fromFile(File(currentEditnewPath!!))
                val intent = Intent(this@ScreenShotShareActivity, IMGEditLocalActivity::class.java)
                intent.putExtra("IMAGE_URI", uri)
                intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                startActivityForResult(intent, ON_IMG_EDIT)
            }
        }

        // The capture is uploaded and shared as a link (addShare): 1 shares to WeChat, 2 to
        // DingTalk.
        ll_share_wexin.setOnClickListener {
            if (currentEditnewPath != null) {
                type = 1
                uploadPic()
            }

        }

        ll_share_dd.setOnClickListener {
            if (currentEditnewPath != null) {
                type = 2
                uploadPic()
            }
        }


        iv_delete.setOnClickListener(View.OnClickListener {
            finish()
        })

        // Nothing happens without an image path. Once storage permission is granted, the file is
        // copied to the album under a new GUID-based .jpg name.
        save_capture_lay.setOnClickListener {

            if (TextUtils.isEmpty(captureModel.imgUrl)) {
                return@setOnClickListener
            }

            PermissionManager.with(this)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(object : PermissionManager.PermissionCallback() {
                        override fun onPermissionGranted() {
                            MediaHelper.saveImageToAlbum(this@ScreenShotShareActivity, File(captureModel.imgUrl!!), GuidHelper.getGuid() + ".jpg")
                            koToast(getString(R.string.str_saved_to_album))
                        }
                    }).request()
        }

        // Hands the model back to the caller as RESULT_OK under KEY_CAPTURE_MODEL and closes the
        // screen.
        add_check_item_lay.setOnClickListener {
            val intent = Intent()
            intent.putExtra("KEY_CAPTURE_MODEL", captureModel)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }


    /**
     * Window height is screen height minus 50 dp minus the status bar: at 2340 px, density 3 and a
     * 72 px bar, that is 2340 − 150 − 72 = 2118 px.
     */
    private fun portraitDialogThem() {
        var statusHeight = 0
        try {
            // The lookup returns 0 when the dimension is not found, and then statusHeight stays 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusHeight = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
            statusHeight = 0
        }

        val height = MyApp.mDisplayMetrics.heightPixels - dip2px(this, 50.0f) - statusHeight
        val window = this.window
        val wl = window.attributes
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = height
        window.attributes = wl
        window.setGravity(Gravity.CENTER)
    }


    /**
     * Returns null when the file cannot be opened; BitmapFactory also yields null for data it
     * cannot decode. `use` closes the stream in both cases.
     */
    private fun putUrlToBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = FileInputStream(url).use { out -> BitmapFactory.decodeStream(out) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return bitmap
    }

    /**
     * Only a successful edit triggers a reload. The `!!` holds because the editor is launched only
     * when currentEditnewPath is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ON_IMG_EDIT) {

                putUrlToBitmap(currentEditnewPath!!)?.let {
                    iv_pic.setImageBitmap(putUrlToBitmap(currentEditnewPath!!))
                }
            }
        }
    }

    /**
     * The wait dialog stays open across both the upload and addShare. Only an upload failure (a
     * null key) closes it here; otherwise addShare closes it.
     */
    private fun uploadPic() {
        showWaitDialog()
        doAsync(null, netWorkThread) {
            var pic_url = OssHelper.getInstance().uploadImg(currentEditnewPath ?: "")
            //获取图片链接
            uiThread {
                pic_url?.let {
                    addShare(it)
                } ?: let {
                    cancleDialog()
                    koToast(getString(R.string.str_upload_fail))
                }
            }
        }
    }

    override fun isShowWatermark(): Boolean {
        return false
    }

    override fun onDestroy() {
        netWorkThread.shutdown()
        super.onDestroy()
    }

    /**
     * Runs on Anko's default background executor, not netWorkThread. The request body nests
     * ShareModel under `content`.
     */
    internal fun addShare(imageKey: String) {

        doAsync {

            val commShareModel = CommShareModel()
            val shareModel = ShareModel()
            shareModel.time = time
            shareModel.storeName = storeName
            shareModel.imageKey = imageKey
            shareModel.deviceName = deviceName
            shareModel.creatorName = SPHelper.getStringValue("USERNAME", "")
            commShareModel.content = shareModel

            val f = RetrofitManager.retrofitService.AddShare(RetrofitManager.switchModelToBody(commShareModel))
            var resp: retrofit2.Response<String>
            var commResp: CommonResp<*>? = null
            var isSuc: Boolean = false
            // Any exception leaves isSuc false and commResp possibly null, so the failure branch
            // below must cope with a null response.
            try {
                resp = f.execute()
                commResp = RetrofitManager.transFormer<String>(resp)
                isSuc = commResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread { context ->
                //错误提示
                if (!isSuc) {
                    var error: String? = ""
                    error = commResp?.errorDescription
                    // The server's error text may be missing or the literal string "null"; either
                    // case falls back to the generic share-failed message.
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = context.resources.getString(R.string.txt_share_faild)
                    }
                    context.koToast(error.toString())
                }else{
                    commResp?.let {
                        // The id arrives as a JSON string still wrapped in quotes, so "\"42\""
                        // becomes 42 before it is appended to the link.
                        var url:String? = it.data as String?
                        url = url?.replace("\"","")
                        var umImage = UMImage(context,R.mipmap.share_icon)
                        var web = UMWeb("http://share.example:80/#/check-detail?id=" + url)
                        web.setTitle(context.resources.getString(R.string.share_image_capture))
                        // The description is the store name and the formatted creation time.
                        web.setDescription(context.storeName+" - "+context.time!!.longToFormedstr())
                        web.setThumb(umImage)

                        when(context.type) {
                            1 ->
                                ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(context.shareListener).share()
                            else ->
                                ShareAction(context).setPlatform(SHARE_MEDIA.DINGTALK).withMedia(web).setCallback(context.shareListener).share()
                        }
                    }
                }


                // Closes the dialog opened in uploadPic on both the success and failure paths.
                context.cancleDialog()
            }

        }

    }

    /**
     * Wrapper that RetrofitManager.switchModelToBody serializes into the AddShare request body.
     */
    class CommShareModel {
        var content: ShareModel? = null
    }

    class ShareModel {
        var time: Long? = null
        var creatorName: String? = null
        var storeName: String? = null
        var imageKey: String? = null //pic
        var deviceName: String? = null
    }

    /**
     * Only onResult closes the activity; after a cancel or error the user stays on this screen and
     * can share again.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {

        }

        override fun onResult(platform: SHARE_MEDIA) {
            Log.e("___________", "-------------onResult")
            finish()
        }

        override fun onCancel(platform: SHARE_MEDIA) {

        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Log.e("___________", "-------------onError")
        }

    }
}

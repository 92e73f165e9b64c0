/*
 * Hosts a fullscreen camera screen that takes photos or records videos with a JCameraView, reports
 * the result to other screens over EventBus and then closes. Settings come from a sticky
 * VideoRecordRequestEvent. EventBus delivers an already posted sticky event during register, so
 * setUpViewAndData registers before it asks for permissions. Once permissions are granted,
 * location is started and the camera view is wired up. A photo goes through a text overlay, an
 * optional watermark and the image editor (request 5680). A video opens VideoPreviewActivity,
 * which answers with a VideoRecordPreviewEvent. A gallery pick returns under request 7777.
 */
package com.norbetro.online.activity.videorecord

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import com.cjt2325.cameralibrary.listener.VideoRecordListener
import com.cjt2325.cameralibrary.util.DeviceUtil
import com.cjt2325.cameralibrary.util.FileUtil
import com.norbetro.online.R
import com.norbetro.online.activity.IMGEditLocalActivity
import com.norbetro.online.activity.KotPicChooseActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.data.DataManager
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.permission.request.CheckPermission
import com.norbetro.online.permission.requestresult.PermissionsResultSetApp
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.KotPhotoUtil
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.video_record_v2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.UUID

class VideoRecordV2 : BaseAppCompatActivity() {
    /**
     * Output path handed to the image editor in onPicReady and read back when request 5680
     * returns, so it must outlive the editor round trip.
     */
    private var currentEditnewPath: String = ""
    /**
     * Sticky request that configures this screen: recordAble gates recording, requestLocation
     * gates the location service, and enableGallery with maxSelectCount control the gallery
     * button.
     */
    data class VideoRecordRequestEvent(
        var picAble: Boolean = true,
        var recordAble: Boolean = true,
        var recordWarningTips: String? = null,
        var requestLocation: Boolean? = false,
        var maxSelectCount: Int = 10,
        var enableGallery: Boolean = true)

    /**
     * Sent by the preview screen; isConfirm picks between the capture layout's confirm and cancel
     * actions.
     */
    data class VideoRecordPreviewEvent(var type: String = "VIDEO", var isConfirm: Boolean = true)

    /**
     * Stays unset when no request event was posted, so every reader except onVideoRecordStart and
     * the gallery click handler checks isInitialized first.
     */
    private lateinit var  recordParam: VideoRecordRequestEvent

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.video_record_v2)
        EventBus.getDefault().register(this)
        // Runs after register so that a pending sticky request has already filled recordParam.
        checkPermissionsAndInit()
    }

    private fun checkPermissionsAndInit() {
        PermissionManager.with(this@VideoRecordV2)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO)
                .callback(object : PermissionManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        startLocationService()
                        initCameraView()
                    }

                    // Without every listed permission the screen closes without setting a result.
                    override fun onPermissonReject() {
                        finish()
                    }
                })
                .request()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only when the results check passes is the camera initialised here; otherwise a toast
        // asks for permission and the camera stays uninitialised.
        if (PermissionsResultSetApp.getInstance().doRequestPermissionsResult(this@VideoRecordV2, permissions, arrayOf(true, true, true), grantResults)) {
            //权限允许
            koToast(this@VideoRecordV2, getString(R.string.authority_permission_succeed))
            initCameraView()
        } else {
            koToast(this@VideoRecordV2, getString(R.string.pls_authority_permission))
        }
    }

    private fun startLocationService() {
        // Without a request event, location is never started.
        if (this::recordParam.isInitialized) {
            // The isStarted check keeps an already running location service from being started a
            // second time.
            if (recordParam.requestLocation == true && !BaiduLBSManager.instance.isStarted) {
                BaiduLBSManager.instance.start()
            }
        }
    }

    /**
     * Mirrors startLocationService, so only a service this screen's settings asked for is stopped.
     */
    private fun stopLocationService() {
        if (this::recordParam.isInitialized) {
            if (recordParam.requestLocation == true && BaiduLBSManager.instance.isStarted) {
                BaiduLBSManager.instance.stop()
            }
        }
    }


    private fun initCameraView() {
        jCameraView.visibility = View.VISIBLE
        setListener()
        //设置视频保存路径
        jCameraView.setSaveVideoPath(FileHelper.patrolVideoDir)
        jCameraView.setFeatures(259)
        // The tip is empty only when a request explicitly disables recording; without a request
        // the capture-or-record tip is shown.
        if (this::recordParam.isInitialized) {
            if (!recordParam.recordAble) {
                jCameraView.setTip("")
            } else {
                jCameraView.setTip(getString(R.string.str_capture_or_record))
            }
        } else {
            jCameraView.setTip(getString(R.string.str_capture_or_record))
        }
        jCameraView.setMediaQuality(1600000)
        jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                //错误监听
                Log.i("CJT", "camera error")
                // Camera failure closes the screen with result code 103 and an empty intent.
                val intent = Intent()
                setResult(103, intent)
                finish()
            }

            override fun AudioPermissionError() {
                Toast.makeText(this@VideoRecordV2, "给点录音权限可以?", Toast.LENGTH_SHORT).show()
            }
        })
        //JCameraView监听
        jCameraView.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap) {
                // Plain capture returns the saved bitmap path to the caller as extra "path" with
                // result code 101.
                val picPath = FileUtil.saveBitmap("JCamera", bitmap)
                val intent = Intent()
                intent.putExtra("path", picPath)
                setResult(101, intent)
                finish()
            }

            override fun recordSuccess(url: String, firstFrame: Bitmap) {
                val picPath = FileUtil.saveBitmapV2(FileHelper.getImgCacheDir(GuidHelper.getShortGuid() + ".jpg"), firstFrame)
                //图片和视频一起发送
                EventBus.getDefault().post(NewSpotShopActivity.MediaInfo(MediaType.VIDEO, "", picPath, "file://" + url))
                finish()
            }
        })
        jCameraView.setVideoRecordListener(object : VideoRecordListener {
            override fun onVideoRecordStart(): Boolean {
                //可以做一些权限控制 return true 的时候才可以继续录像
                return if (recordParam.recordAble) {
                    true
                } else {
                    koToast(this@VideoRecordV2, recordParam.recordWarningTips)
                    false
                }
            }
        })

        Log.i("CJT", DeviceUtil.getDeviceModel())

        jCameraView.setReadyCbk(object : JCameraView.OnReadyCallBack {
            override fun onPicReady(bm: Bitmap?) {
                // The photo is written twice: first the raw bitmap under a GUID name, then the
                // text-overlay copy under a millisecond timestamp name. The watermark is drawn
                // onto that second file in place.
                val fullPath = FileUtil.saveBitmapV2(FileHelper.getImgCacheDir(GuidHelper.getShortGuid() + ".jpg"), bm)
                val path = FileHelper.getImgCacheDir(System.currentTimeMillis().toString() + ".jpg")
                KotPhotoUtil.addtextOnBitMap(fullPath, path, this@VideoRecordV2)
                val watermark = DataManager.getInstance().watermark
                if (!TextUtils.isEmpty(watermark)) {
                    KotPhotoUtil.addWatermarkOnImage(path, path, watermark!!)
                }

                // A fresh UUID name for each photo keeps editor outputs from overwriting one
                // another.
                currentEditnewPath = FileHelper.getPatrolDraftCacheDir(UUID.randomUUID().toString() + ".jpg")
                val fileUri = Uri.fromFile(File(path))

                //调用其它界面编辑图片
                val intent = Intent(this@VideoRecordV2, IMGEditLocalActivity::class.java)
                intent.putExtra("IMAGE_URI", fileUri)
                intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                startActivityForResult(intent, 5680)
            }

            override fun onVideoReady(firstFrame: Bitmap?, url: String?) {
                VideoPreviewActivity.gotoVideoPreviewActivity(this@VideoRecordV2, event = VideoPreviewActivity.VideoPlayEvent("file://" + (url
                        ?: ""), "", true, VideoPreviewActivity.PlayMode.FROM_VIDEO_RECODER))
            }
        })

        // Deferred with post, this runs after the view's pending layout. It uses the same
        // condition as the early return in setListener, so the gallery icon goes transparent
        // exactly when it has no click listener.
        jCameraView.post {
            if (!DataManager.getInstance().patrolGalleySupport || (this::recordParam.isInitialized && !recordParam.enableGallery)) {
                jCameraView.captureLayout.rightIcon.setImageResource(R.color.transparent)
            }
        }
    }

    /**
     * Sticky with MAIN mode: a request posted before this activity registers is still delivered,
     * and a later one replaces recordParam.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRequestEvent(event: VideoRecordRequestEvent) {
        recordParam = event
    }

    private fun setListener() {
        action_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        switch_iv.setOnClickListener {
            jCameraView.switchCamera()
        }
        // The gallery is disabled either globally or by the request; the back and switch-camera
        // listeners above are still set in both cases.
        if (!DataManager.getInstance().patrolGalleySupport || (this::recordParam.isInitialized && !recordParam.enableGallery)) {
            return
        }
        jCameraView.rightIconView?.setOnClickListener {
            // The picker returns under request code 7777, handled in onActivityResult.
            KotPicChooseActivity.chooseImg(this@VideoRecordV2, 7777, recordParam.maxSelectCount)
        }
    }


    override fun onStart() {
        super.onStart()
        val window = window
        // Immersive fullscreen flags are set again on every start, hiding both the status and
        // navigation bars.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Overrides the base activity's hook to return false for this screen.
     */
    override fun isShowWatermark(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // The camera view's preview follows the activity lifecycle through this and onPause.
        jCameraView.onResume()
    }

    override fun onPause() {
        super.onPause()
        jCameraView.onPause()
    }

    override fun onDestroy() {
        // Location is stopped only while location permissions are granted; stopLocationService
        // also checks the request flag and whether the service is running.
        if (CheckPermission.checkPermissionAllGranted(this@VideoRecordV2, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            stopLocationService()
        }
        // Unregisters before super.onDestroy so that no further events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoRecordPreviewEvent(event: VideoRecordPreviewEvent) {
        // Lets the preview screen drive the capture layout, as if its confirm or cancel button had
        // been pressed.
        if (event.isConfirm) {
            jCameraView.captureLayout.performConfirm()
        } else {
            jCameraView.captureLayout.performCancel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored and the camera screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                7777 -> {
                    // Both lists are null when the picker returned no intent; they are forwarded
                    // as they are.
                    val paths = data?.getStringArrayListExtra("multi_img_path")
                    val gps = data?.getStringArrayListExtra("multi_upload_img_key")
                    EventBus.getDefault().post(NewSpotShopActivity.GallerySelectInfo(MediaType.IMAGE, paths, gps))
                    finish()
                }
                5680 -> {
                    // Posts the editor's saved path, which is the one chosen in onPicReady, not
                    // the pre-edit file.
                    EventBus.getDefault().post(NewSpotShopActivity.MediaInfo(MediaType.IMAGE, currentEditnewPath))
                    finish()
                }
            }
        }
    }

}

/*
 * Runs a one-shot image pick flow and returns the result to whoever started it. Callers start it
 * through the companion helpers with a CHOOSEN_TYPE extra. onCreate reads the extras and asks for
 * storage permission, plus camera permission for camera types; getPic then opens the camera, the
 * system content picker or the multi-select library. Each later step comes back through
 * onActivityResult, whose request code picks the next stage: optional watermarking, the local
 * editor, and finally a RESULT_OK intent carrying ANS_IMG_PATH, or the selector's own data for
 * multi-select. currentEditnewPath links launching the editor to returning its output, and any
 * RESULT_CANCELED step ends the activity.
 */
package com.norbetro.online.activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.donkingliang.imageselector.utils.ImageSelector
import com.yalantis.ucrop.UCrop
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.permission.requestresult.RequestPermissionsResultSetApp
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.ImageUploadHelper
import com.norbetro.online.util.KotPhotoUtil
import com.norbetro.online.util.koToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.IOException
import java.util.UUID

class KotPicChooseActivity : BaseActivity() {
    private var waterMarkString: String? = null
    var cropFilePath: String = ""
    /**压缩后图片的保存路径*/
    var savedFilePath: String = ""
    /**
     * Holds one of the companion request-code constants, read from CHOOSEN_TYPE in initData; it
     * picks both the permission set and the branch in getPic.
     */
    var chooseType = 0
    var maxWidth = 0
    var maxHeight = 0
    var onStartCount = 0

    /**授权*/
    var requestPermissions: RequestPermissions = RequestPermissions.getInstance()
    var requestPermissionsResult: RequestPermissionsResultSetApp = RequestPermissionsResultSetApp.getInstance()

    /**需要地址水印*/
    var addAddressWaterMark = false;

    /**上传类型*/
    var uploadType: Int = 101;




    /**
     * Arrives as a sticky event, so a value posted before this activity registers still reaches
     * onPicChooseEvent during register().
     */
    data class PicChooseEvent(var addAddressWaterMark: Boolean= false)

    /**
     * Output path handed to IMGEditLocalActivity as IMAGE_SAVE_PATH; the REQUEST_IMG_EDIT branch
     * returns this same value, so it must be set before each editor launch.
     */
    private var currentEditnewPath: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here delivers any pending sticky PicChooseEvent at once, on the main thread,
        // before the picker starts.
        EventBus.getDefault().register(this)
        // Must run before requestPermissions(), because chooseType decides whether CAMERA is added
        // to the requested set.
        initData()
        // Only a true result starts the picker here; otherwise getPic is reached through
        // onRequestPermissionsResult.
        if (requestPermissions()) {
            getPic()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPicChooseEvent(event: PicChooseEvent) {
        addAddressWaterMark = event.addAddressWaterMark
        // Removing the sticky event stops a later instance of this activity from picking up the
        // same watermark flag.
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * 请求授权
     * @return
     */
    private fun requestPermissions(): Boolean {
        var ss = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both camera types also need CAMERA, for example chooseType 8888 requests three
        // permissions, while gallery types request two.
        if (chooseType == REQUEST_CAMERA_WITH_WATERMARK || chooseType == REQUEST_CAMERA_IMAGE) {
            ss = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
        return requestPermissions.requestPermissions(this, ss, PermissionUtils.ResultCode1)
    }

    /**
     * 授权回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial ends the flow at once, so the caller receives the default RESULT_CANCELED.
        if (requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults)) {
            koToast(getString(R.string.authority_permission_succeed))
            getPic()
        } else {
            koToast(getString(R.string.pls_authority_permission))
            finish()
        }
    }

    override fun onStart() = super.onStart()


    private fun getPic() {
        when (chooseType) {
            REQUEST_IMG -> {
            }
            REQUEST_CAMERA_IMAGE, REQUEST_CAMERA_WITH_WATERMARK -> {
                takePhoto(chooseType)
            }
            REQUEST_GALLEY_IMAGE -> {
                getFrmGallery()
            }
            REQUEST_GALLEY_MULTI_IMAGE -> {
                // maxSelectCount falls back to 10, the same default the companion launchers pass.
                multiSelectFromGallery(intent.getIntExtra("maxSelectCount", 10))
            }
        }
    }




    private fun initData() {
        waterMarkString = intent.getStringExtra("WATER_MARK_STRING")
        cropFilePath = FileHelper.getImgCacheDir("origin_camera__crop.jpg")
        // With no CHOOSEN_TYPE extra, the single-image gallery flow is used.
        chooseType = intent.getIntExtra("CHOOSEN_TYPE", REQUEST_GALLEY_IMAGE)
        maxWidth = intent.getIntExtra("MAX_CROUP_WIDTH", 1500)
        maxHeight = intent.getIntExtra("MAX_CROUP_HEIGHT", 1500)
        uploadType = intent.getIntExtra("UPLOAD_TYPE", 101)

    }
    /***
     * 图库选择图片
     */
    private fun getFrmGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_GALLEY_IMAGE)
    }

    /***
     * 图库多选图片
     */
    private fun multiSelectFromGallery(maxSelectCount: Int) {
        // The selector reports back under REQUEST_MULTI_IMG_SELECT, and onActivityResult forwards
        // its data unchanged; canEdit writes edited copies into the image cache directory.
        ImageSelector.builder().useCamera(false).setSingle(false).setMaxSelectCount(maxSelectCount).canPreview(true).canEdit(true, FileHelper.getImgCacheDir()).start(this@KotPicChooseActivity, REQUEST_MULTI_IMG_SELECT,ImageUploadHelper.UploadSelectEvent().setShowText("", getString(R.string.str_upload_fail)).setUploadType(uploadType))
    }

    /***
     * 拍照
     */
    private fun takePhoto(requestType: Int) {
        // This fixed name is read again by the REQUEST_CAMERA_IMAGE and
        // REQUEST_CAMERA_WITH_WATERMARK branches, so the names must stay identical.
        val photoFile = File(FileHelper.getImgCacheDir("origin_camera_.jpg"))
        try {
            // Deleting and recreating gives the camera an empty target file; an IOException is
            // only printed and the capture still launches.
            if (photoFile.exists()) { //文件存在，先删除
                photoFile.delete()
            }
            photoFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val mTakePictureUri = getUriForFile(this, photoFile)
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri)
        startActivityForResult(takePictureIntent, requestType)
    }

    fun getUriForFile(context: Context, file: File): Uri {
        val fileUri: Uri
        fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, MyApp.mContext.pkg!! + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        return fileUri
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                /**被选中的*/
                REQUEST_MULTI_IMG_SELECT -> {
                    setResult(RESULT_OK, data)
                    finish()
                }
                // Request code 69 reads its result through UCrop.getOutput, then compresses it off
                // the main thread before returning.
                69 -> {
                    if (data == null) {
                        koToast(resources.getString(R.string.toast_getpic_failuer))
                        finish()
                        return
                    }
                    // The progress dialog stays up until the uiThread block cancels it once
                    // compression has finished.
                    val dialog: ProgressDialog? = ProgressDialog.show(this, null, resources.getString(R.string.toast_Picture_processing) + "......")
                    val resultUri = UCrop.getOutput(data!!)
                    val path = resultUri?.path ?: ""
                    // The millisecond timestamp prefix keeps each compressed result from
                    // overwriting earlier ones in the cache directory.
                    savedFilePath = FileHelper.getImgCacheDir(System.currentTimeMillis().toString() + "zip__crop.jpg")
                    doAsync {
                        KotPhotoUtil.compressByLuBan(path, savedFilePath)
                        uiThread {
                            dialog?.cancel()
                            val intent = Intent()
                            intent.putExtra("ANS_IMG_PATH", savedFilePath)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }
                }
                REQUEST_GALLEY_IMAGE -> {
                    var srcUri: Uri? = null
                    if (data != null)
                        srcUri = data.data

                    // When the sticky event asked for an address watermark, the text is drawn into
                    // a new cache file and that file replaces the picked URI.
                    if (addAddressWaterMark) {
                        if (srcUri!=null) {
                            var destFileName = FileHelper.getImgCacheDir(GuidHelper.getShortGuid() + "_" + System.currentTimeMillis() + ".jpg")
                            KotPhotoUtil.addTextOnBitMapUri(srcUri, destFileName, this)
                            srcUri = Uri.fromFile(File(destFileName))
                        }
                    }

                    currentEditnewPath = FileHelper.getImgCacheDir(GuidHelper.getShortGuid() + "_" + System.currentTimeMillis() + ".jpg")
                    val intent = Intent(this, IMGEditLocalActivity::class.java)
                    // The editor opens only when a source URI was obtained.
                    if (srcUri != null) {
                        intent.putExtra("IMAGE_URI", srcUri)
                        intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                        startActivityForResult(intent, REQUEST_IMG_EDIT)
                    }
                }
                REQUEST_ADD_WATERMARK -> {
                    // PicWaterMarkActivity returns its output path as WATERMARK_OUTPUT; that file
                    // becomes the editor's input.
                    val wmPath = data!!.getStringExtra("WATERMARK_OUTPUT")
                    currentEditnewPath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")

                    val intent = Intent(this, IMGEditLocalActivity::class.java)
                    intent.putExtra("IMAGE_URI", Uri.fromFile(File(wmPath!!)))
                    intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                    startActivityForResult(intent, REQUEST_IMG_EDIT)
                }
                // Every edit path ends here, returning the path chosen just before the editor was
                // launched.
                REQUEST_IMG_EDIT -> {
                    val intent = Intent()
                    intent.putExtra("ANS_IMG_PATH", currentEditnewPath)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                REQUEST_CAMERA_WITH_WATERMARK -> {
                    // The captured photo goes to watermarking first, and its result re-enters as
                    // REQUEST_ADD_WATERMARK.
                    val intent = Intent(this, PicWaterMarkActivity::class.java)
                    intent.putExtra("ORIGIN_IMG_PATH",FileHelper.getImgCacheDir("origin_camera_.jpg"))
                    startActivityForResult(intent, REQUEST_ADD_WATERMARK)
                }
                REQUEST_CAMERA_IMAGE -> {
                    currentEditnewPath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")

                    val uri = Uri.fromFile(File(FileHelper.getImgCacheDir("origin_camera_.jpg")))
                    val intent = Intent(this, IMGEditLocalActivity::class.java)
                    intent.putExtra("IMAGE_URI", uri)
                    intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                    startActivityForResult(intent, REQUEST_IMG_EDIT)
                }
            }
        }
        // A cancel at any stage (camera, picker, watermark or editor) ends the whole flow without
        // setting a result.
        if (resultCode == RESULT_CANCELED) {
            finish()
        }
    }




    /**
     * These values serve both as CHOOSEN_TYPE values and as request codes for this activity's own
     * child launches.
     */
    companion object {
        const val REQUEST_IMG = 9999
        const val REQUEST_GALLEY_IMAGE = 6666
        const val REQUEST_GALLEY_MULTI_IMAGE = 7777
        const val REQUEST_CAMERA_IMAGE = 8888
        const val REQUEST_CAMERA_WITH_WATERMARK = 5678
        const val REQUEST_ADD_WATERMARK = 1234
        const val REQUEST_IMG_EDIT = 5680
        const val REQUEST_MULTI_IMG_SELECT = 5682

        /**
         * 选图
         * @param acti
         * @param type
         */
        fun chooseImg(acti: Activity, type: Int, maxSelectCount: Int = 10) {
            // The chosen type is also the caller's request code, so for example type 6666 returns
            // to the caller under request code 6666.
            acti.startActivityForResult(Intent(acti, KotPicChooseActivity::class.java).putExtra("CHOOSEN_TYPE", type).putExtra("maxSelectCount", maxSelectCount), type)
        }

        /**
         * 选图
         * @param frag
         * @param type
         */
        fun chooseImgByFrag(frag: Fragment, type: Int, maxSelectCount: Int = 10) {
            frag.startActivityForResult(Intent(frag.context, KotPicChooseActivity::class.java).putExtra("CHOOSEN_TYPE", type).putExtra("maxSelectCount", maxSelectCount), type)
        }


        /**
         * 选图
         * @param acti
         * @param type
         */
        fun chooseImgWithExtra(acti: Activity, type: Int,  uploadType: Int= 101,maxSelectCount: Int = 10) {
            // Unlike chooseImg, this passes UPLOAD_TYPE, which reaches the multi-select upload
            // event; without it initData falls back to 101.
            acti.startActivityForResult(Intent(acti, KotPicChooseActivity::class.java).putExtra("CHOOSEN_TYPE", type).putExtra("maxSelectCount", maxSelectCount).putExtra("UPLOAD_TYPE", uploadType), type)
        }

        /**
         * 选图
         * @param frag
         * @param type
         */
        fun chooseImgByFragWithExtra(frag: Fragment, type: Int, uploadType: Int= 101,maxSelectCount: Int = 10) {
            frag.startActivityForResult(Intent(frag.context, KotPicChooseActivity::class.java).putExtra("CHOOSEN_TYPE", type).putExtra("maxSelectCount", maxSelectCount).putExtra("UPLOAD_TYPE", uploadType), type)
        }

        /**
         * 拍照并添加水印
         * @param activity
         * @param str
         * @param requestCode
         */
        fun takePhotoWithWaterMark(activity: Activity, str: String, requestCode: Int = REQUEST_IMG) {
            // The caller's request code defaults to REQUEST_IMG, independent of the CHOOSEN_TYPE
            // sent, which is always REQUEST_CAMERA_WITH_WATERMARK.
            activity.startActivityForResult(Intent(activity, KotPicChooseActivity::class.java).putExtra("WATER_MARK_STRING", str).putExtra("CHOOSEN_TYPE", REQUEST_CAMERA_WITH_WATERMARK), requestCode)
        }

    }
}

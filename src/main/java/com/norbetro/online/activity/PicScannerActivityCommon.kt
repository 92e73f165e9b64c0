/*
 * Shows the images from a list of picture models passed in the intent in a swipeable pager, with a
 * page counter and a description, and lets the user save, share or edit the current image. urls is
 * rebuilt from picModelList in the same order, and currentPosition indexes both lists; the page
 * listener keeps it current for every action. Editing first copies a remote image to a local cache
 * file, then opens the local editor with request code 1000 and a new save path kept in
 * currentEditnewPath. A successful edit result uploads that file and updates the current model.
 * Pressing back returns the list as the activity result.
 */
package com.norbetro.online.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import com.norbetro.online.adapter.MyImageAdapter
import com.norbetro.online.adapter.MyViewPager
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.PictureUtils
import com.norbetro.online.util.ShareUtil
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.pic.IPicShowModel
import kotlinx.android.synthetic.main.activity_pic_scanner_common.*
import java.io.File
import java.io.Serializable
import java.util.UUID
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * @Description 四方图图片查看编辑通用类
 */

class PicScannerActivityCommon : BaseActivity() {


    /**
     * Read from "IMG_EDITABLE" in initView; it only decides whether the edit button is shown.
     */
    private var editAble = true

    /**
     * A new adapter is built on each refershPager call.
     */
    private lateinit var adapter: MyImageAdapter
    var currentPosition: Int = 0
    var picModelList: List<IPicShowModel>? = null
    var urls: ArrayList<String> = arrayListOf()
    /**
     * The file the editor is told to save into. It is saved in onSaveInstanceState and restored in
     * onCreate, so the upload still finds the file if the activity is recreated while the editor
     * is open.
     */
    var currentEditnewPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentEditnewPath = savedInstanceState?.getString("currentEditnewPath")
        setContentView(R.layout.activity_pic_scanner_common)
        initView()
        initListener()
    }

    private fun initView() {
        editAble = intent.getBooleanExtra("IMG_EDITABLE", true)


        currentPosition = intent.getIntExtra("index", 0)

        // The list arrives as a serializable extra and is cast directly to the model list type.
        picModelList = intent.getSerializableExtra("PICMODEL_LIST") as List<IPicShowModel>
        refershPager()
        if (editAble) {
            iv_edit.visibility = View.VISIBLE
        } else {
            iv_edit.visibility = View.GONE
        }
    }


    /**
     * Rebuilds urls from the models, sets a fresh adapter and jumps back to currentPosition. For
     * example, position 2 of 5 shows "3/5".
     */
    fun refershPager() {
        urls.clear()
        for (model in picModelList ?: emptyList()) {
            urls.add(model.getImageAbsUrl())
        }
        adapter = MyImageAdapter(urls, this)
        ViewPager?.adapter = adapter
        // false moves to the page without a scroll animation.
        ViewPager?.setCurrentItem(currentPosition, false)

        index_text.text = "${currentPosition + 1}" + "/" + urls.size
        // get throws for an index outside the list, for example position 0 of an empty list. The
        // exception is caught, and the description text is then left as it was.
        try {
            describe_txt.text = picModelList?.get(currentPosition)?.imgDescribe ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListener() {
        iv_edit.setOnClickListener {
            PermissionManager.with(this)
                .permission(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                .callback(object : PermissionManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        editPhoto()
                    }
                }).request()
        }
        iv_download.setOnClickListener {
            PermissionManager.with(this)
                .permission(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                .callback(object : PermissionManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        // A URL beginning with http is saved by PictureUtils. Any other value is
                        // treated as a local file path and copied into the album under a
                        // GUID-based .jpg name.
                        val url = urls[currentPosition]
                        if (url.startsWith("https", true) || url.startsWith(
                                "http",
                                true
                            )
                        ) {
                            PictureUtils.saveImageToGalleryForUrlPath(
                                this@PicScannerActivityCommon,
                                urls[currentPosition]
                            )
                        } else {
                            var filePath = MediaHelper.saveImageToAlbum(
                                this@PicScannerActivityCommon,
                                File(urls[currentPosition]),
                                GuidHelper.getGuid() + ".jpg"
                            )
                            if (filePath != null) {
                                var str_info = getString(R.string.str_pic_save_to_path)
                                // The string resource holds a literal "%s" placeholder, which is
                                // replaced with the saved path by plain text substitution.
                                koToast(str_info.replace("%s", filePath))
                            } else {
                                koToast(getString(R.string.str_pic_save_failed))
                            }
                        }
                    }
                }).request()
        }
        iv_share_dd.setOnClickListener {
            ShareUtil.INSTANCE.shareImageByUM(this, urls[currentPosition], SHARE_MEDIA.DINGTALK)
        }

        iv_share_wx.setOnClickListener {
            ShareUtil.INSTANCE.shareImageByUM(this, urls[currentPosition], SHARE_MEDIA.WEIXIN)
        }


        // Keeps currentPosition in step with the pager, so the save, share and edit actions act on
        // the page being shown.
        ViewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // Takes its count from picModelList, whose size equals the size of urls after
                // refershPager.
                index_text.text = "${currentPosition + 1}" + "/" + (picModelList?.size ?: 0)
                describe_txt.text = (picModelList?.get(currentPosition)?.imgDescribe ?: "")
            }
        })


    }

    override fun isShowWatermark(): Boolean {
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentEditnewPath", currentEditnewPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1000 triggers an upload. A cancelled edit leaves the model
        // unchanged.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    1000 -> {
                        // Falls back to an empty string if no save path was recorded.
                        uploadPic(currentEditnewPath ?: "")
                    }
                }
            }
        }
    }

    override fun onBackPressed() {


        var intent = Intent()
        // A non-empty list is returned with RESULT_OK. A null or empty list gives RESULT_CANCELED
        // with no extra.
        if (picModelList != null && picModelList!!.isNotEmpty()) {
            intent.putExtra("PICEDIT_RESULT", picModelList as Serializable?)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()

    }

    fun editPhoto() {
        // The URL is read on the UI thread before the background work starts, so a page change
        // during a download does not change which image is edited.
        var requestImgUrl = urls[currentPosition] ?: ""
        doAsync {
            if (requestImgUrl.startsWith("https", true) || requestImgUrl.startsWith("http", true)) {
                uiThread {
                    showWaitDialog()
                }
                //如果是网络文件则需要先下载一下
                val sLocalFilePath =
                    FileHelper.getPatrolDraftCacheDir(UUID.randomUUID().toString() + ".jpg")
                // The download runs on the doAsync background thread, which is why the dialog
                // calls are wrapped in uiThread.
                val downloadOk =
                    NetFileDownloader.downloadFileWithOk(sLocalFilePath, requestImgUrl)
                if (downloadOk) {
                    requestImgUrl = sLocalFilePath
                }
                uiThread {
                    cancelDialog()
                    if (!downloadOk) {
                        koToast(getString(R.string.str_download_fail))
                    }
                }
                // Stops after the failure toast has been queued, so the editor is never opened
                // with a remote URL.
                if (!downloadOk) {
                    return@doAsync
                }
            }

            uiThread {
                //用本地地址启动图片编辑
                val uri = Uri.fromFile(File(requestImgUrl))
                val intent = Intent(this@PicScannerActivityCommon, IMGEditLocalActivity::class.java).apply {
                    // A new random path is made for each edit and stored on the field, so
                    // onActivityResult uploads the file from this edit.
                    currentEditnewPath = FileHelper.getPatrolDraftCacheDir(
                        UUID.randomUUID().toString() + ".jpg"
                    )
                    this.putExtra("IMAGE_URI", uri)
                    this.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
                }
                // Request code 1000 matches the branch in onActivityResult.
                this@PicScannerActivityCommon.startActivityForResult(intent, 1000)
            }

        }
    }

    /**
     * 上传图片
     */
    private fun uploadPic(imgUrl: String) {
        showWaitDialog(false)
        doAsync {
            // uploadImg runs off the UI thread. A null key is treated as a failed upload.
            var key = OssHelper.instance.uploadImg(imgUrl)//图片上传
            uiThread {
                cancelDialog()
                if (key != null) {
                    // Uses currentPosition as it is when the upload finishes.
                    var picModelItem = picModelList!![currentPosition]
                    picModelItem.localPath = imgUrl
                    picModelItem.setImgUploadKey(key)
                    picModelItem.isImgEdited = true
                    // The edited image's description is cleared, and the model is marked as
                    // edited, with its new local path and upload key set.
                    picModelItem.imgDescribe = ""


                } else {
                    koToast(getString(R.string.str_upload_fail))
                }
                // Runs on both success and failure, rebuilding the pager from the models as they
                // now stand.
                refershPager()
            }

        }

    }
}

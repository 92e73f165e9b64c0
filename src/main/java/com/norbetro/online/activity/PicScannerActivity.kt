/*
 * Shows the report pictures passed in by Intent as swipeable pages, lets the user save, share or
 * edit the one on screen, and returns the list to the caller on back. urls mirrors each model's
 * imgUrl, and currentPosition tracks the visible page; every action reads urls at currentPosition.
 * Editing goes editPhoto, then the editor screen for result, then onActivityResult, then
 * uploadPic. uploadPic writes the edited file's path and upload key back into the model and
 * rebuilds the pager. onBackPressed hands the possibly changed picModelList back as the result.
 */
package com.norbetro.online.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import com.norbetro.online.adapter.MyImageAdapter
import com.norbetro.online.adapter.MyViewPager
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.PictureUtils
import com.norbetro.online.util.ShareUtil
import com.norbetro.online.util.koToast
import java.io.File
import java.io.Serializable
import java.util.UUID
import kotlinx.android.synthetic.main.activity_pic_scanner.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.replace
import kotlin.text.startsWith

class PicScannerActivity : BaseAppCompatActivity() {

    /**
     * Source of the pages. It is null until initView reads the "PICMODEL_LIST" extra, its entries
     * are changed in place by uploadPic, and it is returned from onBackPressed.
     */
    var picModelList: List<PatrolReportPicModel>? = null
    /**
     * Rebuilt from picModelList on every refershPager. A null imgUrl becomes "" instead of being
     * skipped, so indexes stay aligned with picModelList.
     */
    var urls: ArrayList<String> = ArrayList()
    var currentPosition = 0
    private var adapter: MyImageAdapter? = null
    /**
     * File the editor is told to write to. It is kept in the saved state so onActivityResult can
     * still upload it if this activity was recreated while the editor was open.
     */
    private var currentEditnewPath: String? = null
    private var editAble = true

    override fun isShowWatermark(): Boolean {
        return false
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pic_scanner)
        initView()
        initListener()
        // Runs after initView, so a restored path survives the fresh setup.
        savedInstanceState?.getString("CURRENT_EDIT_NEW_PATH")?.let { currentEditnewPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("CURRENT_EDIT_NEW_PATH", currentEditnewPath)
    }

    private fun initView() {
        editAble = intent.getBooleanExtra("IMG_EDITABLE", true)
        currentPosition = intent.getIntExtra("index", 0)
        picModelList =
            intent.getSerializableExtra("PICMODEL_LIST") as List<PatrolReportPicModel>

        // Must follow reading "index", because refershPager jumps to currentPosition.
        refershPager()

        if (editAble) {
            iv_edit.visibility = View.VISIBLE
        } else {
            iv_edit.visibility = View.GONE
        }

    }

    /**
     * Builds a new adapter instead of notifying the old one, then returns to currentPosition
     * without animation. For example, position 2 of 5 pictures shows "3/5".
     */
    fun refershPager() {
        urls.clear()
        picModelList?.forEach {
            urls.add(it.imgUrl ?: "")
        }

        adapter = MyImageAdapter(urls, this)
        ViewPager?.adapter = adapter
        ViewPager?.setCurrentItem(currentPosition, false)

        index_text.text = "${currentPosition + 1}/${urls.size}"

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
                })
                .request()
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

                        // Strings starting with http or https in any case are saved from the
                        // network; anything else is treated as a local file path.
                        if (urls.get(currentPosition)
                                .startsWith("https", true) || urls.get(currentPosition)
                                .startsWith("http", true)
                        ) {
                            PictureUtils.saveImageToGalleryForUrlPath(this@PicScannerActivity, urls[currentPosition])
                        } else {
                            // Copies the local file into the album under a new guid name. A null
                            // result is treated as failure.
                            val name = MediaHelper.saveImageToAlbum(
                                this@PicScannerActivity,
                                File(urls[currentPosition]), "${GuidHelper.guid}.jpg"
                            )
                            if (name != null) {
                                // The "%s" in the string resource is replaced by hand rather than
                                // passed through string formatting.
                                val show = getString(R.string.str_pic_save_to_path).replace("%s", "$name")
                                koToast(this@PicScannerActivity, show)
                            } else {
                                koToast(this@PicScannerActivity, getString(R.string.str_pic_save_failed))
                            }
                        }

                    }
                })
                .request()
        }

        iv_share_dd.setOnClickListener {
            // Shares whatever urls holds for the visible page, local path or URL, to DingTalk
            // through the UMeng share SDK.
            ShareUtil.INSTANCE.shareImageByUM(
                this,
                urls[currentPosition],
                SHARE_MEDIA.DINGTALK
            )
        }

        iv_share_wx.setOnClickListener {
            // Same as the DingTalk button, but the target is WeChat.
            ShareUtil.INSTANCE.shareImageByUM(
                this,
                urls[currentPosition],
                SHARE_MEDIA.WEIXIN
            )
        }
        ViewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // Counts picModelList rather than urls, and after refershPager both have the same
                // size.
                index_text.text = "${currentPosition + 1}/${picModelList?.size ?: 0}"
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //编辑回来的图片上传
        when (resultCode) {
            // Only a successful return from request 1000 triggers an upload. A cancelled edit
            // leaves the model untouched.
            Activity.RESULT_OK -> {
                when (requestCode) {
                    1000 -> {
                        uploadPic(currentEditnewPath ?: "")
                    }
                }
            }
        }
    }

    //返回 如果是空 就返回结果cancle
    override fun onBackPressed() {
        val returnIntent = Intent()
        // A null or empty list returns RESULT_CANCELED with an empty intent. Otherwise the whole
        // list, including any uploaded edits, goes back under "PICEDIT_RESULT".
        if (picModelList != null && picModelList?.isNotEmpty() == true) {
            val lst = picModelList ?: emptyList()
            returnIntent.putExtra(
                "PICEDIT_RESULT",
                lst as Serializable
            )
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent)
        }

        finish()
    }

    /**
     * 编辑图片
     */
    fun editPhoto() {

        lifecycleScope.launch {
            //---如果是网络图片 先下载到本地缓存里
            var currentImgPath = urls[currentPosition] ?: ""
            // Remote images are first downloaded into the draft cache, because the editor is given
            // a file Uri.
            if (currentImgPath.startsWith("https", ignoreCase = true) || currentImgPath.startsWith("http", ignoreCase = true)) {
                showWaitDialog()
                var downloadResult = false
                // The download runs on the IO dispatcher. currentImgPath is replaced by the cached
                // file only when the download succeeds.
                withContext(Dispatchers.IO) {
                    val savePath = FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
                    downloadResult = NetFileDownloader.downloadFileWithOk(
                        savePath,
                        currentImgPath
                    )
                    if (downloadResult) {
                        currentImgPath = savePath
                    }
                }
                cancleDialog()
                // On failure the editor is never opened, and currentEditnewPath keeps its previous
                // value.
                if (!downloadResult) {
                    koToast(this@PicScannerActivity, getString(R.string.str_download_fail))
                    return@launch
                }
            }

            val imageUri = Uri.fromFile(File(currentImgPath))
            val intent = Intent(this@PicScannerActivity, IMGEditLocalActivity::class.java)

            //生成新的路径
            currentEditnewPath =
                FileHelper.getPatrolDraftCacheDir("${UUID.randomUUID()}.jpg")
            intent.putExtra("IMAGE_URI", imageUri)
            intent.putExtra("IMAGE_SAVE_PATH", currentEditnewPath)
            // Request code 1000 is the one onActivityResult matches.
            startActivityForResult(intent, 1000)
        }

    }

    /**
     * 上传文件 成功更新数据
     */
    private fun uploadPic(imgUrl: String) {
        // The upload runs on the IO dispatcher. A non-null result is stored as the picture's
        // upload key.
        showWaitDialog(false)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                OssHelper.instance.uploadImg(
                    imgUrl
                )
            }
            cancleDialog()
            //---上传成功 更新picmodel的图片
            if (result != null) {
                // Updates the model at currentPosition, which is still the edited page unless the
                // position changed meanwhile. imgUrl becomes the local edited file, so later saves
                // take the local-file branch. The pager is rebuilt after both success and failure.
                picModelList?.get(currentPosition)?.apply {
                    this.imgUrl = imgUrl
                    this.imgUploadKey = result
                }
            } else {
                koToast(this@PicScannerActivity, getString(R.string.str_upload_fail))
            }
            //重新绘制图片
            refershPager()
        }
    }
}

/*
 * Lets the user draw a signature full screen and hands a URL for it back to the calling screen.
 * Tapping the confirm action first requests storage permissions. Once they are granted, doSave
 * renders the signature view into a JPEG in the image cache and compresses it in place.
 * saveSignature then uploads the file and swaps the returned key for a URL, both off the main
 * thread. On success the URL is returned with RESULT_OK and the activity finishes; any failure
 * shows a toast and leaves it open.
 */
package com.norbetro.online.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.KotPhotoUtil
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.patrol.SignatureView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 签名窗口
 * 设置全屏模式。
 */
class SignatureActivity : BaseAppCompatActivity() {

    /**
     * EXTRA_TITLE is read from the launching intent, while EXTRA_SIGNATURE_URL is the key the
     * result URL is put under.
     */
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_SIGNATURE_URL = "EXTRA_SIGNATURE_URL"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        val attributes = window.attributes
        // OR-ing keeps the existing window flags, and assigning attributes back makes the window
        // apply the change before the layout is set.
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attributes
        setContentView(R.layout.activity_signature)
        initView()
    }

    private fun initView() {
        // A missing or empty title leaves the title the layout already has.
        intent.getStringExtra(EXTRA_TITLE)?.let {
            if (!TextUtils.isEmpty(it)) {
                findViewById<TextView>(R.id.action_title).text = it
            }
        }
        findViewById<ImageView>(R.id.action_back).setOnClickListener { super.onBackPressed() }
        findViewById<TextView>(R.id.action_clear).setOnClickListener {
            findViewById<SignatureView>(R.id.signature_view).clearSignature()
        }
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            PermissionManager.with(this@SignatureActivity)
                    .permission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    .callback(object : PermissionManager.PermissionCallback() {
                        override fun onPermissionGranted() {
                            // The save only starts after both storage permissions are granted;
                            // nothing here handles a refusal.
                            doSave()
                        }
                    }).request()
        }
    }

    /**
     * 保存签名图片
     */
    fun doSave() {
        // An empty pad stops here with a hint, before any file is created.
        if (!findViewById<SignatureView>(R.id.signature_view).isSigned()) {
            koToast(getString(R.string.txt_please_input_hint))
            return
        }
        // A fresh guid name gives each save its own cache file.
        val signatureFile = FileHelper.getImgCacheDir(GuidHelper.guid + ".jpg")
        val bitMap = createBitmap(findViewById(R.id.signature_view))
        FileHelper.CreateNewFile(File(signatureFile), bitMap)
        bitMap.recycle()
        // Source and target are the same path, so the compressed image overwrites the raw one and
        // is what gets uploaded.
        KotPhotoUtil.compressByLuBan(signatureFile, signatureFile)
        saveSignature(signatureFile)
    }

    private fun createBitmap(v: View): Bitmap {
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // non-zero width and height.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }

    /**
     * 上传并获取图片链接
     */
    private fun saveSignature(signatureFile: String) {
        lifecycleScope.launch {
            showWaitDialog()
            val ossKey = withContext(Dispatchers.IO) { OssHelper.instance.uploadImg(signatureFile) }
            // A null key means the upload failed; the dialog is dismissed before the toast.
            if (ossKey == null) {
                cancleDialog()
                koToast(getString(R.string.str_upload_fail))
                return@launch
            }
            // getSignatureUrl makes a blocking network call, so it also runs on the IO dispatcher.
            val signatureUrl = withContext(Dispatchers.IO) { getSignatureUrl(ossKey) }
            // A null or empty URL is treated the same as a failed upload.
            if (!TextUtils.isEmpty(signatureUrl)) {
                val intent = Intent()
                intent.putExtra(EXTRA_SIGNATURE_URL, signatureUrl)
                setResult(Activity.RESULT_OK, intent)
                cancleDialog()
                finish()
            } else {
                cancleDialog()
                koToast(getString(R.string.str_upload_fail))
            }
        }
    }

    /**
     * 获取签名链接
     */
    fun getSignatureUrl(signatureOssKey: String): String? {
        // Runs synchronously on the calling thread, so it must not be called on the main thread.
        val call = RetrofitManager.getRetrofitService().getUrlByOss(signatureOssKey)
        try {
            val response = call.execute()
            val resp = RetrofitManager.transFormer<String>(response)
            if (resp.isSucceed) {
                return resp.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Exceptions and unsuccessful responses both end here as null, so callers cannot tell them
        // apart.
        return null
    }
}

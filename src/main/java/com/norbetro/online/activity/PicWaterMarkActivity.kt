/*
 * Adds a text watermark to the image whose path arrives in the ORIGIN_IMG_PATH extra, then returns
 * the new file's path to the caller. The work runs on a background thread and writes to a new
 * cache file. The UI thread then loads the result into the PhotoView and finishes at once. Both
 * this automatic finish and the back button go through onBackPressed, which hands outPath back as
 * WATERMARK_OUTPUT.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.KotPhotoUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import uk.co.senab.photoview.PhotoView

class PicWaterMarkActivity : BaseActivity() {
    var originFilePath: String? = null
    var outPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pic_wartermark_activity)
        originFilePath = intent.getStringExtra("ORIGIN_IMG_PATH")
        addWaterMark()
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun addWaterMark() {
        showWaitDialog()
        doAsync {
            // The file name is the current time in milliseconds plus ".jpg", so each run writes
            // its own cache file.
            outPath = FileHelper.getImgCacheDir(System.currentTimeMillis().toString() + ".jpg")
            // Runs off the main thread; the !! throws if the ORIGIN_IMG_PATH extra was absent.
            KotPhotoUtil.addtextOnBitMap(originFilePath!!, outPath!!, this@PicWaterMarkActivity)
            uiThread {
                cancelDialog()
                val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).encodeQuality(90)
                Glide.with(this@PicWaterMarkActivity).load(outPath).apply(requestOptions).into(findViewById<PhotoView>(R.id.photo_view))
                // Finishes right after starting the image load, returning outPath to the caller.
                onBackPressed()
            }
        }
    }

    /**
     * Always reports RESULT_OK; if back is pressed before the background work assigns outPath, the
     * WATERMARK_OUTPUT extra is null.
     */
    override fun onBackPressed() {
        val returnintent = Intent()
        returnintent.putExtra("WATERMARK_OUTPUT", outPath)
        setResult(RESULT_OK, returnintent);
        this@PicWaterMarkActivity.finish()
    }
}

/*
 * Turns picked images into uploaded ones: uploadPic compresses or watermarks one image into a
 * cache file, uploads it by type and returns the cache path with the stored key. UploadSelectEvent
 * is the selector callback that runs uploadPic for every chosen image in parallel behind a wait
 * dialog. It then either shows the failure text or writes all paths and keys into the intent and
 * runs the exit callback. Configure it through its chained setters before handing it to the
 * selector.
 */
package com.norbetro.online.util

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.donkingliang.imageselector.utils.ImageSelector
import com.norbetro.online.data.DataManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object ImageUploadHelper {
    /**
     * Upload type codes passed to setUploadType; any other value makes uploadPic return an empty
     * key without uploading.
     */
    const val UPLOAD_TYPE_PATROL = 101
    const val UPLOAD_TYPE_COMMENT = 102
    const val UPLOAD_TYPE_ICON = 103
    const val EXTRA_MULTI_IMG_PATH = "multi_img_path"
    const val EXTRA_MULTI_UPLOAD_IMG_KEY = "multi_upload_img_key"
    const val EXTRA_MULTI_SELECT_IMG = "multi_select_img"

    /**
     * 显示上传的等待对话框
     *
     * @param cancleAble 等待时是否可以取消
     * @return dialog
     */
    fun showWaitDialog(activity: AppCompatActivity?, cancleAble: Boolean = true): Dialog? {
        // Returns null when activity is null or when building or showing the dialog throws, so
        // callers pass the result to cancleDialog, which accepts null.
        return try {
            activity?.let {
                it.makeWaitingDialog(
                    cancleAble
                )
            }?.apply { show() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 取消等待对话框
     */
    fun cancleDialog(progressDailog: Dialog?) {
        try {
            progressDailog?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上传图片
     *
     * @return Pair<缓存路径, key>，上传失败时 key 为空字符串
     */
    fun uploadPic(image: String, uploadType: Int = UPLOAD_TYPE_PATROL): Pair<String, String> {
        //生成缓存文件名
        val pathTemp = FileHelper.getImgCacheDir(GuidHelper.getGuid() + "_zip." + "jpeg")
        //处理图片（压缩、水印）
        val watermark = DataManager.instance.watermark
        // A non-empty watermark from DataManager makes the image watermarked as well as
        // compressed; otherwise it is only compressed, and both write to pathTemp.
        if (!TextUtils.isEmpty(watermark)) { //加水印加压缩
            KotPhotoUtil.addWatermarkOnImage(image, pathTemp, watermark!!)
        } else { //压缩
            KotPhotoUtil.compressByLuBan(image, pathTemp)
        }
        Log.e("=======>", pathTemp)

        //上传
        val thread = Thread.currentThread()
        Log.e("---", "---upload thread: ${thread.id}")
        val key: String? = when (uploadType) {
            UPLOAD_TYPE_PATROL -> OssHelper.getInstance().uploadImg(pathTemp.replace("file://", "")) { putObjectRequest, currentSize, totalSize ->
            }
            UPLOAD_TYPE_COMMENT -> OssHelper.getInstance().CommtentuploadImg(pathTemp.replace("file://", ""))
            UPLOAD_TYPE_ICON -> OssHelper.getInstance().CommtentuploadFavicon(pathTemp.replace("file://", ""))
            else -> null
        }
        // A null key, whether from the upload call or from an unknown type, becomes the empty
        // string that onSelectComplete treats as failure.
        return Pair(pathTemp, key ?: "")
    }

    class UploadSelectEvent : ImageSelector.OnSelectCompleteListener {
        private var uploadType: Int = UPLOAD_TYPE_PATROL
        private var successText: String? = null
        private var failText: String? = null

        fun setShowText(successText: String?, failText: String?): UploadSelectEvent {
            this.successText = successText
            this.failText = failText
            return this
        }

        fun setUploadType(uploadType: Int): UploadSelectEvent {
            this.uploadType = uploadType
            return this
        }

        /**
         * Does nothing when activity is null, and exitWithResult then never runs.
         */
        override fun onSelectComplete(activity: AppCompatActivity?, intent: Intent, images: ArrayList<String>, exitWithResult: Runnable) {
            //上传图片
            activity?.lifecycleScope?.launch(Dispatchers.Main) {
                Log.e("---", "---start upload")
                // The dialog is not cancellable, so the user waits until every upload finishes.
                val showWaitDialog = showWaitDialog(activity, false)

                //多图上传 等待所有完成
                val listDef = ArrayList<Deferred<Pair<String, String>>>()
                images.forEach {
                    // Each image gets its own IO coroutine, and awaitAll returns results in the
                    // order of images, so paths and keys stay index-aligned with the selection.
                    listDef.add(async(Dispatchers.IO) {
                        uploadPic(it, this@UploadSelectEvent.uploadType)
                    })
                }
                val values = listDef.awaitAll()
                cancleDialog(showWaitDialog)

                //处理结果并处理
                val listImg = ArrayList<String>()
                val listKey = ArrayList<String>()
                values.forEach {
                    listImg.add(it.first)
                    listKey.add(it.second)
                    Log.e("---", "---path: ${it.first}  key: ${it.second}")
                }
                // A single failed image fails the whole batch: the failure text is shown, the
                // intent gets no extras and exitWithResult is skipped.
                if (listKey.contains("")) {
                    //上传失败
                    ToastUtils.show(activity, failText)
                    return@launch
                }

                // Two images, for example, give two paths and two keys at matching indexes.
                intent.putStringArrayListExtra(EXTRA_MULTI_IMG_PATH, listImg)
                intent.putStringArrayListExtra(EXTRA_MULTI_UPLOAD_IMG_KEY, listKey)
                exitWithResult.run()
                Log.e("---", "---end upload")
            }
        }
    }
}

/*
 * Loads a picture as a bitmap with Glide and inserts it into the gallery through MediaStore, then
 * toasts the outcome. Control runs through the Glide target's callbacks: a ready bitmap goes to
 * insertImage, while a failed load goes straight to the failure toast.
 */
package com.norbetro.online.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.norbetro.online.R

/**
 * 保存图片: loads a picture (a URL or a local path) and adds it to the phone's gallery, then tells
 * the user whether that worked.
 */
object PictureUtils {
    @JvmStatic
    fun saveImageToGalleryForUrlPath(context: Context, urlPath: String?) {
        // The application context ties the Glide request and the toasts to the app rather than to
        // the calling screen.
        val appContext = context.applicationContext
        Glide.with(appContext).asBitmap().load(urlPath).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val uri = try {
                    // insertImage gives null when the insert fails, and a thrown exception is
                    // mapped to null too, so both cases show the failure toast.
                    MediaStore.Images.Media.insertImage(appContext.contentResolver, resource,
                            "IMG_" + System.currentTimeMillis(), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                ToastUtils.show(appContext, appContext.getString(
                        if (uri != null) R.string.str_saved_to_album else R.string.str_pic_save_failed))
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                ToastUtils.show(appContext, appContext.getString(R.string.str_pic_save_failed))
            }

            // Nothing needs releasing here, because the bitmap is used only inside
            // onResourceReady.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}

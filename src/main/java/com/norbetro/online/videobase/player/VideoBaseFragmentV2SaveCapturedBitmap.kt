/*
 * Writes a screenshot's encoded bytes to filename as a decoded bitmap, then stamps the stored
 * watermark onto that file in place when one is set.
 */
package com.norbetro.online.videobase.player

import android.graphics.BitmapFactory
import android.text.TextUtils

import com.yd.PlayerSdk.Native.PlayerDefines
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.KotPhotoUtil

import java.io.File

internal suspend fun VideoBaseFragmentV2.saveCapturedBitmap(
    bmpinfo: PlayerDefines.ScreenshotsInfo?,
    filename: String
) = bmpinfo?.apply {
    // Missing data or an image that fails to decode skips saving; the result is still bmpinfo, or
    // null.
    val data = fileData ?: return@apply
    val bmp = BitmapFactory.decodeByteArray(data, 0, fileSize)
    bmp?.apply {
        FileHelper.CreateNewFile(File(filename), this)
        recycle()
        val watermark = DataManager.instance.watermark
        if (!TextUtils.isEmpty(watermark)) {
            KotPhotoUtil.addWatermarkOnImage(filename, filename, watermark!!)
        }
    }
}

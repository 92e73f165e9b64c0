package com.norbetro.online.util

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.OutputStream

/**
 * A media store entry inserted for saving ([uri]); [file] is its path before Android Q. Write it
 * through [outputStream], then [finishPending] makes it visible: the pending flag is cleared on Q
 * and later, the file is handed to the media scanner before.
 */
class ContentFinishPend(private val context: Context, val uri: Uri, private val file: File?) {

    fun outputStream(): OutputStream? = context.contentResolver.openOutputStream(uri)

    fun finishPending() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            context.contentResolver.update(uri, values, null, null)
        } else if (file != null) {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        }
    }
}

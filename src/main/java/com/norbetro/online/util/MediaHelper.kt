/*
 * Writes images and videos into the device's shared media collections and returns a path string
 * for the saved item. Every album save goes through obtainContentUri, which builds the MediaStore
 * row. On API 29 and above that row uses RELATIVE_PATH and IS_PENDING; below that the helper
 * creates the public directory, picks a free file name and sets the DATA column. saveFileToAlbum
 * opens the file and hands the stream to saveStreamToAlbum, while saveBitmapToAlbum compresses
 * straight into the row's stream; the Pictures and Movies wrappers fix the parent directory and
 * AppConfig.ROOT_DIR. scanFile separately copies or scans an existing file and reports the result
 * by toast.
 */
package com.norbetro.online.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.config.AppConfig

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection

object MediaHelper {
    const val TAG = "MediaHelper"

    /**
     * Makes an existing file visible in the gallery: on API 29 and above it inserts a new Images
     * row under DCIM and copies the bytes into it, below that it only asks the media scanner to
     * index the file where it lies. The resolver comes from MyApp.mContext, so ctx may be null,
     * and then no toast is shown.
     */
    fun scanFile(file: File, ctx: Context? = null) {
        val mimeType = getMimeType(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val displayName = file.name

            val values = ContentValues()
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayName)
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val resolver = MyApp.mContext.contentResolver
            val uri = resolver.insert(externalUri, values)
            // A null Uri means the provider refused the row, so there is nothing to copy or
            // remove.
            if (uri == null) {
                if (ctx != null) ctx.koToast(ctx.getString(R.string.str_pic_save_failed))
                return
            }
            try {
                val fos = resolver.openOutputStream(uri)
                val fis = FileInputStream(file)
                fis.use { inPut ->
                    fos.use { oPut ->
                        if (oPut != null) {
                            // openOutputStream can return null, so the copy runs only when a
                            // stream was opened.
                            android.os.FileUtils.copy(inPut, oPut)
                        }
                    }
                }
                if (ctx != null) ctx.koToast(ctx.getString(R.string.str_pic_save_succeed))

            } catch (e: IOException) {
                e.printStackTrace()
                // Removes the row inserted above so that a failed copy leaves no empty gallery
                // entry.
                resolver.delete(uri, null, null)
                if (ctx != null) ctx.koToast(ctx.getString(R.string.str_pic_save_failed))
            }


        } else {
            // The file stays in place here, and success is toasted from the scan callback whether
            // or not a Uri came back.
            MediaScannerConnection.scanFile(MyApp.mContext, arrayOf(file.path), arrayOf(mimeType),
                object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(path: String?, uri: Uri?) {
                        if (ctx != null) ctx.koToast(ctx.getString(R.string.str_pic_save_succeed))
                    }
                })
        }
    }

    /**
     * 通过文件全路径获取图片格式
     */
    private fun getBitmapFormat(name: String): Bitmap.CompressFormat {
        // Matching is on the lowercased suffix, so "Photo.JPG" gives JPEG; any other or missing
        // extension falls back to PNG.
        val lowName = name.lowercase()
        return when {
            lowName.endsWith(".png") -> Bitmap.CompressFormat.PNG
            lowName.endsWith(".jpg") || lowName.endsWith(".jpeg") -> Bitmap.CompressFormat.JPEG
            lowName.endsWith(".webp") -> {
                // WEBP_LOSSLESS exists from API 30; older levels use the deprecated WEBP constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    @Suppress("DEPRECATION")
                    Bitmap.CompressFormat.WEBP
                }
            }
            else -> Bitmap.CompressFormat.PNG
        }
    }

    /**
     * 通过文件全路径获取文件MIME类型
     */
    public fun getMimeType(file: File): String {
        // The type is looked up from the name's extension only, not the file contents; an unknown
        // extension yields application/octet-stream.
        val fileNameMap = URLConnection.getFileNameMap()
        return fileNameMap.getContentTypeFor(file.name) ?: "application/octet-stream"
    }

    fun saveFileToAlbum(
        context: Context,
        file: File,
        fileName: String,
        parentPath: String,
        relativePath: String? = null
    ): String? {
        // A missing or unreadable file returns null before MediaStore is touched.
        return if (!file.canRead() || !file.exists()) {
            Log.w(TAG, "check: read file error: $file")
            null
        } else {
            file.inputStream().use { input ->
                saveStreamToAlbum(
                    context,
                    input,
                    fileName,
                    parentPath,
                    relativePath
                )
            }
        }
    }

    fun saveStreamToAlbum(
        context: Context,
        inputStream: InputStream,
        fileName: String,
        parentPath: String,
        relativePath: String? = null
    ): String? {
        // Null means the row could not be inserted, or on pre-29 devices that the target directory
        // could not be made.
        val pend = obtainContentUri(context, fileName, parentPath, relativePath)
        if (pend == null) {
            Log.w(TAG, "insert: error: uri == null")
            return null
        }

        // With no output stream the result is null. finishPending runs only after copyTo
        // completes; an exception from the copy reaches the caller without it.
        return pend.outputStream()?.use { output ->
            inputStream.use { input ->
                input.copyTo(output)
                pend.finishPending()
            }
            "${parentPath}/${relativePath}/${fileName}"
        }
    }

    fun saveBitmapToAlbum(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        parentPath: String,
        quality: Int = 100,
        relativePath: String? = null
    ): String? {
        val pend = obtainContentUri(context, fileName, parentPath, relativePath)
        if (pend == null) {
            Log.w(TAG, "insert: error: uri == null")
            return null
        }

        // The format comes from fileName's extension, so the caller's name decides PNG, JPEG or
        // WEBP; quality has no effect for PNG.
        return pend.outputStream()?.use { output ->
            bitmap.compress(getBitmapFormat(fileName), quality, output)
            pend.finishPending()
            "${parentPath}/${relativePath}/${fileName}"
        }
    }

    /**
     * Saves at full quality under Pictures and AppConfig.ROOT_DIR.
     */
    fun saveBitmapToAlbum(context: Context, resource: Bitmap, fileName: String): String? {
        return saveBitmapToAlbum(
            context,
            resource,
            fileName,
            Environment.DIRECTORY_PICTURES,
            100,
            AppConfig.ROOT_DIR
        )

    }

    /**
     * The MIME type, and so the Images or Video collection, still comes from fileName, not from
     * the directory.
     */
    fun saveImageToAlbum(context: Context, file: File, fileName: String): String? {
        return saveFileToAlbum(
            context,
            file,
            fileName,
            Environment.DIRECTORY_PICTURES,
            AppConfig.ROOT_DIR
        )
    }

    /**
     * Same as saveImageToAlbum but under Movies; a video MIME type from fileName selects the Video
     * collection.
     */
    fun saveVideoToAlbum(context: Context, file: File, fileName: String): String? {
        return saveFileToAlbum(
            context,
            file,
            fileName,
            Environment.DIRECTORY_MOVIES,
            AppConfig.ROOT_DIR
        )
    }

    private fun obtainContentUri(
        context: Context,
        fileName: String,
        parentPath: String,
        relativePath: String?
    ): ContentFinishPend? {
        val resolver: ContentResolver = context.contentResolver
        // Only the name is used, to derive the MIME type; no file is created here.
        val saveFile = File(fileName)
        val mimeType = getMimeType(saveFile)

        val values = ContentValues()
        values.apply {
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // MediaStore date columns hold seconds, hence the division of the millisecond clock.
            val time = System.currentTimeMillis() / 1000
            put(MediaStore.MediaColumns.DATE_ADDED, time)
            put(MediaStore.MediaColumns.DATE_MODIFIED, time)
        }

        val uri: Uri
        var displayFile: File? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, parentPath Pictures with relativePath "App" gives Pictures/App; a null
            // relativePath leaves just Pictures.
            val realParentPath = relativePath?.let { "${parentPath}/$it" } ?: parentPath
            values.apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.RELATIVE_PATH, realParentPath)
                // IS_PENDING 1 keeps the item hidden from other apps while it is written; the save
                // methods call finishPending after writing.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // A MIME type containing "video" in any case selects the Video collection; anything
            // else, including application/octet-stream, goes to Images.
            uri = if (mimeType.contains("video", true)) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
        } else {
            //getExternalStoragePublicDirectory废弃在API 29 中
            var pictureDir =
                Environment.getExternalStoragePublicDirectory(parentPath)

            if (relativePath != null) {
                pictureDir = File(pictureDir, relativePath)
            }

            // A failed mkdirs returns null before any row is inserted.
            if (!pictureDir.exists() && !pictureDir.mkdirs()) {
                Log.e(TAG, "save: error: can't create Pictures directory")
                return null
            }

            var outputFile: File? = File(pictureDir, fileName)
            // 路径已存在时，在扩展名前添加"(序号)"使文件名唯一
            val nameWithoutExtension = outputFile?.nameWithoutExtension
            val extension = outputFile?.extension
            var queryUri = queryMediaImage28(resolver, outputFile!!.absolutePath)
            var count = 1
            // Tries numbered names until one is free, e.g. with a.jpg taken it tries a(1).jpg,
            // then a(2).jpg.
            while (queryUri != null) {
                val newName =
                    nameWithoutExtension + "(${count++})." + extension
                outputFile = File(pictureDir, newName)
                queryUri = queryMediaImage28(resolver, outputFile.absolutePath)
            }
            values.apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, outputFile!!.name)
                val path: String = outputFile!!.absolutePath
                Log.v(TAG, "save file: $path")
                // Below API 29 the DATA column gives MediaStore the absolute path of the file.
                put(MediaStore.Images.Media.DATA, path)
            }
            // displayFile stays null on API 29 and above, where the provider chooses the location.
            displayFile = outputFile

            uri = if (mimeType.contains("video", true)) {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
        }

        return resolver.insert(uri, values)?.let { saveUri ->
            ContentFinishPend(context, saveUri, displayFile)
        }
    }

    private fun queryMediaImage28(resolver: ContentResolver, imagePath: String): Uri? {

        // Name collisions are resolved only on pre-29 devices, so newer ones always get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null

        val imageFile = File(imagePath)
        // A readable file already on disk counts as taken even without a MediaStore row.
        if (imageFile.canRead() && imageFile.exists()) {
            Log.v(TAG, "query: path: $imagePath exists")
            return Uri.fromFile(imageFile)
        }

        val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = listOf(
            MediaStore.Images.Media._ID, // Column index: 0
            MediaStore.Images.Media.DATA // Column index: 1
        ).toTypedArray()
        val selection = "${MediaStore.Images.Media.DATA} == ?"
        val selectionArgs = arrayOf(imagePath)
        // Matches DATA exactly in the Images collection; the first row found gives a content Uri
        // built from its _ID.
        resolver.query(queryUri, projection, selection, selectionArgs, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                val uri =
                    ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                Log.v(TAG, "query: path: $imagePath exists uri: $uri")
                return uri
            }
        }
        return null
    }
}

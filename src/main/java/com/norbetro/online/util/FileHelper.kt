/*
 * Creates folders under the shared external storage root or under the app's own cache and files
 * folders, writes byte arrays and JPEG-compressed bitmaps to files, reads text assets, deep-copies
 * serializable objects, deletes cache trees and checks free space. Each app folder getter builds a
 * path from usedCacheDir or usedFileDir, passes it through packAppDir so the folder exists, then
 * appends an optional child file name. clearCachDir resets the shared clearedCacheSize counter and
 * then walks each cache folder with the recursive delete, which adds up the bytes of each file it
 * reaches. The file-writing helpers catch their exceptions and print the stack trace, so failure
 * shows only as a null return or not at all.
 */
package com.norbetro.online.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import com.norbetro.online.app.MyApp
import com.norbetro.online.config.AppConfig
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object FileHelper {

    /**
     * 判定异常的可用空间大小(单位字节)
     */
    val ERR_RECORD_STORAGE: Long = 1024 * 1024 * 100

    /**
     * 判定提示的最小可用空间大小
     */
    val MIN_RECORD_STORAGE: Long = 1024 * 1024 * 200

    /**
     * 初始化文件夹目录
     */
    fun initDir() : Boolean {
        // These paths are relative to the external storage root and are created by the private
        // initDir overload.
        val dirs = arrayOf(
            AppConfig.PATH_CACHE_IMAGE,
            AppConfig.PATH_CACHE_VIDEO,
            AppConfig.PATH_CACHE_PATROL_DRAFT,
            AppConfig.PATH_CACHE_LOG,
            AppConfig.PATH_CACHE_SUMMARY_DRAFT)
        // Returns false before any folder is created when external memory is reported unavailable.
        if (!MemoryHelper.isExternalMemoryAvailable()) {
            return false
        }

        //初始化各子目录
        for (dir in dirs)
            initDir(dir)
        return true
    }

    /**
     * 获取一个文件目录的绝对路径，该目录相对存储根目录[childPath]
     * @param childPath 指定文件目录的相对路径
     */
    @Deprecated(
        "use packDir instead"
    )
    /**
     * Joins the root and childPath without creating the folder, unlike packDir.
     */
    fun getAbsolutPath(childPath: String) : String = Environment.getExternalStorageDirectory().toString() + File.separator + childPath

    private fun initDir(dir: String) {
        val basePath = File(Environment.getExternalStorageDirectory(), dir)
        if (!basePath.exists()) {
            // mkdirs also creates missing parents; its result is ignored.
            basePath.mkdirs()
        }
    }


     fun readStrFromAssets(fileName: String, context:Context): String {
        val sb = StringBuilder()
        try {
            val am = context.assets
            BufferedReader(InputStreamReader(am.open(fileName))).use { br ->
                var next: String? = ""
                // readLine strips line terminators, so lines are joined with no separator; on any
                // failure, such as a missing asset, whatever was read so far is returned, possibly
                // an empty string.
                while (br.readLine().also { next = it } != null) {
                    sb.append(next)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb.toString()
    }

    /**
     * Copies by a Java serialization round trip, so obj and everything it refers to must be
     * Serializable; otherwise writeObject throws, and the exception reaches the caller.
     */
    fun <T> deepClone(obj : T) : T {
        val bo = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bo)
        oos.writeObject(obj)

        val bi = ByteArrayInputStream(bo.toByteArray())
        val ois = ObjectInputStream(bi)
        // The cast is unchecked; the result is a new object graph sharing no references with obj.
        return ois.readObject() as T
    }

    /**
     * 保存字节数据为新文件
     */
    fun saveBufferToNewFile(data: ByteArray, path: String) {
        try {
            // Opening by path truncates an existing file; a missing parent folder raises
            // FileNotFoundException, which is caught.
            FileOutputStream(path).use { outputStream ->
                outputStream.write(data)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun CreateNewFile(file: File, bmp: Bitmap): File? {
        // Uses JPEG quality 80.
        return CreateNewFile(file, bmp, 80)
    }

    /**
     * A null file throws at the non-null assertion, which the catch handles, so null is returned.
     * On any other failure the partial file is deleted and null is returned.
     */
    fun CreateNewFile(file: File?, bmp: Bitmap, quality: Int): File? {
        var fos: FileOutputStream? = null
        try {
            if (!file!!.exists()) {
                file.createNewFile()
            }
            // Append is false, so an existing file is truncated and no bytes of an earlier, larger
            // image remain.
            fos = FileOutputStream(file, false)
            // Quality is on the 0 to 100 scale; the boolean result of compress is ignored, so the
            // file is returned even if compress reports failure.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            if (file != null && file.exists()) {
                file.delete()
            }
            return null
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return file
    }

    /**
     * Follows the bitmap overload step for step but writes the raw bytes.
     */
    fun CreateNewFile(file: File?, data: ByteArray): File? {
        var fos: FileOutputStream? = null
        try {
            if (!file!!.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            fos.write(data, 0, data.size)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            if (file != null && file.exists()) {
                file.delete()
            }
            return null
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return file
    }

    fun deletMyFile(filePath: String) {
        val file = File(filePath)
        try {
            if (file.exists()) {
                // The boolean result of delete is ignored.
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }





    fun getApkCacheDir(childFileName: String = ""): String {
        // With a cache path of /x/cache this returns /x/cache/download/ plus childFileName; only
        // the folder is created, not the child file.
        return packAppDir(usedCacheDir + File.separator + "download" + File.separator) + childFileName
    }

    fun getImgCacheDir(childFileName: String = ""): String {
        return getAppImgCacheDir(childFileName)
    }

    fun getLogDir(childFileName: String = ""): String {
        return getAppLogCacheDir(childFileName)
    }

    fun getPatrolDraftCacheDir(childFileName: String = ""): String {
        return getAppImgCacheDir(childFileName)
    }

    val patrolVideoDir: String
        get() {
            return getAppPatrolVideoCacheDir()
        }

    fun packDir(absDir: String): String {
        // Returns the path without a trailing separator, after creating every missing folder on
        // it.
        val target = Environment.getExternalStorageDirectory().toString() + File.separator + absDir
        val file = File(target)
        if (!file.exists()) {
            file.mkdirs()
        }
        return target
    }

    /**
     * Shared by clearCachDir and delete; any delete call adds to it, not only calls from
     * clearCachDir.
     */
    private var clearedCacheSize: Long = 0
    fun clearCachDir(): Long {
        // Reset first so the return value counts only the files removed in this call.
        clearedCacheSize = 0
        delete(File(getImgCacheDir())) //图片缓存
        delete(File(getLogDir()))      //错误日志
        delete(File(getPatrolDraftCacheDir())) //巡检草稿缓存
        delete(File(patrolVideoDir))      //巡检视频缓存
        delete(File(getApkCacheDir()))         //版本apk缓存
        return clearedCacheSize
    }

    fun clearPatrolDir() {
        delete(File(patrolVideoDir))
    }

    /**
     * Depth first: a folder holding files of 3072 and 5120 bytes adds 8192 to clearedCacheSize,
     * then the folder itself is removed.
     */
    fun delete(file: File) {
        if (file.isFile) {
            // The length is read before deleting, so it is counted even if the delete fails.
            clearedCacheSize += file.length()
            file.delete()
            return
        }

        if (file.isDirectory) {
            val childFiles = file.listFiles()
            // listFiles returns null when the folder cannot be read; such a folder gets a single
            // delete attempt.
            if (childFiles == null || childFiles.size == 0) {
                file.delete()
                return
            }
            for (childFile in childFiles) {
                delete(childFile)
            }
            // Runs after the children are removed, because a folder must be empty to be deleted.
            file.delete()
        }
    }


    private val usedCacheDir: String
        get() {
            // Uses the external cache when storage is mounted or not removable, falling back to
            // the internal cache when externalCacheDir is null.
            val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) MyApp.mContext.externalCacheDir?.path ?: MyApp.mContext.cacheDir.path else MyApp.mContext.cacheDir.path
            return cachePath
        }

    /**
     * 获取app专用的文件目录
     */
    private val usedFileDir: String
        get() {
            val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) MyApp.mContext.getExternalFilesDir(null)?.path ?: MyApp.mContext.filesDir.path else MyApp.mContext.filesDir.path
            return cachePath
        }

    private fun packAppDir(absDir: String): String {
        // Creates the folder and returns the argument unchanged, so callers append the file name
        // afterward.
        val file = File(absDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return absDir
    }

    fun getAppImgCacheDir(childFileName: String = ""): String {
        return packAppDir(usedCacheDir + File.separator + "image" + File.separator) + childFileName
    }

    fun getAppVideoFileDir(childFileName: String = ""): String { //巡检草稿保存目录
        return packAppDir(usedFileDir + File.separator + "video" + File.separator) + childFileName
    }

    fun getAppPatrolVideoCacheDir(): String { //巡检草稿上传时的视频存储目录
        // No trailing separator, so callers must add one before a file name.
        return packAppDir(usedCacheDir + File.separator + "patrol_video")
    }

    fun getAppLogCacheDir(childFileName: String = ""): String {
        return packAppDir(usedCacheDir + File.separator + "errorlog" + File.separator) + childFileName
    }

    /**
     * 检查外部存储的剩余空间是否大于某个大小
     * @param availableBytes
     * @return
     */
    fun checkStorageGT(availableBytes: Long): Boolean {
        val path = Environment.getExternalStorageDirectory()
        val statFs = StatFs(path.path)
        val localBloca = statFs.availableBytes
        // Strictly greater: with exactly 104,857,600 bytes free,
        // checkStorageGT(ERR_RECORD_STORAGE) returns false.
        val isEnough = localBloca > availableBytes
        return isEnough
    }
}

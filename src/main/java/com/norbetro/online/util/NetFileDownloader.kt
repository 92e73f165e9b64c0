/*
 * Downloads remote files to local paths with OkHttp, singly or in batches on a fixed thread pool.
 * Both batch methods submit one downloadFileWithOk task per item, then block the calling thread
 * until the pool finishes, discarding each file's result.
 */
package com.norbetro.online.util

import android.text.TextUtils

import com.norbetro.online.widget.pic.IPicShowModel

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

import okhttp3.OkHttpClient
import okhttp3.Request

object NetFileDownloader {
    class FileDownloadModel {
        public var fileUID: String? = null
        public var fileLocalUrl: String? = null
        public var filePublicUrl: String? = null
    }
    @Throws(InterruptedException::class)
    fun downloadFilesV2(downloadList: List<IPicShowModel>, threadCount: Int = 5) {
        val executorService = Executors.newFixedThreadPool(threadCount)
        for (theModel in downloadList) {
            executorService.execute { downloadFileWithOk(theModel.localPath, theModel.getRemoteUrl()) }
        }
        executorService.shutdown()
        // Polls every 100 ms after shutdown until all queued tasks have ended; the sleep can throw
        // InterruptedException.
        while (true) {
            if (executorService.isTerminated) {
                break
            }
            Thread.sleep(100)
        }
    }

    fun downloadFiles(downloadList: List<FileDownloadModel>, threadCount: Int = 5) {
        val executorService = Executors.newFixedThreadPool(threadCount)
        for (theModel in downloadList) {
            executorService.execute { downloadFileWithOk(theModel.fileLocalUrl, theModel.filePublicUrl) }
        }
        executorService.shutdown()
        while (true) {
            if (executorService.isTerminated) {
                break
            }
            Thread.sleep(100)
        }
    }


    fun downloadFileWithOk(localFile: String?, destUrl: String?): Boolean {
        // A null or empty path or URL returns false without a request.
        if (TextUtils.isEmpty(localFile) || TextUtils.isEmpty(destUrl)) {
            return false
        }
        // A new client is built for each call, and execute() runs synchronously on the calling
        // thread.
        val client = OkHttpClient()
        val call = client.newCall(Request.Builder().get().url(destUrl!!).build())
        try {
            val response = call.execute()
            response.use {
                val fileCached = File(localFile!!)
                // Only a 200 writes the file and counts as downloaded.
                if (response.code == 200) {
                    // The whole body is read into memory first; a null body leaves an empty file.
                    FileOutputStream(fileCached).use { heightFileFos ->
                        heightFileFos.write(response.body?.bytes() ?: byteArrayOf())
                    }
                }
                return response.code == 200
            }
        } catch (e: Exception) {
            // Network and file errors alike are logged and end in false.
            e.printStackTrace()
        }
        return false
    }
}

/*
 * Uploads local files to an OSS bucket with temporary STS credentials fetched from the backend,
 * and builds public URLs for stored keys. initOssToken must run first, and only does anything
 * while a login response with a user id exists. It fetches the token synchronously and builds the
 * credential provider and client that upload and getUrl share. The public upload methods pass a
 * category code (101, 102 or 103) to upload, which builds the object key, sends the file while
 * blocking the caller, and returns the key or null. One lazily created instance holds this state.
 */
package com.norbetro.online.util

import android.util.Log

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.MediaType
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.ALiTokenModel

class OssHelper {
    companion object {
        private const val PATROL = "/patrol/"
        private const val COMMENT = "/comment/"
        private const val FAVICON = "/favicon/"

        /**
         * Created on first access; the default lazy mode synchronizes that first creation across
         * threads.
         */
        private val instanceLazy = lazy { OssHelper() }

        val instance by instanceLazy
        /**
         * The property already compiles to a getInstance getter on the JVM, so this function needs
         * a different JVM name to avoid a signature clash.
         */
        @JvmName("getInstanceOf") fun getInstance(): OssHelper = instance
    }

    /**
     * Set only by initOssToken, and left uninitialized if the token request fails.
     */
    private lateinit var ossClient: OSSClient

    // OSS Token
    private lateinit var aliToken: ALiTokenModel

    // Init token again
    fun initOssToken() {
        // Whether is login status
        if (DataManager.instance.loginResp != null && DataManager.instance.loginResp?.userId != null) {
            val tokenObj = RetrofitManager.retrofitService.aLiToken
            try {
                // execute() runs the request on the calling thread, so this method must be called
                // off the main thread.
                val resp = tokenObj.execute()
                val baseBean = RetrofitManager.transFormer(resp)
                // A missing data field throws here; the catch below then leaves both fields with
                // their earlier values, if any.
                aliToken = baseBean.data!!
                // STS token
                val stsToken = OSSStsTokenCredentialProvider(
                        aliToken.credentials.accessKeyId, aliToken.credentials.accessKeySecret,
                        aliToken.credentials.securityToken)
                // OSS client
                ossClient = OSSClient(
                        MyApp.mContext,
                        "https://${aliToken.credentials.endpoint}",
                        stsToken
                )
            } catch (e: Exception) {
                // Failures are only printed, so callers cannot tell whether the client was built.
                e.printStackTrace()
            }
        }
    }

    /**
     * Upload
     * @param filePath file path
     * @param type      type of upload : Patrol、Comment、Favicon
     * @param mediaType mediaType: image / video
     * @return file name
     */
    private fun upload(filePath: String, type: Int, mediaType: String = MediaType.IMAGE.name,
                       callback: ((request: PutObjectRequest, currentSize: Long, totalSize: Long) -> Unit)?): String? {
        if (!::ossClient.isInitialized && !::aliToken.isInitialized) {
            return ""
        }

        // Enterprise code
        val userId = SPHelper.getStringValue("USER_ENTERPRISE_CODE")

        // Example: enterprise code E1, type 101 and an image give
        // "E1/patrol/<yyyy-MM-dd>/<guid>.png". An unknown type adds no folder, so the date follows
        // the code directly.
        val fileName = StringBuffer()
        fileName.append(userId)
        when (type) {
            101 -> fileName.append(PATROL)
            102 -> fileName.append(COMMENT)
            103 -> fileName.append(FAVICON)
        }
        fileName.append(DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd"))
        fileName.append("/").append(GuidHelper.getGuid())
        // Any mediaType other than the VIDEO name gets the .png suffix.
        if (mediaType == MediaType.VIDEO.name) {
            fileName.append(".mp4")
        } else {
            fileName.append(".png")
        }

        try {
            // The bucket name comes from the token, so the key lands in whichever bucket the
            // backend issued.
            val put = PutObjectRequest(aliToken.credentials.bucket, fileName.toString(), filePath)
            // CRC64 check
            put.setCRC64(OSSRequest.CRC64Config.YES)
            //set the progress callback.
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                callback?.invoke(request, currentSize, totalSize)
            }
            // Blocks until the upload finishes, and invokes the progress callback as bytes are
            // sent.
            val putResult: PutObjectResult? = ossClient.putObject(put)
            Log.e("PutObject *****", "####### ploadSuccess")
            Log.e("ETag", "#######" + putResult?.eTag)
            Log.e("RequestId", "#######" + putResult?.requestId)

            // Returns the object key, not a URL; pass it to getUrl to get a link.
            return fileName.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // null means the request failed, unlike the empty string returned before initialization.
        return null
    }

    /**
     * get OSS url
     */
    fun getUrl(key: String): String {
        // Returns an empty string until initOssToken has built both the client and the token.
        if (!::ossClient.isInitialized || !::aliToken.isInitialized) {
            return ""
        }
        // STS token
        val stsToken: OSSCredentialProvider = OSSStsTokenCredentialProvider(
                aliToken.credentials.accessKeyId, aliToken.credentials.accessKeySecret,
                aliToken.credentials.securityToken)
        // Public bucket
        return ossClient.presignPublicObjectURL(aliToken.credentials.bucket, key)
    }

    /**
     * Upload image
     */
    fun uploadImg(filePath: String,
                  callback: ((request: PutObjectRequest, currentSize: Long, totalSize: Long) -> Unit)? = null): String? {
        return upload(filePath, 101, MediaType.IMAGE.name, callback)
    }

    /**
     * Upload image
     */
    fun uploadImg(filePath: String, mediaType: String = MediaType.IMAGE.name,
                  callback: ((request: PutObjectRequest, currentSize: Long, totalSize: Long) -> Unit)? = null): String? {
        // Takes a mediaType, so video can also be stored under the patrol folder.
        return upload(filePath, 101, mediaType, callback)
    }

    /**
     * Upload comment
     */
    fun CommtentuploadImg(filePath: String,
                          callback: ((request: PutObjectRequest, currentSize: Long, totalSize: Long) -> Unit)? = null): String? {
        // Images go under the comment folder.
        return upload(filePath, 102, MediaType.IMAGE.name, callback)
    }

    /**
     * Upload favicons，ONLY image
     */
    fun CommtentuploadFavicon(filePath: String,
                              callback: ((request: PutObjectRequest, currentSize: Long, totalSize: Long) -> Unit)? = null): String? {
        // Always uploads as an image under the favicon folder.
        return upload(filePath, 103, MediaType.IMAGE.name, callback)
    }
}

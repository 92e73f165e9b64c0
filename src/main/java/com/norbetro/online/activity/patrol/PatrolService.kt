package com.norbetro.online.activity.patrol

import com.norbetro.online.util.OssHelper

/**
 * Uploads of a patrol's media. Blocking: call off the main thread.
 */
class PatrolService private constructor() {

    /**
     * Uploads the file (a "file://" prefix is dropped) as mediaType (IMAGE or VIDEO) and returns its
     * storage key, or null when the upload failed (also when no storage token was fetched, where
     * OssHelper gives an empty key).
     */
    fun uploadFileKey(filePath: String, mediaType: String): String? {
        return OssHelper.instance.uploadImg(filePath.replace("file://", ""), mediaType)
            ?.takeUnless { it.isEmpty() }
    }

    companion object {
        val instance: PatrolService by lazy { PatrolService() }
    }
}

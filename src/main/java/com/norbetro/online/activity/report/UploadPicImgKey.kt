package com.norbetro.online.activity.report

import com.norbetro.online.util.OssHelper

class UploadPicImgKey(private val imgUrl: String) {
    /**
     * Lets an instance be called like a function: UploadPicImgKey(path)(). Null when the upload fails.
     */
    operator fun invoke(): String? {
        return OssHelper.getInstance().CommtentuploadImg(imgUrl)
    }
}

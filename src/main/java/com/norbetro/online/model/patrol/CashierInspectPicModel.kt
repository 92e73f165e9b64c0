package com.norbetro.online.model.patrol

import android.text.TextUtils
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.widget.pic.HorPicType
import com.norbetro.online.widget.pic.PicShowModeBase

class CashierInspectPicModel : PicShowModeBase() {
    /**
     * Each instance starts with a fresh short GUID unless setImageUUid overwrites it.
     */
    private var imgUUid: String? = GuidHelper.getShortGuid()
    var imgLocalPath: String? = null
    var imgRemoteUrl: String? = null
    var picDescribe: String? = null
    var isImgEdit = false
    var imgKey: String? = null
    var editAble = true
    var deleteAble = true
    /**
     * getRemoteUrl and getImageAbsUrl read imgRemoteUrl, not this field.
     */
    var imageUrl: String? = null

    override fun setImageUUid(uuId: String) {
        imgUUid = uuId
    }

    override fun getImageUUid(): String {
        return imgUUid ?: ""
    }

    override fun setLocalPath(localPath: String) {
        imgLocalPath = localPath
    }

    override fun getLocalPath(): String {
        return imgLocalPath ?: ""
    }

    override fun getRemoteUrl(): String {
        return imgRemoteUrl ?: ""
    }

    override fun setImgUploadKey(key: String) {
        imgKey = key
    }

    override fun getImageUploadKey(): String {
        return imgKey ?: ""
    }

    override fun setImgEdited(isEdit: Boolean) {
        isImgEdit = isEdit
    }

    override fun isImgEdited(): Boolean {
        return isImgEdit
    }

    override fun setImgDescribe(imgDescribe: String) {
        picDescribe = imgDescribe
    }

    override fun getImgDescribe(): String {
        return picDescribe ?: ""
    }

    /**
     * Deletion needs both the flag and image media type; other media types are never deletable.
     */
    override fun getImgDeleteAble(): Boolean {
        return deleteAble && mediaType === HorPicType.IMAGE
    }

    override fun getImageEditable(): Boolean {
        return editAble
    }

    /**
     * A non-empty local path wins over the remote URL; with neither set the result is an empty
     * string.
     */
    override fun getImageAbsUrl(): String {
        var absUrl = ""
        if (!TextUtils.isEmpty(imgLocalPath)) {
            absUrl = imgLocalPath ?: ""
        } else if (!TextUtils.isEmpty(imgRemoteUrl)) {
            absUrl = imgRemoteUrl ?: ""
        }
        return absUrl
    }
}

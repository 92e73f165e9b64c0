/*
 * Adapts a cashier inspection picture to the PicShowModeBase contract, exposing its nullable
 * backing fields as non-null values by substituting empty strings. When building the display
 * address, the local path wins over the remote URL.
 */
package com.norbetro.online.model.patrol

import android.text.TextUtils
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.widget.pic.HorPicType
import com.norbetro.online.widget.pic.PicShowModeBase

class CashierInspectPicModel : PicShowModeBase() {
    /**
     * Each instance starts with a fresh short GUID unless imageUUid is set.
     */
    private var imgUUid: String? = GuidHelper.getShortGuid()
    var imgLocalPath: String? = null
    var imgRemoteUrl: String? = null
    var picDescribe: String? = null
    var isImgEdit = false
    var imgKey: String? = null
    var editAble = true
    var deleteAble = true
    var imageUrl: String? = null

    /**
     * Setting this replaces the GUID generated at construction.
     */
    override var imageUUid: String
        get() = imgUUid ?: ""
        set(uuId) {
            imgUUid = uuId
        }

    override var localPath: String
        get() = imgLocalPath ?: ""
        set(localPath) {
            imgLocalPath = localPath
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

    override var isImgEdited: Boolean
        get() = isImgEdit
        set(isEdit) {
            isImgEdit = isEdit
        }

    override var imgDescribe: String
        get() = picDescribe ?: ""
        set(imgDescribe) {
            picDescribe = imgDescribe
        }

    /**
     * Deletion also requires mediaType to be the same instance as HorPicType.IMAGE, while
     * editability depends on editAble alone.
     */
    override fun getImgDeleteAble(): Boolean {
        return deleteAble && mediaType === HorPicType.IMAGE
    }

    override fun getImageEditable(): Boolean {
        return editAble
    }

    /**
     * With both a local path and a remote URL set, the local path is returned. With both empty,
     * the result is "".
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

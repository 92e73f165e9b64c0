/*
 * Gives a default IPicShowModel in which every string getter returns an empty string, every setter
 * drops its value, isImgEdited reads false, and the editable and deletable checks return true, so
 * subclasses override only what they need.
 */
package com.norbetro.online.widget.pic

open class PicShowModeBase : IPicShowModel {

    override var mediaType = HorPicType.IMAGE

    /**
     * Backed by the one stored field, mediaType, which defaults to IMAGE, so this is false until a
     * caller sets VIDEO.
     */
    override fun isVideo(): Boolean {
        return HorPicType.VIDEO == mediaType
    }

    override fun getImageAbsUrl(): String {
        return ""
    }

    override fun getImageName(): String {
        return ""
    }

    override fun getRemoteUrl(): String {
        return ""
    }

    /**
     * The setter drops the path, so reading it back after a set still gives an empty string.
     */
    override var localPath: String
        get() = ""
        set(path) {}

    override fun editable(): Boolean {
        return true
    }

    override fun getImageUploadKey(): String {
        return ""
    }

    override fun setImgUploadKey(key: String) {

    }

    override var imageUUid: String
        get() = ""
        set(uid) {}

    override fun getImgDeleteAble(): Boolean {
        return true
    }

    override var imgDescribe: String
        get() = ""
        set(str) {}

    override var isImgEdited: Boolean
        get() = false
        set(edit) {}

    override fun getImageEditable(): Boolean {
        return true
    }

}

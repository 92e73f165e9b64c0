package com.norbetro.online.widget.pic

/**
 * Default model: getters return an empty string or a fixed flag, and all setters except
 * setMediaType ignore their argument, so subclasses override only what they need.
 */
open class PicShowModeBase : IPicShowModel {

    /**
     * Starts as IMAGE until setMediaType is called; isVideo is true only for VIDEO.
     */
    private var mediaType = HorPicType.IMAGE

    override fun getMediaType(): HorPicType {
        return mediaType
    }

    override fun isVideo(): Boolean {
        return HorPicType.VIDEO == mediaType
    }

    override fun setMediaType(type: HorPicType) {
        this.mediaType = type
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

    override fun getLocalPath(): String {
        return ""
    }

    override fun editable(): Boolean {
        return true
    }

    override fun setLocalPath(path: String) {

    }

    override fun getImageUploadKey(): String {
        return ""
    }

    override fun setImgUploadKey(key: String) {

    }

    override fun getImageUUid(): String {
        return ""
    }

    override fun setImageUUid(uid: String) {

    }

    override fun getImgDeleteAble(): Boolean {
        return true
    }

    override fun getImgDescribe(): String {
        return ""
    }

    override fun setImgDescribe(str: String) {

    }

    override fun isImgEdited(): Boolean {
        return false
    }

    override fun setImgEdited(edit: Boolean) {

    }

    override fun getImageEditable(): Boolean {
        return true
    }

}

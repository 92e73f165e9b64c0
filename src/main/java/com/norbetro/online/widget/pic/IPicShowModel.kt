/*
 * Describes one picture or video entry as HorPicShowCommon reads it: mediaType marks the ADD_BTN
 * placeholder, and getImageAbsUrl, getImgDeleteAble and isVideo drive the drawing. It extends
 * Serializable, so Java serialization requires the implementations' non-transient fields to be
 * serializable too.
 */
package com.norbetro.online.widget.pic

import java.io.Serializable

interface IPicShowModel : Serializable {
    var mediaType: HorPicType

    fun getRemoteUrl(): String//获取网络地址

    var localPath: String //获取本地地址

    var imageUUid: String //获取画面id

    fun getImageName(): String ///图片名称

    var imgDescribe: String //图片描述

    /**
     * 图片删除按钮是否启动
     */
    fun getImgDeleteAble(): Boolean

    /**
     * 图片编辑按钮是否启动
     */
    fun getImageEditable(): Boolean

    /**
     * 获取图片的上传key
     */
    fun getImageUploadKey(): String

    /**
     * 该模型是否是视频模式
     */
    fun isVideo(): Boolean

    /**
     * 设置对应图片的上传key值
     */
    fun setImgUploadKey(key: String)

    /**
     * 获取上传图片的绝对地址
     */
    fun getImageAbsUrl(): String

    fun editable(): Boolean

    var isImgEdited: Boolean
}

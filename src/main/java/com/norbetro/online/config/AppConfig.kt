/*
 * Holds app-wide settings in one singleton: update-check and customized-build flags, cache folder
 * paths under a root folder name, share and analytics identifiers, and a few constant keys. Most
 * flags are read and written through explicit get/set functions. The fields marked @JvmField are
 * also plain static fields that Java callers can use directly.
 */
package com.norbetro.online.config

import java.io.File

object AppConfig {
    fun getCheckUpdateFromServer(): Boolean = checkUpdateFromServer
    fun setCheckUpdateFromServer(value: Boolean) {
        checkUpdateFromServer = value
    }

    fun getCheckUpdateFromBugly(): Boolean = checkUpdateFromBugly
    fun setCheckUpdateFromBugly(value: Boolean) {
        checkUpdateFromBugly = value
    }

    fun getCustomizedConfig(): Boolean = customizedConfig
    fun setCustomizedConfig(value: Boolean) {
        customizedConfig = value
    }

    @JvmField var useSelfConfigUrl = false
    fun getUseSelfConfigUrl(): Boolean = useSelfConfigUrl
    fun setUseSelfConfigUrl(value: Boolean) {
        useSelfConfigUrl = value
    }

    /**
     * The PATH_CACHE_* strings below are built from this value once, when the object initializes,
     * so assigning ROOT_DIR later does not change them.
     */
    var ROOT_DIR = "NorbetroOnline"

    @JvmField var checkUpdateFromServer = true //检查服务器升级
    /**
     * Private, so it can be reached only through getCheckUpdateFromBugly and
     * setCheckUpdateFromBugly.
     */
    private var checkUpdateFromBugly = false //检查Bugly升级
    @JvmField var customizedConfig = false //是否为定制版本

    //图片文件根目录
    var PATH_CACHE_IMAGE = ROOT_DIR + File.separator + "image" + File.separator

    //日志文件根目录
    var PATH_CACHE_LOG = ROOT_DIR + File.separator + "errorlog" + File.separator

    //视频文件根目录
    var PATH_CACHE_VIDEO = ROOT_DIR + File.separator + "video" + File.separator

    //安防巡店视频文件根目录
    var PATH_CACHE_PATROL_VIDEO = ROOT_DIR + File.separator + "patrol_video" + File.separator

    //巡店草稿图片根目录
    var PATH_CACHE_PATROL_DRAFT = ROOT_DIR + File.separator + "patroldraft_img" + File.separator

    //Excel文件根目录
    var PATH_CACHE_SUMMARY_DRAFT = ROOT_DIR + File.separator + "summaryreport_Excel" + File.separator

    //钉钉分享ID
    var DINGDINGSHARE_ID: String = "YOUR_DINGTALK_APP_ID"

    //微信分享ID
    var WXIN_SHARE_ID: String = "YOUR_WECHAT_APP_ID"

    //微信分享KEY
    var WXIN_SHARE_KEY: String = "YOUR_WECHAT_APP_SECRET"

    //友盟appKey
    var UMENG_APP_KEY: String = "YOUR_UMENG_APP_KEY"

    //Bugly appId
    var BUGLY_APP_ID: String = "YOUR_BUGLY_APP_ID"
    var RELEASE_BUGLY_APP_ID: String = "YOUR_RELEASE_BUGLY_APP_ID"

    val LOGIN_STATS = "loginStats"

    //serverUrl地址
    const val APP_CONFIG_URL = "APP_CONFIG_URL"

    //手机端功能菜单版本
    const val MENU_VERSION = "V7"

}

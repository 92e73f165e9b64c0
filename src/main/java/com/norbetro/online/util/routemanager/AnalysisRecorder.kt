/*
 * Collects one page visit's times and route details through chained setters, then turns them into
 * a PageAnaBean for upload. setRouterClassName passes the class name to RouteNameUtil for a route
 * key, a display name and English and Simplified Chinese names. It then looks up an auth module
 * code from that key. setFromPageClassName gets the key and name for the source page in the same
 * way.
 */
package com.norbetro.online.util.routemanager

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.PageAnaBean
import com.norbetro.online.data.UserData
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import java.util.Locale

/**
 * Desc :  数据记录者
 */
class AnalysisRecorder {
    private val deviceType = "Android"
    private val domain = ""
    private var language = ""
    private var duration: Long = 0
    private var router = ""
    private var routerName = ""
    private var title = ""
    private var fromPageName = ""
    private var recordStartTime: Long = 0
    private var recordEndTime: Long = 0
    private var pageClassName = ""
    private var fromPageKey = ""
    private var routerNameMap : Map<String, String>?= null
    private var authModuleCode: String ?= null

    fun setStartTime(time: Long): AnalysisRecorder {

        recordStartTime = time
        return this
    }

    fun setEndTime(time: Long): AnalysisRecorder {

        recordEndTime = time
        return this
    }

    fun setRouterClassName(className: String): AnalysisRecorder {
        pageClassName = className
        // The route key from here is what AnalysisManager's upload filter does not use. That
        // filter checks pageClassName against the route map.
        router = RouteNameUtil.getRouterKey(className)
        routerName = RouteNameUtil.getRealRouterName(className)
        routerNameMap = mapOf(Pair("en-US", RouteNameUtil.getMultiLanguageRouterName(Locale.US, className)),
                              Pair("zh-CN", RouteNameUtil.getMultiLanguageRouterName(Locale.SIMPLIFIED_CHINESE, className)))
        authModuleCode = RouteNameUtil.getAuthModuleCode(router)
        return this
    }

    /**
     * Only the key and name are kept. The raw source class name is not stored.
     */
    fun setFromPageClassName(className: String): AnalysisRecorder {
        fromPageKey = RouteNameUtil.getRouterKey(className)
        fromPageName = RouteNameUtil.getRealRouterName(className)
        return this
    }

    fun getRouterKey() : String {
        return router
    }

    fun getPageClassName() : String {
        return pageClassName
    }

    fun buildUploadModel(): PageAnaBean {
        // The saved config URL is sent as the domain, or empty text when none is saved.
        val cloudUrl = SPHelper.getStringValue("APP_CONFIG_URL", "")

        val pageAnaBean = PageAnaBean(MyApp.mContext.versionName, //String appVersion
                deviceType, // String deviceType,
                cloudUrl,  // String domain,
                (recordEndTime - recordStartTime).toInt(), // int duration,
                recordEndTime, //long endTime
                fromPageKey, // String fromPage,
                fromPageName, // String fromPageName,
                MultiLanguageManager.getLanguageShort(), //String language,
                router, // String page,
                routerName, //String pageName
                recordStartTime, // long startTime,
                AppUtils.getAppName(), // String systemName,
                UserData(), //用户信息
                "1", // String systemType,
                Build.VERSION.RELEASE, // String systemVersion,
                MyApp.mDisplayMetrics.widthPixels, // int width,
                MyApp.mDisplayMetrics.heightPixels,  // int height,
                if (Build.MODEL == null) "" else Build.MODEL , //String xinghao
                routerNameMap,
                authModuleCode
        )

        return pageAnaBean
    }

    fun getAppName() = "示例应用"
}

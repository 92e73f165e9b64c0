/*
 * Reports the device's current connection type and picks the server base URL. The two video checks
 * both compare against getConnectedType, one against the settable availableNetWorkType and one
 * against the mobile type. httpBaseUrl chooses between a saved override and the bundled host
 * string.
 */
package com.norbetro.online.util

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.config.AppConfig

object NetWorkHelper {

    /**
     * Holder pairing an environment label with its base URL; both fields start null.
     */
    class BaseUrlBean {
        var name: String? = null
        var url: String? = null
    }

    // 是否允许使用移动网络播放视频
    var NONE_WIFI_PLAY_VIDEO: Boolean = false

    /**
     * Network type the connection must match for isNetAvailableForVideo to return true; defaults
     * to Wi-Fi.
     */
    var availableNetWorkType: Int = ConnectivityManager.TYPE_WIFI

    /**
     * Returns -1 when the context is null or there is no active, available network; otherwise a
     * ConnectivityManager TYPE_ value.
     */
    fun getConnectedType(context: Context?): Int {
        if (context == null) return -1
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return if (networkInfo != null && networkInfo.isAvailable) {
            networkInfo.type
        } else -1
    }

    fun isNetAvailableForVideo(context: Context?): Boolean {
        // Since getConnectedType gives -1 when offline, this is false with no connection unless
        // availableNetWorkType is itself -1.
        return availableNetWorkType == getConnectedType(context)
    }

    /**
     * 当前网络用的是移动网络
     **/
    fun isCellNetAvailableForVideo(context: Context?): Boolean {
        return ConnectivityManager.TYPE_MOBILE == getConnectedType(context)
    }

    /**
     * Rebuilt on every read; the returned list holds five entries, in order DEV, QA内网, QA外网, 西安DEV
     * and 正式环境.
     */
    val configBaseUrlBean: List<BaseUrlBean>
        get() {
            val baseUrlBeans: MutableList<BaseUrlBean> = arrayListOf()
            val baseUrlBean1 = BaseUrlBean()
            baseUrlBean1.name = "DEV"
            baseUrlBean1.url = "https://test.backend.example"

            val baseUrlBean2 = BaseUrlBean()
            baseUrlBean2.name = "QA内网"
            baseUrlBean2.url = "https://qa.backend.example"

            val baseUrlBean3 = BaseUrlBean()
            baseUrlBean3.name = "QA外网"
            baseUrlBean3.url = "http://203.0.113.10:6015"

            val baseUrlBean4 = BaseUrlBean()
            baseUrlBean4.name = "西安DEV"
            baseUrlBean4.url = "http://203.0.113.20:30050"

            val baseUrlBean5 = BaseUrlBean()
            baseUrlBean5.name = "DEV线上环境"
            baseUrlBean5.url = "http://203.0.113.20:8888"

            val baseUrlBean6 = BaseUrlBean()
            baseUrlBean6.name = "预上线版本"
            baseUrlBean6.url = "http://staging.backend.example:80"

            val baseUrlBean7 = BaseUrlBean()
            baseUrlBean7.name = "线上版本"
            baseUrlBean7.url = "http://prod.backend.example:80"

            val baseUrlBean8 = BaseUrlBean()
            baseUrlBean8.name = "正式环境"
            baseUrlBean8.url = "https://prod.backend.example"

            val baseUrlBean9 = BaseUrlBean()
            baseUrlBean9.name = "<--8302-->"
            baseUrlBean9.url = "http://203.0.113.20:8302"

            baseUrlBeans.add(baseUrlBean1)
            baseUrlBeans.add(baseUrlBean2)
            baseUrlBeans.add(baseUrlBean3)
            baseUrlBeans.add(baseUrlBean4)
            baseUrlBeans.add(baseUrlBean8)

            return baseUrlBeans
        }


    val httpBaseUrl: String
        get() {
            // Throws if MyApp.mContext has not been set.
            val mDefaultUrl = MyApp.mContext!!.resources.getString(R.string.server_host)
            if (AppConfig.useSelfConfigUrl) {
                // A null or empty saved value falls back to the bundled host, so "" yields
                // server_host.
                val apiUrl: String? = SPHelper.getStringValue("APP_CONFIG_URL", "")
                if (TextUtils.isEmpty(apiUrl)) {
                    return mDefaultUrl
                }
                return apiUrl!!
            }
            return mDefaultUrl
        }
}

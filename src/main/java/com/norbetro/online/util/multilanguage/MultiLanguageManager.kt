/*
 * Keeps the user's language choice as one integer in SPHelper and turns it into a Locale, a short
 * code, a display name or localized Resources. Every getter reads the stored integer again on each
 * call, so a new value takes effect at once, and an unset value counts as following the system.
 * Writes post a LanguageChangeEvent on the default EventBus so subscribers can refresh.
 * attachBaseContext and setConfiguration apply the chosen locale to a context, by a new
 * configuration context on API 24 and above or by updating resources in place below it.
 */
package com.norbetro.online.util.multilanguage

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.findStrByResId
import org.greenrobot.eventbus.EventBus
import java.util.Locale

object MultiLanguageManager {

    /**
     * 0 = 跟随系统
     * 1 = 简体中文
     * 2 = 英文
     * 3 = 繁体中文*/
    private const val KEY_LANGUAGE_TYPE = "KEY_LANGUAGE_TYPE"

    private const val TAG = "MultiLanguageUtil"

    /**保存语言类型并通知语言变化*/
    fun changeLanguageType(type: Int) {
        // The posted event carries the default type 0, not the saved value; updateLanguage posts
        // the saved value instead.
        SPHelper.putIntValue(KEY_LANGUAGE_TYPE, type)
        EventBus.getDefault().post(LanguageChangeEvent())
    }

    fun setConfiguration(ctx: Context) {
        val locale = getLanguageLocale()
        val resources = ctx.resources
        //获取配置
        val config = resources.configuration
        // setLocale changes the Configuration object taken from these resources, and
        // updateConfiguration then applies it to the same Resources in place.
        config.setLocale(locale)
        //更新配置
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Example: stored 2 gives Locale.ENGLISH, while stored 0 or nothing stored gives the system's
     * first locale. An unknown value such as 7 is logged and falls back to simplified Chinese.
     */
    fun getLanguageLocale(): Locale = when (val languageType = SPHelper.getIntValue(KEY_LANGUAGE_TYPE, LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
        LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> Locale.SIMPLIFIED_CHINESE
        LanguageType.LANGUAGE_CHINESE_TRADITIONAL -> Locale.TRADITIONAL_CHINESE
        LanguageType.LANGUAGE_ENGLISH -> Locale.ENGLISH
        LanguageType.LANGUAGE_FOLLOW_SYSTEM -> getSysLocale()
        else -> {
            getSystemLanguage(getSysLocale())
            Log.e(TAG, "getLanguageLocale${languageType}" + languageType)
            Locale.SIMPLIFIED_CHINESE
        }
    }


    private fun getSystemLanguage(systemLocales: Locale) = "${systemLocales.language}_${systemLocales.country}"

    fun getSysLocale(): Locale {
        // LocaleList 仅在API Level为24或者更高时才被提供
        var locale: Locale
        // Before API 24 there is no LocaleList, so the JVM default locale is used instead of the
        // first preferred locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0)
        } else {
            locale = Locale.getDefault()
        }
        return locale
    }

    fun updateLanguage(languageType: Int) {
        SPHelper.putIntValue(KEY_LANGUAGE_TYPE, languageType)
        EventBus.getDefault().post(LanguageChangeEvent(languageType))
    }

    fun getLanguageShort(): String {
        // Only English maps to "en-US"; every other stored value, including traditional Chinese
        // and following the system, gives "zh-CN".
        return when (SPHelper.getIntValue(KEY_LANGUAGE_TYPE, LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> "zh-CN"
            LanguageType.LANGUAGE_CHINESE_TRADITIONAL -> "zh-CN"
            LanguageType.LANGUAGE_ENGLISH -> "en-US"
            LanguageType.LANGUAGE_FOLLOW_SYSTEM -> "zh-CN"
            else -> "zh-CN"

        }
    }

    fun getLanguageName(): String {
        // The name is looked up in string resources. Every value other than 1 and 2 gets the
        // follow-system label.
        return when (SPHelper.getIntValue(KEY_LANGUAGE_TYPE, LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> findStrByResId(R.string.setting_simplified_chinese)
            LanguageType.LANGUAGE_CHINESE_TRADITIONAL -> findStrByResId(R.string.setting_language_auto)
            LanguageType.LANGUAGE_ENGLISH -> findStrByResId(R.string.setting_language_english)
            LanguageType.LANGUAGE_FOLLOW_SYSTEM -> findStrByResId(R.string.setting_language_auto)
            else -> findStrByResId(R.string.setting_language_auto)
        }
    }

    fun getLanguageType(): Int {
        // Every case returns the stored value unchanged; values other than 1 and 0 are also
        // logged, for example stored 2 is logged and returned as 2.
        return when (val languageType = SPHelper.getIntValue(KEY_LANGUAGE_TYPE, LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> LanguageType.LANGUAGE_CHINESE_SIMPLIFIED
            LanguageType.LANGUAGE_FOLLOW_SYSTEM -> LanguageType.LANGUAGE_FOLLOW_SYSTEM
            else -> {
                Log.e(TAG, "getLanguageType${languageType}")
                languageType
            }
        }
    }

    /**
     * A null context gives null. On API 24 and above the passed context stays untouched and a new
     * one with the chosen locale is returned; below that, the passed context's resources are
     * updated in place and it is returned.
     */
    fun attachBaseContext(context: Context?): Context? {
        return if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                createConfigurationResources(context)// 处理7.0及以上版本
            } else {
                setConfiguration(context)// 处理7.0以下版本
                context
            }
        } else {
            null
        }
    }

    private fun createConfigurationResources(context: Context): Context {
        val res = context.resources
        val config = res.configuration
        config.setLocale(getLanguageLocale()) // 或者其他Locale对象
        return context.createConfigurationContext(config)
    }

    /***当前选择的语言是否为英文 */
    fun isEnglish() = getLanguageLocale().language == Locale.ENGLISH.language

    /**
     * This compares a localized resource string, so it reflects the locale that the context's
     * resources resolved to, not the stored choice.
     */
    fun isEnglish(ctx: Context) = ctx.resources.getString(R.string.yd_language_type) == "English"

    fun isChinese(ctx: Context) = ctx.resources.getString(R.string.yd_language_type) == "Chinese"

    /**
     * On API 24 and above a copy of the configuration is changed, so the context keeps its own
     * locale. Below API 24, requestedLocale is not applied and the context's current resources are
     * returned.
     */
    fun getLocaleResource(context: Context, requestedLocale: Locale): Resources {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val conf = context.resources.configuration
            val localeConf = Configuration(conf)
            localeConf.setLocale(requestedLocale)
            context.createConfigurationContext(localeConf).resources
        } else {
            context.resources
        }
    }

}

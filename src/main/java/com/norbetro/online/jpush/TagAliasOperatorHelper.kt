package com.norbetro.online.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.TagAliasCallback

/**
 * 极光推送别名: binds this device to the logged-in user (alias = the user's original id, also the
 * one tag) so pushes reach that user, and unbinds it at logout. The SDK's results of tag, alias
 * and mobile-number operations come back through MyJPushMessageReceiver and are logged here.
 */
class TagAliasOperatorHelper private constructor() {
    private var context: Context? = null

    private val callback = TagAliasCallback { code, alias, tags ->
        Logger.i(TAG, "alias/tags set, code=$code alias=$alias tags=$tags")
    }

    fun init(ctx: Context) {
        context = ctx.applicationContext
    }

    fun setAlis(alias: String?) {
        val ctx = context ?: return
        if (alias.isNullOrEmpty()) return
        JPushInterface.setAliasAndTags(ctx, alias, hashSetOf(alias), callback)
    }

    /** An empty alias and an empty tag set clear both on the push server. */
    fun clearAlis() {
        val ctx = context ?: return
        JPushInterface.setAliasAndTags(ctx, "", HashSet(), callback)
    }

    fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Logger.i(TAG, "tag operator result: $jPushMessage")
    }

    fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Logger.i(TAG, "check tag operator result: $jPushMessage")
    }

    fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Logger.i(TAG, "alias operator result: $jPushMessage")
    }

    fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Logger.i(TAG, "mobile number operator result: $jPushMessage")
    }

    companion object {
        private const val TAG = "TagAliasOperatorHelper"
        private val instance = TagAliasOperatorHelper()

        @JvmStatic
        fun getInstance(): TagAliasOperatorHelper = instance
    }
}

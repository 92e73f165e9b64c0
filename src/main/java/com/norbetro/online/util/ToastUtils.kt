package com.norbetro.online.util

import android.content.Context
import android.widget.Toast
import com.norbetro.online.app.MyApp

/**
 * 提示: short toasts. show takes the caller's context; toastShort uses the application's.
 */
object ToastUtils {
    @JvmStatic
    fun show(context: Context?, msg: String?) {
        val ctx = context ?: return
        Toast.makeText(ctx.applicationContext ?: ctx, msg ?: "", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toastShort(msg: String?) {
        show(MyApp.mContext, msg)
    }
}

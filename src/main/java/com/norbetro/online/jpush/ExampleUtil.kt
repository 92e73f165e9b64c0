package com.norbetro.online.jpush

import android.content.Context
import android.widget.Toast

object ExampleUtil {

    /** A short toast of [toast], on the context's main thread. */
    fun showToast(toast: String, context: Context) {
        Toast.makeText(context.applicationContext, toast, Toast.LENGTH_SHORT).show()
    }
}

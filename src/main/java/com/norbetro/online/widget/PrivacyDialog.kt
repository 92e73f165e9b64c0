/*
 * Shows a bottom-anchored, full-width dialog that loads the privacy page into a WebView and
 * reports the user's choice through one callback. Tapping agree invokes the callback with true,
 * and tapping not agree invokes it with false. The dialog does not dismiss itself here, so closing
 * it is up to the caller.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.app.MyApp

class PrivacyDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {

    /**
     * Null until setOnClickListener is called, so taps before then do nothing.
     */
    private var listener: ((isAgree: Boolean) -> Unit)? = null


    init {
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.not_agree).setOnClickListener {
            listener?.invoke(false)
        }
        findViewById<TextView>(R.id.agree).setOnClickListener {
            listener?.invoke(true)
        }
    }


    private fun initView() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.privacy_dialog)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            // Clearing the decor padding lets the sheet reach the screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            // This is 90% of the screen height. A 2400 px tall screen gives 2400 * 900 / 1000 =
            // 2160 px, and integer maths keeps the result whole.
            val maxHeight = MyApp.mDisplayMetrics.heightPixels * 900 / 1000
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = maxHeight
            window.attributes = lp

        }
        findViewById<WebView>(R.id.webView_content).loadUrl("https://static.company.example/privacy/App%E7%AB%AF%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html")

    }

    fun setOnClickListener(l: (isAgree: Boolean) -> Unit) {
        this.listener = l
    }

    companion object {
        const val PRIVACY_STATE = "PRIVACY_STATE"
        const val NOT_AGREE = 0
        const val AGREE = 1

        const val REG_PRIVACY_STATE = "REG_PRIVACY_STATE"
    }
}

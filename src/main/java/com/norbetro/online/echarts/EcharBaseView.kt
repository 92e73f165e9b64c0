/*
 * Hosts a chart page in a WebView, with a no-content placeholder that showNoContentView and
 * showChartView swap in and out. Construction calls initView, which inflates the layout, enables
 * JavaScript and file access, and posts loading of the subclass's getChartUrl. The web client sets
 * ready when the page finishes, and executeJs waits for that flag before running a javascript:
 * URL. The WebView is destroyed when this view is detached.
 */
package com.norbetro.online.echarts

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.NoContentLoadView

abstract class EcharBaseView : RelativeLayout {
    abstract fun getChartUrl(): String
    /**
     * Set true only in onPageFinished and never cleared, so a later page reload does not hold back
     * executeJs.
     */
    var ready = false


    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor ends here, so initView, including subclass overrides, runs inside the base
     * constructor before subclass properties are initialized.
     */
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    open fun initView() {
        widgetInflate(R.layout.echar_base_view)
        findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(Color.TRANSPARENT)
        findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content)
        findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)
        findViewById<WebView>(R.id.chart_web_view).settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
        }
        findViewById<WebView>(R.id.chart_web_view).webViewClient = CustomWebViewClient()
        // Posted to the message queue, so loading starts after construction returns.
        findViewById<WebView>(R.id.chart_web_view).post {
            findViewById<WebView>(R.id.chart_web_view).loadUrl(getChartUrl())
        }
    }

    protected fun evaluateJs(script: String, resultCallback: ValueCallback<String>) {
        findViewById<WebView>(R.id.chart_web_view).evaluateJavascript(script, resultCallback)
    }

    fun showNoContentView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).visibility = VISIBLE
        findViewById<WebView>(R.id.chart_web_view).visibility = GONE
    }

    fun showChartView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).visibility = GONE
        findViewById<WebView>(R.id.chart_web_view).visibility = VISIBLE
    }

    private fun evaluteJs() {
        findViewById<WebView>(R.id.chart_web_view).evaluateJavascript("javascript:yourMethod()", ValueCallback { value ->
        })
    }


    /**
     * Runs the script once the chart page has finished loading, retrying every 1.5 s until then.
     */
    protected fun executeJs(jsStr: String) {
        // Calls made before the page finishes keep rescheduling themselves; once ready, the script
        // runs through loadUrl, which returns no result.
        if (ready) {
            findViewById<WebView>(R.id.chart_web_view).loadUrl(jsStr)
        } else {
            postDelayed({ executeJs(jsStr) }, 1500)
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            ready = true
            super.onPageFinished(view, url)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<WebView>(R.id.chart_web_view).destroy()
    }
}

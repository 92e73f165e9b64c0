package com.norbetro.online.aachartcore.AAChartConfiger

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions

/**
 * Draws AAOptions in a WebView: the page assets/aachartview.html draws the options it is given
 * with drawChart(json). Options given before the page has loaded are drawn once it has.
 */
@SuppressLint("SetJavaScriptEnabled")
class AAChartView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var pageLoaded = false
    private var pendingOptionsJson: String? = null

    init {
        settings.javaScriptEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageLoaded = true
                pendingOptionsJson?.let { drawJson(it) }
            }
        }
        loadUrl(PAGE_URL)
    }

    fun aa_drawChartWithChartOptions(chartOptions: AAOptions) {
        val json = Gson().toJson(chartOptions)
        pendingOptionsJson = json
        if (pageLoaded) {
            drawJson(json)
        }
    }

    /**
     * The page fills the view and has no height of its own: where the parent gives no exact
     * height (a chart added to a wrapping panel), the chart takes [DEFAULT_HEIGHT_DP].
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        if (mode == MeasureSpec.EXACTLY) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var height = (DEFAULT_HEIGHT_DP * resources.displayMetrics.density).toInt()
        if (mode == MeasureSpec.AT_MOST) height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    private fun drawJson(json: String) {
        evaluateJavascript("drawChart($json)", null)
    }

    companion object {
        const val PAGE_URL = "file:///android_asset/aachartview.html"
        const val DEFAULT_HEIGHT_DP = 250
    }
}

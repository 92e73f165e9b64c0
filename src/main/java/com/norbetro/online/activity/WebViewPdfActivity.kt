package com.norbetro.online.activity

import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.util.PdfPageRenderer
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.TopActionBar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shows a web page, or a PDF document page by page, given by the extras KEY_SHOW_URL and KEY_TITLE.
 * With no extras it shows the app's feature introduction (the About page's "App features" entry).
 */
class WebViewPdfActivity : BaseActivity() {

    companion object {
        const val KEY_SHOW_URL: String = "KEY_SHOW_URL"
        const val KEY_TITLE: String = "KEY_TITLE"
        const val URL_APP_FEATURES: String =
            "http://static.example/%E4%BA%91%E7%9B%AFV3.0%E6%89%8B%E6%9C%BA%E7%AB%AF-%E5%8A%9F%E8%83%BD%E4%BB%8B%E7%BB%8D.pdf"
    }

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var pdfPages: LinearLayout
    private var pdfFileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_pdf)
        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.pb_loading)
        pdfPages = findViewById(R.id.ll_pdf_pages)

        val title = intent.getStringExtra(KEY_TITLE) ?: getString(R.string.appFeatures)
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(title)

        val url = intent.getStringExtra(KEY_SHOW_URL) ?: URL_APP_FEATURES
        if (isPdf(url)) showPdf(url) else showWebPage(url)
    }

    private fun isPdf(url: String) = url.substringBefore('?').substringBefore('#').endsWith(".pdf", true)

    private fun showWebPage(url: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in an outside browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        webView.loadUrl(url)
    }

    /** A WebView cannot show a PDF: it is downloaded into the cache and its pages drawn as images. */
    private fun showPdf(url: String) {
        webView.visibility = View.GONE
        findViewById<ScrollView>(R.id.sv_pdf).visibility = View.VISIBLE
        progressBar.isIndeterminate = true
        val pageWidth = resources.displayMetrics.widthPixels
        doAsync({ error ->
            runOnUiThread {
                progressBar.visibility = View.GONE
                koToast(this@WebViewPdfActivity, getString(R.string.str_download_fail) + ": " + error.message)
            }
        }) {
            val file = downloadPdf(url)
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            val renderer = PdfRenderer(descriptor)
            pdfFileDescriptor = descriptor
            pdfRenderer = renderer
            for (index in 0 until renderer.pageCount) {
                val bitmap = synchronized(renderer) {
                    if (isFinishing) return@doAsync
                    PdfPageRenderer.renderPage(renderer, index, pageWidth)
                }
                uiThread {
                    progressBar.visibility = View.GONE
                    val image = ImageView(it)
                    image.adjustViewBounds = true
                    image.setImageBitmap(bitmap)
                    pdfPages.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                }
            }
        }
    }

    /** Downloads the document once into the cache; a later visit reads the cached copy. */
    private fun downloadPdf(url: String): File {
        val dir = File(cacheDir, "pdf").apply { mkdirs() }
        val file = File(dir, Integer.toHexString(url.hashCode()) + ".pdf")
        if (file.length() > 0) return file
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.instanceFollowRedirects = true
        try {
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("HTTP " + connection.responseCode)
            }
            val part = File(dir, file.name + ".part")
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            if (!part.renameTo(file)) throw IllegalStateException("cannot save " + file.name)
        } finally {
            connection.disconnect()
        }
        return file
    }

    override fun onDestroy() {
        webView.destroy()
        pdfRenderer?.let { synchronized(it) { it.close() } }
        pdfFileDescriptor?.close()
        super.onDestroy()
    }
}

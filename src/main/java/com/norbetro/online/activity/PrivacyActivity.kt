/*
 * Shows a web page in a WebView, choosing both the address and the action bar title from the
 * KEY_SHOW_URL extra. Two of the three constant addresses get their own titles. Every other value
 * gets the privacy title, and a missing extra falls back to the privacy policy address.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.webkit.WebView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.widget.TopActionBar

class PrivacyActivity : BaseActivity() {

    companion object {
        /**
         * Callers put one of the URL constants under this key; the when below matches them by
         * string equality.
         */
        const val KEY_SHOW_URL: String = "KEY_SHOW_URL"
        const val URL_PRIVACY: String =
            "https://static.vendor.example/privacy/App%E7%AB%AF%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html"
        const val URL_USE_SERVICE: String =
            "https://static.vendor.example/privacy/%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html"
        const val URL_USER_SHARE: String =
            "https://static.vendor.example/privacy/%E7%AC%AC%E4%B8%89%E6%96%B9%E5%85%B1%E4%BA%AB%E4%B8%AA%E4%BA%BA%E4%BF%A1%E6%81%AF%E6%B8%85%E5%8D%95.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)

        // A missing extra loads the privacy policy page.
        val loadUrl = intent.getStringExtra(KEY_SHOW_URL) ?: URL_PRIVACY

        when (loadUrl) {
            URL_USE_SERVICE -> {
                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_user_service_protocol))
                findViewById<WebView>(R.id.privacy_web).loadUrl(loadUrl)
            }
            URL_USER_SHARE -> {
                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_thirty_user_share))
                findViewById<WebView>(R.id.privacy_web).loadUrl(loadUrl)
            }
            else -> {
                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.privacy_and_policy))
                findViewById<WebView>(R.id.privacy_web).loadUrl(loadUrl)
            }
        }
    }
}

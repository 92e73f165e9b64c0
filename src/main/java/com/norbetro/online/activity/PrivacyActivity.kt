package com.norbetro.online.activity

import android.os.Bundle
import android.webkit.WebView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.widget.TopActionBar

class PrivacyActivity : BaseActivity() {

    companion object {
        const val KEY_SHOW_URL: String = "KEY_SHOW_URL"
        const val URL_PRIVACY: String =
            "https://static.example/privacy/privacy-policy.html"
        const val URL_USE_SERVICE: String =
            "https://static.example/privacy/user-service-agreement.html"
        const val URL_USER_SHARE: String =
            "https://static.example/privacy/third-party-sharing.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)

        // With no extra, the privacy policy is shown.
        val loadUrl = intent.getStringExtra(KEY_SHOW_URL) ?: URL_PRIVACY

        // Matching is by exact string equality. Any unlisted URL is still loaded, but under the
        // privacy policy title.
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

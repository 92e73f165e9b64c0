/*
 * Shows a PDF packed in the app's assets in the h5_webView viewer, opened at the default page with
 * swiping on and the minimap off.
 */
package com.norbetro.online.activity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity

import kotlinx.android.synthetic.main.activity_subtool.*

class WebViewPdfActivity : BaseActivity() {

    var docPath = "http://static.example/%E4%BA%91%E7%9B%AFV3.0%E6%89%8B%E6%9C%BA%E7%AB%AF-%E5%8A%9F%E8%83%BD%E4%BB%8B%E7%BB%8D.pdf"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subtool) //加载布局文件

        initView()
    }

    private fun initView() {

        // The asset is named here directly, so renaming the file requires changing this string.
        h5_webView.fromAsset("云盯V3.0手机端-功能介绍.pdf")
            .defaultPage(1)
            .showMinimap(false)
            .enableSwipe(true)
            .load()
    }


}

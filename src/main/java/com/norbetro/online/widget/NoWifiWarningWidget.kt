/*
 * An overlay warning about playing video over a cellular connection. It inflates
 * cellular_video_play_notify, stops taps from passing through its base layout, and on "click to
 * play" hides that layout and tells the registered callback to keep playing.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

/**
 * FileName: NoWifiWarningWidget
 * Profile: 非Wifi播放页面通知
 */
class NoWifiWarningWidget  : RelativeLayout {
    private var nowifiLis: NoWifiPlayBack? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Inflation must come before listener setup, because initListener looks up views in the
     * inflated layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)  {
            initView()
            initListener()
    }

    private fun initListener() {
        // 屏蔽点击事件
        val nowifi_lay = findViewById<RelativeLayout>(R.id.nowifi_base_lay)
        // The empty listener consumes taps so they do not reach the player beneath.
        nowifi_lay.setOnClickListener { }


        // 点击继续播放事件
        val klplay = findViewById<TextView>(R.id.click_to_play)
        // Only the inner base layout is hidden, not this widget. With no callback set, the tap
        // just hides the warning.
        klplay.setOnClickListener {
            val lay = findViewById<RelativeLayout>(R.id.nowifi_base_lay)
            lay.visibility = View.GONE
            nowifiLis?.keepPlaying()
        }
    }

    /**
     * Replaces any earlier callback; only one is held.
     */
    fun setCbk(cbk: NoWifiPlayBack) {
        nowifiLis = cbk
    }

    private fun initView() {
        this.widgetInflate(R.layout.cellular_video_play_notify)
    }

     interface NoWifiPlayBack{
        fun keepPlaying()
    }
}

/*
 * Presents a bottom-anchored, dialog-sized screen where the user picks an inspection way for a
 * store, device and channel taken from the intent extras. The template path starts
 * TemplateListDialogActivity for a result and passes that result straight back to this activity's
 * caller. The custom path does not start anything itself. It returns an intent aimed at
 * VideoPlayActivityV4 with load_type 5, and only does so when the store has an online device. The
 * handler is published on MyApp.mContext while the activity lives, so other code can send REFRESH
 * to close it; onDestroy clears that reference. hasOnlineDevice is resolved before initView and
 * initListener, because both the styling and the custom click depend on it.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.config.AppConfig
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.patrol.RelevanceTaskFragment
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import org.jetbrains.anko.textColor

class InSpectionWayDialogActivitty : BaseFragmentActivity() {

    /**
     * This stays true if the store lookup throws, and becomes false when the store is not found or
     * has no online device.
     */
    private var hasOnlineDevice: Boolean = true

    /**
     * The handler runs on the main looper. Only REFRESH has an effect, which is to close this
     * screen; other message codes are ignored.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REFRESH -> {
                    finish()
                }
                else -> {
                }
            }

        }
    }


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_inspectionwaydialog)
        MyApp.mContext.inSpectionWayDialog = handler
        try {
            val storeId = intent.getStringExtra("KEY_STORE_ID")
            // A missing KEY_STORE_ID is looked up as an empty string instead of null.
            val model = DataManager.getInstance().findStore(storeId ?: "")
            hasOnlineDevice = model != null && model.hasDeviceOnlineLocalUse
        } catch (e: Exception) {
        }

        portraitDialogThem()
        initView()
        initRelevanceTaskFragment()
        initListener()
    }

    private fun initView() {
        // When the customized config is on, the custom entry is hidden, but the styling below is
        // still applied to it.
        if (AppConfig.getCustomizedConfig()) {
            findViewById<RelativeLayout>(R.id.re_custom).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.re_custom)
                .setBackgroundResource(getCustomizeBgByState(hasOnlineDevice))
        findViewById<TextView>(R.id.customize_title_tv)
                .textColor = getCustomizeColorByState(hasOnlineDevice)
        findViewById<TextView>(R.id.customize_content_tv)
                .textColor = getCustomizeColorByState(hasOnlineDevice)
    }

    private fun initRelevanceTaskFragment() {
        val fragManager = supportFragmentManager.beginTransaction()
        fragManager.add(R.id.relevance_task_frag, RelevanceTaskFragment())
        fragManager.commit()
    }

    /**
     * An offline store gets the disabled background; together with the #efefef text below, this
     * marks the custom entry as unavailable.
     */
    private fun getCustomizeBgByState(state: Boolean): Int {
        return if (state) R.mipmap.custom_shop_icon else R.drawable.customize_patrol_disable
    }

    private fun getCustomizeColorByState(state: Boolean): Int {
        return if (state) Color.WHITE else Color.parseColor("#efefef")
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.re_template)
                .setOnClickListener {
                    val intent1 = Intent(this@InSpectionWayDialogActivitty, TemplateListDialogActivity::class.java)
                    intent1.putExtra("CHOOSEN_TYPE", 1)
                    intent1.putExtra("KEY_STORE_ID", intent.getStringExtra("KEY_STORE_ID"))
                    intent1.putExtra("KEY_DEVICE_ID", intent.getStringExtra("KEY_DEVICE_ID"))
                    intent1.putExtra("KEY_CHANNEL_ID", intent.getIntExtra("KEY_CHANNEL_ID", 0))
                    // The outcome is handled in onActivityResult under REQUEST_SELECT_TEMPLATE.
                    startActivityForResult(intent1, REQUEST_SELECT_TEMPLATE)
                }

        findViewById<RelativeLayout>(R.id.re_custom)
                .setOnClickListener {
                    if (!hasOnlineDevice) {
                        koToast(getString(R.string.str_disable_customize_patrol))
                    } else {
                        val intent1 = Intent(this@InSpectionWayDialogActivitty, VideoPlayActivityV4::class.java)
                        intent1.putExtra("load_type", 5)
                        intent1.putExtra("KEY_STORE_ID", intent.getStringExtra("KEY_STORE_ID"))
                        intent1.putExtra("KEY_DEVICE_ID", intent.getStringExtra("KEY_DEVICE_ID"))
                        intent1.putExtra("KEY_CHANNEL_ID", intent.getIntExtra("KEY_CHANNEL_ID", 0))
                        // The video intent is returned as result data with RESULT_OK rather than
                        // started, leaving it to the caller to launch it. KEY_CHANNEL_ID defaults
                        // to 0 when it is absent.
                        setResult(Activity.RESULT_OK, intent1)
                        finish()
                    }
                }

        findViewById<ImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled template pick returns early, so this dialog stays open for another choice.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_SELECT_TEMPLATE -> {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * The window is sized to full width, with a height equal to the screen height minus
     * dip2px(50f) minus the status bar, and is pinned to the bottom. For example, a screen height
     * of 2000, dip2px(50f) of 150 and a bar of 72 give a height of 1778.
     */
    private fun portraitDialogThem() {
        //status bar height
        var barHeight = 0
        try {
            // If the platform dimen is not found, barHeight stays 0 and only the 50dp margin is
            // subtracted.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                barHeight = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
        }
        val dialogWindow = window
        val d = MyApp.mDisplayMetrics // 获取屏幕尺寸像素
        val currentHeight = d.heightPixels

        val p = dialogWindow!!.attributes // 获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT
        p.height = (currentHeight - dip2px(50f) - barHeight)
        dialogWindow.attributes = p
        dialogWindow.setGravity(Gravity.BOTTOM)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This drops the global handler reference so that it no longer refers to this destroyed
        // activity.
        if (MyApp.mContext.inSpectionWayDialog != null) {
            MyApp.mContext.inSpectionWayDialog = null
        }
    }

    companion object {

        const val REFRESH = 101
        const val REQUEST_SELECT_TEMPLATE = 201
    }
}

/*
 * Shows the enabled patrol templates from DataManager in a window pinned to the bottom of the
 * screen. That window spans the screen height minus 50dp and the status bar. Tapping a row does
 * not start playback here. It builds an intent addressed to VideoPlayActivityV4 with the template
 * id and name plus the store, device and channel extras from the launching intent. That intent
 * becomes this activity's result, and the activity finishes.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.util.dip2px
import kotlinx.android.synthetic.main.activity_template_dialog.*
import org.jetbrains.anko.textColor

class TemplateListDialogActivity : BaseActivity() {


    /**
     * Filled in initData before the adapter is attached; the adapter and the click handler both
     * index into it by list position.
     */
    private var templateLit = ArrayList<PatrolTemplateModel>()

    /**
     * Read from the "CHOOSEN_TYPE" extra, falling back to TYPE_TEMPLATE_CHOOSE when absent.
     */
    private var choosenType = TYPE_TEMPLATE_CHOOSE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_dialog)
        portraitDialogThem() //竖屏设置样式
        // initData must run before initView, so that the adapter and the empty-view check see the
        // filled list.
        initData()
        initView()
        initListener()
    }

    private fun initData() {

        choosenType = intent.getIntExtra("CHOOSEN_TYPE", TYPE_TEMPLATE_CHOOSE)


        // Cleared first, so a repeated call does not duplicate rows.
        templateLit.clear()
        for (item in DataManager.getInstance().patrolTemplateList) {
            // 跳过已停用的模版
            if (item.enabled == false) {
                continue
            }

            templateLit.add(item)
        }
    }

    private fun initListener() {
        template_list.setOnItemClickListener { _, _, position, _ ->


            val templateId = templateLit[position].id!!
            // A missing name is passed on as an empty string.
            val templateName = templateLit[position].name ?: ""

            jumpToVideo(templateId,templateName)
        }
        back_icon.setOnClickListener {
            onBackPressed()
        }
    }


    private fun initView() {
        template_list.adapter = MyAdpater()
        refreshNoDataView()
    }

    private fun refreshNoDataView() {

        if (templateLit.size > 0) {
            no_data_view.visibility = View.GONE
        } else {
            no_data_view.visibility = View.VISIBLE
        }
    }

    /**
     * The intent is used as result data and never started here; the caller decides what to do with
     * it. A missing KEY_CHANNEL_ID extra becomes 0.
     */
    private fun jumpToVideo(templateId: String, templateName: String) {
        val intent = Intent(this, VideoPlayActivityV4::class.java)
        intent.putExtra("TEMPLATE_ID", templateId)
        intent.putExtra("TEMPLATE_NAME", templateName)
        intent.putExtra("KEY_STORE_ID", getIntent().getStringExtra("KEY_STORE_ID"))
        intent.putExtra("KEY_DEVICE_ID", getIntent().getStringExtra("KEY_DEVICE_ID"))
        intent.putExtra("KEY_CHANNEL_ID", getIntent().getIntExtra("KEY_CHANNEL_ID", 0))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Returns just the id and name under the TEMPLATE_ID and TEMPLATE_NAME keys, which are the
     * same strings jumpToVideo uses, and then finishes.
     */
    private fun setResult(templateId: String, templateName: String) {
        val intent = Intent()
        intent.putExtra(TEMPLATE_ID, templateId)
        intent.putExtra(TEMPLATE_NAME, templateName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen once a child started with JUMP_TO_REALTIME reports success.
        if (resultCode == Activity.RESULT_OK && requestCode == JUMP_TO_REALTIME) {
            finish()
        }
    }


    /**
     * Builds each row as a plain TextView and reuses convertView when ListView offers one. Every
     * row is restyled on reuse, so no stale styling carries over. getItem and getItemId return
     * placeholders, so callers must read templateLit by position.
     */
    inner class MyAdpater : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var convertView = convertView

            if (convertView == null) {
                convertView = TextView(this@TemplateListDialogActivity)
            }

            val view: TextView = convertView as TextView
            val model = templateLit[position]
            view.textColor = ContextCompat.getColor(this@TemplateListDialogActivity, R.color.text_title_color)
            view.textSize = 15f
            view.setBackgroundColor(ContextCompat.getColor(this@TemplateListDialogActivity, R.color.white))
            view.gravity = Gravity.CENTER_VERTICAL
            view.maxLines = 2
            view.ellipsize = TextUtils.TruncateAt.END

            // AbsListView.LayoutParams is the type ListView expects for its children; each row is
            // 48dp high.
            view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(this@TemplateListDialogActivity, 48f))
            view.text = if (model.name == null) "" else model.name

            return view
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return templateLit.size
        }
    }


    /**
     * Sizes and anchors the window after setContentView. The status bar height comes from the
     * system "status_bar_height" dimension and stays 0 if that lookup is missing or throws.
     * Example: if the screen is 1920 px high, 50dp converts to 150 px and the status bar is 72 px,
     * then the window is 1698 px high at the bottom edge.
     */
    private fun portraitDialogThem() {
        val statusHeight: Int
        var result = 0
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            Log.e("PatrolPicScoreActivity", "--------get status bar height error--------- ")
        } finally {
            statusHeight = result
        }

        // 高度为屏幕高度减去 50dp 和状态栏高度
        val widthPixels = MyApp.mDisplayMetrics.heightPixels - dip2px(this, 50f) - statusHeight
        val window = window
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = widthPixels
        window.attributes = lp
        window.setGravity(Gravity.BOTTOM)

    }

    companion object {

        private const val JUMP_TO_REALTIME = 100

        const val TYPE_JUMP_REALTIME = 1
        const val TYPE_TEMPLATE_CHOOSE = 0

        const val TEMPLATE_ID = "TEMPLATE_ID"
        const val TEMPLATE_NAME = "TEMPLATE_NAME"

    }
}

package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.util.dip2px

import kotlinx.android.synthetic.main.template_list_activity.*

/**
 *巡检模板列表
 */
class TemplateListActivity : BaseActivity() {
    // Read from the "load_type" extra; -1 means it was absent, so it is not forwarded to the video
    // screen and the V4 player is chosen.
    private var loadType = -1 // 跳转至摄像头的类型
    // Decides what a row tap does: TYPE_TEMPLATE_CHOOSE returns the picked template to the caller,
    // and any other value opens a video screen.
    private var choosenType = TYPE_TEMPLATE_CHOOSE //选择模板，或跳转至实时监控
    // Request code for the video screen; onActivityResult finishes this list only when that
    // request comes back with RESULT_OK.
    private val JUMP_TO_REALTIME = 100
    // Snapshot of the template list taken in initData; the adapter and the click listener both
    // index into it by row position.
    private var templateLit = arrayListOf<PatrolTemplateModel>()

    companion object {
        val TYPE_TEMPLATE_CHOOSE = 0
        val TYPE_JUMP_REALTIME = 1

        // These keys are used both in the result Intent and in the Intent sent to the video
        // screen.
        val TEMPLATE_ID = "TEMPLATE_ID"
        val TEMPLATE_NAME = "TEMPLATE_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.template_list_activity)
        // initData must run before initView, because the adapter and the empty view read
        // templateLit.
        initData()
        initView()
        initListener()
    }

    private fun initData(){
        loadType = intent.getIntExtra("load_type", -1)
        choosenType = intent.getIntExtra("CHOOSEN_TYPE", TYPE_TEMPLATE_CHOOSE)

        templateLit.clear()
        templateLit.addAll(DataManager.getInstance().patrolTemplateList)
    }

    private fun initListener() {
        // Position i maps directly into templateLit; id and name are asserted non-null, so a
        // template missing either throws here.
        template_list.setOnItemClickListener { _, _, i, _ ->
            if (choosenType == TYPE_TEMPLATE_CHOOSE) {
                val templateId = templateLit.get(i).id!!
                val templateName = templateLit.get(i).name!!
                setResult(templateId, templateName)
            } else {
                val templateId = templateLit.get(i).id!!
                val templateName = templateLit.get(i).name!!
                jumpToVideo(templateId, templateName)
            }
        }
    }

    private fun initView() {
        template_list.adapter = MyAdpater()
        refreshNoDataView()
    }

    inner class MyAdpater : BaseAdapter() {
        override fun getCount() = templateLit.size
        override fun getItem(i: Int): Any? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {
            //在这里创建出了一个textView
            val textView = (convertView ?: TextView(this@TemplateListActivity)) as TextView
            val oneTemplate = templateLit[i]
            textView.setTextColor(resources.getColor(R.color.text_title_color))
            textView.textSize = 15F
            textView.setBackgroundColor(resources.getColor(R.color.white))
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.maxLines = 2
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dip2px(this@TemplateListActivity,48f))

            // A null name shows as an empty row.
            textView.text = "${oneTemplate?.name ?: ""}"

            return textView
        }
    }

    private fun refreshNoDataView() {
        // Shows the empty-state view only when no templates were loaded; it runs once from
        // initView, so it does not follow later changes.
        if (templateLit.size > 0)
            no_data_view.visibility = View.GONE
        else
            no_data_view.visibility = View.VISIBLE
    }

    private fun jumpToVideo(templateId: String, templateName: String){
        val intent =
            when (loadType) {
                // These load types open VideoPlayActivityV3; every other value, including -1,
                // opens VideoPlayActivityV4.
                51, 52, 53, 55, 56, 57 -> {
                    Intent(this, VideoPlayActivityV3::class.java)
                }
                else -> {
                    Intent(this, VideoPlayActivityV4::class.java)
                }
            }

        if (loadType != -1)
            intent.putExtra("load_type", loadType)
        intent.putExtra(TEMPLATE_ID, templateId)
        intent.putExtra(TEMPLATE_NAME, templateName)
        // Store, device, channel and patrol context are copied from the Intent that started this
        // screen; channel defaults to 0, patrol type defaults to 1, and plan, batch and task IDs
        // become "" when absent.
        intent.putExtra("KEY_STORE_ID", getIntent().getStringExtra("KEY_STORE_ID"))
        intent.putExtra("KEY_DEVICE_ID", getIntent().getStringExtra("KEY_DEVICE_ID"))
        intent.putExtra("KEY_CHANNEL_ID", getIntent().getIntExtra("KEY_CHANNEL_ID", 0))
        intent.putExtra("VIDEO_PATROL_TYPE", getIntent().getIntExtra("VIDEO_PATROL_TYPE", 1))
        intent.putExtra("PLAN_ID", getIntent().getStringExtra("PLAN_ID") ?: "")
        intent.putExtra("BATCH_ID", getIntent().getStringExtra("BATCH_ID") ?: "")
        intent.putExtra("TASK_ID", getIntent().getStringExtra("TASK_ID") ?: "")
        // Started for a result so that a RESULT_OK from the video screen also closes this list.
        startActivityForResult(intent, JUMP_TO_REALTIME)
    }

    // Packs the chosen ID and name under TEMPLATE_ID and TEMPLATE_NAME, returns them with
    // RESULT_OK through Activity.setResult, and closes the screen.
    private fun setResult(templateId: String, templateName: String) {
        val intent = Intent()
        intent.putExtra(TEMPLATE_ID, templateId)
        intent.putExtra(TEMPLATE_NAME, templateName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results leave the list open, so the user can pick another template.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == JUMP_TO_REALTIME) {
                finish()
            }
        }
    }
}

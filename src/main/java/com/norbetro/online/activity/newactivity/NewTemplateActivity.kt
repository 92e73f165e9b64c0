/*
 * Shows a searchable list of patrol templates fetched from the server, and turns a tap on one into
 * either a result for the caller or a launch of NewSpotShopActivity, depending on the choose type
 * in the intent. onCreate runs setup in a fixed order: initView reads the type and attaches the
 * adapter, initData copies store extras, initListener wires clicks and search, and then the first
 * fetch runs. Each fetch runs on a background thread and swaps templateLit on the UI thread.
 * templateLit is shared by the fetch, the adapter and the click handler, and list positions index
 * straight into it.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.EditTextWithClearBtn

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

class NewTemplateActivity : BaseActivity() {
    /**
     * Holds one of the TYPE_* constants, read in initView; initData and the click handler branch
     * on it.
     */
    var choosenType = 0
    var mMyAdpater: MyAdpater? = null
    /**
     * Only replaced on the UI thread in getPatrolTemplates, so a tapped position always indexes
     * the rows the adapter drew.
     */
    var templateLit = ArrayList<PatrolTemplateModel>()
    /**
     * Null until the first text change, so the initial fetch passes null; afterwards it holds the
     * latest search text, including an empty string.
     */
    var searchName: String? = null

    /**
     * Filled only for TYPE_SPOT_INWAY and forwarded unchanged to NewSpotShopActivity; for other
     * types they stay empty.
     */
    private var storeId = ""
    private var storeName = ""
    private var storeMobile = ""

    companion object {
        /**
         * 单选结果回调
         */
        const val TYPE_SINGLE_CHOOSE = 0

        /**
         * 抽检任务相关的标志
         */
        const val TYPE_TASK = 5

        /**
         * 随手拍 超市
         */
        const val TYPE_SPOT_SHOP = 7

        /**
         * 随手拍 便利店
         */
        const val TYPE_SPOT_INWAY = 6

        /**
         * 跳转到具体的类
         */
        const val KEY_CHOOSE_TYPE = "KEY_CHOOSE_TYPE"

        /**
         * Request code for NewSpotShopActivity; onActivityResult closes this screen when that
         * request returns RESULT_OK.
         */
        const val SUBMIT_CODE = 100
        /**
         * Keys for the intent sent to NewSpotShopActivity; setResult uses the keys declared in
         * TemplateListActivity instead.
         */
        const val TEMPLATE_ID = "TEMPLATE_ID"
        const val TEMPLATE_NAME = "TEMPLATE_NAME"
    }

    // region 初始化部分
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newtemplatelist)
        initView()
        initData()
        initListener()
        getPatrolTemplates()
    }

    private fun initView() {
        // A missing intent or extra falls back to TYPE_SINGLE_CHOOSE. This must run before
        // initData, which branches on the type.
        choosenType = intent?.getIntExtra(KEY_CHOOSE_TYPE, TYPE_SINGLE_CHOOSE) ?: TYPE_SINGLE_CHOOSE
        val addTv = findViewById<TextView>(R.id.filter_icon)
        addTv.visibility = View.GONE

        mMyAdpater = MyAdpater()
        val lstview = findViewById<ListView>(R.id.template_list)
        lstview.adapter = mMyAdpater

    }

    private fun refreshNoDataView() {
        // Runs on every adapter refresh: an empty result shows no_data_view, and three templates
        // hide it.
        if (templateLit.size > 0) {
            findViewById<View>(R.id.no_data_view).visibility = View.GONE
        } else {
            findViewById<View>(R.id.no_data_view).visibility = View.VISIBLE
        }
    }

    private fun initData() {
        if (choosenType == TYPE_SPOT_INWAY) {
            // Missing extras become empty strings, so later putExtra calls never forward null.
            storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""
            storeName = intent.getStringExtra("KEY_STORE_NAME")
                    ?: ""
            storeMobile = intent.getStringExtra("KEY_STORE_MOBILE")
                    ?: ""
        }
    }

    private fun initListener() {
        findViewById<ListView>(R.id.template_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // TYPE_SPOT_SHOP and TYPE_TASK return the tapped template to the caller, while
                // TYPE_SPOT_INWAY opens NewSpotShopActivity and waits for SUBMIT_CODE. Any other
                // type, including the default TYPE_SINGLE_CHOOSE, matches no branch, so the tap
                // does nothing.
                when (choosenType) {
                    TYPE_SPOT_SHOP -> {
                        setResult(templateLit[position].id!!, templateLit[position].name!!)
                    }
                    TYPE_SPOT_INWAY -> {
                        val intent = Intent(this@NewTemplateActivity, NewSpotShopActivity::class.java)
                        intent.putExtra("KEY_STORE_ID", storeId)
                        intent.putExtra("KEY_STORE_NAME", storeName)
                        intent.putExtra("KEY_STORE_MOBILE", storeMobile)
                        intent.putExtra(TEMPLATE_ID, templateLit[position]?.id!!)
                        intent.putExtra(TEMPLATE_NAME, templateLit[position]?.name!!)
                        startActivityForResult(intent, SUBMIT_CODE)
                    }
                    TYPE_TASK -> {
                        setResult(templateLit[position].id!!, templateLit[position].name!!)
                    }
                }
            }

        })

        findViewById<EditTextWithClearBtn>(R.id.edit_txt).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit, including clearing the box, starts a new fetch with the current
                // text.
                searchName = s.toString()
                getPatrolTemplates()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }

    /**
     * Adds the id and name to this activity's own launch intent, so the caller gets back the
     * extras it sent plus these two, then returns RESULT_OK and closes.
     */
    private fun setResult(templateId: String, templateName: String) {
        val intent = intent
        intent?.putExtra(TemplateListActivity.TEMPLATE_ID, templateId)
        intent?.putExtra(TemplateListActivity.TEMPLATE_NAME, templateName)
        setResult(RESULT_OK, intent)
        finish()
    }
    // endregion

    private fun getPatrolTemplates() {
        doAsync {
            // Apart from searchName, every argument is a fixed literal, so calls differ only in
            // the search text.
            val requestGetPatrolTemplate =
                    RetrofitManager.retrofitService.getPatrolTemplates(
                            searchName, "", "0", "10000", "ALL", true, "V2")
            // Stays false unless the response is converted and reports success; a failed request
            // or an earlier exception leaves the current list untouched.
            var result = false
            // Filled on the worker thread and copied into templateLit only on the UI thread, so
            // the adapter never sees a half-filled list.
            val fetched = ArrayList<PatrolTemplateModel>()
            try {
                val response = requestGetPatrolTemplate.execute()
                val resp = RetrofitManager.transFormer(response)
                result = resp.isSucceed()
                // The list is replaced on the UI thread whenever result is true. If data or content
                // is null, the throw leaves nothing fetched with result still true, so the no-data view is shown.
                fetched.addAll(resp?.data!!?.content!!)
            } catch (e: Exception) {

            }
            uiThread {
                // On success the list is replaced, not appended to; on failure the old rows and
                // the no-data view stay as they were.
                if (result) {
                    templateLit.clear()
                    templateLit.addAll(fetched)
                    mMyAdpater?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from NewSpotShopActivity closes this screen; a cancel leaves
        // the list open for another pick.
        if (resultCode == RESULT_OK && requestCode == SUBMIT_CODE) {
            finish()
        }
    }

    /**
     * Draws each template as a plain TextView 48dp high. getItem and getItemId carry no data, so
     * clicks are resolved by position against templateLit.
     */
    inner class MyAdpater : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled view can be cast because every row is a TextView made here; every
            // attribute is set again below, so nothing carries over from its previous row.
            val temView = (convertView ?: TextView(this@NewTemplateActivity)) as TextView
            val model = templateLit[position]

            temView.textColor = ContextCompat.getColor(this@NewTemplateActivity, R.color.text_title_color)
            temView.textSize = 15f
            temView.setBackgroundColor(ContextCompat.getColor(this@NewTemplateActivity, R.color.white))
            temView.gravity = Gravity.CENTER_VERTICAL
            temView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dip2px(this@NewTemplateActivity, 48f))
            // A template without a name shows an empty row.
            temView.text = model.name ?: ""
            return temView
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

        override fun notifyDataSetChanged() {
            // refreshNoDataView runs before the list redraws, so the empty state matches
            // templateLit after each swap.
            refreshNoDataView()
            super.notifyDataSetChanged()
        }
    }
}

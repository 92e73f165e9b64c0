/*
 * Shows a trend table for an area or store in a scrollable panel that can be re-sorted by column.
 * The input arrives as a sticky CusFlowTableDetailEvent. Registering on the main thread delivers
 * it at once, filling tableData, selectedDate and the labels before initView and refreshTableView
 * read them. Each sort change rebuilds the table from the same tableData with the chosen key and
 * order, then refreshes the panel.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.widget.TextView

import com.kelin.scrollablepanel.library.ScrollablePanel
import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.CusFlowTableDetailEvent
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.widget.TopActionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 客流-表格详情页
 *
 */
class CusFlowTableDetailActivity : BaseFragmentActivity(), TablePanelAdapter.OnSortChangeListener {
    private var name: String? = null
    private var areaType: String? = null
    /**
     * Set only by the sticky event and required by every table build.
     */
    lateinit var tableData: StoreTendencyModel
    private lateinit var selectedDate: PickerDateBaseModel
    private var panelAdapter: TablePanelAdapter? = null

    /**
     * Together with areaMode, only feeds the page name; both keep their defaults when the intent
     * extras cannot be read.
     */
    private var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL
    private var areaMode = "GROUP"
    private var startDateKey: String? = null
    private var endDateKey: String? = null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Must come before initView and refreshTableView, since the sticky event fills the
        // lateinit fields they read.
        EventBus.getDefault().register(this)
        setContentView(R.layout.cus_flow_table_detail_activity)
        initData()
        initView()
        refreshTableView()
    }

    /**
     * With the defaults this yields CusFlowTableDetailActivity_NORMAL_GROUP.
     */
    override fun getPageName(): String {
        return this::class.java.simpleName + "_" + authorityMode.name +"_"+ areaMode
    }

    /**
     * Each later sticky event of this type overwrites the fields, but the table is not rebuilt
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTableDetailEvent(event: CusFlowTableDetailEvent) {
        areaType = event.areaType
        tableData = event.data
        selectedDate = event.currentDate
        name = event.areaOrStoreName
        startDateKey = event.startDateKey
        endDateKey = event.endDateKey

    }

    /**
     * A missing AUTHORITY_MODE_KEY makes the cast of null throw. The catch swallows it, which also
     * skips the areaMode read, so both fields keep their defaults.
     */
    private fun initData() {
        try {
            authorityMode =
                intent.getSerializableExtra("AUTHORITY_MODE_KEY") as AuthorityHelper.AUTHORITY_MODE
            areaMode = intent.getStringExtra("areaMode") ?: "GROUP"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.date_tv).text = selectedDate.getDatePeriodDescribe()
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(name ?: "")
        panelAdapter = TablePanelAdapter()
        panelAdapter?.setTitleTxt(getString(R.string.passenger_time))
        findViewById<ScrollablePanel>(R.id.panel_wt).setPanelAdapter(panelAdapter)

    }

    private fun refreshTableView() {
        // The first build passes an empty key and sort type, before any column has been sorted.
        val rb = tableData.getTableData("", "", areaType, selectedDate,startDateKey, endDateKey, this)
        panelAdapter?.setData(rb.tableLeftData, rb.tableTopRankRow, rb.tableContent)
        // Registered once; later header sort taps come back through onSortStatusChange.
        panelAdapter?.setLis(this)
        findViewById<ScrollablePanel>(R.id.panel_wt).notifyDataSetChanged()
    }

    /**
     * Rebuilds from the unchanged tableData, so the order depends only on key and sortType, not on
     * earlier sorts.
     */
    override fun onSortStatusChange(key: String, sortType: String) {
        val rb = tableData.getTableData(key, sortType, areaType, selectedDate, startDateKey, endDateKey, this)
        panelAdapter?.setData(rb.tableLeftData, rb.tableTopRankRow, rb.tableContent)
        findViewById<ScrollablePanel>(R.id.panel_wt)?.notifyDataSetChanged()
    }


}

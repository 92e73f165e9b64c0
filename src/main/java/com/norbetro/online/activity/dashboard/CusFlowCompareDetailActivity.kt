/*
 * Shows a comparison detail table whose row labels, column headers and cells come from a sticky
 * XaCusFlowCompareDetailDateEvent rather than from the intent. The activity registers with
 * EventBus before inflating the layout. A pending sticky event for a main-thread subscriber is
 * delivered during that registration, so onDetailData fills leftDt, topDt and contentDataArr
 * before initView binds them to the TablePanelAdapter. The event's areaMode then picks the
 * page-name suffix and the area or store title.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.util.Log

import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.adapter.TablePanelAdapter.PanelItemModel
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.XaCusFlowCompareDetailDateEvent

import kotlinx.android.synthetic.main.cus_flow_compare_detail_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description 对比详情 数据来自粘性事件，areaMode 区分门店或集团
 */
class CusFlowCompareDetailActivity : BaseFragmentActivity() {
    private var leftDt = ArrayList<PanelItemModel>()
    private var topDt = ArrayList<PanelItemModel>()
    var contentDataArr = ArrayList<ArrayList<PanelItemModel>>()
    private var panelAdapter: TablePanelAdapter? = null
    lateinit var param: XaCusFlowCompareDetailDateEvent
    var areaMode: String? = null

    override fun getPageName(): String {
        // Appends "_" plus the event's areaMode, e.g. "_STORE", only once an event has set it.
        return if (areaMode.isNullOrEmpty()) {
            super.getPageName()
        } else {
            super.getPageName() + "_" + areaMode
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Must come before initView: the sticky event is handled during this call, so the lists
        // are already full when initView binds them.
        EventBus.getDefault().register(this)
        setContentView(R.layout.cus_flow_compare_detail_activity)
        initView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public fun onDetailData(event: XaCusFlowCompareDetailDateEvent) {
        param = event
        areaMode = event.areaMode
        print("xa event")
        print(event)
        Log.e("event", "dddddddddddddd")

        event.leftData?.forEach {
            leftDt.add(PanelItemModel(it).also { model -> model.color = "#333333" })
        }

        topDt = ArrayList<PanelItemModel>()
        event.topData?.forEach {
            topDt.add(PanelItemModel(it).also { model -> model.color = "#333333" })
        }
        // contentData is a list of columns, and the first column's length sets the row count, so
        // each later column needs at least that many entries.
        val upList = event.contentData ?: emptyList()
        val horiList = event.contentData?.firstOrNull() ?: emptyList<String>()
        // 行列转置：每个内容行取各列表的第 i 项
        for (i in 1..horiList.size) {
            val itemDt = ArrayList<PanelItemModel>()
            for (j in 1..upList.size) {
                // For example, contentData [[a,b,c],[d,e,f]] yields rows [a,d], [b,e] and [c,f].
                itemDt.add(PanelItemModel(upList[j - 1][i - 1]).also { it.color = "#999999" })
            }
            contentDataArr.add(itemDt)
        }

    }

    private fun initView() {
        panelAdapter = TablePanelAdapter()
        panelAdapter?.setTitleTxt(getString(R.string.str_date))
        panel_wt.setPanelAdapter(panelAdapter)
        panelAdapter?.setData(leftDt, topDt, contentDataArr)
        panel_wt.notifyDataSetChanged()
        // Guards the case where no sticky event arrived: the table is bound with empty lists and
        // the labels keep their layout text.
        if (this::param.isInitialized) {
            date_tv.text = param.dateStr
            type_tv.text = param.dimensionName
            when (param.areaMode) {
                "GROUP" ->
                    top_action_bar.setTitle(getString(R.string.str_area_compare))
                "STORE" ->
                    top_action_bar.setTitle(getString(R.string.str_store_compare))
            }
        }

    }
}

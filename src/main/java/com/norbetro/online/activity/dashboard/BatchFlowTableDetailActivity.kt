/*
 * Shows a batch flow detail table. Its query parameters arrive as a sticky EventBus
 * BatchFlowParam, and its rows come from a view model chosen by the KEY_TYPE extra. Each sort
 * change from the adapter triggers a reload with that sort key. The observer pushes every
 * TableDataContainer into the adapter and then refreshes the panel.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.viewmodel.BatchFlowViewModel
import com.norbetro.online.viewmodel.cusflow.AccBatchDetailVm
import com.norbetro.online.viewmodel.cusflow.BatchDetailViewModel
import kotlinx.android.synthetic.main.batch_flow_table_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatchFlowTableDetailActivity : BaseAndroidXActivity<BatchDetailViewModel>(),
        TablePanelAdapter.OnSortChangeListener {

    private var panelAdapter: TablePanelAdapter? = null
    private lateinit var param: BatchFlowViewModel.BatchFlowParam;
    private var flowType = 32;

    override fun getPageName(): String {
        // 261 gives the ACC_FLOW page name; any other value, including the default 32, gives the
        // ACCURATE one.
        return if (flowType == 261)
            "BatchFlowTableDetailActivity_ACC_FLOW"
        else "BatchFlowTableDetailActivity_ACCURATE"
    }


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registering delivers the last sticky BatchFlowParam to onRequest; param is lateinit, so
        // initView or loadData reading it before any has been posted throws.
        EventBus.getDefault().register(this);
        setContentView(R.layout.batch_flow_table_detail)
    }

    override fun initVM() {
        flowType = intent.getIntExtra(KEY_TYPE, 32);
        // AccBatchDetailVm is held through the BatchDetailViewModel type, so the rest of the
        // activity works the same for both flow types.
        val vm: BatchDetailViewModel = if (flowType == 261) {
            ViewModelProvider(this).get(AccBatchDetailVm::class.java)
        } else {
            ViewModelProvider(this).get(BatchDetailViewModel::class.java)
        }
        viewModel = vm
    }

    override fun initView() {
        panelAdapter = TablePanelAdapter().apply {
            setTitleTxt(getString(R.string.passenger_time))
        }
        panel_wt.setPanelAdapter(panelAdapter);

        date_tv.text = param.currentDate.getDatePeriodDescribe();
        top_action_bar.setTitle(param.areaName ?: "")
        panelAdapter?.setLis(this)
    }

    override fun initData() {
        loadData()
    }

    override fun observeData() {
        super.observeData()
        viewModel.batchData.observe(this, Observer { container ->
            panelAdapter?.setData(container.tableLeftData, container.tableTopRankRow, container.tableContent);
            panel_wt.notifyDataSetChanged()
        })
    }

    private fun loadData(key: String? = null, desc: Boolean = false) {
        // Start and end dates are sent as the string form of their long values; key and desc carry
        // the sort, null and false on the first load.
        viewModel.getBatchDetail(this, param.timeType, param.inStorePtId, param.storeId,
                param.groupId, param.currentDate.startDateLong.toString(), param.currentDate.endDateLong.toString(),
                key, desc, 0, 500)
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRequest(batchFlowParam: BatchFlowViewModel.BatchFlowParam) {
        this.param = batchFlowParam;
    }

    override fun onDestroy() {
        // Unregisters before super so no further events reach an activity being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSortStatusChange(key: String, sortType: String) {
        // Any sort type other than DESC, e.g. ASC, loads with desc false.
        loadData(key, sortType == "DESC")
    }

    /**
     * Holds one table for the adapter: tableLeftData for the left column, tableTopRankRow for the
     * header row and tableContent as nested lists for the body.
     */
    class TableDataContainer {
        var tableTopRankRow = arrayListOf<TablePanelAdapter.PanelItemModel>()
        var tableLeftData = arrayListOf<TablePanelAdapter.PanelItemModel>()
        var tableContent = arrayListOf<ArrayList<TablePanelAdapter.PanelItemModel>>()
    }

    companion object {
        const val KEY_TYPE = "KEY_TYPE"
    }
}

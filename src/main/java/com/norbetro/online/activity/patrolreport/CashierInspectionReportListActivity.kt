/*
 * Shows a paged, searchable, filterable list of cashier inspection reports, and opens the detail
 * screen for a tapped report when the user holds the POS bill manager module for that report's
 * store. initData takes the filter from a sticky event or builds a default one, then triggers
 * autoRefresh. The refresh layout's refresh and load-more callbacks call refreshData or loadMore,
 * which request page `page` of `size` items from the view model. Each observed result is merged
 * into reportList, which the adapter was given. A filter screen reached through EventBus sends
 * back a new filter, which replaces filterModel and restarts the list.
 */
package com.norbetro.online.activity.patrolreport

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.filter.CashierInspectionReportFilterActivity
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.model.filter.CashierReportFilterParam
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.CashierReportListVm

import kotlinx.android.synthetic.main.cashier_inspection_report_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 巡检报告列表界面
 */
class CashierInspectionReportListActivity : BaseAndroidXActivity<CashierReportListVm>() {

    /**
     * Backing list handed to the adapter at creation; it is cleared and appended in place, never
     * reassigned, so notifyDataSetChanged redraws the same object.
     */
    private var reportList: ArrayList<CashierExtraDetailsModel> = ArrayList()
    private var mAdapter: CashierReportListAdapter? = null
    private var filterModel: CashierReportFilterParam = CashierReportFilterParam()
    /**
     * Zero-based page index: refresh resets it to 0 and load more increments it, and the observer
     * clears reportList only when it is 0.
     */
    private var page = 0
    private var size = 20


    /**
     * Exception texts are hidden unless posStatus is exactly false or null, and the state label
     * uses the abnormal colour and text for anything but true, so a null status counts as
     * abnormal.
     */
    inner class CashierReportListAdapter(dataList: MutableList<CashierExtraDetailsModel>):
        BaseQuickAdapter<CashierExtraDetailsModel, BaseViewHolder>(R.layout.cashier_report_item, dataList) {
        override fun convert(helper: BaseViewHolder?, item: CashierExtraDetailsModel) {

            helper?.setText(com.kunteng.eye.R.id.title_tv, item.name)
            helper?.setText(R.id.ticket_no_tv, item.ticketNo)
            helper?.setText(R.id.ticket_date_tv, packDate(item.purchaseTime))
            helper?.setText(R.id.ticket_handler_tv, item.nameMap?.get(item.creator))
            helper?.setText(R.id.ticket_exception_tv, buldExceptionStr(item))

            helper?.setGone(R.id.ticket_exception_describe_tv, item.posStatus != true)
            helper?.setGone(R.id.ticket_exception_tv, item.posStatus != true)

            if (item.posStatus == true) {
                helper?.setTextColor(R.id.report_state_tv, Color.parseColor("#45B428"))
                helper?.setText(R.id.report_state_tv, getString(R.string.normal_state))
            } else {
                helper?.setTextColor(R.id.report_state_tv, Color.parseColor("#F43D3D"))
                helper?.setText(R.id.report_state_tv, getString(R.string.abnormal_state))
            }
            // A tap without the module on the item's store only shows a toast; otherwise the
            // detail screen receives the id as "uuid", or an empty string when id is null.
            helper?.itemView?.setOnClickListener {
                if (!AuthModulesUtil.hasAuthModulesUnion(item.storeId, AuthModules.POS_BILL_MANAGER_COMMON.name)) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }

                val intent = Intent(this@CashierInspectionReportListActivity, CashierInspectionReportDetailsActivity::class.java)
                intent.putExtra("uuid", item.id ?: "")
                startActivity(intent)
            }
        }
        /**
         * Treats the string as epoch milliseconds; null or non-numeric input lands in the catch
         * and yields an empty string.
         */
        private fun packDate(dateStr: String?): String {
            try {
                return longToString(dateStr!!.toLong(), "yyyy.MM.dd HH:mm:ss")
            } catch (e:Exception) {
                e.printStackTrace()
                return ""
            }
        }

        /**
         * A single abnormal entry is shown verbatim, several collapse to a count with the suffix
         * (3 entries give "3条"), and a null or empty list gives an empty string.
         */
        private fun buldExceptionStr(model: CashierExtraDetailsModel): String {
            val buffer = StringBuffer()
            model.abnormalInfo?.also {
                if (it.size == 1) {
                    buffer.append(it[0])
                }else if (it.size > 1) {
                    buffer.append(it.size.toString() + "条")
                }
            }
            return buffer.toString()
        }

    }





    override fun initVM() {
        viewModel = ViewModelProvider(this).get(CashierReportListVm::class.java)
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registered before any filter result can arrive and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.cashier_inspection_report_list)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread when the filter screen returns a filter; autoRefresh fires
     * onRefresh, so the list restarts from page 0 with the new filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterEvent(event: CashierInspectionReportFilterActivity.CashierReportFilterRespEvent) {
        this.filterModel = event.data
        smart_refresh_lay.autoRefresh()
    }



    override fun observeData() {
        super.observeData()

        viewModel.posReportData.observe(this@CashierInspectionReportListActivity, Observer<PageListContainer<CashierExtraDetailsModel>> {
            tv_store_count.text  = String.format(getString(R.string.str_items_num),"${it?.metadata?.totalElements ?: ""}")
            // A first-page result replaces the list, while later pages are appended.
            if (page == 0) {
                reportList.clear()
            }

            val list = it?.content ?: emptyList()
            reportList.addAll(list)
            smart_refresh_lay.finishRefresh()

            // Load more stops once the accumulated count reaches the server total. With 45 total
            // and size 20, pages 0, 1 and 2 bring the list to 45, and the footer then shows no
            // more data.
            if (reportList.size == it.metadata?.totalElements) {
                smart_refresh_lay.finishLoadMoreWithNoMoreData()
            } else {
                smart_refresh_lay.finishLoadMore()
            }
            refreshList()
        })
    }

    private  fun refreshList() {
        mAdapter?.notifyDataSetChanged()
        refreshNoContentView()
    }

    /**
     * Every search-box change also goes through here, so each keystroke issues a new first-page
     * request.
     */
    private fun refreshData() {
        page = 0
        viewModel.getPosReportsList(page,size, filterModel.packRequestParams())
    }
    /**
     * The page is incremented before the request, so the observer appends the result instead of
     * clearing the list.
     */
    private fun loadMore() {
        page ++
        viewModel.getPosReportsList(page,size, filterModel.packRequestParams())
    }

    /**
     * Exactly one of the empty placeholder and the list container is visible at a time.
     */
    private fun refreshNoContentView(){
        no_content_view.setGone(reportList.isEmpty())
        content_list_lay.setGone(!reportList.isEmpty())
    }

    override fun initView() {
        edit_txt.setHint(R.string.str_pos_search_hint)
        no_content_view.initNocentView()
        // Must be set before data arrives, since refreshList only notifies when mAdapter exists.
        mAdapter = CashierReportListAdapter(reportList)

        inspection_report_list_rv.layoutManager = LinearLayoutManager(this)
        inspection_report_list_rv.adapter = mAdapter

        refreshNoContentView()
    }

    override fun initData() {
        // Taking the sticky event also removes it, so a later launch starts from defaults; with no
        // event, the filter initializes itself with this context.
        val event = EventBus.getDefault().removeStickyEvent(CashierInspectionReportFilterActivity.CashierReportFilterRespEvent::class.java)
        event?.let {
            filterModel = event.data
        } ?: let {
            filterModel.initData(this)
        }

        testData()
        initListener()
        smart_refresh_lay.autoRefresh()
    }

    private fun initListener(){
        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(et: Editable) {
                filterModel.searchKeywords = et.toString()
                refreshData()
            }
        })
        smart_refresh_lay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
        filter_icon.setOnClickListener {
            // Posted sticky so the filter screen can read the current filter after it starts.
            EventBus.getDefault().postSticky(CashierInspectionReportFilterActivity.CashierReportFilterEvent(filterModel))
            startActivity<CashierInspectionReportFilterActivity>()
        }
    }



    private fun testData() {
    }
}

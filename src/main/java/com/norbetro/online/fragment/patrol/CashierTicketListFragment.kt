/*
 * Shows a paged list of POS tickets for one cashier record, filtered by a warning rule and limited
 * to that record's purchase day. The activity-level view model supplies the cashier detail and the
 * rule list. A new detail sets the date label and starts a refresh, and loadData then builds a
 * request map and asks this fragment's view model for one page. The page observer clears or
 * appends to the list that backs the adapter, then updates the empty view and ends the refresh or
 * load-more spinner. activityVm stays null unless setMyVm is called, and then the detail and rule
 * observers are never attached.
 */
package com.norbetro.online.fragment.patrol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseAndroidXFragment
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.PosWarningRuleModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.CashierInspectionVm
import com.norbetro.online.viewmodel.CashierTicketListVm
import kotlinx.android.synthetic.main.cashier_ticket_list_frag.*
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class CashierTicketListFragment : BaseAndroidXFragment<CashierTicketListVm>() {

    override fun initVM() {
        viewModel = ViewModelProvider(this).get(CashierTicketListVm::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cashier_ticket_list_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run before initView, because refreshFilterView reads posRules at
        // currentPosWaringIndex and only insertPosData guarantees an entry at index 0.
        initData()
        initView()
        setListener()
    }

    /**
     * Zero-based page index: a refresh resets it to 0 and each load-more adds one before the
     * request is sent.
     */
    private var currentPage = 0

    private var pageSize = 10

    /**
     * Set by the refresh and load-more listeners and read later by the page observer, which clears
     * the list on a refresh and appends on a load-more.
     */
    private var isLoadRefresh = true

    var posRules = arrayListOf<PosWarningRuleModel>()

    /**
     * Index into posRules, where 0 is always the "ALL" entry that insertPosData adds.
     */
    var currentPosWaringIndex = 0

    private var activityVm: CashierInspectionVm? = null

    private var cashierDetail: CashierPollDetailsModel? = null

    private fun initData() {
        insertPosData(arrayListOf())
    }

    /**
     * Returns the fragment so the call can be chained right after construction.
     */
    fun setMyVm(vm: CashierInspectionVm): CashierTicketListFragment {
        activityVm = vm
        return this
    }

    private fun setListener() {
        smart_refresh_lay.setOnRefreshListener {
            // A short load-more page sets the no-more-data state, so a pull-to-refresh clears it
            // to allow paging again.
            smart_refresh_lay.resetNoMoreData()
            isLoadRefresh = true
            loadData()
        }

        smart_refresh_lay.setOnLoadMoreListener {
            isLoadRefresh = false
            loadData()
        }

        reason_filter_lay.setOnClickListener {
            val pickerView = PickerViewHelper.buildPicker(requireContext()) { firstSelectIndex, _, _, _ ->
                //根据选择刷新界面
                currentPosWaringIndex = firstSelectIndex
                refreshFilterView()
                // autoRefresh goes through the refresh listener, so the page resets to 0 with the
                // newly chosen rule.
                smart_refresh_lay.autoRefresh()
            }
            val dataList = arrayListOf<String>()
            posRules.forEach {
                dataList.add(it.ruleName ?: "")
            }
            pickerView.setPicker(dataList.toList())
            pickerView.show()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val data = mCashierPollModelList[position]
            activityVm?.newTicketData?.postValue(data.uuid)
        }
    }

    private fun loadData() {
        if (isLoadRefresh) {
            currentPage = 0
        } else {
            currentPage++
        }
        val requestMap = HashMap<String, Any>()
        // The "ALL" entry leaves out ruleId, so no rule filter is sent.
        if (posRules[currentPosWaringIndex].id != "ALL") {
            requestMap["ruleId"] = posRules[currentPosWaringIndex].id ?: ""
        }
        // Limits the request to the purchase day in the device's time zone. For example, a
        // purchase at 14:30 gives beginTime at that day's 00:00:00.000 and endTime at the next
        // midnight minus 10 ms, which is 23:59:59.990.
        if (cashierDetail?.purchaseTime != null) {
            val beginDate = Calendar.getInstance()
            beginDate.timeInMillis = cashierDetail?.purchaseTime!!
            beginDate[Calendar.HOUR_OF_DAY] = 0
            beginDate[Calendar.MINUTE] = 0
            beginDate[Calendar.SECOND] = 0
            beginDate[Calendar.MILLISECOND] = 0
            val beginTime = beginDate.timeInMillis // 获取开始时间
            beginDate.add(Calendar.DAY_OF_YEAR, 1)
            val endTime = beginDate.timeInMillis - 10 // 获取结束时间

            requestMap["purchaseStartTime"] = beginTime
            requestMap["purchaseEndTime"] = endTime
        }
        // Sends a comma-separated storeId as a list, so "a,b" becomes ["a","b"]. A null storeId
        // becomes a list holding one empty string.
        requestMap["storeIds"] = (cashierDetail?.storeId ?: "").split(",")
        viewModel.getPosList(requestMap, currentPage, pageSize)
    }

    override fun observeData() {
        super.observeData()
        viewModel.posDataList?.observe(viewLifecycleOwner, Observer {
            if (isLoadRefresh) {
                mCashierPollModelList.clear()
            }
            val newData = it ?: arrayListOf()
            // A page shorter than pageSize during load-more means the end was reached. A short
            // first page after a refresh does not set this state.
            if (!isLoadRefresh && newData.size < pageSize) {
                smart_refresh_lay.setNoMoreData(true)
            }
            mCashierPollModelList.addAll(newData)
            refreshNoContentView()
            smart_refresh_lay.finishRefresh()
            smart_refresh_lay.finishLoadMore()
            adapter.notifyDataSetChanged()
        })
        activityVm?.cashierDetailData?.observe(viewLifecycleOwner, Observer {
            cashierDetail = it
            // When purchaseTime is missing, the label is formatted from 0L instead.
            var purchaseTime = 0L
            if (it?.purchaseTime != null) {
                purchaseTime = it?.purchaseTime!!
            }
            val dateStr = purchaseTime.longToString("yyyy-MM-dd")
            date_tv.text = dateStr
            smart_refresh_lay.autoRefresh()
        })

        activityVm?.posRuleData?.observe(viewLifecycleOwner, Observer {
            // A null rule list is ignored, so the previous rules stay.
            val posRuleList = it ?: return@Observer
            insertPosData(posRuleList)
        })
    }

    private var mCashierPollModelList: ArrayList<CashierPollModel> = arrayListOf()

    private fun insertPosData(dataList: List<PosWarningRuleModel>) {
        posRules.clear()
        posRules.addAll(dataList)
        // The sentinel is placed at index 0 after the copy, so picker positions line up directly
        // with posRules indexes.
        posRules.add(0, PosWarningRuleModel("ALL", getString(R.string.str_all_reasons)))
    }

    private lateinit var adapter: TicketListItemAdapter

    private fun initView() {
        no_content_view.initNocentView()
        refreshFilterView()
        // The adapter wraps the same list instance, so the in-place clear and addAll in the
        // observer show up after notifyDataSetChanged.
        adapter = TicketListItemAdapter(mCashierPollModelList)
        cash_info_list.layoutManager = LinearLayoutManager(context)
        cash_info_list.adapter = adapter
    }

    fun refreshFilterView() {
        filter_txt.text = posRules[currentPosWaringIndex].ruleName
    }

    inner class TicketListItemAdapter(dataList: List<CashierPollModel>) :
            BaseQuickAdapter<CashierPollModel, BaseViewHolder>(R.layout.pos_ticket_item, dataList) {
        override fun convert(helper: BaseViewHolder?, item: CashierPollModel?) {
            helper ?: return
            helper.setText(R.id.ticket_no_tv, item?.ticketNo)
            val purchaseTime = item?.purchaseTime ?: 0L
            helper.setText(com.kunteng.eye.R.id.date_tv, purchaseTime.longToString("HH:mm:ss"))
            // The grey color is reset first because view holders are reused. Only the ticket whose
            // uuid matches the current cashier detail is then given the theme color.
            helper.setTextColor(R.id.ticket_no_tv, R.color.color_999999.findColorByColorId())
            if (cashierDetail?.uuid != null) {
                if (cashierDetail?.uuid == item?.uuid) {
                    helper.setTextColor(R.id.ticket_no_tv, R.color.theme_color.findColorByColorId())
                }
            }
        }
    }

    private fun refreshNoContentView() {
        // The two views get opposite flags, so their visibility always changes in opposition as
        // the list empties or fills.
        no_content_view.setGone(mCashierPollModelList.isEmpty())
        cash_info_list.setGone(mCashierPollModelList.isEmpty().not())
    }
}

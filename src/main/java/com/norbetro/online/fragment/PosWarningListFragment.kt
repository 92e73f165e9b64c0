/*
 * Shows a paged list of cashier poll records that are filtered by a date range, an abnormal-status
 * option and a search keyword. Pulling to refresh or loading more sends the query from param to
 * the view model, and observeData either replaces or appends the results. The search keyword comes
 * from a sticky EventBus event. onViewCreated must build filterModel in initData before initView
 * reads it, and must create the adapter in initView before setListener attaches its click handler.
 * The final autoRefresh then loads the first page.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.OptionsPickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.CashierReportSubmitActivity
import com.norbetro.online.activity.newactivity.PosWarningListActivity
import com.norbetro.online.adapter.CashierPollQuickAdapter
import com.norbetro.online.base.BaseAndroidXFragment
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.model.pickerview.PickerDateWeekModel
import com.norbetro.online.model.purchase.PurchaseFilterParam
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.PosWarningListVm
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import kotlinx.android.synthetic.main.pos_warning_list_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PosWarningListFragment : BaseAndroidXFragment<PosWarningListVm>(), PickerViewHelper.OnDatePickListener {

    /**
     * Set by the refresh and load-more listeners before each request and read later by the
     * observer, which clears the list only when it is true. If requests overlap, the flag reflects
     * the one started last.
     */
    private var isRefresh = false
    private var recAdapter: CashierPollQuickAdapter? = null
    private var searchKey: String? = null
    private lateinit var filterModel: PurchaseFilterParam

    /**
     * Shared by reference with recAdapter, so the observer changes this list and then notifies the
     * adapter.
     */
    private var mCashierPollModelList = arrayListOf<CashierPollModel>()
    /**
     * A returned page with fewer items than this disables further load-more.
     */
    private var pageSize = 10

    override fun initVM() {
        viewModel = ViewModelProvider(this).get(PosWarningListVm::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pos_warning_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view can be created again while the fragment stays registered, because it is
        // unregistered only in onDestroy, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initData()
        initView()
        setListener()
        // Triggers onRefresh through the refresh layout, which requests the first page.
        smart_refresh_lay.autoRefresh()

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMainFilter(filter: PosWarningListActivity.MainFilter) {
        searchKey = filter.keyWord
    }

    private fun initData() {

        filterModel = PurchaseFilterParam()
        //时间框，默认:最近30天
        val last30 = DateToolModel.getPastDay(30)
        val last30Customise = PickerDateCustomise().apply {
            startDateLong = last30.startDateLong
            endDateLong = last30.endDateLong - 5
            setCustomDateShow(getString(R.string.last_30_days))
        }

        // Default filter: the last 30 days, with both status fields set to "ALL".
        filterModel.pickedDate = last30Customise

        filterModel.inspectStatus = "ALL"
        filterModel.status = "ALL"

    }

    private fun setListener() {
        // position indexes the same list the adapter displays, and any exception thrown while
        // building or starting the intent is printed and swallowed.
        recAdapter?.setOnItemClickListener { _, _, position ->
            try {
                val selectedModel = mCashierPollModelList[position]
                val intent =
                    Intent(context, CashierReportSubmitActivity::class.java).apply {
                        putExtra("CashierPollModel", selectedModel)
                    }
                startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        smart_refresh_lay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // With isRefresh false, the observer appends the next page to the current list.
                isRefresh = false
                viewModel.getPosWarningList(param, pageSize, isRefresh)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                // Clears a no-more-data state left by an earlier short page, so load-more works
                // again after a refresh.
                smart_refresh_lay?.resetNoMoreData()
                viewModel.getPosWarningList(param, pageSize, isRefresh)
            }
        })

        filter_lay_1.setOnClickListener {
            val ctx = requireContext()
            val describeList = PickerViewHelper.getDescribeList(ctx)
            // picker types matching the entries of describeList
            val dateTypeList = listOf(0, 1, 2, 3, 4, 6)
            activity?.let {
                PopupSelectorBuilder().buildWithStr(it, describeList,
                    object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            // Positions map to types through this list, so the sixth entry gives
                            // type 6 rather than 5.
                            val type = dateTypeList[position]
                            PickerViewHelper.showPickerView(type, it, this@PosWarningListFragment)
                        }
                    }).showAsDropDown(filter_lay_1, 0, 0)
            }

        }


        filter_lay_2.setOnClickListener {
            val ctx = requireContext()
            val pickerView = PickerViewHelper.buildPicker(ctx, OptionsPickerView.OnOptionsSelectListener { o1, _, _, _ ->
                filterModel.setAbnormalByPosition(o1)
                smart_refresh_lay.autoRefresh()
                refreshFilterView()
            })
            pickerView.setPicker(filterModel.getAbnormalDescribeList())
            pickerView.show()
        }
    }

    fun refreshFilterView() {
        filter_txt_1.text = filterModel.pickedDate?.dateShow
        filter_txt_2.text = filterModel.getAbnormalInfoDescribe()

    }

    /**
     * A fresh map is built on each access from the current filterModel, so filter changes are
     * picked up without caching. "fieldName" is added only when searchKey is non-empty.
     */
    private val param: HashMap<String, Any>
        get() {
            val param = HashMap<String, Any>()
            param.putAll(filterModel.packQueryParam())
            if (!TextUtils.isEmpty(searchKey)) {
                param["fieldName"] = searchKey!!
            }

            return param
        }


    private fun initView() {
        recAdapter = CashierPollQuickAdapter(mCashierPollModelList)
        pos_list_rv.layoutManager = LinearLayoutManager(context)
        pos_list_rv.adapter = recAdapter

        no_content_view.initNocentView()
        refreshList()
        refreshFilterView()
    }

    private fun refreshList() {
        recAdapter?.notifyDataSetChanged()
        // The list and the empty view are toggled in opposite directions based on whether any
        // records are loaded.
        pos_list_rv.setGone(mCashierPollModelList.isNotEmpty())
        no_content_view.setGone(mCashierPollModelList.isEmpty())
    }


    override fun observeData() {
        super.observeData()
        viewModel.posListData.observe(viewLifecycleOwner, Observer {
            // On a refresh the old rows are dropped; on load-more they are kept.
            if (isRefresh) {
                mCashierPollModelList.clear()
            }

            val resultData = it?.content ?: emptyList()

            mCashierPollModelList.addAll(resultData)
            // For example, with pageSize 10, a page of 7 items, or a null result treated as empty,
            // marks the end of the data.
            if (resultData.size < pageSize) {
                smart_refresh_lay.setNoMoreData(true)
            }
            it?.metadata?.let {
                total_tv.text = String.format(getString(R.string.str_total_result_count), it.totalElements)
            }


            // Both spinners are stopped because the observer cannot tell which action started the
            // request.
            smart_refresh_lay.finishLoadMore()
            smart_refresh_lay.finishRefresh()
            refreshList()
        })
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        // For date mode 3, the display text callback comes from PickerDateWeekModel before the
        // date is stored.
        if (date.dateMode == 3) {
            date.setDateShowCbk(PickerDateWeekModel.getDateForMatterOfSingleWeek())
        }
        filterModel.pickedDate = date
        smart_refresh_lay.autoRefresh()
        refreshFilterView()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // The custom picker screen is launched for a result, and its reply comes back through
        // onActivityResult.
        startActivityForResult(customIntent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 201 is passed on to PickerViewHelper; every
        // other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            PickerViewHelper.onCustomResult(data, this)
        }
    }


}

/*
 * Shows a paged list of logistics records for the day of a selected record, inside a drawer. An
 * EventBus LogisticsDetailEvent sets that record, writes its date into the header and starts an
 * auto refresh. The refresh and load-more callbacks call getDrawerList, which asks LogisticsVm on
 * the IO dispatcher for one page, then replaces or extends dataList and redraws the adapter.
 * Tapping a row stores its id and posts LogisticsRefreshDataEvent. setVm must be called before any
 * load, and the view must exist, because the event handler and the loader both use requireView.
 */
package com.norbetro.online.activity.logistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean
import com.norbetro.online.retrofit.model.registics.LogisticsItem
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogisticsDrawerListFragment : BaseFragment() {

    /**
     * Created in initView around the shared dataList, so any change to that list shows once
     * notifyDataSetChanged runs.
     */
    lateinit var adapter: TicketListItemAdapter

    inner class TicketListItemAdapter(dataList: MutableList<LogisticsItem>) :
        BaseQuickAdapter<LogisticsItem, BaseViewHolder>(R.layout.pos_ticket_item, dataList) {
        override fun convert(helper: BaseViewHolder?, item: LogisticsItem?) {
            helper?.apply {
                setText(R.id.ticket_no_tv, item?.logisticsNo)
                setText(com.kunteng.eye.R.id.date_tv, longToString(item?.operationTime ?: 0L, "HH:mm:ss"))
                // Grey is set first because view holders are reused. Without this reset, a
                // recycled row could keep the theme color of a row that was selected earlier.
                setTextColor(R.id.ticket_no_tv, findColorByColorId(R.color.color_999999))
                if (currentSelectId == item?.id) {
                    setTextColor(R.id.ticket_no_tv, findColorByColorId(R.color.theme_color))
                }
                itemView.setOnClickListener {
                    currentSelectId = item?.id ?: ""
                    // The second argument is always true when the event is posted from a row tap.
                    EventBus.getDefault().post(LogisticsRefreshDataEvent(currentSelectId, true))
                }
            }
        }
    }

    lateinit var vm: LogisticsVm
    /**
     * Set only by onDetailEvent. While it is null, the query map stays empty and the request has
     * no store or time filter.
     */
    private var currentDetail: LogisticsDetailBean? = null
    /**
     * Page index sent to the view model. It is 0 after a refresh and goes up by one on each
     * load-more.
     */
    private var page = 0
    private val pageSize = 10
    private var dataList = arrayListOf<LogisticsItem>()
    /**
     * Id of the highlighted row. It is set both by a row tap and by an incoming detail event.
     */
    private var currentSelectId: String = ""

    /**
     * Returns this so it can be chained when the fragment is created. vm is lateinit, so a load
     * before this call would throw.
     */
    fun setVm(vm: LogisticsVm): com.norbetro.online.activity.logistics.LogisticsDrawerListFragment {
        this.vm = vm
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.logistics_drawer_fragment, container, false)
        return root
    }

    override fun onDestroyView() {
        // Balances the register call in onViewCreated, so no events reach a fragment whose view is
        // gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailEvent(event: LogisticsDetailEvent) {
        // A null detail clears the selection and skips the header update and the refresh.
        currentDetail = event.logisticsDetail
        currentSelectId = currentDetail?.id ?: ""
        currentDetail?.apply {
            requireView().findViewById<TextView>(R.id.date_tv).text = longToString(operationTime, "yyyy-MM-dd")
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).autoRefresh()
        }
    }

    private fun setListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(p0: RefreshLayout) {
               getDrawerList()
            }

            override fun onLoadMore(p0: RefreshLayout) {
                getDrawerList(false)
            }

        })
   }

    private fun initView() {
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
        adapter = TicketListItemAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.item_list).apply {
            adapter =  this@LogisticsDrawerListFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        setListener()
    }

    private fun refreshListView() {
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setGone(dataList.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.item_list).setGone(dataList.isNotEmpty())
        adapter.notifyDataSetChanged()
    }

    fun getDrawerList(refresh: Boolean = true) {
        // Re-enables load-more after an earlier page set no-more-data.
        if (refresh) requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).resetNoMoreData()
        mainScope.launch {
            showWaitDialog()
            val records = withContext(Dispatchers.IO) {
                // The page counter changes inside the IO block, before the request is sent.
                if (refresh) page = 0 else page++
                val map = hashMapOf<String, Any>()
                currentDetail?.apply {
                    // Query range: the whole day of the selected record's operation time
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = operationTime
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    val time = calendar.timeInMillis
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    // This gives the last moment of the same local day. For example, an
                    // operationTime of 14:30 gives a start of 00:00:00.000 and an end of
                    // 23:59:59.990.
                    val endTime = calendar.timeInMillis - 10
                    map["storeIds"] = arrayListOf(storeId ?: "")
                    map["startTime"] = time
                    map["endTime"] = endTime
                }
                vm.getLogisticsList(map, page, pageSize)
            }
            cancleDialog()
            // A short page ends paging. For example, 7 records with a pageSize of 10 disables
            // load-more until the next refresh.
            if (records.size < pageSize) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setNoMoreData(true)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
            // A refresh replaces the list, while load-more appends the new page to the rows
            // already loaded.
            if (refresh) dataList.clear()
            dataList.addAll(records)
            refreshListView()
        }
    }
}

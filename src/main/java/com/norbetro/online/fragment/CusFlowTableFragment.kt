/*
 * Shows customer-flow or sales figures as a table, with one row per store or per time slot. The
 * category and query dimension come from the hosting activity's intent. After the view is created,
 * intent extras are read into fields and the recycler and header are set up. A posted refresh then
 * fires the loading listener, which dispatches on a "<category>_<dimension>" key to one of four
 * fetchers. Each fetcher builds its request with packRequest and calls the service on a background
 * thread. On the UI thread it turns the response into rows appended to rowDataList, which
 * refreshTableView hands to the adapter.
 */
package com.norbetro.online.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.CusSalesDashboardActivity
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.adapter.CusFlowTableAdapter.CusTableRowData
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.cusflow.model.query.CusFlowCountQuery
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.CusFlowQueryByStore
import com.norbetro.online.cusflow.model.query.CusSalesCount
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.cusflow.utils.CusFlowUtils.CusDataBundle
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.maindashboard.CusSalesBaseFragment.ChoosenData
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotDivideStrWithExceptionStr2
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.date.CusFlowDateFormatter
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TableRowItem
import com.norbetro.online.widget.TopActionBar
import java.io.Serializable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements the adapter's click listener so that cell taps come back through onDataItemClicked;
 * initView registers it with setLis.
 */
class CusFlowTableFragment : BaseFragment(), CusFlowTableAdapter.CusFlowTableClickListener {
    /**
     * Zero-based page index sent with the paged store requests. loadData resets it to 0 and
     * loadMore raises it before each request.
     */
    private var currentPage = 0
    /**
     * Comma-separated store ids from the intent. The length after splitting is compared with
     * totalStoreSize to decide whether requests name stores.
     */
    private var selectedShopIds: String? = null
    /**
     * Number of stores the user is authorized for, read once in initData.
     */
    private var totalStoreSize = 0
    /**
     * Stays -1 only if initData returned early without an activity; otherwise it holds the intent
     * value, defaulting to 0. It is joined with the dimension into keys such as "3841_STORE".
     */
    private var currentCategory = -1
    /**
     * The handled keys use "STORE" or "DATE". initData replaces this default with "" when the
     * extra is missing, and "" matches no key, so neither a header nor data is produced.
     */
    private var currentQueryDimention = "STORE"
    private var currentChoosenDate = DateToolModel()
    /**
     * Replaced by a fresh instance in initView, which also registers this fragment as its
     * listener.
     */
    private var adapter = CusFlowTableAdapter()
    /**
     * Rows requested per page; also the threshold for deciding that a load-more page was the last
     * one.
     */
    private val pageSize = 20
    /**
     * Sort direction from the intent, sent as sortOrder or orderDirection in requests.
     */
    private var sortType = "NONE"
    /**
     * Rows collected across pages. Only loadData clears it, so load-more results are appended
     * after the earlier ones.
     */
    private val rowDataList = ArrayList<CusFlowTableAdapter.CusTableRowData<*>>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cus_flow_table_fragment, container, false)
    }

    /**
     * Order matters here. initData must fill the fields before initView and initHeader read them,
     * and initListener must attach the loading listener before the refresh posted in initView
     * runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initData()
        this.initView()
        this.initListener()
    }

    /**
     * Without an attached activity the fields keep their initial values. Missing extras fall back
     * to 0 for the category and to empty strings for dimension, sort type and store ids.
     */
    private fun initData() {
        if (activity == null) {
            return
        }
        totalStoreSize = DataManager.instance.getStoreListByAuthority().size
        currentCategory = activity?.intent?.getIntExtra("KEY_CATEGORY", 0) ?: 0
        currentQueryDimention = activity?.intent?.getStringExtra("KEY_QUERY_DIMENTION")
                ?: ""
        sortType = activity?.intent?.getStringExtra("KEY_SORT_TYPE") ?: ""
        // The cast is to a nullable type, so a missing extra gives null and falls back to a fresh
        // DateToolModel.
        currentChoosenDate = activity?.intent?.getSerializableExtra("KEY_CURRENT_CHOOSEN_DATE") as DateToolModel?
                ?: DateToolModel()
        selectedShopIds = activity?.intent?.getStringExtra("KEY_STORE_IDS") ?: ""
    }

    private fun initView() {
        // Shows the number of entries after splitting the id string on commas; for example,
        // "a,b,c" gives 3.
        requireView().findViewById<TextView>(R.id.choosen_store_count).text = String.format(findStrByResId(R.string.have_choosen_stores), (selectedShopIds?.split(",") ?: listOf()).size)
        requireView().findViewById<TopActionBar>(R.id.top_action_bar).setTitle(currentChoosenDate.getFormatedData(CusFlowDateFormatter()))
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view_table).initNocentView()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).layoutManager = layoutManager
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setRefreshProgressStyle(22)
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setLoadingMoreProgressStyle(7)
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setArrowImageView(R.mipmap.iconfont_downgrey)
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).defaultRefreshHeaderView.setRefreshTimeVisible(true)
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).defaultFootView.setLoadingHint(findStrByResId(R.string.data_loading))
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).defaultFootView.setNoMoreHint(findStrByResId(R.string.data_loading_finish))
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setLimitNumberToCallLoadMore(1)
        // Paging is enabled only in store mode. Date tables load in one request, and loadMore
        // handles only STORE keys.
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setLoadingMoreEnabled(isStoreMode)
        this.adapter = CusFlowTableAdapter()
        this.adapter.setLis(this)
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setAdapter(this.adapter)
        // Posting delays the refresh until after the current message. By then initListener has set
        // the loading listener, so onRefresh fires and calls loadData.
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).post { requireView().findViewById<XRecyclerView>(R.id.table_recycler).refresh() }
        this.initHeader()
    }

    /**
     * Column titles depend on the same key used for loading and must line up with the cells built
     * in makeCusFlowTable and makeCusSalesAmountTable. Category 1 puts amount before trade and 2
     * puts trade before amount; 3841 puts traffic-in before traffic-pass, and 3842 reverses them.
     * Without outdoor support the traffic tables shrink to two columns. The third makeRow argument
     * is then true for store headers and false for date headers, the same value their rows get.
     * Keys not listed leave the header unset.
     */
    private fun initHeader() {
        val datas = ArrayList<String>()
        // key is "<category>_<query dimension>"
        when (currentCategory.toString() + "_" + currentQueryDimention) {
            "1_STORE" -> {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.sales_amount))
                datas.add(findStrByResId(R.string.sales_trade))
                datas.add(findStrByResId(R.string.single_price))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            }
            "3841_STORE" -> if (DataManager.instance.outdoorSupportAble) {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.str_traffic_in))
                datas.add(findStrByResId(R.string.str_traffic_pass))
                datas.add(findStrByResId(R.string.indoor_rate))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            } else {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.str_traffic_in))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333), true))
            }
            "2_STORE" -> {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.sales_trade))
                datas.add(findStrByResId(R.string.sales_amount))
                datas.add(findStrByResId(R.string.single_price))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            }
            "3842_STORE" -> if (DataManager.instance.outdoorSupportAble) {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.str_traffic_pass))
                datas.add(findStrByResId(R.string.str_traffic_in))
                datas.add(findStrByResId(R.string.indoor_rate))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            } else {
                datas.add(findStrByResId(R.string.task_txt_shop))
                datas.add(findStrByResId(R.string.str_traffic_in))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333), true))
            }
            "1_DATE" -> {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.sales_amount))
                datas.add(findStrByResId(R.string.sales_trade))
                datas.add(findStrByResId(R.string.single_price))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            }
            "3841_DATE" -> if (DataManager.instance.outdoorSupportAble) {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.str_traffic_in))
                datas.add(findStrByResId(R.string.str_traffic_pass))
                datas.add(findStrByResId(R.string.indoor_rate))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            } else {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.str_traffic_in))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333), false))
            }
            "2_DATE" -> {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.sales_trade))
                datas.add(findStrByResId(R.string.sales_amount))
                datas.add(findStrByResId(R.string.single_price))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            }
            "3842_DATE" -> if (DataManager.instance.outdoorSupportAble) {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.str_traffic_pass))
                datas.add(findStrByResId(R.string.str_traffic_in))
                datas.add(findStrByResId(R.string.indoor_rate))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333)))
            } else {
                datas.add(findStrByResId(R.string.passenger_time))
                datas.add(findStrByResId(R.string.str_traffic_in))
                requireView().findViewById<TableRowItem>(R.id.table_header).setData2(CusTableRowData.makeRow(datas, findColorByColorId(R.color.black_333333), false))
            }
        }
    }

    /**
     * The recycler's pull and scroll-end callbacks drive loadData and loadMore. The
     * SwipyRefreshLayout is visible only when the table is empty. Pulling it starts the recycler's
     * refresh and clears its own spinner at once, leaving progress display to the recycler's
     * header.
     */
    private fun initListener() {
        requireView().findViewById<XRecyclerView>(R.id.table_recycler).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                this@CusFlowTableFragment.loadData()
            }

            override fun onLoadMore() {
                this@CusFlowTableFragment.loadMore()
            }
        })
        requireView().findViewById<SwipyRefreshLayout>(R.id.swip_refresh).setOnRefreshListener { direction: SwipyRefreshLayoutDirection? ->
            requireView().findViewById<XRecyclerView>(R.id.table_recycler).refresh()
            requireView().findViewById<SwipyRefreshLayout>(R.id.swip_refresh).isRefreshing = false
        }
    }

    /**
     * Only store rows open a dashboard, and only when ClickHelper.isFastClick() returns true. The
     * store name comes from the row's first cell, which both table builders fill with the item
     * name. Date position 0 and the default group type are passed along.
     */
    override fun onDataItemClicked(column: Int, row: Int, currentRow: CusTableRowData<*>) {
        if (isStoreMode && ClickHelper.isFastClick()) {
            val intent = Intent(this.activity, CusSalesDashboardActivity::class.java)
            val choosenData = ChoosenData()
            choosenData.storeId = currentRow.storeId ?: ""
            if (currentRow.dataList.isNotEmpty()) {
                choosenData.storeName = currentRow.dataList[0].dataContent ?: ""
            }
            choosenData.groupType = "GROUP_TYPE_DEFAULT"
            choosenData.currentDatePosition = 0
            intent.putExtra("CHOOSEN_DATA", choosenData as Serializable)
            this.startActivity(intent)
        }
    }

    private val isStoreMode: Boolean
        get() = currentQueryDimention == "STORE"

    /**
     * Starts over from page 0 with an empty list, then dispatches on the key. Categories 1 and 2
     * share the sales fetchers, and 3841 and 3842 share the flow fetchers.
     */
    private fun loadData() {
        rowDataList.clear()
        currentPage = 0
        when (currentCategory.toString() + "_" + currentQueryDimention) {
            "1_STORE" -> getSalesDataByStore()
            "3841_STORE" -> getCusFlowByStore()
            "2_STORE" -> getSalesDataByStore()
            "3842_STORE" -> getCusFlowByStore()
            "1_DATE" -> getSalesDataByDate()
            "3841_DATE" -> getCusFlowByDate()
            "2_DATE" -> getSalesDataByDate()
            "3842_DATE" -> getCusFlowByDate()
        }
    }

    /**
     * Hands the whole collected list to the adapter each time. An empty list swaps the recycler
     * for the SwipyRefreshLayout, so the empty state can still be pulled to reload.
     */
    private fun refreshTableView() {
        this.adapter.setContent(rowDataList)
        if (rowDataList.isEmpty()) {
            requireView().findViewById<XRecyclerView>(R.id.table_recycler).visibility = View.GONE
            requireView().findViewById<SwipyRefreshLayout>(R.id.swip_refresh).visibility = View.VISIBLE
        } else {
            requireView().findViewById<XRecyclerView>(R.id.table_recycler).visibility = View.VISIBLE
            requireView().findViewById<SwipyRefreshLayout>(R.id.swip_refresh).visibility = View.GONE
        }
    }

    /**
     * The page is advanced before the request, and a failed store fetch steps it back. For
     * example, after page 0, loadMore asks for page 1; if that fails, currentPage returns to 0, so
     * the next loadMore asks for page 1 again. Date keys are not handled here because load-more is
     * disabled outside store mode.
     */
    private fun loadMore() {
        ++currentPage
        when (currentCategory.toString() + "_" + currentQueryDimention) {
            "1_STORE" -> getSalesDataByStore(true)
            "3841_STORE" -> getCusFlowByStore(true)
            "2_STORE" -> getSalesDataByStore(true)
            "3842_STORE" -> getCusFlowByStore(true)
        }
    }

    /**
     * Builds a request of the given class by reflection, so each class passed in needs a public
     * no-argument constructor. Every request gets the chosen date's start time and same-day end
     * time; the branches below set the fields specific to each class.
     */
    fun <T : QueryBase?> packRequest(currentRequest: Class<T>): T {
        val request = currentRequest.newInstance()
        request!!.startTime = currentChoosenDate.startDateLong
        request.endTime = currentChoosenDate.samedayEndlLongDate
        // Store ids are sent only when the selection is partial. For example, with 5 authorized
        // stores, "a,b" splits to 2, which differs from 5, so storeIds becomes [a, b]. Selecting
        // all 5 leaves storeIds at the request class's default.
        if (totalStoreSize != (selectedShopIds?.split(",") ?: listOf()).size) {
            request.storeIds = selectedShopIds?.split(",")
        }
        if (currentRequest == CusFlowCountQuery::class.java) {
            (request as CusFlowCountQuery).isNeedYesterdayData = true
        } else if (currentRequest == CusFlowQueryByDate::class.java) {
            (request as CusFlowQueryByDate).timeType = currentChoosenDate.timeType
        } else if (currentRequest == CusFlowQueryByStore::class.java) {
            // The fragment's sortType becomes the request's sortOrder. The request's own sortType
            // is set to "INDOOR" for category 3841 and "OUTDOOR" otherwise. The limit string
            // matches pageSize.
            val storeRequest = request as CusFlowQueryByStore
            storeRequest.limit = "20"
            storeRequest.sortOrder = sortType
            if (currentCategory == 3841) {
                storeRequest.sortType = "INDOOR"
            } else {
                storeRequest.sortType = "OUTDOOR"
            }
        } else if (currentRequest == CusSalesCount::class.java) {
            (request as CusSalesCount).dimension = "ALL"
            (request as CusSalesCount).timeType = currentChoosenDate.timeType
            (request as CusSalesCount).queryDimension = "DATE"
        } else if (currentRequest == CusSalesQuery::class.java) {
            (request as CusSalesQuery).dimension = "ALL"
            // orderColumn follows the category's first metric column: trade for 2 and amount for
            // 1. Other categories leave it unset.
            if (currentCategory == 2) {
                (request as CusSalesQuery).orderColumn = "trade"
            } else if (currentCategory == 1) {
                (request as CusSalesQuery).orderColumn = "amount"
            }
            (request as CusSalesQuery).orderDirection = sortType
            (request as CusSalesQuery).queryDimension = currentQueryDimention
            // Time granularity is sent only for per-date queries, and the 20-row limit only for
            // per-store queries.
            if (currentQueryDimention == "DATE") {
                (request as CusSalesQuery).timeType = currentChoosenDate.timeType
            }
            if (currentQueryDimention == "STORE") {
                (request as CusSalesQuery).limit = "20"
            }
        }
        return request
    }

    /**
     * Appends one row per item in the bundle, then always refreshes the table, even when the
     * bundle is marked allDataFake and nothing is added. An item whose container is not a
     * CusFlowCountResp, or that throws while being formatted, is skipped with no message. The
     * table can therefore have fewer rows than the bundle.
     */
    private fun makeCusFlowTable(dataBundle: CusDataBundle?) {
        if (!dataBundle!!.allDataFake) {
            for (simpleData in dataBundle.cusSimpleDataList) {
                try {
                    val resp = simpleData.dataContainer as CusFlowCountResp?
                    val dataList = ArrayList<String>()
                    dataList.add(simpleData.name)
                    // Items that are not real data still get a row, with "--" in every metric
                    // column so the cell count matches the header: three cells with outdoor
                    // support, one without.
                    if (resp!!.isTrueData) {
                        // The order must mirror initHeader: in before pass for 3841, and pass
                        // before in otherwise.
                        if (currentCategory == 3841) {
                            dataList.add(kotFloatRoundStr(resp.indoor, 0))
                            if (DataManager.instance.outdoorSupportAble) {
                                dataList.add(kotFloatRoundStr(resp.outdoor, 0))
                            }
                        } else {
                            if (DataManager.instance.outdoorSupportAble) {
                                dataList.add(kotFloatRoundStr(resp.outdoor, 0))
                            }
                            dataList.add(kotFloatRoundStr(resp.indoor, 0))
                        }
                        if (DataManager.instance.outdoorSupportAble) {
                            // The indoor rate is indoor×100 divided by outdoor, with a "%" suffix
                            // argument. For example, indoor 30 and outdoor 120 give 3000/120 = 25.
                            dataList.add(kotDivideStrWithExceptionStr2(resp.indoor * 100, resp.outdoor, "%"))
                        }
                    } else {
                        if (DataManager.instance.outdoorSupportAble) {
                            dataList.add("--")
                            dataList.add("--")
                        }
                        dataList.add("--")
                    }
                    // Store rows keep the store id for onDataItemClicked. The third makeRow flag
                    // matches the header's and is true only for store tables without outdoor
                    // support.
                    if (currentQueryDimention == "STORE") {
                        val rowData = CusTableRowData.makeRow(dataList, findColorByColorId(R.color.txt_color_2E89FA), !DataManager.instance.outdoorSupportAble)
                        rowData.storeId = resp.storeId
                        rowDataList.add(rowData)
                    } else {
                        rowDataList.add(CusTableRowData.makeRow(dataList, findColorByColorId(R.color.black_666666), false))
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        refreshTableView()
    }

    /**
     * Follows the same pattern as makeCusFlowTable for sales items: every row has four cells, the
     * last being amount per trade. Items that are not real data get three "--" cells, and items
     * that fail the cast or the formatting are skipped.
     */
    private fun makeCusSalesAmountTable(dataBundle: CusDataBundle?) {
        if (!dataBundle!!.allDataFake && dataBundle.cusSimpleDataList.isNotEmpty()) {
            for (simpleData in dataBundle.cusSimpleDataList) {
                try {
                    val resp = simpleData.dataContainer as CusSalesAmountResp?
                    val dataList = ArrayList<String>()
                    dataList.add(simpleData.name)
                    if (resp!!.isTrueData) {
                        // Category 1 shows amount first and the others show trade first, as in
                        // initHeader. Amount uses the helper's default rounding, and trade is
                        // rounded to 0 decimals.
                        if (currentCategory == 1) {
                            dataList.add(kotFloatRoundStr(resp.amount))
                            dataList.add(kotFloatRoundStr(resp.trade, 0))
                        } else {
                            dataList.add(kotFloatRoundStr(resp.trade, 0))
                            dataList.add(kotFloatRoundStr(resp.amount))
                        }
                        // Average price per trade; for example, amount 1500 and trade 60 give 25.
                        dataList.add(kotDivideStrWithExceptionStr(resp.amount.toDouble(), resp.trade.toDouble()))
                    } else {
                        dataList.add("--")
                        dataList.add("--")
                        dataList.add("--")
                    }
                    if (currentQueryDimention == "STORE") {
                        val rowData = CusTableRowData.makeRow(dataList, findColorByColorId(R.color.txt_color_2E89FA))
                        rowData.storeId = resp.storeId
                        rowDataList.add(rowData)
                    } else {
                        rowDataList.add(CusTableRowData.makeRow(dataList))
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        refreshTableView()
    }

    /**
     * Runs execute() on a background thread and switches back to the UI thread for view work. If
     * execute or transFormer throws, finalResp stays a fresh CommonResp, and its null data becomes
     * an empty list before conversion. The activity check prevents view access after the screen is
     * gone. Any error toast appears after the table is rebuilt.
     */
    private fun getCusFlowByDate() {
        doAsync {
            val request = packRequest<CusFlowQueryByDate>(CusFlowQueryByDate::class.java)
            val resp = RetrofitManager.retrofitService.getCusFlowByDate(RetrofitManager.switchModelToBody(request))
            var finalResp: CommonResp<List<CusFlowCountResp>> = CommonResp()
            try {
                finalResp = RetrofitManager.transFormer(resp.execute())
            } catch (ignored: Exception) {
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                requireView().findViewById<XRecyclerView>(R.id.table_recycler).refreshComplete()
                // The dimension and chosen date go to CusFlowUtils along with the response list,
                // and the items of the returned bundle become the table rows.
                val dataBundle: CusDataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle<CusFlowCountResp>(currentQueryDimention, currentChoosenDate, finalResp.data
                        ?: ArrayList(), CusFlowCountResp::class.java)
                makeCusFlowTable(dataBundle)
                if (!finalResp.isSucceed) {
                    koToast(ErrorHelper.getErrDescrib(finalResp))
                }
            }
        }
    }

    /**
     * Per-date sales load in a single request with no paging. Exceptions from execute are printed,
     * and the table is still rebuilt, from an empty list.
     */
    private fun getSalesDataByDate() {
        doAsync {
            val request = packRequest<CusSalesQuery>(CusSalesQuery::class.java)
            val resp = RetrofitManager.retrofitService.getSalesAmount(RetrofitManager.switchModelToBody(request))
            var finalResp = CommonResp<List<CusSalesAmountResp>>()
            try {
                finalResp = RetrofitManager.transFormer(resp.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                requireView().findViewById<XRecyclerView>(R.id.table_recycler).refreshComplete()
                val dataBundle: CusDataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle<CusSalesAmountResp>(currentQueryDimention, currentChoosenDate, finalResp.data
                        ?: ArrayList(), CusSalesAmountResp::class.java)
                makeCusSalesAmountTable(dataBundle)
                if (!finalResp.isSucceed) {
                    koToast(ErrorHelper.getErrDescrib(finalResp))
                }
            }
        }
    }

    /**
     * Fetches one page of per-store traffic using currentPage and pageSize. isLoadMore decides
     * which recycler progress indicator to finish and whether a short page ends paging.
     */
    private fun getCusFlowByStore(isLoadMore: Boolean = false) {
        doAsync {
            val request = packRequest<CusFlowQueryByStore>(CusFlowQueryByStore::class.java)
            val resp = RetrofitManager.retrofitService.getCusFlowByStoreByPages(RetrofitManager.switchModelToBody(request), currentPage, pageSize)
            var finalResp: CommonResp<List<CusFlowCountResp>> = CommonResp()
            try {
                finalResp = RetrofitManager.transFormer(resp.execute())
            } catch (ignored: Exception) {
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                requireView().findViewById<XRecyclerView>(R.id.table_recycler).refreshComplete()
                val dataBundle: CusDataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle<CusFlowCountResp>(currentQueryDimention, currentChoosenDate, finalResp.data
                        ?: ArrayList(), CusFlowCountResp::class.java)
                makeCusFlowTable(dataBundle)
                if (isLoadMore) {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).loadMoreComplete()
                } else {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).refreshComplete()
                }
                // A successful load-more page with fewer than 20 items, for example 12, marks the
                // end of the data and shows the no-more footer.
                if (dataBundle.cusSimpleDataList.size < pageSize && isLoadMore && finalResp.isSucceed) {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).setNoMore(true)
                }
                if (!finalResp.isSucceed) {
                    // Undoes the page advance from loadMore so the same page is requested again
                    // next time.
                    if (isLoadMore) --currentPage
                    koToast(ErrorHelper.getErrDescrib(finalResp))
                }
            }
        }
    }

    /**
     * Store-level sales version of getCusFlowByStore, with the same paging and failure handling.
     * The request's orderColumn and orderDirection carry the chosen sort to the service.
     */
    private fun getSalesDataByStore(isLoadMore: Boolean = false) {
        doAsync {
            val request = packRequest<CusSalesQuery>(CusSalesQuery::class.java)
            val resp = RetrofitManager.retrofitService.getSalesAmountByPage(RetrofitManager.switchModelToBody(request), currentPage, pageSize)
            var finalResp = CommonResp<List<CusSalesAmountResp>>()
            try {
                finalResp = RetrofitManager.transFormer(resp.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                val dataBundle: CusDataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle<CusSalesAmountResp>(currentQueryDimention, currentChoosenDate, finalResp.data
                        ?: ArrayList(), CusSalesAmountResp::class.java)
                makeCusSalesAmountTable(dataBundle)
                if (isLoadMore) {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).loadMoreComplete()
                } else {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).refreshComplete()
                }
                if (dataBundle.cusSimpleDataList.size < pageSize && isLoadMore && finalResp.isSucceed) {
                    requireView().findViewById<XRecyclerView>(R.id.table_recycler).setNoMore(true)
                }
                if (!finalResp.isSucceed) {
                    if (isLoadMore) --currentPage
                    koToast(ErrorHelper.getErrDescrib(finalResp))
                }
            }
        }
    }
}

/*
 * Shows one store's customer-flow and sales figures for a date range the user picks, with
 * subclasses supplying the chart layout, the table views and the chart refresh. Setup reads the
 * ChoosenData argument, fills the date radio widget from CusFlowUtils' default list, and inflates
 * the subclass charts into children_view. Each date change or swipe refresh calls refreshCharts
 * and then refreshTopView, which runs background requests built by packRequest and routes the
 * replies into cus_brief_view. currentChoosenDate and lastTermChoosenDate are the shared state:
 * packRequest falls back to the former, and replies are matched against both by identity.
 */
package com.norbetro.online.fragment.maindashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.ChartGroupChooseActivity
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.cusflow.model.query.CusFlowCountQuery
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.query.StoreStatusQuery
import com.norbetro.online.cusflow.model.resp.CusFlowTotalCountResp
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.floatinganima.MyBehavior
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorRadioWidget
import com.norbetro.online.widget.HorRadioWidget.HorRadioDataModel
import com.norbetro.online.widget.NoContentLoadView

import java.io.Serializable

import kotlinx.android.synthetic.main.cus_sales_dashboard_fragment.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class CusSalesBaseFragment : BaseFragment(), HorRadioWidget.OnCheckChangeListener {
    /**
     * initData always overwrites this, with "" when there is no argument, so goto_default stays
     * visible unless the argument's groupType is exactly "GROUP_TYPE_DEFAULT".
     */
    private var currentGroupType: String = "GROUP_TYPE_DEFAULT"
    private var currentChoosenData : ChoosenData? =null
    private var currentStoreId: String? = null
    /**
     * Index into both horRadioList and CusFlowUtils.getLastTermDateList(), so the two lists are
     * expected to line up entry for entry.
     */
    private var currentDatePosition: Int = 0
    private var horRadioList : ArrayList<HorRadioDataModel<DateToolModel>> = ArrayList()

    /**
     * Protected so subclasses can read the selected period; it is replaced on every radio change,
     * not mutated.
     */
    protected var currentChoosenDate : DateToolModel = DateToolModel()
    /**
     * The previous period paired with currentChoosenDate through the same list index.
     */
    private var lastTermChoosenDate : DateToolModel = DateToolModel()

    abstract fun refreshCharts()
    /**
     * Layout resource inflated into children_view by initView.
     */
    abstract val childenChartsId :Int
    /**
     * May be null; initRecyclerView and refreshTableView then do nothing.
     */
    abstract val tableRecycler : RecyclerView?
    abstract val tableNocontentView : NoContentLoadView?

    private var tableAdapter : CusFlowTableAdapter ?= null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cus_sales_dashboard_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which reads horRadioList and currentChoosenData.
        initData()
        initView()
        initListener()
    }
    // Loads the brief for the chosen period and for the matching previous period
    private fun refreshTopView(){
        getFlowAndSalesData(currentChoosenDate)
        getFlowAndSalesData(lastTermChoosenDate)
    }

    private fun initData() {
        try{
            // Without the argument, casting null to the non-null type throws; the catch leaves
            // currentChoosenData null and the fallbacks below apply.
            currentChoosenData = arguments?.getSerializable(CHOOSEN_DATA) as ChoosenData
        }catch (e:Exception){}
        currentGroupType = currentChoosenData?.groupType?:""
        currentStoreId = currentChoosenData?.storeId
        // Defaults to position 1 when no argument was passed, while the ChoosenData field itself
        // defaults to 0.
        currentDatePosition = currentChoosenData?.currentDatePosition?:1
        var dataList = ArrayList<DateToolModel>().apply { addAll(CusFlowUtils.getDefaultDateChooseList()) }
        horRadioList.clear()
        dataList.forEach {
            horRadioList.add(HorRadioDataModel<DateToolModel>(it.describ,it))
        }
        // Starts on index 0 here; the check posted in initView may select another position
        // afterwards.
        currentChoosenDate = dataList[0]
        lastTermChoosenDate = CusFlowUtils.getLastTermDateList()[0]
    }

     open fun initView() {
        top_actioin_bar.setTitle(currentChoosenData?.storeName?:"")
        date_choose_widget.setData(horRadioList)
        date_choose_widget.setDataChangeListener(this)
         // Posted so the check runs after the widget has been populated and attached, instead of
         // during view creation.
         date_choose_widget.post{ date_choose_widget.checkChildAtPosition(currentDatePosition)}
        // The scroll behaviour drives bottom_item_lay, whose alpha the click listeners test before
        // acting.
        nes_scroll_view.setOnScrollChangeListener(MyBehavior(bottom_item_lay))
        // Passing children_view as root attaches the subclass layout to it directly.
        LayoutInflater.from(context).inflate(childenChartsId,children_view)
        if (currentGroupType == "GROUP_TYPE_DEFAULT"){
            goto_default.visibility = View.GONE
        }else{
            goto_default.visibility = View.VISIBLE
        }
         initRecyclerView()
         initNocontentView()
    }
    private fun initNocontentView(){
        tableNocontentView?.setBgColor(Color.TRANSPARENT)
        tableNocontentView?.setImage(R.mipmap.no_content)
        tableNocontentView?.setTxtVis(1)
    }
    private fun initRecyclerView(){
        tableRecycler?.let {
            tableAdapter = CusFlowTableAdapter()
            it.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
            it.adapter = tableAdapter
        }
    }
    /**
     * An empty list hides the recycler and shows the no-content view; any other list does the
     * opposite. Nothing happens if the recycler or adapter is missing.
     */
    protected fun refreshTableView(rowDataList: ArrayList<CusFlowTableAdapter.CusTableRowData<*>>){
        val contentView = tableNocontentView
        tableRecycler?.let {
            tableAdapter?.let{adapter->
                adapter.setContent(rowDataList)
                if (rowDataList.isEmpty()){
                    it.visibility = View.GONE
                    contentView?.visibility = View.VISIBLE
                }else{
                    it.visibility = View.VISIBLE
                    contentView?.visibility = View.GONE
                }
            }
        }
    }

    private fun initListener() {
        swip_refresh.setOnRefreshListener {
            refreshCharts()
            refreshTopView()
            // Cleared at once because the reloads are asynchronous, so the spinner does not wait
            // for replies.
            swip_refresh.isRefreshing = false
        }
        goto_default.setOnClickListener {
            // Taps are ignored while the bottom bar is fully faded out.
            if (bottom_item_lay.alpha > 0f) {
                activity?.finish()
            }
        }
        self_choose_btn.setOnClickListener {
            if (bottom_item_lay.alpha > 0f) {
                val intent: Intent
                intent = Intent(activity, ChartGroupChooseActivity::class.java)
                // The current position is written back into the argument object so the chooser
                // screen receives it with the intent.
                currentChoosenData?.currentDatePosition = currentDatePosition
                intent.putExtra(CHOOSEN_DATA,currentChoosenData)
                startActivity(intent)
            }
        }
    }

    /**
     * Both calls run one after the other on a background thread; if one throws, its response stays
     * a freshly built CommonResp and the other still runs.
     */
    private fun getFlowAndSalesData(dateModel: DateToolModel) {
        doAsync {
            val service = RetrofitManager.getRetrofitService()
            // withFilter false means the sales query gets no DATE dimension or timeType, so both
            // calls ask for totals over the whole period.
            val countStr = RetrofitManager.switchModelToBody(packRequest(CusFlowCountQuery::class.java,dateModel,false))
            val countCall = service.getCusFlowCount(countStr)

            val saleStr = RetrofitManager.switchModelToBody(packRequest(CusSalesQuery::class.java,dateModel,false))
            val saleCall = service.getSalesCount(saleStr)
            var countResp = CommonResp<CusFlowTotalCountResp>()
            var salesResp = CommonResp<CusSalesCountResp>()
            try{
                countResp = RetrofitManager.transFormer(countCall.execute())
            }catch (e:Exception){
                e.printStackTrace()
            }
            try{
                salesResp = RetrofitManager.transFormer(saleCall.execute())
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                // Skips UI work once the hosting activity is gone, since the views may no longer
                // exist.
                if (!it.isActivityAlive()) return@uiThread
                // Results for a period that is no longer selected are dropped.
                if (dateModel !== it.currentChoosenDate && dateModel !== it.lastTermChoosenDate) return@uiThread
                // Which brief gets the result depends only on the date's describ. Last-term dates
                // must carry CusFlowUtils.LastTerm, or their numbers overwrite today's brief. The
                // two loads from refreshTopView run in parallel and can finish in either order.
                if (dateModel.describ == CusFlowUtils.LastTerm){
                    it.refreshTopViewYesterday(countResp.data,salesResp.data)
                }else{
                    // A current-period reply fills both rows of today's brief from the same pair
                    // of responses.
                    it.refreshTopViewToday2(countResp.data,salesResp.data)
                    it.refreshTopViewToday(countResp.data,salesResp.data)
                }
                if (!countResp.isSucceed) it.koToast(ErrorHelper.getErrDescrib(countResp))
                if (!salesResp.isSucceed) it.koToast(ErrorHelper.getErrDescrib(salesResp))
            }
        }
    }
    /**
     * Slots are outer flow, inner flow, amount; counts round to 0 decimals and amount to 2, and a
     * missing response leaves its slots as "--".
     */
    fun refreshTopViewToday(cusFlowResp: CusFlowTotalCountResp?, cusSalosResp: CusSalesCountResp?){
        val dataList = arrayListOf<String>("--","--","--")
        cusFlowResp?.let {
            dataList[0] = it.outer.kotFloatRoundStr(0)
            dataList[1] = it.inner.kotFloatRoundStr(0)
        }
        cusSalosResp?.let {
            dataList[2] = it.amount.kotFloatRoundStr(2)
        }
        cus_brief_view.setTodayDataList(dataList)
    }
    /**
     * Slots are trades, conversion and amount per trade. Conversion is trade×100 over inner flow,
     * so 30 trades and 600 entries give 5; a missing flow passes 0.0 as divisor to
     * kotDivideStrWithExceptionStr.
     */
    fun refreshTopViewToday2(cusFlowResp: CusFlowTotalCountResp?, cusSalosResp: CusSalesCountResp?){
        val dataList = arrayListOf<String>("--","--","--")
        cusSalosResp?.let {salesResp ->
            dataList[0] = salesResp.trade.kotFloatRoundStr(0)
            dataList[1] = (salesResp.trade * 100).kotDivideStrWithExceptionStr(cusFlowResp?.inner?:0.0,"%")
            dataList[2] = salesResp.amount.kotDivideStrWithExceptionStr(salesResp.trade)
        }
        cus_brief_view.setTodayDataList2(dataList)
    }
    /**
     * Slot 0 is inner flow and slot 1 is amount, each left "--" when its response is null.
     */
    fun refreshTopViewYesterday(cusFlowResp: CusFlowTotalCountResp?, cusSalosResp: CusSalesCountResp?){
        val dataList = arrayListOf<String>("--","--")
        cusSalosResp?.let {
            dataList[1] = it.amount.kotFloatRoundStr(2)
        }
        cusFlowResp?.let {
            dataList[0] = it.inner.kotFloatRoundStr(0)
        }
        cus_brief_view.setYesterdayDataList(dataList)
    }

    /**
     * Replacing both dates before refreshing lets older replies for the previous selection be
     * dropped by the identity check.
     */
    override fun onRadioWidgetCheckChanged(position: Int, data: HorRadioDataModel<*>) {
        currentDatePosition = position
        currentChoosenDate = data.originData as DateToolModel
        lastTermChoosenDate = CusFlowUtils.getLastTermDateList()[position]
        refreshCharts()
        refreshTopView()
    }
    /**
     * Builds any QueryBase through reflection, so each query class needs a public no-argument
     * constructor. Every query gets the period's start and end and a one-entry store list, "" if
     * no store id is known.
     */
    open fun <T:QueryBase>packRequest(currentRequest: Class<T>, queryDate: DateToolModel?=null, withFilter: Boolean = true): T {
        val date = queryDate?:currentChoosenDate
        val select = currentRequest.newInstance()
        select.apply {
            startTime = date.startDateLong
            endTime = date.samedayEndlLongDate
            storeIds = listOf(currentStoreId?:"")
            // Only these three classes receive extra fields; any other QueryBase gets just time
            // range and store.
            if (currentRequest == CusFlowQueryByDate::class.java){
                (this as CusFlowQueryByDate).timeType = date.timeType
            }else if (currentRequest == CusSalesQuery::class.java){
                (this as CusSalesQuery).also {
                    // For a sales query with withFilter true, it becomes dimension ALL,
                    // orderDirection NONE, queryDimension DATE plus the period's timeType.
                    it.dimension = "ALL"
                    it.orderDirection = "NONE"
                    if(withFilter){
                        it.queryDimension = "DATE"
                        it.timeType = date.timeType
                    }
                }
            }else if(currentRequest == StoreStatusQuery::class.java){
                (this as StoreStatusQuery).also {
                    it.queryDimension = "DATE"
                    // For store status, DATE is always set and withFilter only controls timeType.
                    if(withFilter)it.timeType = date.timeType
                }
            }
        }
        return select
    }
    /**
     * Passed as a Serializable both in fragment arguments and in the chooser intent.
     */
    class ChoosenData : Serializable {
        var storeId: String = ""
        var groupType: String = ""
        var storeName: String = ""
        var currentDatePosition: Int = 0
    }
    companion object {
        /**
         * Same key for the fragment argument and the intent extra.
         */
        const val CHOOSEN_DATA = "CHOOSEN_DATA"
    }
}

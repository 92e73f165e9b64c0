/*
 * Fills a customer-flow dashboard with pie charts by type, age and gender, a conversion funnel,
 * indoor and outdoor line charts over the chosen period, and short indoor and outdoor store
 * rankings. refreshChartData starts every loader and runs when the view is created, when the date
 * changes and when the store selection changes. Each loader makes a blocking Retrofit call inside
 * Anko's doAsync and then, on the UI thread, returns early unless isActivityAlive() holds. The
 * sort mode fields toggle between 0 and 1 and index both rankModeList and rankStrList, so the sort
 * label, the ranking request and the detail jump stay in step. Outdoor cards are hidden whenever
 * DataManager reports outdoorSupportAble as false.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.adapter.CusFlowRankAdapter
import com.norbetro.online.adapter.CusRankModel
import com.norbetro.online.app.MyApp
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.CusFlowQueryByStore
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
import com.norbetro.online.cusflow.model.resp.StatisticsVisitedModel
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.DataManager
import com.norbetro.online.echarts.FunnelEcharView
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.mpchart.PieChartItem
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusFlowInfoModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowUtil
import com.norbetro.online.retrofit.model.cusflow.CusQueryModel
import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.kotDivideStr
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.cus_flow_flow.*
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread
import java.text.NumberFormat
import java.util.Collections

class CusFlowFlowFragment : CusFlowBaseFragment() {


    /**
     * Index into rankModeList and rankStrList for the indoor ranking, flipped between 0 and 1 by
     * its sort button; both lists need at least two entries.
     */
    private var indoorRankMode: Int = 0
    /**
     * Same as indoorRankMode, but for the outdoor ranking and the outdoor detail jumps.
     */
    private var outDoorRankMode: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cus_flow_flow, container, false)
    }

    /**
     * initView creates the funnel and line chart views that the loaders later draw into, and
     * listeners are attached only after that. Loader results are posted to the UI thread, so they
     * are applied after this method returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        refreshChartData()
        initListener()
    }


    /**
     * Sets card titles and builds the chart views. The funnel is created only while the field is
     * null, but both AAChartViews are replaced on every call.
     */
    private fun initView() {
        indoor_funnel.setTitle(R.string.conversion)
        pie_vip.setTitle(R.string.indoor_flow_category)
        pie_gender.setTitle(R.string.indoor_flow_gender)
        pie_age.setTitle(R.string.indoor_flow_ages)
        // The funnel view is created once per view of the fragment and reused until that view is
        // destroyed.
        if (null == funnelEcharView) {
            funnelEcharView = FunnelEcharView(requireContext())
            indoor_funnel.setChartView(funnelEcharView)
        }
        indoor_flow_by_date.setTitle(R.string.indoor_flow_by_time)
        indoor_flow_by_date.resezeForAAchart()
        // Both date cards get a fixed chart height of 260dp converted to pixels.
        indoor_flow_by_date.resizeChartView(dip2px(260f))
        outdoor_flow_by_date.setTitle(R.string.outdoor_flow_by_time)
        outdoor_flow_by_date.resezeForAAchart()
        outdoor_flow_by_date.resizeChartView(dip2px(260f))
        // getCusFlowByDate2 may replace these chart views later, when its container is not ready.
        aaChartIndoor = AAChartView(context)
        indoor_flow_by_date.setChartView(aaChartIndoor)
        aaChartOutDoor = AAChartView(context)
        outdoor_flow_by_date.setChartView(aaChartOutDoor)

        indoor_flow_by_store.setTitle(R.string.indoor_flow_rank)
        outdoor_flow_by_store.setTitle(R.string.outdoor_flow_rank)
        // Labels the sort buttons from the current modes before any ranking data arrives.
        this.refreshRankViewSortStr()
        refreshOutDoorCharts()
    }

    /**
     * Nullable because it is cleared in onDestroyView; every use goes through ?., so a result that
     * arrives after the view is gone leaves the funnel alone.
     */
    private var funnelEcharView: FunnelEcharView? = null
    /**
     * Public and replaceable: getCusFlowByDate2 assigns a new instance whenever
     * indoor_flow_by_date reports isChartViewReady as false.
     */
    var aaChartIndoor: AAChartView? = null
    var aaChartOutDoor: AAChartView? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The funnel belongs to the destroyed view; the next view gets its own.
        funnelEcharView = null
    }

    /**
     * Only hides the outdoor date and store cards; it never sets them visible. It runs from both
     * initView and refreshChartData.
     */
    private fun refreshOutDoorCharts() {
        if (!DataManager.getInstance().outdoorSupportAble) {
            outdoor_flow_by_date.visibility = View.GONE
            outdoor_flow_by_store.visibility = View.GONE
        }
    }

    private fun initListener() {
        indoor_flow_by_store.findViewById<TextView>(R.id.sort_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0, so the mode only alternates between the
                // first two entries.
                indoorRankMode = (indoorRankMode + 1) % 2
                // Reloads just the indoor ranking with the new order, then relabels both sort
                // buttons.
                getCusFlowByStore(currentChoosenDate, "INDOOR", rankModeList[indoorRankMode])
                refreshRankViewSortStr()
            }
        })
        outdoor_flow_by_store.findViewById<TextView>(R.id.sort_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                outDoorRankMode = (outDoorRankMode + 1) % 2
                getCusFlowByStore(currentChoosenDate, "OUTDOOR", rankModeList[outDoorRankMode])
                refreshRankViewSortStr()
            }
        })
        indoor_flow_by_date.findViewById<TextView>(R.id.detail_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Date cards pass "DATE" and store cards pass "STORE". Indoor and outdoor cards
                // differ in the numeric first argument and in which rank mode they send.
                jumpToTableActivity(3841, "DATE", rankModeList[indoorRankMode])
            }
        })
        outdoor_flow_by_date.findViewById<TextView>(R.id.detail_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpToTableActivity(3842, "DATE", rankModeList[outDoorRankMode])
            }
        })
        indoor_flow_by_store.findViewById<TextView>(R.id.detail_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpToTableActivity(3841, "STORE", rankModeList[indoorRankMode])
            }
        })
        outdoor_flow_by_store.findViewById<TextView>(R.id.detail_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpToTableActivity(3842, "STORE", rankModeList[outDoorRankMode])
            }
        })
    }


    /**
     * Both labels are rewritten from rankStrList at their current modes, so toggling one button
     * refreshes the other's label too.
     */
    private fun refreshRankViewSortStr() {
        indoor_flow_by_store.showSortBtn(true, rankStrList[indoorRankMode])
        outdoor_flow_by_store.showSortBtn(true, rankStrList[outDoorRankMode])
    }

    /**
     * Starts seven independent loads that finish in any order. Each load writes only its own card,
     * so no ordering between them is needed.
     */
    override fun refreshChartData() {
        refreshOutDoorCharts()
        getNewPieData("TYPE")
        getNewPieData("AGE")
        getNewPieData("GENDER")
        getCusFlowVisited()
        getCusFlowByDate2()
        getCusFlowByStore(currentChoosenDate, "INDOOR", rankModeList[indoorRankMode])
        getCusFlowByStore(currentChoosenDate, "OUTDOOR", rankModeList[outDoorRankMode])
    }

    /**
     * The base handler runs first. The reload then reads currentChoosenDate and the selected shops
     * at the moment it is called.
     */
    override fun onDatechanged(dateModel: DateToolModel, datePosition: Int) {
        super.onDatechanged(dateModel, datePosition)
        refreshChartData()
    }

    override fun onStoreChanged(shopIds: String?) {
        super.onStoreChanged(shopIds)
        refreshChartData()
    }


    /**
     * Runs two or three blocking requests one after another on a single background thread. They
     * fetch currentChoosenDate (held in lastWeekBundle despite its name), the previous term from
     * lastTermDateList at currentChoosenDatePosition, and the same time last week when
     * lastWeekThisTime has an entry for the date tag.
     */
    private fun getCusFlowByDate2() {
        showWaitDialog(false)
        doAsync {
            val lastWeekModel = CusFlowUtils.lastTermDateList[currentChoosenDatePosition]
            var lastWeekThisModel: DateToolModel? = null
            val lastWeekThisBundle: CusFlowUtils.CusDataBundle
            val lastWeekBundle: CusFlowUtils.CusDataBundle = getCusFlowData(currentChoosenDate)
            val lastTermBundle = getCusFlowData(lastWeekModel)
            // Without a same-time-last-week entry, an empty bundle stands in and lastWeekThisModel
            // stays null. The check at the series step then never draws it.
            if (CusFlowUtils.lastWeekThisTime.containsKey(currentChoosenDate.dateTag)) {
                lastWeekThisModel = CusFlowUtils.lastWeekThisTime[currentChoosenDate.dateTag]
                lastWeekThisBundle = getCusFlowData(lastWeekThisModel!!)
            } else {
                lastWeekThisBundle = CusFlowUtils.CusDataBundle()
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                cancleDialog()
                val indoorDataList = ArrayList<AASeriesElement>()
                val outdoorDataList = ArrayList<AASeriesElement>()
                // The x-axis labels come only from the current period's bundle. The other series
                // are plotted against those labels by position.
                val axisLabelStrList = AAChartTools.packAxisListBySimpleDataModel(lastWeekBundle.cusSimpleDataList)
                //上周相同的数据
                if (null != lastWeekThisModel && !lastWeekThisBundle.allDataFake) {
                    val sameDateStr = CusFlowUtils.describOfTags[lastWeekThisModel?.dateTag] ?: ""
                    indoorDataList.add(AAChartTools.packElements(sameDateStr, "#63c7b9", getIndoorData(lastWeekThisBundle.cusSimpleDataList)))
                    outdoorDataList.add(AAChartTools.packElements(sameDateStr, "#63c7b9", getOutdoorData(lastWeekThisBundle.cusSimpleDataList)))
                }
                if (!lastTermBundle.allDataFake) {
                    //上期
                    val lastTermStr = CusFlowUtils.describOfTags[lastWeekModel.dateTag] ?: ""
                    indoorDataList.add(AAChartTools.packElements(lastTermStr, "#C7CACD", getIndoorData(lastTermBundle.cusSimpleDataList)))
                    outdoorDataList.add(AAChartTools.packElements(lastTermStr, "#C7CACD", getOutdoorData(lastTermBundle.cusSimpleDataList)))
                }
                //本期
                if (!lastWeekBundle.allDataFake) {
                    val lastWeekDataStr = CusFlowUtils.describOfTags[currentChoosenDate.dateTag] ?: ""
                    indoorDataList.add(AAChartTools.packElements(lastWeekDataStr, "#2E89FA", getIndoorData(lastWeekBundle.cusSimpleDataList)))
                    outdoorDataList.add(AAChartTools.packElements(lastWeekDataStr, "#2E89FA", getOutdoorData(lastWeekBundle.cusSimpleDataList)))
                }

                // With no real data in any of the three bundles, both containers are cleared.
                // Otherwise a fresh AAChartView is attached to any container whose
                // isChartViewReady is false.
                if (lastWeekBundle.allDataFake && lastTermBundle.allDataFake && lastWeekThisBundle.allDataFake) {
                    indoor_flow_by_date.setChartView(null)
                    outdoor_flow_by_date.setChartView(null)
                } else {
                    if (!indoor_flow_by_date.isChartViewReady) {
                        aaChartIndoor = AAChartView(context)
                        indoor_flow_by_date.setChartView(aaChartIndoor)
                    }
                    if (!outdoor_flow_by_date.isChartViewReady) {
                        aaChartOutDoor = AAChartView(context)
                        outdoor_flow_by_date.setChartView(aaChartOutDoor)
                    }
                }
                // Options are built and drawn in every branch, even when the series lists are
                // empty.
                val indoorChartOptions = AAChartTools.makeDefaultLineOptions(axisLabelStrList,
                        indoorDataList, findStrByResId(R.string.end_str_human))
                aaChartIndoor?.aa_drawChartWithChartOptions(indoorChartOptions)
                val outdoorChartOptions = AAChartTools.makeDefaultLineOptions(axisLabelStrList,
                        outdoorDataList, findStrByResId(R.string.end_str_human))
                aaChartOutDoor?.aa_drawChartWithChartOptions(outdoorChartOptions)
            }
        }
    }

    /**
     * Blocking, so it must run off the main thread. An exception leaves ref as an empty
     * CommonResp, and a failure toast is posted to the UI thread. Called three times per date
     * refresh, it can raise up to three toasts, and it falls back to an empty list when data is
     * null.
     */
    fun getCusFlowData(date: DateToolModel): CusFlowUtils.CusDataBundle {
        val service = RetrofitManager.retrofitService
        val request = packRequest(CusFlowQueryByDate::class.java, date)
        val call = service.getCusFlowByDate(RetrofitManager.switchModelToBody(request))
        var ref: CommonResp<List<CusFlowCountResp>> = CommonResp()
        try {
            ref = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {

        }
        context?.runOnUiThread {
            if (!isActivityAlive()) {
                return@runOnUiThread
            }
            if (!ref.isSucceed) {
                koToast(ErrorHelper.getErrDescrib(ref))
            }
        }
        return CusFlowUtils.transFormCusFlowDataIntoBundle("DATE", date, ref.data
                ?: emptyList(), CusFlowCountResp::class.java)
    }


    /**
     * Assumes every dataContainer is a CusFlowCountResp, which holds for bundles built here with
     * CusFlowCountResp::class.java. Output order matches the input, keeping one value per axis
     * label.
     */
    fun getIndoorData(simpDataList: List<CusSimpleDataModel>): List<Any> {
        val indoorDataList = ArrayList<Any>()
        for (resp in simpDataList) {
            indoorDataList.add((resp.dataContainer as CusFlowCountResp).indoor)
        }
        return indoorDataList
    }

    /**
     * Outdoor counterpart of getIndoorData, with the same cast and the same ordering.
     */
    fun getOutdoorData(simpDataList: List<CusSimpleDataModel>): List<Any> {
        val outdoorDataList = ArrayList<Any>()
        for (resp in simpDataList) {
            outdoorDataList.add((resp.dataContainer as CusFlowCountResp).outdoor)
        }
        return outdoorDataList
    }

    /**
     * sortType is both the request's sort field and the selector for the card to refresh. Any
     * value other than "INDOOR" or "OUTDOOR" updates no card, although a failure toast still
     * appears.
     */
    private fun getCusFlowByStore(dateModel: DateToolModel, sortType: String, sortOrder: String) {
        showWaitDialog()
        doAsync {
            val service = RetrofitManager.retrofitService
            val request = packStoreQueryRequest(dateModel, sortType, sortOrder)
            val call = service.getCusFlowByStore(request)
            var ref: CommonResp<List<CusFlowCountResp>> = CommonResp()
            try {
                ref = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {

            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                cancleDialog()
                // A failed or thrown request turns into an empty list here, so the card shows its
                // no-content view.
                val infoBundle = CusFlowUtils.transFormCusFlowDataIntoBundle("STORE", dateModel, ref.data
                        ?: emptyList(), CusFlowCountResp::class.java)
                when (sortType) {
                    "INDOOR" -> {
                        refreshStoreRankView(infoBundle, sortType, sortOrder, indoor_flow_by_store)
                    }
                    "OUTDOOR" -> {
                        refreshStoreRankView(infoBundle, sortType, sortOrder, outdoor_flow_by_store)
                    }
                }
                if (!ref.isSucceed) {
                    koToast(ErrorHelper.getErrDescrib(ref))
                }
            }
        }
    }


    /**
     * An empty ranking shrinks the card to 250dp and shows its no-content view. Otherwise a new
     * RecyclerView replaces whatever the card held and is sized to wrap its rows.
     */
    fun refreshStoreRankView(data: CusFlowUtils.CusDataBundle, sortType: String, rankType: String, chartContariner: ChartContainer) {
        val rankList = getSotreRankDataList(data, sortType, rankType)
        if (rankList.isEmpty()) {
            chartContariner.resizeChartView(dip2px(250f))
            chartContariner.setShowNoContentView()
            return
        }
        val adapter = CusFlowRankAdapter()
        adapter.setRankList(rankList)
        val recview = RecyclerView(requireContext())
        recview.layoutManager = LinearLayoutManager(context)
        recview.adapter = adapter
        chartContariner.setChartView(recview)
        chartContariner.resizeChartView(ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Builds rows in server order and then scales bar widths against the largest value.
     * getRankIconList(rankType) needs at least as many entries as there are rows; the request
     * limit keeps the rows to five at most.
     */
    private fun getSotreRankDataList(data: CusFlowUtils.CusDataBundle, sortType: String, rankType: String): ArrayList<CusRankModel> {
        val resultList = ArrayList<CusRankModel>()
        val rankStrResIDList = getRankIconList(rankType)
        val formatter: NumberFormat = FormatUtils.getNumberFormatter(0)
        if (data.allDataFake) {
            return resultList
        }
        var maxNum: Double = 0.0
        for (i in 0 until data.cusSimpleDataList.size) {
            val respData = data.cusSimpleDataList[i].dataContainer as CusFlowCountResp
            val rankModel = CusRankModel()
            // For any other sortType, num keeps CusRankModel's default.
            when (sortType) {
                "INDOOR" -> {
                    rankModel.num = respData.indoor
                }
                "OUTDOOR" -> {
                    rankModel.num = respData.outdoor
                }
            }
            rankModel.name = respData.name
            rankModel.numStr = formatter.format(rankModel.num)
            rankModel.rankIconResId = rankStrResIDList[i]
            resultList.add(rankModel)
            if (maxNum < rankModel.num) {
                maxNum = rankModel.num
            }
        }
        // Bars can span the screen width minus 58dp. With a maxWidth of 1000 and values 200 and
        // 50, maxNum is 200 and the widths are 1000 and 250. When every value is 0, 0.0/0.0 gives
        // NaN, and toInt() turns that into 0.
        val maxWidth = MyApp.mDisplayMetrics.widthPixels - dip2px(58f)
        for (rank in resultList) {
            //百分比
            rank.percenWidth = (maxWidth * rank.num / maxNum).toInt()
        }
        return resultList
    }


    /**
     * Sends storeIds only when the selected count differs from totalStoreSize. For example, with 3
     * stores, "a,b" sends [a, b], while "a,b,c" leaves storeIds unset. A null selection counts as
     * zero ids, and the safe call then yields null.
     */
    fun packStoreQueryRequest(dateModel: DateToolModel, sortType: String, sortOrder: String): RequestBody {
        val request = CusFlowQueryByStore()
        request.startTime = dateModel.startDateLong
        request.endTime = dateModel.samedayEndlLongDate
        val selectedIds = selectedShopIds
        val idList: List<String> = if (null == selectedIds) {
            emptyList()
        } else selectedIds.split(",")
        if (totalStoreSize != idList.size) {
            request.storeIds = selectedShopIds?.split(",")
        }
        // Caps each ranking at five rows, which bounds the icon lookups in getSotreRankDataList.
        request.limit = "5"
        request.sortOrder = sortOrder
        request.sortType = sortType
        return RetrofitManager.switchModelToBody(request)
    }

    /**
     * No wait dialog and no error toast here. A failed load yields an empty list, makePieData
     * returns null, and the card's chart view is set to null.
     */
    private fun getNewPieData(dimension: String) {
        doAsync {
            val dataList = getFlowInfos(dimension)
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                val pieChart = makePieData(dataList, dimension)
                when (dimension) {
                    "TYPE" -> {
                        pie_vip.setChartView(pieChart)
                    }
                    "AGE" -> {
                        pie_age.setChartView(pieChart)
                    }
                    "GENDER" -> {
                        pie_gender.setChartView(pieChart)
                    }
                }
            }
        }
    }

    /**
     * Blocking call that every caller here makes with only dimension, so queryDimension and
     * timeType go out as null. Times are sent as strings here, whereas the store query sets them
     * directly.
     */
    private fun getFlowInfos(dimension: String?, queryDimension: String? = null, timeType: String? = null): List<CusFlowInfoModel> {
        val request = CusQueryModel()
        request.dimension = dimension
        request.startTime = currentChoosenDate.startDateLong.toString()
        request.endTime = currentChoosenDate.samedayEndlLongDate.toString()
        request.queryDimension = queryDimension
        request.timeType = timeType
        val selectedIds = selectedShopIds
        val idList: List<String> = if (null == selectedIds) {
            emptyList()
        } else selectedIds.split(",")
        if (totalStoreSize != idList.size) {
            request.storeIds = selectedShopIds?.split(",")
        }
        val service = RetrofitManager.retrofitService
        val call = service.getFlowInfo(RetrofitManager.switchModelToBody(request))
        var resp: CommonResp<ArrayList<CusFlowInfoModel>> = CommonResp()
        try {
            resp = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null data field, from a failure or a thrown exception, becomes an empty list.
        val remoteList = resp.data ?: ArrayList()
        val rankMap: HashMap<String, Int> = when (dimension) {
            "TYPE" -> {
                CusFlowUtil.typeRankMap
            }
            "GENDER" -> {
                CusFlowUtil.genderRankMap
            }
            "AGE" -> {
                CusFlowUtil.ageRankMap
            }
            else -> {
                HashMap()
            }
        }
        // Names listed in the dimension's rank map take that position as localSortKey. Other names
        // keep whatever localSortKey they already had.
        for (model in remoteList) {
            if (rankMap.containsKey(model.name)) {
                model.localSortKey = rankMap[model.name] ?: 0
            }
        }
        // Sorts ascending by localSortKey. Collections.sort is stable, so equal keys keep the
        // server's order.
        Collections.sort(remoteList, object : Comparator<CusFlowInfoModel> {
            override fun compare(info1: CusFlowInfoModel, info2: CusFlowInfoModel): Int {
                return info1.localSortKey.compareTo(info2.localSortKey)
            }
        })
        return remoteList
    }

    /**
     * Skips entries whose name has no description or whose total is not above zero. For example,
     * male 30, female 0 and an undescribed name 10 leave only male. Returns null when nothing
     * remains or when the fragment has no context.
     */
    fun makePieData(cusDataList: List<CusFlowInfoModel>, dimention: String): View? {
        val chartDataModel = ChartDataModel()
        for (model in cusDataList) {
            if (TextUtils.isEmpty(CusFlowUtil.getDescrib(model.name)) || !(model.total > 0)) {
                continue
            }
            chartDataModel.chartColors.add(CusFlowUtil.geColorByNameAndDimention(dimention, model.name ?: ""))
            chartDataModel.xAxisList.add(CusFlowUtil.getDescrib(model.name))
            chartDataModel.yList.add(model.total.toFloat())
            chartDataModel.drawaleValues = false
        }
        return if (chartDataModel.xAxisList.isEmpty() || null == context) {
            null
        } else PieChartItem(MPHelper.makePieData(chartDataModel)).getView(requireContext())
    }

    private fun getCusFlowVisited() {
        val service = RetrofitManager.retrofitService
        // Declared outside doAsync and assigned on the background thread before uiThread posts its
        // block, so the UI block reads the final value.
        var ref: CommonResp<StatisticsVisitedModel> = CommonResp()
        doAsync {
            val request = packRequest(QueryBase::class.java, currentChoosenDate)
            val call = service.getCusFlowVisited(RetrofitManager.switchModelToBody(request))
            try {
                ref = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (!isActivityAlive()) {
                    return@uiThread
                }
                // Null data, including from a failed request, makes the funnel show its no-content
                // view.
                refreshFunnelChart(ref.data)
                if (!ref.isSucceed) {
                    koToast(ErrorHelper.getErrDescrib(ref))
                }
            }
        }
    }

    /**
     * With outdoor support, the funnel shows outer, inner and posCount rounded to whole numbers.
     * Its rate is inner * 100 divided by outer, so inner 30 and outer 200 give 3000 / 200 = 15.
     * Without outdoor support, the first stage is "0" and the rate is fixed at 0%.
     */
    fun refreshFunnelChart(ansData: StatisticsVisitedModel?) {
        if (null != ansData) {
            funnelEcharView?.showChartView()
            if (DataManager.getInstance().outdoorSupportAble) {
                funnelEcharView?.refreshChartData((ansData.outer ?: 0.0).kotFloatRoundStr(0),
                        (ansData.inner ?: 0.0).kotFloatRoundStr(0),
                        (ansData.posCount ?: 0.0).kotFloatRoundStr(0))
                funnelEcharView?.refreshBottomTxt("${findStrByResId(R.string.indoor_rate)}: " + ((ansData.inner
                        ?: 0.0) * 100).kotDivideStr(ansData.outer ?: 0.0, 2) + "%")
            } else {
                funnelEcharView?.refreshChartData("0", (ansData.inner ?: 0.0).kotFloatRoundStr(0),
                        (ansData.posCount ?: 0.0).kotFloatRoundStr(0))
                funnelEcharView?.refreshBottomTxt("${findStrByResId(R.string.indoor_rate)}:0%")
            }
        } else {
            funnelEcharView?.showNoContentView()
        }
        // Overrides a just-drawn chart when all three fields are null. When ansData itself is
        // null, this also holds, so the no-content view is requested twice.
        if (null == ansData?.outer && null == ansData?.inner && null == ansData?.posCount) {
            funnelEcharView?.showNoContentView()
        }
    }
}

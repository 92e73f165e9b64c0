/*
 * Shows a customer-flow funnel (passers-by, entries, POS trades) and two conversion rates for one
 * store or group over a chosen date range. Setup builds index-aligned label and style lists, draws
 * the funnel bars and legend, then loads the area tree off the main thread and picks its first
 * area as the default group. Date changes come back through the PickerViewHelper callbacks or the
 * custom-date launcher. Store or group changes arrive over EventBus as a StoreSelectorResultEvent.
 * Each change calls refreshData, which fetches on IO and writes the results into contentViewList
 * and conversionList.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.HmDensityUti
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import kotlinx.android.synthetic.main.activity_cusflowfunnel.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalPadding

class StandFlowFunnelActivity : BaseAppCompatActivity() ,
PickerViewHelper.OnDatePickListener{

    /**
     * Display name of the current store or group, shown in filter_txt_2.
     */
    private var selectedName: String? = null
    /**
     * After a selection, at most one of selectedStoreId and selectedGroupId is set and the other
     * is cleared. refreshData sends the set one as a one-item list and the other as null.
     */
    var selectedStoreId: String? = null
    var selectedGroupId: String? = null
    /**
     * Set in initData before initView reads it. refreshData takes the start, end and timeType of
     * the request from it.
     */
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * dateOptions and dateTypeIndexes are index-aligned: popup position 1 (yesterday) sends date
     * type 10 to PickerViewHelper.pickDate.
     */
    private lateinit var dateOptions: List<String>
    private lateinit var dateTypeIndexes: List<Int>
    /**
     * Colours, drawables and margins are read by the same index as funnelShowList, so row i uses
     * entry i of each list.
     */
    private lateinit var funnelColorList:List<String>
    private lateinit var funnelDrawableList:List<Int>
    /**
     * Side margins grow per row (20, 50, then 80 dp on each side), so each lower bar is narrower
     * and the stack tapers like a funnel.
     */
    private lateinit var funnelMarginList:List<Float>
    private lateinit var funnelShowList:List<String>
    /**
     * Texts shown inside the bars and labels of the conversion rows. refreshConversionView uses !!
     * on both rate keys, so those two entries must stay.
     */
    private lateinit var funnelShowStrMap:Map<String,String>
    private lateinit var legendStrMap:Map<String,String>
    /**
     * Value TextViews added by createFunnelItemView in funnelShowList order. refreshChartView
     * writes to them by that same position, so initFunnelView must run before any refresh.
     */
    private val contentViewList = ArrayList<TextView>()
    /**
     * Backing list handed to RecAdapter. It is changed in place and then notified, so it must
     * remain the same instance.
     */
    private val conversionList= ArrayList<Pair<String,String>>()

    private lateinit var adapter:RecAdapter

    // registered up front, the activity result API rejects registration once the activity is started
    private val customDateLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ){
        // A custom range is tagged with dateMode 6, the same code as the last "custom" entry of
        // dateTypeIndexes, and then takes the normal onDatePicked path.
        if (it.resultCode == RESULT_OK){
            val date = PickerViewHelper.makeDate(it.data)
            date.dateMode = 6
            onDatePicked(date)
        }
    }

    companion object {

        const val TAG = "StandFlowFunnelActivity"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // The layout is set first so the synthetic view references exist. initData runs before
        // initView because initView reads currentDate and the lists.
        setContentView(R.layout.activity_cusflowfunnel)
        // Registering here lets StoreSelectorResultEvent reach onStoreOrAreaChosen on the main
        // thread. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        dateOptions = listOf(
                getString(R.string.txt_today),
                getString(R.string.txt_yesterday),
                getString(R.string.str_natural_day),
                getString(R.string.str_natural_week),
                getString(R.string.str_natural_month),
                getString(R.string.str_natural_quarter),
                getString(R.string.str_natural_year),
                getString(R.string.custom_xml)
        )
        dateTypeIndexes = listOf(11, 10, 2, 3, 4, 7, 5, 6)
        funnelColorList = listOf("#2CCAB9","#419AFF","#FFB320","#FE576A")
        funnelDrawableList = listOf(R.mipmap.bg_green,R.mipmap.bg_blue,R.mipmap.bg_yellow,
            R.mipmap.bg_red)
        funnelMarginList = listOf(20f,50f,80f,105f)
        funnelShowList = listOf("outdoorSum","indoorSum","posTradeSum")
        funnelShowStrMap = mapOf(
                "outdoorSum" to this.getString(R.string.str_traffic_pass_unit),
                "indoorSum" to this.getString(R.string.str_traffic_in_unit),
                "posTradeSum" to this.getString(R.string.str_pos_trade_unit),
                "indoorConversionsRate" to this.getString(R.string.indoor_rate),
                "tradeConversionsRate" to this.getString(R.string.sales_conversion_rate)
        )

        legendStrMap = mapOf(
            "outdoorSum" to this.getString(R.string.str_traffic_pass),
            "indoorSum" to this.getString(R.string.str_traffic_in),
            "posTradeSum" to this.getString(R.string.sales_trade),
            "indoorConversionsRate" to this.getString(R.string.indoor_rate),
            "tradeConversionsRate" to this.getString(R.string.sales_conversion_rate)
        )


        val today = PickerDateBaseModel.getToday()
        // Label such as "Today 2024-01-31", built from the start of today's range.
        today.customDateShow = this.getString(R.string.txt_today) + " " +
                DateUtils.longToStringNew(today.startDateLong, "yyyy-MM-dd")
        currentDate = today
    }

    private fun initView() {
        filter_txt_1.text = currentDate.customiseDateStr

        // The chosen popup position is mapped to a date type. PickerViewHelper then answers
        // through onDatePicked, or through onCustomPicked for a custom range.
        filter_lay_1.setOnClickListener {
            PopupSelectorBuilder().buildWithStr(this, dateOptions,
                object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        PickerViewHelper.pickDate(dateTypeIndexes[position],
                            this@StandFlowFunnelActivity, this@StandFlowFunnelActivity)
                    }
                }).showAsDropDown(it, 0, 0)
        }

        filter_lay_2.setOnClickListener {
            val intent = Intent(this,StoreSelectorActivity::class.java)
            // The request is posted sticky before the selector starts, so the selector can still
            // read it after it opens. requestClassName carries TAG so the result can be routed
            // back here.
            EventBus.getDefault().postSticky(this.packStoreRequestEvent())
            startActivity(intent)
        }

        initFunnelView()

        // The empty view shows while conversionList is empty, which is the case until the first
        // successful response with data.
        val emptyView = NoContentLoadView(this)
        emptyView.initNocentView()
        type_recycler_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = RecAdapter(conversionList)
        type_recycler_rv.adapter = adapter
        adapter.setEmptyView(emptyView)

        // Called last so the funnel views and the adapter exist before any response arrives.
        loadDefaultData()
    }

    private fun initFunnelView(){
        // Clearing both avoids stale TextViews, which would shift the indexes that
        // refreshChartView relies on if this ran again.
        contentViewList.clear()
        aa_chart_lay.removeAllViews()
        funnelShowList.forEachIndexed {index,key->
            val drawable = funnelDrawableList[index]
            val margin = funnelMarginList[index]
            val title = funnelShowStrMap[key]?:""
            val itemView = this.createFunnelItemView(drawable,margin,title)
            aa_chart_lay.addView(itemView)
        }

        //绑定描述
        legend_lay.removeAllViews()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER_HORIZONTAL

        // For each funnel key, a 16x10 dp colour swatch and its label are added to one centred
        // horizontal row.
        funnelShowList.forEachIndexed {index,key->
            //view =============================================
            val tempView = View(this)
            val viewParams = LinearLayout.LayoutParams(
                HmDensityUti.dip2px(this, 16f),
                HmDensityUti.dip2px(this, 10f))
            viewParams.marginEnd = HmDensityUti.dip2px(this, 10f)
            viewParams.gravity = Gravity.CENTER_VERTICAL
            tempView.layoutParams = viewParams
            tempView.setBackgroundColor(Color.parseColor(funnelColorList[index]))
            //text =============================================
            val textView = TextView(this)
            val textViewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            textViewParams.marginEnd = HmDensityUti.dip2px(this, 10f)
            textViewParams.gravity = Gravity.CENTER_VERTICAL
            textView.layoutParams = textViewParams
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            textView.text = legendStrMap[key]?:""
            //view && text =====================================
            layout.addView(tempView)
            layout.addView(textView)
        }

        legend_lay.addView(layout)

    }

    /**
     * Besides returning the bar, appends its value TextView to contentViewList. This is the only
     * place that list is filled.
     */
    private fun createFunnelItemView(drawable:Int,margin:Float,title:String):LinearLayout{
        val layout = LinearLayout(this)
        val layoutParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParam.bottomMargin = HmDensityUti.dip2px(this, 10f)
        // The margin is given in dp and converted to px. It is applied to both the left and right
        // sides, so 50f leaves 50 dp on each side.
        layoutParam.horizontalMargin = HmDensityUti.dip2px(this, margin)
        layout.layoutParams = layoutParam
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.background = ContextCompat.getDrawable(this,drawable)
        layout.verticalPadding = HmDensityUti.dip2px(this, 10f)
        layout.orientation = LinearLayout.VERTICAL
        val titleTxt = TextView(this)
        titleTxt.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        titleTxt.setTextColor(ContextCompat.getColor(this,R.color.white))
        titleTxt.text = title

        val contentTxt = TextView(this)
        contentTxt.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        contentTxt.setTextColor(ContextCompat.getColor(this,R.color.white))
        // Placeholder until refreshChartView writes a value.
        contentTxt.text = "--"
        contentTxt.includeFontPadding = false
        layout.addView(titleTxt)
        layout.addView(contentTxt)
        contentViewList.add(contentTxt)
        return layout
    }

    private fun initListener() {

    }

    /**
     * Builds a single-choice request in which both group and store nodes can be picked. The filter
     * flags and the auth module narrow which nodes are offered.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(listOf())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.showInStoreArea = false
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.selectAbleSet = hashSetOf(
            CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE
        )
        filterParam.authModules = listOf(AuthModules.STANDARD_BUSINESS_ANALYSE_COMMON.name)

        requestParam.requestCode = 16711681
        requestParam.filterParam = filterParam
        requestParam.requestClassName = TAG
        return SelectorRequestEvent(requestParam)
    }

    internal fun refreshChartView(dataMap: Map<String, Any>?) {
        // A null map or a missing key shows "--". Other values are shown via toString, so 1234
        // shows as "1234" and 12.0 as "12.0".
        funnelShowList.forEachIndexed{index,key->
            val value = dataMap?.get(key)?.toString() ?: "--"
            contentViewList[index].text = value
        }
    }

    internal fun refreshConversionView(dataMap: Map<String, Any>?){
        // A null or empty map leaves the previous rows in place. Otherwise the two rows are
        // rebuilt from scratch.
        if (dataMap == null || dataMap.isEmpty()) return
        conversionList.clear()
        // 转化数据，使用两位小数的百分比
        val numberFormat = FormatUtils.getCustomNumberFormatter(2, 2)
        val inValue = dataMap["indoorConversionsRate"]
        val inKey = funnelShowStrMap["indoorConversionsRate"]!!
        conversionList.add(Pair(
            inKey,if (inValue == null) "0.00%" else
            numberFormat.format(inValue.toString().toFloat() * 100) + "%"))

        val tradeValue = dataMap["tradeConversionsRate"]
        val tradeKey = funnelShowStrMap["tradeConversionsRate"]!!
        conversionList.add(Pair(
            tradeKey, if (tradeValue == null) "0.00%" else
                numberFormat.format(tradeValue.toString().toFloat() * 100) + "%"
        ))
        adapter.notifyDataSetChanged()
    }

    /**
     * Reached from the picker popup and from the custom-date launcher. It updates the label and
     * refetches with the current store or group.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        filter_txt_1.text = currentDate.getDateShow()
        refreshData()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // The intent goes through the launcher registered at construction. requestCode is not used
        // on this path.
        customDateLauncher.launch(customIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent){
        // Selector results from other screens share the bus, so only results tagged with this
        // screen's TAG are handled.
        if (event.param.requestClassName != TAG){
            return
        }
        // Only store and group nodes trigger a reload. Other node types are ignored.
        when(event.param.rootNode.nodeType){
            CommonSelectorNodeType.NODE_STORE->{
                // A null id becomes "", so the request still carries a one-item store list.
                selectedStoreId = event.param.rootNode.nodeId ?: ""
                selectedGroupId = null
                selectedName = event.param.rootNode.nodeName
                filter_txt_2.text = selectedName!!
                refreshData()
            }
            CommonSelectorNodeType.NODE_GROUP->{
                selectedGroupId = event.param.rootNode.nodeId ?: ""
                selectedStoreId = null
                selectedName = event.param.rootNode.nodeName
                filter_txt_2.text = selectedName!!
                refreshData()
            }
            else -> {}
        }
    }

    /**
     * The area tree is prepared on IO and then read back on the main thread. If it is empty,
     * nothing is selected or requested, and the bars keep "--".
     */
    private fun loadDefaultData(){
        lifecycleScope.launch {
            val param = NativeTreeRequestParam(false, false)
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            StoreAreaDataManager.getAreaList(param.paramKey).let {
                if (it.isNotEmpty()){
                    selectedGroupId = it[0].id
                    selectedName = it[0].context?.name ?:""
                    filter_txt_2.text = selectedName!!
                    refreshData()
                }
            }
        }
    }

    private fun refreshData(){
        lifecycleScope.launch {
            // The dialog is cancelled after both the success branch and the error branch.
            showWaitDialog()
            val resp = withContext(Dispatchers.IO){
                // HOUR is requested as DAY. For example, a picked date whose timeType is HOUR is
                // sent as DAY, and any other type is sent unchanged.
                val timeType = if (currentDate.timeType == "HOUR") "DAY" else currentDate.timeType
                CusFlowApi.getCusFlowRealSimpleResult(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    timeType,
                    "8",
                    selectedGroupId?.let { listOf(it) },
                    selectedStoreId?.let { listOf(it) }
                )
            }
            // A null response falls through to the generic request-error toast.
            if (resp?.isSucceed == true){
                refreshChartView(resp.data)
                refreshConversionView(resp.data)
            }else{
                koToast(resp?.errorDescription ?: getString(R.string.str_request_error))
            }
            cancleDialog()
        }
    }

    /**
     * Inner class so it can use the activity as Context. Each row shows one (label, formatted
     * rate) pair from conversionList.
     */
    inner class RecAdapter (data: List<Pair<String,String>>): BaseQuickAdapter<Pair<String,String>,
            BaseViewHolder>(R.layout.item_key_value,data){
        override fun convert(helper: BaseViewHolder?, item: Pair<String, String>) {
            val kvPairLay = helper?.getView<RelativeLayout>(R.id.pair_lay)
            val keyTxt = helper?.getView<TextView>(R.id.tv_key)
            val valueTxt = helper?.getView<TextView>(R.id.tv_value)

            // Each row gets 8 dp of padding above and below, and both texts use the same dark
            // colour.
            kvPairLay?.verticalPadding = HmDensityUti.dip2px(this@StandFlowFunnelActivity, 8f)
            keyTxt?.text = item.first
            keyTxt?.setTextColor(ContextCompat.getColor(this@StandFlowFunnelActivity,R.color.black_333333))
            valueTxt?.text = item.second
            valueTxt?.setTextColor(ContextCompat.getColor(this@StandFlowFunnelActivity,R.color.black_333333))
        }

    }

}

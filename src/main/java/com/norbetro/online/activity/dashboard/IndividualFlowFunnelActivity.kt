/*
 * Shows a visitor-flow funnel for one chosen period and one chosen group or store. The funnel is
 * four stacked bands for pass-by traffic, entries, members and POS trades, and below it sits a
 * list of three conversion rates. The date popup and the store selector both write into the
 * current filter state (currentDate, selectedGroupId, selectedStoreId), and each change calls
 * refreshData. refreshData fetches one summary map on the IO dispatcher and hands it to both
 * refresh methods. Band value views are kept in contentViewList in the same order as
 * funnelShowList, so the two lists must stay index-aligned.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.HmDensityUti
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.AutoWrapLayout
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import java.text.NumberFormat

import kotlinx.android.synthetic.main.activity_cusflowfunnel.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalPadding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IndividualFlowFunnelActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    companion object {
        const val TAG = "IndividualFlowFunnelActivity"
    }

    /**
     * Popup labels; position i here pairs with entry i of dateTypeIndexes, so both lists must keep
     * the same length and order.
     */
    private lateinit var dateOptions: List<String>
    /**
     * Mode passed to PickerViewHelper.pickDate for the option at the same position; the last
     * entry, 6, is also the mode stamped on custom ranges in customDateLauncher.
     */
    private lateinit var dateTypeIndexes: List<Int>
    private lateinit var funnelColorList: List<String>
    private lateinit var funnelDrawableList: List<Int>
    /**
     * Horizontal margin in dp on each side of a band; growing values make lower bands narrower,
     * which gives the funnel shape.
     */
    private lateinit var funnelMarginList: List<Float>
    /**
     * Keys of the summary map shown as bands, top to bottom; the color, drawable, margin and
     * legend lists are all read by the same index.
     */
    private lateinit var funnelShowList: List<String>
    private lateinit var funnelShowStrMap: Map<String, String>
    private lateinit var legendStrMap: Map<String, String>

    /**
     * Value TextView of each band, filled by createFunnelItemView in funnelShowList order and read
     * by index in refreshChartView.
     */
    private val contentViewList: ArrayList<TextView> = ArrayList()

    private lateinit var adapter: RecAdapter
    /**
     * Rows shown by RecAdapter; refreshConversionView refills it and then notifies the adapter.
     */
    private val conversionList: ArrayList<Pair<String, String>> = arrayListOf()

    private lateinit var currentDate: PickerDateBaseModel
    private var selectedName: String? = null
    /**
     * At most one of selectedGroupId and selectedStoreId is non-null after a selection, and both
     * are sent to the summary request.
     */
    private var selectedGroupId: String? = null
    private var selectedStoreId: String? = null
    /**
     * The order matters: registering early lets the selector result reach this screen, and
     * initData must fill the lateinit lists before initView reads them.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_cusflowfunnel)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }
    /**
     * Unregisters so that EventBus stops delivering selector results to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        dateOptions = listOf<String>(
            getString(R.string.txt_today),
            getString(R.string.txt_yesterday),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_week),
            getString(R.string.str_natural_month),
            getString(R.string.str_natural_quarter),
            getString(R.string.str_natural_year),
            getString(R.string.custom_xml)
        )
        dateTypeIndexes = listOf(
            11,
            10,
            2,
            3,
            4,
            7,
            5,
            6
        )
        funnelColorList = listOf<String>("#2CCAB9", "#419AFF", "#FFB320", "#FE576A")
        funnelDrawableList = listOf<Int>(
            R.mipmap.bg_green,
            R.mipmap.bg_blue,
            R.mipmap.bg_yellow,
            R.mipmap.bg_red
        )
        funnelMarginList = listOf<Float>(20f, 50f, 80f, 105f)
        funnelShowList = listOf<String>(
            "totalPassTimes",
            "customerPersonNum",
            "memberNum",
            "posTrade"
        )
        funnelShowStrMap = mapOf<String, String>(
            "totalPassTimes" to getString(R.string.str_traffic_pass_unit),
            "customerPersonNum" to getString(R.string.str_traffic_in_unit),
            "memberNum" to getString(R.string.str_member_count_unit),
            "posTrade" to getString(R.string.str_pos_trade_unit),
            "indoorConversionsRate" to getString(R.string.indoor_rate),
            "tradeConversionsRate" to getString(R.string.sales_conversion_rate),
            "memberAddConversionsRate" to getString(R.string.str_member_add_conversions_rate),
        )
        legendStrMap = mapOf<String, String>(
            "totalPassTimes" to getString(R.string.str_traffic_pass),
            "customerPersonNum" to getString(R.string.str_traffic_in),
            "memberNum" to getString(R.string.str_member_num),
            "posTrade" to getString(R.string.sales_trade)
        )
        // Starts on today's range; the first refresh waits until loadDefaultData has picked a
        // default group.
        currentDate = PickerDateBaseModel.today
        currentDate.customDateShow =
            getString(R.string.txt_today) + " " + DateUtils.longToStringNew(currentDate.startDateLong, "yyyy-MM-dd")


    }

    private fun initView() {
        // 初始化日期过滤
        filter_txt_1.text = currentDate.customiseDateStr
        filter_lay_1.setOnClickListener {
            PopupSelectorBuilder().buildWithStr(
                this,
                dateOptions,
                object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        // Maps the tapped row to its date mode; the result comes back through
                        // onDatePicked, or through onCustomPicked for custom ranges.
                        PickerViewHelper.pickDate(dateTypeIndexes[position], this@IndividualFlowFunnelActivity, this@IndividualFlowFunnelActivity)
                    }
                }
            ).showAsDropDown(it,0,0)
        }

        filter_lay_2.setOnClickListener {
            val startIntent = Intent(this@IndividualFlowFunnelActivity, StoreSelectorActivity::class.java)
            // Posted sticky before starting the selector, so the request is still held for the
            // selector after the post.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(startIntent)
        }
        // Builds the empty funnel and legend before data arrives; each band reads "--" until
        // refreshChartView runs.
        initFunnelView()

        val noContentLoadView = NoContentLoadView(this)
        noContentLoadView.initNocentView()

        // 初始化转换率列表
        type_recycler_rv.layoutManager = LinearLayoutManager(this@IndividualFlowFunnelActivity, LinearLayoutManager.VERTICAL, false)
        // 适配器
        adapter = RecAdapter(conversionList)
        type_recycler_rv.adapter = adapter
        // Shown while conversionList is empty, that is, until the first successful non-empty
        // summary.
        adapter.setEmptyView(noContentLoadView)

        // Runs last, because it may call refreshData, which needs the adapter and the band views
        // to exist.
        loadDefaultData()
    }

    /**
     * 人流漏斗
     */
    private fun initFunnelView() {
        // Clearing both containers keeps contentViewList in step with the bands if this method
        // runs again.
        contentViewList.clear()
        aa_chart_lay.removeAllViews()
        // Each key picks its drawable, margin and label by index, so funnelDrawableList and
        // funnelMarginList need at least as many entries as funnelShowList.
        funnelShowList.withIndex().forEach {
            val drawable: Int = funnelDrawableList[it.index]
            val margin: Float = funnelMarginList[it.index]
            val nameStr: String = funnelShowStrMap[it.value] ?: ""

            val itemView: LinearLayout = createFunnelItemView(drawable, margin, nameStr)

            aa_chart_lay.addView(itemView)
        }

        legend_lay.removeAllViews()
        // Legend entry i pairs a 16x10 dp swatch in funnelColorList[i] with its label from
        // legendStrMap.
        funnelShowList.withIndex().forEach {
            val ctx = this

            val legendLayout = LinearLayout(ctx)
            legendLayout.orientation = LinearLayout.HORIZONTAL
            legendLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val colorView = View(ctx)
            val colorViewParams = LinearLayout.LayoutParams(HmDensityUti.dip2px(this,  16f), HmDensityUti.dip2px(this,  10f))
            colorViewParams.marginEnd = HmDensityUti.dip2px(this,  10f)
            colorViewParams.gravity = Gravity.CENTER_VERTICAL
            colorView.layoutParams = colorViewParams
            colorView.setBackgroundColor(Color.parseColor(funnelColorList[it.index]))

            val legendTextView = TextView(ctx)
            val legendTextViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            legendTextViewParams.marginEnd = HmDensityUti.dip2px(this,  10f)
            legendTextViewParams.gravity = Gravity.CENTER_VERTICAL
            legendTextView.layoutParams = legendTextViewParams
            legendTextView.textSize = 12f
            legendTextView.text = legendStrMap[it.value] ?: ""
            legendTextView.includeFontPadding = false

            legendLayout.addView(colorView)
            legendLayout.addView(legendTextView)

            legend_lay.addView(legendLayout)
        }
    }

    /**
     * Builds one band: a vertical, centered row holding a white name line and a white value line
     * that starts as "--". Its value view is appended to contentViewList, so calls must follow
     * funnelShowList order.
     */
    private fun createFunnelItemView(
        drawable: Int,
        margin: Float,
        nameStr: String
    ): LinearLayout {
        val ctx = this

        val itemView: LinearLayout = LinearLayout(ctx)
        val itemViewParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        itemViewParams.bottomMargin = HmDensityUti.dip2px(this,  10f)
        // Applies the margin to both sides, so a margin of 50 dp leaves the band 100 dp narrower
        // than its parent.
        itemViewParams.horizontalMargin = HmDensityUti.dip2px(this,  margin)
        itemView.layoutParams = itemViewParams
        itemView.gravity = Gravity.CENTER_HORIZONTAL
        itemView.background = ContextCompat.getDrawable(ctx, drawable)
        itemView.verticalPadding = HmDensityUti.dip2px(this,  10f)
        itemView.orientation = LinearLayout.VERTICAL

        val nameTextView = TextView(ctx)
        nameTextView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        nameTextView.setTextColor(ContextCompat.getColor(ctx, R.color.white))
        nameTextView.text = nameStr

        val contentTextView = TextView(ctx)
        contentTextView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        contentTextView.setTextColor(ContextCompat.getColor(ctx, R.color.white))
        contentTextView.text = "--"

        itemView.addView(nameTextView)
        itemView.addView(contentTextView)

        contentViewList.add(contentTextView)
        return itemView
    }

    /**
     * Builds the selector request: single choice, group or store nodes only, stores without
     * devices filtered out, limited to the individual business analysis permission.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val selectorRequestParam = SelectorRequestParam(emptyList())
        val paramBean = StoreSelectorActivity.StoreSlectorFilterParam()
        paramBean.singleChoose = true
        paramBean.showInStoreArea = false
        paramBean.filterNoStore = true
        paramBean.filterNoDeviceGroup = true
        paramBean.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE)
        paramBean.authModules = listOf(AuthModules.INDIVIDUA_BUSINESS_ANALYSE_COMMON.name)
        // Request code carried in the event, beside the class name checked on return.
        selectorRequestParam.requestCode = 16711681
        selectorRequestParam.filterParam = paramBean
        // onStoreOrAreaChosen compares this with TAG and ignores results meant for other screens.
        selectorRequestParam.requestClassName = TAG
        return SelectorRequestEvent(selectorRequestParam)
    }

    /**
     * 刷新人流漏斗+营业额
     */
    fun refreshChartView(dataMap: Map<String, Any>?) {
        // For each band key, reads the value and expects a Double. Any other type, a missing key
        // or a null map shows "--". Example: 1234.9 truncates through toLong to "1234".
        funnelShowList.withIndex().forEach {
            val value = dataMap?.get(it.value) as? Double?
            val content = value?.toLong()?.toString() ?: "--"
            contentViewList[it.index].text = content
        }
    }

    /**
     * Rebuilds the three conversion rows in a fixed order: indoor, trade, member add. A null or
     * empty map leaves the old rows and the list unchanged.
     */
    fun refreshConversionView(dataMap: Map<String, Any>?) {
        if (dataMap != null && dataMap.isNotEmpty()) {
            conversionList.clear()
            var indoorConversionsRate = dataMap["indoorConversionsRate"]
            // One formatter serves all three rates, and FormatUtils configures it with the
            // arguments 2, 2.
            val indoorConversionsRateFormat: NumberFormat = FormatUtils.getCustomNumberFormatter(2, 2)
            indoorConversionsRate = if (indoorConversionsRate == null) {
                "0.00" + "%"
            } else {
                // Parses the value through its string form, so Double, Float or numeric strings
                // all work. Example: 0.1234 becomes 12.34 before formatting, and "%" is appended;
                // a missing key shows "0.00%".
                indoorConversionsRateFormat.format(indoorConversionsRate.toString().toFloat() * 100) + "%"
            }
            conversionList.add(Pair(funnelShowStrMap["indoorConversionsRate"]!!, indoorConversionsRate))

            var tradeConversionsRate = dataMap["tradeConversionsRate"]
            tradeConversionsRate = if (tradeConversionsRate == null) {
                "0.00" + "%"
            } else {
                indoorConversionsRateFormat.format(tradeConversionsRate.toString().toFloat() * 100) + "%"
            }
            conversionList.add(Pair(funnelShowStrMap["tradeConversionsRate"]!!, tradeConversionsRate))

            var memberAddConversionsRate = dataMap["memberAddConversionsRate"]
            memberAddConversionsRate = if (memberAddConversionsRate != null) {
                // Same conversion as the other two rates; the branches are only written in the
                // opposite order.
                indoorConversionsRateFormat.format(memberAddConversionsRate.toString().toFloat() * 100).toString() + "%"
            } else {
                "0.00" + "%"
            }
            conversionList.add(Pair(funnelShowStrMap["memberAddConversionsRate"]!!, memberAddConversionsRate))

            // 刷新数据
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Called for preset options from PickerViewHelper and for custom ranges from
     * customDateLauncher; it replaces the whole date state and refetches.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date

        filter_txt_1.text = currentDate.dateShow
        refreshData()
    }

    // Registered up front: registering once the activity is started is not allowed
    private val customDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled picker leaves currentDate unchanged and makes no request.
        if (it.resultCode == RESULT_OK) {
            val dateBaseModel: PickerDateCustomise = PickerViewHelper.makeDate(it.data)
            // Marks the range as custom, the same mode the popup's custom option passes to
            // pickDate.
            dateBaseModel.dateMode = 6
            onDatePicked(dateBaseModel)
        }
    }

    /**
     * Custom ranges open a separate picker screen; requestCode is ignored because the launcher
     * already routes the result.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    /**
     * Runs on the main thread, so the filter text can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(bean: StoreSelectorResultEvent) {
        if (bean.param.requestClassName != TAG) {
            return
        }
        // Choosing a group clears the store id and the reverse, so the request carries a single
        // scope; other node types change nothing.
        when (bean.param.rootNode.nodeType) {
            CommonSelectorNodeType.NODE_GROUP -> {
                selectedGroupId = bean.param.rootNode.nodeId.orEmpty()
                selectedStoreId = null
                selectedName = bean.param.rootNode.nodeName

                filter_txt_2.text = selectedName!!
                refreshData()
            }

            CommonSelectorNodeType.NODE_STORE -> {
                selectedStoreId = bean.param.rootNode.nodeId.orEmpty()
                selectedGroupId = null
                selectedName = bean.param.rootNode.nodeName

                filter_txt_2.text = selectedName!!
                refreshData()
            }

            else -> {
            }
        }
    }

    /**
     * Loads the area tree off the main thread and then selects its first entry as the default
     * group. With no areas, no request is made, so the bands stay "--" and the list shows its
     * empty view.
     */
    private fun loadDefaultData() {
        lifecycleScope.launch {
            val storeAreaParam = NativeTreeRequestParam(false, false)
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(storeAreaParam)
            }
            val data = StoreAreaDataManager.getAreaList(storeAreaParam.paramKey)
            // The name falls back to empty when the first area has no context, but the group id is
            // still used.
            if (data.isNotEmpty()) {
                selectedGroupId = data[0].id
                selectedName = data[0].context?.name ?: ""
                filter_txt_2.text = selectedName!!
                refreshData()
            }
        }
    }

    /**
     * Shows the wait dialog, fetches on IO, fills both views on success, and otherwise toasts the
     * server's description or a generic error. The dialog is closed in both cases.
     */
    private fun refreshData() {
        lifecycleScope.launch {
            showWaitDialog()

            // An hourly time type is sent as "DAY", so every other range type is passed through
            // unchanged.
            val respData = withContext(Dispatchers.IO) {
                getIndividualFunnelSummary(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType.let { if (it == "HOUR") "DAY" else it },
                    selectedGroupId,
                    selectedStoreId,
                )
            }
            // A null response, from an exception in getIndividualFunnelSummary, or a failed one
            // leaves the previous figures on screen.
            if (respData != null && respData.isSucceed) {
                refreshChartView(respData.data)
                refreshConversionView(respData.data)
            } else {
                koToast(respData?.errorDescription ?: getString(R.string.str_request_error))
            }

            cancleDialog()
        }
    }

    /**
     * Blocks on call.execute(), so it must run off the main thread, as refreshData does. Any
     * exception is printed and returned as null.
     */
    fun getIndividualFunnelSummary(
        startTime: Long,
        endTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: String? = null,
    ): CommonResp<Map<String, Any>>? {
        val call = RetrofitManager.retrofitService.getIndividualFunnelSummary(
            startTime,
            endTime,
            timeType,
            groupId,
            storeIds,
        )
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Left empty; the click handlers are attached in initView.
     */
    private fun initListener() {}


    /**
     * Inner class so that it can use the activity for dp conversion and colors; each row shows a
     * rate label and its formatted value.
     */
    inner class RecAdapter(data: List<Pair<String, String>>) : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.item_key_value, data) {


        override fun convert(helper: BaseViewHolder?, item: Pair<String, String>) {
            val pair1 = helper?.getView<RelativeLayout>(R.id.pair_lay)
            val key = helper?.getView<TextView>(R.id.tv_key)
            val value = helper?.getView<TextView>(R.id.tv_value)

            // Padding and colors are set again on every bind, so recycled rows always look the
            // same.
            pair1?.verticalPadding = HmDensityUti.dip2px(this@IndividualFlowFunnelActivity,  8f)
            key?.text = item.first
            key?.setTextColor(ContextCompat.getColor(this@IndividualFlowFunnelActivity, R.color.black_333333))
            value?.text = item.second
            value?.setTextColor(ContextCompat.getColor(this@IndividualFlowFunnelActivity, R.color.black_333333))
        }


    }


}

/*
 * Shows a conversion funnel for one store or store group over a chosen date range: four counts
 * (pass-by traffic, entering customers, members, POS trades) and three conversion rates. The date
 * comes from a popup and PickerViewHelper, with custom ranges returned through an activity result.
 * The store or group comes from StoreSelectorActivity via EventBus: a sticky request event goes
 * out and a StoreSelectorResultEvent comes back. On start, loadDefaultData picks the first area of
 * a prepared tree as the group. Every change of date or selection calls refreshData, which fetches
 * the summary off the main thread and fills the count TextViews and the rate list from the same
 * response map.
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
import com.norbetro.online.widget.AutoWrapLayout
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.verticalPadding

/**
 * 转化漏斗
 */
class AccFlowBusinessFunnelActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    /**
     * Parallel to dateTypeIndexes: the popup position chosen in dateOptions is mapped to the date
     * mode at the same index, e.g. position 2 ("natural month") becomes mode 4.
     */
    private lateinit var dateOptions: List<String>
    private var dateSelectedIndex = 0
    private lateinit var dateTypeIndexes: List<Int>

    private lateinit var dateDescList: List<String>
    private lateinit var dateDescChainList: List<String>

    /**
     * The date range every request uses; it starts as yesterday and is replaced on each
     * onDatePicked.
     */
    private lateinit var currentDate: PickerDateBaseModel

    private lateinit var adapter: RecAdapter

    /**
     * Passed to RecAdapter when the adapter is created; refreshConversionView clears and refills
     * it in place, then notifies the adapter, so it holds at most the three rate rows.
     */
    private val conversionList = ArrayList<Pair<String, String>>()

    /**
     * At most one of selectedStoreId and selectedGroupId is non-null after a selection, because
     * each branch of onStoreOrAreaChosen clears the other; both are sent to the summary request as
     * they stand.
     */
    private var selectedStoreId: String? = null
    private var selectedGroupId: String? = null
    private var selectedName: String? = null

    /**
     * Indexed by the position of each node in funnelShowList, so the two lists must stay the same
     * length; a fifth node without a fifth colour would fail in initFunnelView.
     */
    private lateinit var funnelColorList: List<String>
    private lateinit var legendStrMap: Map<String, String>
    private lateinit var funnelShowList: List<String>
    /**
     * Also holds the labels of the three rate keys, which refreshConversionView looks up with !!
     * and so needs all three present.
     */
    private lateinit var funnelShowStrMap: Map<String, String>

    // must be registered before the activity is started
    private val customDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The custom result is forced to mode 6 so that onDatePicked finds it at index 4
                // of dateTypeIndexes, the "custom" entry.
                val customise = PickerViewHelper.makeDate(result.data)
                customise.dateMode = 6
                onDatePicked(customise)
            }
        }

    /**
     * initData must run before initView, which reads currentDate and the funnel lists; these are
     * lateinit and would throw if read first.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowbusinessfunnel)

        // Registered here and unregistered in onDestroy; onStoreOrAreaChosen only receives results
        // while the activity is registered.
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
            getString(R.string.txt_yesterday),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_month),
            getString(R.string.str_natural_year),
            getString(R.string.custom_xml)
        )
        // Date modes passed to PickerViewHelper.pickDate, in the same order as dateOptions.
        dateTypeIndexes = listOf(10, 2, 4, 5, 6)

        dateDescList = listOf(
            getString(R.string.txt_yesterday),
            getString(R.string.str_that_day),
            getString(R.string.str_that_month),
            getString(R.string.str_that_year),
            getString(R.string.custom_xml)
        )
        dateDescChainList = listOf(
            getString(R.string.str_day_before_yesterday),
            getString(R.string.str_2days_ago),
            getString(R.string.month_before),
            getString(R.string.year_before),
            getString(R.string.str_last_period)
        )

        funnelColorList = listOf("#2CCAB9", "#419AFF", "#FFB320", "#FE576A",)
        legendStrMap = mapOf(
            "totalPassTimes" to getString(R.string.str_traffic_pass),
            "customerPersonNum" to getString(R.string.str_traffic_in),
            "memberNum" to getString(R.string.str_member_num),
            "posTrade" to getString(R.string.sales_trade)
        )
        funnelShowList = listOf("totalPassTimes",
            "customerPersonNum",
            "memberNum",
            "posTrade")
        funnelShowStrMap = mapOf(
            "totalPassTimes" to getString(R.string.str_traffic_pass),
            "customerPersonNum" to getString(R.string.str_traffic),
            "memberNum" to getString(R.string.str_member_num),
            "posTrade" to getString(R.string.sales_trade),
            "indoorConversionsRate" to getString(R.string.indoor_rate),
            "tradeConversionsRate" to getString(R.string.sales_conversion_rate),
            "memberAddConversionsRate" to getString(R.string.str_member_add_conversions_rate)
        )

        // The default range is yesterday, labelled with its start date formatted as yyyy-MM-dd.
        PickerDateBaseModel.yesterday.also {
            it.customDateShow =
                getString(R.string.txt_yesterday) + " " + DateUtils.longToStringNew(
                    it.startDateLong,
                    "yyyy-MM-dd"
                )
            currentDate = it
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.filter_txt_1).apply {
            text = currentDate.customiseDateStr
        }

        // A popup lists dateOptions; this activity is passed as the listener, so the picked range
        // comes back through onDatePicked, or through onCustomPicked for the custom entry.
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            val builder = PopupSelectorBuilder()
            builder.buildWithStr(
                this@AccFlowBusinessFunnelActivity,
                dateOptions,
                object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        PickerViewHelper.pickDate(dateTypeIndexes[position],
                                this@AccFlowBusinessFunnelActivity,
                                this@AccFlowBusinessFunnelActivity)
                    }
                })
                .showAsDropDown(it,0, 0)
        }

        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val selectIntent = Intent(this@AccFlowBusinessFunnelActivity, StoreSelectorActivity::class.java)
            selectIntent.putExtra("Capability", 252)
            // The request is posted sticky before the selector starts, so it is still there when
            // the selector reads it; the answer arrives later as a StoreSelectorResultEvent.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(selectIntent)
        }

        initFunnelView()

        // Shown by the adapter while conversionList is empty, e.g. before the first successful
        // response.
        val rvNocent = NoContentLoadView(this)
        rvNocent.initNocentView()
        findViewById<RecyclerView>(R.id.type_recycler_rv).apply {
            val layout = androidx.recyclerview.widget.LinearLayoutManager(
                this@AccFlowBusinessFunnelActivity,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
                false
            )
            this.layoutManager = layout
            this@AccFlowBusinessFunnelActivity.adapter = RecAdapter(conversionList)
            setAdapter(this@AccFlowBusinessFunnelActivity.adapter)
            this@AccFlowBusinessFunnelActivity.adapter.setEmptyView(rvNocent)
        }

        // Runs last, after the adapter exists, because its refreshData can reach
        // refreshConversionView, which notifies the adapter.
        loadDefaultData()
    }

    /**
     * Rebuilds the legend from scratch: each node in funnelShowList becomes a 16x10 dp colour
     * swatch followed by its 12 sp label, both vertically centred, wrapped into AutoWrapLayout.
     */
    private fun initFunnelView() {
        findViewById<AutoWrapLayout>(R.id.legend_lay).apply {
            removeAllViews()
        }

        funnelShowList.forEachIndexed { index, node ->
            val lay = LinearLayout(this)
            lay.orientation = LinearLayout.HORIZONTAL
            lay.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val icon = View(this)
            val iconlp =
                LinearLayout.LayoutParams(HmDensityUti.dip2px(this,  16f), HmDensityUti.dip2px(this,  10f)).apply {
                    marginEnd = HmDensityUti.dip2px(this@AccFlowBusinessFunnelActivity,  10f)
                    gravity = Gravity.CENTER_VERTICAL
                }
            icon.layoutParams = iconlp
            icon.setBackgroundColor(Color.parseColor(funnelColorList[index]))

            val txt = TextView(this)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = HmDensityUti.dip2px(this@AccFlowBusinessFunnelActivity,  10f)
                gravity = Gravity.CENTER_VERTICAL
            }
            txt.layoutParams = lp
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            // A node with no entry in legendStrMap gets an empty label instead of failing.
            txt.text = legendStrMap[node] ?: ""
            txt.includeFontPadding = false

            lay.addView(icon)
            lay.addView(txt)

            findViewById<AutoWrapLayout>(R.id.legend_lay).addView(lay)
        }
    }

    /**
     * Builds a single-choice request that allows only group and store nodes. requestClassName is
     * set to TAG so that onStoreOrAreaChosen can tell its own results from those sent to other
     * screens.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val selectorRequestParam = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.showInStoreArea = false
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.cabList = arrayListOf(252)
        filterParam.selectAbleSet =
                hashSetOf(
                    CommonSelectorNodeType.NODE_GROUP,
                    CommonSelectorNodeType.NODE_STORE
                )
        filterParam.authModules = listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)

        selectorRequestParam.requestCode = 16711681
        selectorRequestParam.filterParam = filterParam
        selectorRequestParam.requestClassName = TAG
        return SelectorRequestEvent(selectorRequestParam)
    }

    /**
     * A null or empty map returns early and leaves the previous counts on screen. Otherwise each
     * value is truncated to an Int, e.g. 1234.9 shows as "1234", and a missing key shows "0".
     */
    fun refreshChartView(dataMap: Map<String, Float>?) {
        if (dataMap.isNullOrEmpty()) return

        funnelShowList.forEach { node ->
            val data = dataMap[node]?.toInt() ?: 0
            when(node) {
                "totalPassTimes" -> findViewById<TextView>(R.id.tv_traffic_pass).run { text = data.toString() }
                "customerPersonNum" -> findViewById<TextView>(R.id.tv_custom_count).run { text = data.toString() }
                "posTrade" -> findViewById<TextView>(R.id.tv_pos_count).run { text = data.toString() }
                "memberNum" -> findViewById<TextView>(R.id.tv_member_count).run { text = data.toString() }
            }
        }
    }

    /**
     * Builds the three rows in a fixed order: indoor, trade, then member-add rate. Each rate is
     * multiplied by 100 and "%" is appended, e.g. 0.1234 becomes 12.34 before formatting. A
     * missing key shows "0.00%". A null or empty map returns early and keeps the old rows.
     */
    fun refreshConversionView(dataMap: Map<String, Float>?) {
        if (dataMap.isNullOrEmpty()) return

        conversionList.clear()
        val formatter = FormatUtils.getCustomNumberFormatter(2, 2)
        dataMap["indoorConversionsRate"]?.toString()?.toFloat()?.let {
            conversionList.add(Pair(funnelShowStrMap["indoorConversionsRate"]!!,formatter.format(it * 100) + "%"))
        } ?: run {
            conversionList.add(Pair(funnelShowStrMap["indoorConversionsRate"]!!,"0.00%"))
        }

        dataMap["tradeConversionsRate"]?.toString()?.toFloat()?.let {
            conversionList.add(Pair(funnelShowStrMap["tradeConversionsRate"]!!,formatter.format(it * 100) + "%"))
        } ?: run {
            conversionList.add(Pair(funnelShowStrMap["tradeConversionsRate"]!!,"0.00%"))
        }

        dataMap["memberAddConversionsRate"]?.toString()?.toFloat()?.let {
            conversionList.add(Pair(funnelShowStrMap["memberAddConversionsRate"]!!,formatter.format(it * 100) + "%"))
        } ?: run {
            conversionList.add(Pair(funnelShowStrMap["memberAddConversionsRate"]!!,"0.00%"))
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Every new range triggers a fetch; the label uses dateShow, whereas the initial label in
     * initView uses customiseDateStr.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        dateSelectedIndex = dateTypeIndexes.indexOf(currentDate.dateMode)
        findViewById<TextView>(R.id.filter_txt_1).apply {
            text = currentDate.dateShow
        }
        refreshData()
    }

    /**
     * Custom ranges go through customDateLauncher, whose result is turned back into a model and
     * sent to onDatePicked.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    /**
     * Results meant for other screens carry a different requestClassName and are dropped. Node
     * types other than store or group change nothing and trigger no request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) return
        when (event.param.rootNode.nodeType) {
            CommonSelectorNodeType.NODE_STORE -> {
                // A store without an id is stored as an empty string, not null, so the store
                // branch still clears the group id.
                selectedStoreId = event.param.rootNode.nodeId ?: ""
                selectedGroupId = null
                selectedName = event.param.rootNode.nodeName
                findViewById<TextView>(R.id.filter_txt_2).apply {
                    text = selectedName!!
                }
                refreshData()
            }

            CommonSelectorNodeType.NODE_GROUP -> {
                selectedGroupId = event.param.rootNode.nodeId ?: ""
                selectedStoreId = null
                selectedName = event.param.rootNode.nodeName
                findViewById<TextView>(R.id.filter_txt_2).apply {
                    text = selectedName!!
                }
                refreshData()
            }
            else -> {
            }
        }
    }

    /**
     * Shows the wait dialog, prepares the area tree on the IO dispatcher, then reads the list
     * under the request's paramKey. The first entry becomes the selected group. If the list is
     * null or empty, nothing is selected and no summary is requested until the user picks a store
     * or group. The dialog is cancelled in both cases.
     */
    private fun loadDefaultData() {
        lifecycleScope.launch {
            showWaitDialog()
            val param = NativeTreeRequestParam(
                false,
                false,
                listOf(252)
            )
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareAccFlowBusinessAreaData(param)
            }
            val list = StoreAreaDataManager.getAreaList(param.paramKey)
            if (!list.isNullOrEmpty()) {
                selectedGroupId = list[0].id
                selectedName = list[0].context?.name ?: ""
                findViewById<TextView>(R.id.filter_txt_2).apply {
                    text = selectedName!!
                }
                refreshData()
            }
            cancleDialog()
        }
    }

    /**
     * Each call starts its own coroutine. The request runs on the IO dispatcher, and the result is
     * applied back on the lifecycle scope. The same response map feeds both the counts and the
     * rates.
     */
    private fun refreshData() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                CusFlowApi.getAccFlowFunnelSummary(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    if (currentDate.timeType == "HOUR") "DAY" else currentDate.timeType,
                    "BM00019",
                    selectedGroupId,
                    selectedStoreId
                )
            }
            if (resp?.isSucceed == true) {
                refreshChartView(resp.data)
                refreshConversionView(resp.data)
            } else {
                // A null response or a failed one shows its errorDescription if present, otherwise
                // the generic request-error text; the screen keeps its previous values.
                koToast(resp?.errorDescription ?: getString(R.string.str_request_error))
            }
        }
    }

    private fun initListener() {

    }

    /**
     * Renders each pair as a key/value row: first is the label, second the formatted rate.
     */
    inner class RecAdapter(
        data: List<Pair<String, String>>
    ) : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(
        R.layout.item_key_value, data
    ) {
        /**
         * The helper is nullable here, so every view access uses a safe call; with a null helper
         * the row is left unbound.
         */
        override fun convert(helper: BaseViewHolder?, item: Pair<String, String>) {
            val pairLay = helper?.getView<RelativeLayout>(R.id.pair_lay)
            val key = helper?.getView<TextView>(R.id.tv_key)
            val value = helper?.getView<TextView>(R.id.tv_value)

            pairLay?.verticalPadding = HmDensityUti.dip2px(this@AccFlowBusinessFunnelActivity,  8f)

            key?.text = item.first
            key?.setTextColor(ContextCompat.getColor(this@AccFlowBusinessFunnelActivity, R.color.black_333333))
            value?.text = item.second
            value?.setTextColor(ContextCompat.getColor(this@AccFlowBusinessFunnelActivity, R.color.black_333333))
        }
    }

    /**
     * TAG is the requestClassName written into store requests and checked in onStoreOrAreaChosen.
     */
    companion object {
        const val TAG = "AccFlowBusinessFunnelActivity"
    }

}

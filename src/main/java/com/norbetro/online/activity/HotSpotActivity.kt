/*
 * Shows a heat map image and a combined stacked-bar and line chart of dwell statistics for one
 * device or channel of a chosen store over a time range. onCreate resolves the store from the
 * intent, flattens its devices into a selectable list, selects the first entry and then starts two
 * background requests whose results are applied on the UI thread. The fields shopId, deviceId,
 * channelId, startTime and endTime are shared state: the pickers and the device radio group write
 * them, then call refreshData or refreshDeviceData, which read them to build both requests.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.ShopListFragment
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.mpchart.StackedBarDataModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.HeatMapModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.chart.CusFlowStaModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.view.ChooseTimeView
import com.norbetro.online.widget.KotHorzRadioGroupView
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HotSpotActivity : BaseActivity(), ChooseTimeView.TimeListener, KotHorzRadioGroupView.HorzOncheckedListener {

    companion object {
        /**
         * Request codes passed to startActivityForResult so that onActivityResult can tell the
         * time picker's result from the store picker's result.
         */
        const val CHOOSE_TIME_CODE = 101
        const val CHOOSE_SHOP_CODE = 100
    }

    /**
     * One entry per selectable device or channel, built by initData; its indices match
     * deviceNameList and the radio group positions, which is what lets oncheckeChange index it
     * directly.
     */
    var deviceList = arrayListOf<DeviceModelNew>()
    var deviceNameList = arrayListOf<String>()
    /**
     * endTime starts at construction time; the startTime offset 3600000 * 24 * 6 is 518,400,000,
     * computed as Int and below Int.MAX_VALUE, so it does not overflow before being subtracted
     * from the Long.
     */
    private var endTime = System.currentTimeMillis()
    // default range: the six days before now
    private var startTime = endTime - (3600000 * 24 * 6)

    /**
     * Called by the radio group with the tapped position. An out-of-range position throws on the
     * first lookup, so it is caught with no field changed and no reload.
     */
    override fun oncheckeChange(posi: Int) {
        try {
            deviceId = deviceList[posi].id
            channelId = deviceList[posi].currentChannel
            refreshData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Quick range from ChooseTimeView: updates the label and reloads both requests but keeps the
     * current device, unlike the picker result in onActivityResult.
     */
    override fun setTimeToLong(startTime: Long, endTime: Long) {
        this.startTime = startTime
        this.endTime = endTime
        findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText("${getYearMonth(this.startTime)} - ${getYearMonth(this.endTime)}")
        refreshData()
    }

    override fun onHeaderClicked() {
    }

    /**
     * A null shopId is looked up as "" in DataManager but is sent to the server as the text "null"
     * by makeQueryData.
     */
    private var shopId: String? = null
    /**
     * Set to "" when a new store is picked and replaced by the first device of that store if it
     * has any.
     */
    var deviceId: String? = null
    var currentStore: StoreModel? = null
    private var shopName: String? = null
    /**
     * Last successful chart response; refreshAreaPersonChart reads only this field, so a failed
     * request leaves the previous chart data in place.
     */
    private var hotAreaChartData : CusFlowStaModel? = null
    /**
     * Sent only with the heat map request; makeQueryData has no channel field.
     */
    var channelId : Int?= null

    /**
     * Order matters: initView loads currentStore, which initData needs, and refreshDeviceList must
     * set deviceId and channelId before the two requests read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotspot)
        initView()
        initData()
        refreshDeviceList()
        getHeatMapUrl()
        getHotAreaChart()
        initListener()
    }

    /**
     * Flattens the store's devices. The first pass collects the IPs of single-channel devices; in
     * the second, a multi-channel device yields a deep-cloned entry per channel whose IP is not
     * already a standalone device, and a device without channels is kept only if its capability
     * text contains "HOTSPOT". Example: "Gate" with channel "A" at an IP also used by a standalone
     * camera and channel "B" at another IP yields only "Gate-B" from Gate.
     */
    private fun initData() {
        deviceList.clear()
        deviceNameList.clear()
        val filterSet = HashSet<String>()
        val data = currentStore?.deviceList ?: listOf<DeviceModelNew>()
        data.forEach {
            if (!it.isMultiChannel && !TextUtils.isEmpty(it.ip)) {
                filterSet.add(it.ip!!)
            }
        }
        data.forEach {
            if (it.channel != null && !it.channel!!.isEmpty()) {
                // Set on the original before cloning so that every cloned channel entry carries
                // the parent's name in rootName.
                it.rootName = it.name
                it.channel!!.forEach { channel ->
                    if (!filterSet.contains(channel.ip)) {
                        // Each channel needs its own copy, because currentChannel, name and online
                        // are overwritten per channel and would otherwise all land on one shared
                        // object.
                        var deviceModel = FileHelper.deepClone(it)
                        deviceModel.currentChannel = channel.chnno
                        deviceModel.name = it.name + "-" + channel.name
                        deviceModel.online = channel.isOnLine
                        deviceList.add(deviceModel)
                    }
                }
            } else {
                if ("${it.capabilityList}".contains("HOTSPOT")) {
                    deviceList.add(it)
                }
            }
        }
        // Names are added in deviceList order so that radio group positions index the same
        // entries.
        if (deviceList.size > 0) {
            deviceList.forEach {
                deviceNameList.add(it.name!!)
            }
        }
    }

    /**
     * Reads the store id and name extras, resolves the store, fills both labels and registers this
     * activity as the time view and radio group listener.
     */
    private fun initView() {
        shopId = intent.getStringExtra(ShopListFragment.KEY_STORE_ID)
        shopName = intent.getStringExtra(ShopListFragment.KEY_STORE_NAME)
        currentStore = DataManager.instance.findStoreById(shopId ?: "")
        findViewById<PreferenceTxt>(R.id.tv_choose_shop).setRightText(shopName)
        findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText("${getYearMonth(this.startTime)} - ${getYearMonth(this.endTime)}")
        findViewById<ChooseTimeView>(R.id.time_view).lis = this
        findViewById<KotHorzRadioGroupView>(R.id.horz_list).listener = this
        findViewById<ChartContainer>(R.id.area_chart).setTitle(R.string.hot_spot_area_time)
    }

    /**
     * Reloads both requests with the current fields without rebuilding the device list.
     */
    private fun refreshData() {
        getHeatMapUrl()
        getHotAreaChart()
    }

    /**
     * Rebuilds everything for a store or picked range change: re-resolves the store, rebuilds the
     * lists, selects the first device and reloads.
     */
    private fun refreshDeviceData() {
        currentStore = DataManager.instance.findStoreById(shopId ?: "")
        initData()
        refreshDeviceList()
        refreshData()
    }

    /**
     * With an empty list, deviceId and channelId keep whatever values they had before, and the
     * requests go out with those.
     */
    private fun refreshDeviceList() {
        findViewById<KotHorzRadioGroupView>(R.id.horz_list).setData(deviceNameList)
        if (!deviceNameList.isEmpty()) {
            findViewById<KotHorzRadioGroupView>(R.id.horz_list).setCurrentPosi(0)
            deviceId = deviceList[0].id
            channelId = deviceList[0].currentChannel
        }
    }

    /**
     * Builds the chart from hotAreaChartData. A series whose dataType contains "DURATION_AVG"
     * fills the line, replacing earlier line values; a NUMBER_OF_LTE or NUMBER_OF_GT series
     * becomes a named stacked bar row. An empty series becomes a single 0 so every row and the
     * line have at least one point.
     */
    fun refreshAreaPersonChart() {
        val duration = hotAreaChartData?.extendInfo?.durationAvg
        findViewById<TextView>(R.id.tv_stay_time).text = if (duration != null) "${resources.getString(R.string.hot_spot_stay_time)} ${duration}s" else "${resources.getString(R.string.hot_spot_stay_time)}"

        var barData = StackedBarDataModel()
        var nameArr = arrayListOf<String>()
        var lineModel = ChartDataModel()

        // Two colours, palette positions 0 and 3, one for each of the two stacked row types.
        var colorList = arrayListOf<Int>()
        colorList.add(ChartTools.getColorByPosi(0))
        colorList.add(ChartTools.getColorByPosi(3))

        var yValue = arrayListOf<FloatArray>()

        val data: List<com.norbetro.online.retrofit.model.chart.ChartDataModel> = hotAreaChartData?.series ?: listOf()
        if (!data.isEmpty()) {
            // Reused across series; clearing is safe because toFloatArray copies it into a new
            // array before the next series clears it.
            var floatData = arrayListOf<Float>()
            for (model in data) {
                // A series with a null dataType or name throws here and only that series is
                // skipped.
                try {
                    if (model.dataType!!.contains("DURATION_AVG")) {
                        if (model.dataType == "NUMBER_OF_LTE") {
                            nameArr.add(model.name!!)
                            floatData.clear()
                            if (model.floatData.size > 0) {
                                floatData.addAll(model.floatData)
                            } else {
                                floatData.addAll(listOf(0f))
                            }
                            yValue.add(floatData.toFloatArray())
                        } else if (model.dataType == "NUMBER_OF_GT") {
                            nameArr.add(model.name!!)
                            floatData.clear()
                            if (model.floatData.size > 0) {
                                floatData.addAll(model.floatData)
                            } else {
                                floatData.addAll(listOf(0f))
                            }
                            yValue.add(floatData.toFloatArray())
                        } else {
                            lineModel.lable = resources.getString(R.string.txt_average_time)
                            lineModel.chartColor = ChartTools.getColorByPosi(5)
                            lineModel.yList?.clear()
                            if (model.floatData.size > 0) {
                                lineModel.yList?.addAll(model.floatData)
                            } else {
                                lineModel.yList?.addAll(listOf(0f))
                            }
                        }

                    } else {
                        if (model.dataType == "NUMBER_OF_LTE") {
                            nameArr.add(model.name!!)
                            floatData.clear()
                            if (model.floatData.size > 0) {
                                floatData.addAll(model.floatData)
                            } else {
                                floatData.addAll(listOf(0f))
                            }
                            yValue.add(floatData.toFloatArray())
                        } else if (model.dataType == "NUMBER_OF_GT") {
                            nameArr.add(model.name!!)
                            floatData.clear()
                            if (model.floatData.size > 0) {
                                floatData.addAll(model.floatData)
                            } else {
                                floatData.addAll(listOf(0f))
                            }
                            yValue.add(floatData.toFloatArray())
                        }
                        lineModel.lable = resources.getString(R.string.txt_average_time)
                        lineModel.chartColor = ChartTools.getColorByPosi(5)
                        // Pads the line with one 0 if no DURATION_AVG series filled it yet; a
                        // later DURATION_AVG series clears this before adding its own values.
                        if (lineModel.yList?.isEmpty() == true) {
                            lineModel.yList?.addAll(listOf(0f))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Bars use the default axis and the line the right axis. If xaxis or its data is null the
        // !! throws, and the container keeps its previous chart view.
        try {
            barData.yValues?.addAll(yValue)
            barData.nameArr = nameArr.toTypedArray()
            barData.colors = colorList.toIntArray()
            lineModel.denpency = YAxis.AxisDependency.RIGHT
            var combineData = CombinedData()
            combineData.setData(MPHelper.makeStackedBarData(barData))
            combineData.setData(MPHelper.makeLineData(listOf(lineModel)))

            val itemHelper = CombineChartItem(combineData).apply {
                setXAxisList(hotAreaChartData?.xaxis?.data!!)
                setRightAxisFormater(MPHelper.getIxformatter(0, true, ""))
                enableRightAxis()
            }
            findViewById<ChartContainer>(R.id.area_chart).setChartView(itemHelper.getView(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both pickers are opened for a result; the time picker is seeded with the current range so it
     * opens on it.
     */
    private fun initListener() {
        findViewById<PreferenceTxt>(R.id.tv_choose_shop).setOnClickListener {
            var intent = Intent(this, ShopListActivity::class.java)
            intent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.TYPE_ADDTASK_PATROL)
            startActivityForResult(intent, CHOOSE_SHOP_CODE)
        }
        findViewById<PreferenceTxt>(R.id.tv_choose_time).setOnClickListener {
            var intent = Intent(this, SelectTimeActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, CHOOSE_TIME_CODE)
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled picker changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_SHOP_CODE -> {
                    shopId = data?.getStringExtra(ShopListFragment.KEY_STORE_ID)
                    shopName = data?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
                    deviceId = ""
                    findViewById<PreferenceTxt>(R.id.tv_choose_shop).setRightText(shopName)
                    refreshDeviceData()
                }
                CHOOSE_TIME_CODE -> {
                    // A missing extra gives 0 for that end of the range.
                    startTime = data?.getLongExtra("startTime", 0L) ?: 0L
                    endTime = data?.getLongExtra("endTime", 0L) ?: 0L
                    findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText("${getYearMonth(startTime)} - ${getYearMonth(endTime)}")
                    findViewById<ChooseTimeView>(R.id.time_view).setChooseItem(-1)
                    // Unlike setTimeToLong, this path rebuilds the device list and reselects the
                    // first device, dropping the user's device choice.
                    refreshDeviceData()
                }
            }
        }

    }

    /**
     * Runs the Retrofit call synchronously on an Anko background thread and touches views only
     * inside uiThread. The background image falls back to pic_default when the URL is empty or the
     * call fails, and the overlay is hidden whenever there is no usable base64 heat map.
     */
    private fun getHeatMapUrl() {
        doAsync {
            val call = RetrofitManager.retrofitService.getHeatMapUrl(shopId, deviceId, startTime, endTime, channelId)
            var commonResp: CommonResp<*>? = null
            var success: Boolean = true
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                success = commonResp.isSucceed()
            } catch (e: Exception) {
                success = false
                e.printStackTrace()
            }
            uiThread {
                var defImg = R.drawable.pic_default
                if (success) {
                    val data = commonResp?.data as HeatMapModel?
                    if (!TextUtils.isEmpty(data?.bgImgUrl)) {
                        commonImgLoad(findViewById<ImageView>(R.id.back_img_view), data?.bgImgUrl)
                    } else {
                        commonImgLoad(findViewById<ImageView>(R.id.back_img_view), defImg)
                    }
                    if (data?.heatMapBase64Str != null && !TextUtils.isEmpty(data!!.heatMapBase64Str)) {
                        // stringToBitmap throws when the data cannot be decoded, which lands here
                        // and hides the overlay instead of showing a blank image.
                        try {
                            findViewById<ImageView>(R.id.hotspot_img_view).setImageBitmap(stringToBitmap(data.heatMapBase64Str!!))
                            findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.VISIBLE
                        } catch (e: Exception) {
                            e.printStackTrace()
                            findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.GONE
                        }
                    } else {
                        findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.GONE
                    }

                } else {
                    commonImgLoad(findViewById<ImageView>(R.id.back_img_view), defImg)
                    findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends the store, device and time range as a JSON body built from makeQueryData. On failure
     * the stay-time label is reset to its bare text while the chart keeps its previous content.
     */
    private fun getHotAreaChart() {
        doAsync {
            val call = RetrofitManager.retrofitService.getHotAreaChart(RetrofitManager.switchModelToBody(makeQueryData()))
            var chartData: CusFlowStaModel? = null
            var commonResp: CommonResp<*>? = null
            var success: Boolean = true
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                // This is converted on the background thread and stored on the UI thread only on
                // success. When requests overlap, the last one to finish wins.
                chartData = commonResp.data
                chartData?.stringYDataToFloat()
                success = commonResp.isSucceed()
            } catch (e: Exception) {
                success = false
                e.printStackTrace()
            }
            uiThread {
                if (success) {
                    hotAreaChartData = chartData
                    try {
                        refreshAreaPersonChart()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    findViewById<TextView>(R.id.tv_stay_time).text = "${resources.getString(R.string.hot_spot_stay_time)}"
                }
            }
        }
    }

    /**
     * Decodes base64 with Base64.DEFAULT, then the bytes with BitmapFactory. If either step fails
     * or yields null, the final !! throws NullPointerException, so callers must catch it.
     */
    fun stringToBitmap(string: String): Bitmap {
        var bitmap: Bitmap? = null
        try {
            val bitmapArray: ByteArray? = Base64.decode(string, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray!!.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap!!
    }

    /**
     * Request body for the chart call; every field is text, with times as decimal epoch
     * milliseconds.
     */
    class HotpotModel {
        var storeId: String? = null
        var deviceId: String? = null
        var startTime: String? = null
        var endTime: String? = null
    }

    /**
     * String templates turn a null id into the four-letter text "null", not an empty or absent
     * field.
     */
    fun makeQueryData(): HotpotModel {
        var model = HotpotModel()
        model.storeId = "$shopId"
        model.deviceId = "${deviceId}"
        model.startTime = "$startTime"
        model.endTime = "$endTime"
        return model
    }
}

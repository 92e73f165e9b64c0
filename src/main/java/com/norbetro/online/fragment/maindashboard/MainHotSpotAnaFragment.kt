/*
 * Shows, for one store, one device or channel and one time range, a heat-map overlay on a
 * background picture and a combined chart. The chart stacks visitor counts by stay length under an
 * average-duration line. On view creation the store is looked up, its devices are expanded into a
 * selectable list and the first entry is chosen. Then two background requests are sent, and their
 * results are applied on the UI thread. Store, device and time changes all write the shared fields
 * ShopId, deviceId, channelId, startTime and endTime, which each request reads when it builds its
 * call; hotAreaChartSeq makes late chart responses get dropped.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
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
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.view.ChooseTimeView
import com.norbetro.online.widget.KotHorzRadioGroupView
import com.norbetro.online.widget.preferenceview.PreferenceTxt

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainHotSpotAnaFragment : BaseFragment(), ChooseTimeView.TimeListener, KotHorzRadioGroupView.HorzOncheckedListener {

    /**
     * Read by initView when the view is created; a null ShopId is looked up as an empty id.
     */
    var ShopId: String? = null
    var ShopName: String? = null
    /**
     * Set to "" when the store changes, then replaced with the first device's id by
     * refreshDeviceList; if the new store has no device it stays "".
     */
    var deviceId: String? = null
    /**
     * Sent only with the heat-map request; the chart query built by makeQueryData has no channel
     * field.
     */
    var channelId: Int? = null
    var currentStore: StoreModel? = null

    companion object {
        /**
         * Request codes for startActivityForResult, plus the Message.what value the handler reacts
         * to.
         */
        const val CHOOSE_SHOP_CODE = 100
        const val CHOOSE_TIME_CODE = 101

        const val REFRESH = 102
    }

    /**
     * Latest accepted chart response; replaced only on a successful, still-current request, so
     * after a failure the previous chart stays drawn.
     */
    var HotAreaChartData: CusFlowStaModel? = null

    /**
     * Bumped by every getHotAreaChart call. A response is applied only if its number is still the
     * latest: if request 1 is still running when the user picks another device (request 2),
     * request 1 returns with 1 != 2 and is dropped.
     */
    private var hotAreaChartSeq = 0

    /**
     * Published through MyApp.mContext in onViewCreated and cleared in onDestroy. A REFRESH
     * message carries a store id and name under the same keys as the store picker's result.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH) {
                ShopId = msg.data?.getString(ShopListFragment.KEY_STORE_ID)
                ShopName = msg.data?.getString(ShopListFragment.KEY_STORE_NAME)
                deviceId = ""
                // The message can arrive while no view exists; ShopId and ShopName are still
                // stored, so the next view creation uses them.
                if (view == null) return
                requireView().findViewById<PreferenceTxt>(R.id.tv_choose_shop).setRightText(ShopName)

                refreshDeviceData()
            }
        }
    }

    /**
     * The default range ends now and starts 6 × 86,400,000 = 518,400,000 ms (six days) earlier.
     */
    private var endTime = System.currentTimeMillis()
    private var startTime = endTime - 86400000 * 6L
    /**
     * Parallel lists: radio-group position i stands for deviceList[i]; initData rebuilds both
     * together.
     */
    var deviceList = ArrayList<DeviceModelNew>()
    var deviceNameList = ArrayList<String>()

    /**
     * An out-of-range position throws before deviceId is assigned; the catch leaves the selection
     * and data as they were.
     */
    override fun oncheckeChange(posi: Int) {
        try {
            deviceId = deviceList[posi].id
            channelId = deviceList[posi].currentChannel
            refreshData()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by ChooseTimeView for a preset range. Unlike the picker-activity path, this keeps the
     * current device selection and only reruns the two requests.
     */
    override fun setTimeToLong(startDateTime: Long, endDateTime: Long) {
        startTime = startDateTime
        endTime = endDateTime
        requireView().findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText(
            getYearMonth(startTime) + " - " + getYearMonth(endTime)
        )
        refreshData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.activity_hotspot, null)
    }

    /**
     * Order matters: initView looks up currentStore, initData builds the lists from it, and
     * refreshDeviceList sets deviceId and channelId before the two requests read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        refreshDeviceList()
        getHeatMapUrl()
        getHotAreaChart()
        initListener()
        MyApp.mContext.mainHotSpotAnaFragment = handler
    }

    /**
     * Rebuilds the selectable devices in two passes. First it collects the IPs of
     * non-multi-channel devices that have an IP. A device with channels is then expanded into one
     * deep clone per channel, named "root-channel", skipping channels whose IP was collected. A
     * device without channels is kept only if it lists HOTSPOT. Example: "Gate" with channels "A"
     * at ip1 and "B" at ip2, plus a single-channel device at ip2, yields only "Gate-A" from Gate.
     */
    private fun initData() {
        deviceList.clear()
        deviceNameList.clear()
        val ipList = HashSet<String>()
        currentStore?.deviceList?.forEach {
            if (!it.isMultiChannel && !TextUtils.isEmpty(it.ip)) {
                ipList.add(it.ip!!)
            }
        }
        currentStore?.deviceList?.forEach { multiDevice ->
            if (multiDevice.channel?.isNotEmpty() == true) {
                // Set on the original before cloning, so every clone inherits the root name.
                multiDevice.rootName = multiDevice.name
                multiDevice.channel?.forEach { channel ->
                    // channels whose IP already belongs to a single-channel device are skipped
                    if (!ipList.contains(channel.ip)) {
                        // Each entry needs its own currentChannel, name and online state; changing
                        // the shared object would make all of its channels look the same.
                        val cloneDeivce = FileHelper.deepClone(multiDevice)
                        cloneDeivce.currentChannel = channel.chnno
                        cloneDeivce.name = multiDevice.name + "-" + channel.name
                        cloneDeivce.online = channel.isOnLine
                        deviceList.add(cloneDeivce)
                    }
                }
            } else {
                // Matches on the list's string form, so a null list ("null") is excluded and any
                // capability whose text contains HOTSPOT passes.
                if("${multiDevice.capabilityList}".contains("HOTSPOT")){
                    deviceList.add(multiDevice)
                }

            }
        }

        if (deviceList.size > 0)
            deviceList.forEach {
                deviceNameList.add(it.name!!)
            }

        // With no devices, the selector and the scroll content are hidden and only the no-device
        // text shows.
        if (deviceNameList.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.view_horz).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.myMainScrollView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_device).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.view_horz).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.myMainScrollView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_no_device).visibility = View.VISIBLE
        }
    }

    private fun initView() {
        currentStore = DataManager.getInstance().findStoreById(ShopId ?: "")
        requireView().findViewById<PreferenceTxt>(R.id.tv_choose_shop).setRightText(ShopName)
        requireView().findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText(
            getYearMonth(startTime) + " - " + getYearMonth(endTime)
        )
        // This fragment receives both time-preset and device-selection callbacks.
        requireView().findViewById<ChooseTimeView>(R.id.time_view).lis = this
        requireView().findViewById<KotHorzRadioGroupView>(R.id.horz_list).listener = this

        requireView().findViewById<ChartContainer>(R.id.area_chart).setTitle(R.string.hot_spot_area_time)

    }

    /**
     * Re-sends both requests with whatever store, device and time fields are current.
     */
    private fun refreshData() {
        getHeatMapUrl()
        getHotAreaChart()
    }

    /**
     * Full reload after a store or time change: fresh store lookup, rebuilt lists, first device
     * reselected, then both requests.
     */
    private fun refreshDeviceData() {
        currentStore = DataManager.getInstance().findStoreById(ShopId ?: "")
        initData()
        refreshDeviceList()
        refreshData()
    }

    /**
     * With an empty list, deviceId and channelId keep their previous values.
     */
    private fun refreshDeviceList() {
        requireView().findViewById<KotHorzRadioGroupView>(R.id.horz_list).setData(deviceNameList)
        if (deviceNameList.isNotEmpty()) {
            requireView().findViewById<KotHorzRadioGroupView>(R.id.horz_list).setCurrentPosi(0)
            deviceId = deviceList[0].id
            channelId = deviceList[0].currentChannel
        }
    }

    /**
     * Builds the chart from HotAreaChartData. NUMBER_OF_LTE series count stays up to
     * personSubsectionTime seconds, and NUMBER_OF_GT series count longer stays. Any other series
     * feeds the average-duration line on the right axis. Any exception inside the try leaves the
     * previous chart in place.
     */
    internal fun refreshAreaPersonChart() {
        // Appends the average with an "s" suffix when durationAvg exists, e.g. label plus "12s";
        // otherwise shows the bare label.
        requireView().findViewById<TextView>(R.id.tv_stay_time).text =
            HotAreaChartData?.extendInfo?.durationAvg?.let { "${getString(R.string.hot_spot_stay_time)} ${HotAreaChartData?.extendInfo?.durationAvg}s" }
                ?: resources.getString(R.string.hot_spot_stay_time)
        try {
            val barData = StackedBarDataModel()
            val nameList = ArrayList<String>()
            val lineData = ChartDataModel()
            val clinrList = ArrayList<Int>()
            clinrList.add(ChartTools.getColorByPosi(0))
            clinrList.add(ChartTools.getColorByPosi(3))
            val yList = ArrayList<FloatArray>()

            var ltList = ArrayList<Float>()
            var gtList = ArrayList<Float>()
            var durationList = ArrayList<Float>()

            if (HotAreaChartData?.series.orEmpty().isNotEmpty()) {
                HotAreaChartData?.series!!.forEach {
                    if (it.dataType == "NUMBER_OF_LTE") {
                        // Legend text uses the threshold: 30 gives "<=30s" and ">30s"; a missing
                        // threshold gives "<=0s" and ">0s".
                        if (HotAreaChartData?.extendInfo?.personSubsectionTime != null) nameList.add("<=" + HotAreaChartData?.extendInfo?.personSubsectionTime.toString() + "s") else nameList.add(
                            "<=0s"
                        )
                        ltList.addAll(it.floatData)
                    } else if (it.dataType == "NUMBER_OF_GT") {
                        if (HotAreaChartData?.extendInfo?.personSubsectionTime != null) nameList.add(
                            ">" + HotAreaChartData?.extendInfo?.personSubsectionTime.toString() + "s"
                        ) else nameList.add(">0s")
                        gtList.addAll(it.floatData)
                    } else {
                        if (it.floatData.size > 0)
                            durationList.addAll(it.floatData)
                    }
                }
            }

            // each stacked bar holds the "<=" and ">" counts of one x position
            for (i in 0 until ltList.size){
                // Pairs values by index: lt [3,5] and gt [1,2] give bars [3,1] and [5,2]. The loop
                // runs over ltList, so a shorter gtList throws here and ends the redraw through
                // the catch.
                val tempArr = ArrayList<Float>()
                tempArr.add(ltList[i])
                tempArr.add(gtList[i])
                yList.add(tempArr.toFloatArray())
            }

            barData.yValues.addAll(yList)
            barData.nameArr = nameList.toTypedArray()
            barData.colors = clinrList.toIntArray()

            lineData.denpency = YAxis.AxisDependency.RIGHT
            lineData.chartColor = ChartTools.getColorByPosi(5)
            lineData.lable = resources.getString(R.string.txt_average_time)
            if (durationList.size > 0) {
                lineData.yList = durationList
            } else {
                // A single zero point keeps the line dataset non-empty when no duration series
                // came back.
                lineData.yList = arrayListOf(0f)
            }
            
            val thisMPData = CombinedData()
            thisMPData.setData(MPHelper.makeStackedBarData(barData))
            thisMPData.setData(MPHelper.makeLineData(listOf(lineData)))

            val itemModel = CombineChartItem(thisMPData)
            // A missing x-axis throws here, ending the redraw through the catch.
            itemModel.setXAxisList(HotAreaChartData?.xaxis?.data!!)
            itemModel.setRightAxisFormater(MPHelper.getIxformatter(0, true, ""))
            // The duration line depends on the RIGHT axis, so that axis must be enabled for it to
            // have a scale.
            itemModel.enableRightAxis()

            requireView().findViewById<ChartContainer>(R.id.area_chart).setChartView(itemModel.getView(requireContext()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initListener() {
        // The store picker is opened with the DATA_HOT_SPOT_PATROL choose type; its result comes
        // back through onActivityResult.
        requireView().findViewById<PreferenceTxt>(R.id.tv_choose_shop).setOnClickListener {
            val intent = Intent(requireContext(), ShopListActivity::class.java)
            intent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.DATA_HOT_SPOT_PATROL)
            startActivityForResult(intent, CHOOSE_SHOP_CODE)
        }
        requireView().findViewById<PreferenceTxt>(R.id.tv_choose_time).setOnClickListener {
            // The current range is passed in so the picker opens on it; TIME_TYPE is fixed at 2.
            val intent = Intent(requireContext(), SelectTimeActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, CHOOSE_TIME_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers change nothing.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                CHOOSE_SHOP_CODE -> {
                    // Same steps as the REFRESH message in the handler.
                    ShopId = data?.getStringExtra(ShopListFragment.KEY_STORE_ID)
                    ShopName = data?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
                    deviceId = ""
                    requireView().findViewById<PreferenceTxt>(R.id.tv_choose_shop).setRightText(ShopName)

                    refreshDeviceData()
                }
                CHOOSE_TIME_CODE -> {
                    // Missing extras fall back to 0 ms for either bound.
                    startTime = data?.getLongExtra("startTime", 0) ?: 0L
                    endTime = data?.getLongExtra("endTime", 0) ?: 0L
                    requireView().findViewById<PreferenceTxt>(R.id.tv_choose_time).setRightText(
                        getYearMonth(startTime) + " - " + getYearMonth(endTime)
                    )
                    requireView().findViewById<ChooseTimeView>(R.id.time_view).setChooseItem(-1)
                    // Unlike setTimeToLong, this reruns the full device reload, so the selection
                    // returns to the first device.
                    refreshDeviceData()
                }

            }
    }

    override fun onHeaderClicked() {

    }

    /**
     * The call is built on the background thread from the fields current at that moment and
     * executed synchronously. Any exception leaves isSucceed false, and the failure branch then
     * shows the default picture and hides the overlay. There is no sequence check here, unlike
     * getHotAreaChart.
     */
    private fun getHeatMapUrl() {
        doAsync {
            val call =
                RetrofitManager.getRetrofitService().getHeatMapUrl(ShopId, deviceId, startTime, endTime, channelId)
            var commonResp: CommonResp<HeatMapModel>? = null
            var isSucceed: Boolean = false
            try {
                val execute = call.execute()
                commonResp = RetrofitManager.transFormer(execute)
                isSucceed = commonResp.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSucceed) {
                    var data: HeatMapModel? = commonResp?.data
                    if (!TextUtils.isEmpty(data?.bgImgUrl)) {
                        val backGroudView = Glide.with(requireContext()).load(data?.bgImgUrl)
                        // The background image is cached on disk in every form and re-encoded at
                        // quality 90.
                        val glideRequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .encodeQuality(90)
                        backGroudView.apply(glideRequestOptions)
                        backGroudView.into(requireView().findViewById<ImageView>(R.id.back_img_view))
                    }else{
                        requireView().findViewById<ImageView>(R.id.back_img_view).setImageResource(R.drawable.pic_default)
                    }

                    if (data?.heatMapBase64Str != null && !TextUtils.isEmpty(data.heatMapBase64Str)) {
                        // stringToBitmap throws on undecodable input; catching it here turns that
                        // into a hidden overlay.
                        val heatMap = try {
                            stringToBitmap(data.heatMapBase64Str!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        requireView().findViewById<ImageView>(R.id.hotspot_img_view).visibility =
                            if (heatMap != null) View.VISIBLE else View.GONE
                        requireView().findViewById<ImageView>(R.id.hotspot_img_view)
                            .setImageBitmap(heatMap)
                    } else {
                        requireView().findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.GONE
                    }
                }else{
                    requireView().findViewById<ImageView>(R.id.back_img_view).setImageResource(R.drawable.pic_default)
                    requireView().findViewById<ImageView>(R.id.hotspot_img_view).visibility = View.GONE
                }

            }
        }
    }

    /**
     * HotAreaChartData is written on the UI thread from the latest request only and read there by
     * refreshAreaPersonChart.
     */
    private fun getHotAreaChart() {
        // Incremented before the background work starts, so the newest call always holds the
        // highest number.
        val requestSeq = ++hotAreaChartSeq
        doAsync {
            val call = RetrofitManager.getRetrofitService().getHotAreaChart(
                RetrofitManager.switchModelToBody(makeQueryData())
            )
            var isSucceed: Boolean = false
            var chartData: CusFlowStaModel? = null
            try {
                val execute = call.execute()
                // stringYDataToFloat runs here, off the main thread, before the chart code reads
                // floatData.
                val commonResp = RetrofitManager.transFormer(execute) as CommonResp<CusFlowStaModel?>
                chartData = commonResp.data
                chartData?.stringYDataToFloat()
                isSucceed = commonResp.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Drops any response from a request that a later call has replaced.
                if (requestSeq != hotAreaChartSeq) return@uiThread
                if (isSucceed) {
                    HotAreaChartData = chartData
                    try {
                        refreshAreaPersonChart()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // On failure only the stay-time label is reset; the old chart and
                    // HotAreaChartData remain.
                    requireView().findViewById<TextView>(R.id.tv_stay_time).text =
                        resources.getString(R.string.hot_spot_stay_time)
                }
            }


        }
    }

    /**
     * Decodes standard Base64 into a bitmap. Malformed Base64 throws IllegalArgumentException,
     * which is caught, and bytes BitmapFactory can't read return null. Either way bmp stays null,
     * so the !! throws and callers must catch.
     */
    internal fun stringToBitmap(str: String): Bitmap {
        var bmp: Bitmap? = null

        try {
            val decode = Base64.decode(str, Base64.DEFAULT)
            bmp = BitmapFactory.decodeByteArray(decode, 0, decode.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bmp!!
    }


    /**
     * Times go out as decimal millisecond strings, e.g. 1000 becomes "1000".
     */
    internal fun makeQueryData(): HotpotModel {
        val hotpotModel = HotpotModel()
        hotpotModel.storeId = ShopId.toString()
        hotpotModel.deviceId = deviceId.toString()
        hotpotModel.startTime = "${startTime}"
        hotpotModel.endTime = "${endTime}"
        return hotpotModel
    }

    /**
     * Request body for the chart query, turned into a body by RetrofitManager.switchModelToBody;
     * every field is a string.
     */
    class HotpotModel{
        var storeId: String? = null
        var deviceId: String? = null
        var startTime: String? = null
        var endTime: String? = null
    }

    /**
     * Clears the global handler reference so REFRESH messages stop reaching this fragment once it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != MyApp.mContext.mainHotSpotAnaFragment) {
            MyApp.mContext.mainHotSpotAnaFragment = null
        }
    }


}

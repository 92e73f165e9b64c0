/*
 * Shows visitor heat data for one store's hotspot-capable devices in two modes: a natural mode and
 * a polymer mode. The natural mode lays a decoded Base64 overlay on a background image and draws a
 * stacked-bar-plus-line chart of stay time. The polymer mode draws one ScaleView per area on a
 * base map, coloured by that area's share of visitors against server thresholds. After setup, a
 * change of device, time range, shop or mode switches on heatvalue and calls refreshData or
 * polymerHeatData. Those queue requests on a single-thread executor and apply results in uiThread
 * blocks. HotAreaChartData, mPolymerHeatColorModel and the base map size are shared between those
 * requests and the drawing code.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.activity.newactivity.ChooseHeatActivity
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
import com.norbetro.online.retrofit.model.heat.PolymerAreaModel
import com.norbetro.online.retrofit.model.heat.PolymerHeatColorModel
import com.norbetro.online.retrofit.model.heat.PolymerHeatModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.getYearMonth1
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ChooseTimeView
import com.norbetro.online.view.ScaleView
import com.norbetro.online.widget.KotHorzRadioGroupView
import com.norbetro.online.widget.NoContentLoadView

import java.math.BigDecimal
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_hotspot.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the listener for both the preset time picker and the horizontal device selector, so
 * those widgets drive reloads directly.
 */
class HotSpotFragment : BaseFragment(), ChooseTimeView.TimeListener, KotHorzRadioGroupView.HorzOncheckedListener {
    companion object {
        /**
         * Key of the int extra that ChooseHeatActivity returns; a missing extra is read as 0,
         * which matches neither heat mode.
         */
        var CHOOSE_HEAT_TYPE = "CHOOSE_HEAT"
        /**
         * Request codes passed to startActivityForResult and matched again in onActivityResult.
         */
        const val CHOOSE_SHOP_CODE = 100
        const val CHOOSE_TIME_CODE = 101
        const val REFRESH = 102
        const val CHOOSE_HEAT_CODE = 103
        //自然热力图
        const val NATURE_HEAT = 1
        //聚合热力图
        const val POLYASE_HEAT = 2
    }

    /**
     * Looked up from DataManager by ShopId; while it is null, initData builds an empty device
     * list.
     */
    var currentStore: StoreModel? = null
    /**
     * The selected device and channel go into every request; an empty deviceId makes refreshData
     * and polymerHeatData return without loading.
     */
    var deviceId: String? =null
    var channelId: Int? = null
    /**
     * Parallel lists: entry i of deviceNameList is the name of deviceList[i], and selector
     * positions index deviceList.
     */
    var deviceList: ArrayList<DeviceModelNew> = ArrayList()
    var deviceNameList: ArrayList<String> = ArrayList()
    /**
     * Written on the executor thread by getHotAreaChart and read on the UI thread by
     * refreshAreaPersonChart and DrawView.
     */
    private var HotAreaChartData: CusFlowStaModel? = null
    private var ShopName: String? = null
    private var ShopId: String? = null
    /**
     * Range bounds sent to every request and handed to SelectTimeActivity; they start as the
     * last-seven-days range built in initView.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var currntChoosenDate = DateToolModel()
    //热力图类型 1为自然热力图 2为聚合热力图
    var heatvalue = 1
    /**
     * Size of the polymer base map, set by getPolymerHeatMapUrl; it stays 0 until that request
     * succeeds, and ScaleView scales area points from it.
     */
    private var baseMapWidth = 0.0f
    var baseMapHeight = 0.0f
    /**
     * Threshold percentages for area colouring; they are replaced only when getPolymerColor
     * succeeds, so failed calls keep the previous values.
     */
    var mPolymerHeatColorModel = PolymerHeatColorModel()
    /**
     * 单一线程池
     */
    private val netWorkThread = Executors.newSingleThreadExecutor()

    override fun onDestroy() {
        super.onDestroy()
        // After shutdown, tasks already queued still run, but new submissions are rejected.
        netWorkThread.shutdown()
    }
    /**
     * posi indexes deviceList; an out-of-range index throws inside the try, so the selection is
     * ignored.
     */
    override fun oncheckeChange(posi: Int) {
        try {
            deviceId = deviceList.get(posi).id
            channelId = deviceList.get(posi).currentChannel
            when (heatvalue) {
                NATURE_HEAT -> {
                    refreshData()
                }
                POLYASE_HEAT -> {
                    polymerHeatData()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when a preset range is chosen in time_view; it reloads the current mode with the new
     * range.
     */
    override fun setTimeToLong(startDateTime: Long, endDateTime: Long) {
        startTime = startDateTime
        endTime = endDateTime
        tv_choose_time.setRightText(getYearMonth1(startTime) + " - " + getYearMonth1(endTime))
        when (heatvalue) {
            NATURE_HEAT -> {
                refreshData()
            }
            POLYASE_HEAT -> {
                polymerHeatData()
            }
        }
    }

    override fun onHeaderClicked() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params come from the fragment container
        // when it is attached.
        var view = View.inflate(requireContext(), R.layout.activity_hotspot, null)
        return view
    }


    /**
     * The order matters: initView sets ShopId and currentStore, initData reads currentStore, and
     * refreshDeviceList then selects the first device. No data request is issued here directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        refreshDeviceList()
        initListener()
    }


    /**
     * Builds deviceList from the store's devices. A multi-channel device yields one deep copy per
     * hotspot channel, unless that channel's IP already belongs to a standalone single-channel
     * device. A device without channels is kept only if its capability list text contains
     * "HOTSPOT", with currentChannel -1. Example: a recorder has channel A at IP X and channel B
     * at IP Y, and a single-channel camera has IP X. A is skipped, B is added if its hotspot flag
     * is set, and the camera is added only with the HOTSPOT capability.
     */
    private fun initData() {
        // Cleared first, because a shop change calls this again.
        deviceList.clear()
        deviceNameList.clear()
        var iplist = HashSet<String>()
        for (realDevice in currentStore?.deviceList ?: emptyList()) {
            if (!realDevice.isMultiChannel && !TextUtils.isEmpty(realDevice.ip)) {
                iplist.add(realDevice.ip!!)
            }
        }
        for (dmn in currentStore?.deviceList ?: emptyList()) {
            if (dmn.channel != null && dmn.channel!!.isNotEmpty()) {
                // Set on the parent before cloning, so every channel copy carries the parent's
                // name as rootName.
                dmn.rootName = dmn.name
                for (bean in dmn.channel!!) {
                    if (iplist.contains(bean.ip)) {
                        continue
                    }
                    // A deep copy per channel lets each entry keep its own channel number, name
                    // and online flag without changing the store's shared device object.
                    val deepClone = FileHelper.deepClone(dmn)
                    deepClone.currentChannel = bean.chnno
                    deepClone.name = bean.name
                    deepClone.online = bean.isOnLine
                    if (bean.hotspot) {
                        deviceList.add(deepClone)
                    }
                }
            } else {
                if (dmn.capabilityList.toString().contains("HOTSPOT")) {
                    dmn.currentChannel = (-1)
                    deviceList.add(dmn)
                }
            }
        }
        if (deviceList.size > 0) {
            for (deviceModelNew in deviceList) {
                deviceNameList.add(deviceModelNew.name!!)
            }
        }
        // With no hotspot device, the selector and the scroll content are hidden and only the
        // no-device text is shown.
        if (deviceNameList.size > 0) {
            view_horz.visibility = View.VISIBLE
            myMainScrollView.visibility = View.VISIBLE
            tv_no_device.visibility = View.GONE
        } else {
            view_horz.visibility = View.GONE
            myMainScrollView.visibility = View.GONE
            tv_no_device.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        try {
            // Store id and name come from the host activity's intent extras, not from fragment
            // arguments.
            ShopId = activity?.intent?.getStringExtra(ShopListFragment.KEY_STORE_ID)
            ShopName = activity?.intent?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setHeat()
        // The end bound is reduced by 1000 before being copied into endTime, so the default range
        // ends 1000 below the value getPastDay produced.
        currntChoosenDate = FileHelper.deepClone(DateToolModel.getPastDay(7).setTitle(resources.getString(R.string.last_seven_day)))
        currntChoosenDate.endDateLong -= 1000
        startTime = currntChoosenDate.startDateLong
        endTime = currntChoosenDate.endDateLong
        currentStore = DataManager.instance.findStoreById(ShopId ?: "")
        tv_choose_shop.setRightText(ShopName ?: "")
        tv_choose_time.setRightText(getYearMonth1(startTime) + " - " + getYearMonth1(endTime))
        time_view.lis = this
        horz_list.listener = this

        // The no-content view is added once here; refreshNocontentView only toggles its container.
        val containerView = area_chart as ChartContainer
        containerView.setTitle(resources.getString(R.string.hot_spot_area_time))
        val noContentView = NoContentLoadView(requireContext())
        noContentView.setBgColor(Color.TRANSPARENT)
        noContentView.setImage(R.mipmap.no_content)
        noContentView.setTxtVis(1)
        no_content_lay.addView(noContentView)
    }

    /**
     * 根据选择热力图设置热力图显示样式
     */
    private fun setHeat() {
        when (heatvalue) {
            NATURE_HEAT -> {
                re_chart.visibility = View.VISIBLE
                re_layout.visibility = View.GONE
                hotspot_img_view.visibility = View.VISIBLE
                tv_choose_heat.setRightText(resources.getString(R.string.txt_natural_heat))
            }
            POLYASE_HEAT -> {
                re_chart.visibility = View.GONE
                hotspot_img_view.visibility = View.GONE
                re_layout.visibility = View.VISIBLE
                tv_choose_heat.setRightText(resources.getString(R.string.txt_polymerization_heat))
            }
        }
    }

    /**
     * 刷新自然热力图数据
     */
    private fun refreshData() {
        if (TextUtils.isEmpty(deviceId)) {
            return
        }
        getHeatMapUrl()
        getHotAreaChart()
    }

    /**
     * 刷新聚合热力图数据
     */
    private fun polymerHeatData() {
        if (TextUtils.isEmpty(deviceId)) {
            return
        }
        no_content_lay.visibility = View.GONE
        getHotAreaChart()
        getPolymerColor()
        getPolymerHeatMapUrl()
        getPolymerAreaData()
    }

    /**
     * Used after a shop change: it reloads the store, rebuilds the device list and reselects the
     * first device before refreshing the current mode.
     */
    private fun refreshDeviceData() {
        currentStore = DataManager.instance.findStoreById(ShopId ?: "")
        initData()
        refreshDeviceList()
        when (heatvalue) {
            NATURE_HEAT -> {
                refreshData()
            }
            POLYASE_HEAT -> {
                polymerHeatData()
            }
        }
    }

    /**
     * 刷新设备列表
     */
    private fun refreshDeviceList() {
        horz_list.setData(deviceNameList)
        if (deviceNameList.isNotEmpty()) {
            horz_list.setCurrentPosi(0)
            deviceId = deviceList.get(0).id
            channelId = deviceList.get(0).currentChannel
        }
    }

    /**
     * Builds a combined chart with one stacked bar per x position (the count at or below the stay
     * threshold, then the count above it) and a line of average stay time on the right axis.
     * Example: personSubsectionTime 30 with series NUMBER_OF_LTE [3,5], NUMBER_OF_GT [1,2] and a
     * third series [10,12] gives bars [3,1] and [5,2], stack names "<=30s" and ">30s", and line
     * points 10 and 12.
     */
    internal fun refreshAreaPersonChart() {
        // Without durationAvg, the label shows the title alone, with no seconds value.
        if (HotAreaChartData?.extendInfo?.durationAvg != null) {
            var text = getString(R.string.hot_spot_stay_time) + " " + HotAreaChartData?.extendInfo!!.durationAvg + "s"
            tv_stay_time.setText(text)
        } else {
            tv_stay_time.text = resources.getString(R.string.hot_spot_stay_time)
        }
        try {
            var stackModel = StackedBarDataModel()
            var xVlaueArr = mutableListOf<String>()
            var lineVals = ChartDataModel()
            //add colors
            val colorlist = ArrayList<Int>()
            colorlist.add(ChartTools.getColorByPosi(0))
            colorlist.add(ChartTools.getColorByPosi(3))
            var doubleYValues = mutableListOf<FloatArray>()
            var mListforLine = mutableListOf<Float>()//柱状图上面 > 值得列表
            var mListforLineDC = mutableListOf<Float>()//柱状图上面 <= 值得列表
            var mListforLine1 = arrayListOf<Float>()//柱状图右侧平均驻留时间列表
            // Any series that is neither NUMBER_OF_LTE nor NUMBER_OF_GT is treated as the
            // average-stay-time line.
            if (HotAreaChartData?.series != null && HotAreaChartData!!.series!!.size > 0) {
                for (data in HotAreaChartData!!.series!!) {
                    if (data.dataType == ("NUMBER_OF_LTE")) {
                        if (HotAreaChartData?.extendInfo?.personSubsectionTime != null) {
                            xVlaueArr.add("<=" + HotAreaChartData?.extendInfo?.personSubsectionTime + "s")
                        } else {
                            xVlaueArr.add("<=0s")
                        }
                        mListforLineDC.addAll(data.floatData)
                    } else if (data.dataType == ("NUMBER_OF_GT")) {
                        if (HotAreaChartData?.extendInfo?.personSubsectionTime != null) {
                            xVlaueArr.add(">" + HotAreaChartData?.extendInfo?.personSubsectionTime + "s")
                        } else {
                            xVlaueArr.add(">0s")
                        }
                        mListforLine.addAll(data.floatData)
                    } else {
                        if (data.floatData.size > 0) {
                            mListforLine1.addAll(data.floatData)
                        }
                    }
                }
            }
            // Pairs are built by the LTE index; if the GT series is shorter, get throws and the
            // catch below leaves the previous chart in place.
            for (index in mListforLineDC.indices) {
                var datas = mutableListOf<Float>()
                var data1 = mListforLineDC.get(index)
                var data2 = mListforLine.get(index)
                datas.add(data1)
                datas.add(data2)
                doubleYValues.add(datas.toFloatArray())
            }
            stackModel.yValues.addAll(doubleYValues)
            stackModel.nameArr = xVlaueArr.toTypedArray()
            stackModel.colors = colorlist.toIntArray()

            lineVals.denpency = (YAxis.AxisDependency.RIGHT)
            lineVals.lable = (resources.getString(R.string.txt_average_stay_time))
            lineVals.chartColor = ChartTools.getColorByPosi(5)
            // An empty line series is replaced by a single 0 point, so the line data set always
            // has at least one value.
            if (mListforLine1.size > 0) {
                lineVals.yList = mListforLine1
            } else {
                var lineNoneData = arrayListOf<Float>()
                lineNoneData.add(0.0f)
                lineVals.yList = (lineNoneData)
            }
            val models = listOf<ChartDataModel>(lineVals)

            val cData = CombinedData()
            cData.setData(MPHelper.makeStackedBarData(stackModel))
            cData.setData(MPHelper.makeLineData(models))
            var mChartItem = CombineChartItem(cData)
            // A missing x-axis throws here and the chart is not replaced.
            mChartItem.setXAxisList(HotAreaChartData?.xaxis?.data!!)
            //显示右侧title
            mChartItem.setRightAxisFormater(MPHelper.getIxformatter(0, true, ""))
            mChartItem.enableRightAxis()
            (area_chart as ChartContainer).setChartView(mChartItem.getView(requireContext()))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListener() {
        tv_choose_shop.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), ShopListActivity::class.java)
            intent.putExtra(ShopListFragment.KEY_CHOOSE_TYPE, ShopListFragment.HOMEDATA_HOT_SPOT_PATROL)
            startActivityForResult(intent, CHOOSE_SHOP_CODE)
        }
        tv_choose_time.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), SelectTimeActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            // TIME_TYPE 2 and the current bounds are passed so the picker opens on the range now
            // in use.
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, CHOOSE_TIME_CODE)
        }
        tv_choose_heat.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), ChooseHeatActivity::class.java)
            startActivityForResult(intent, CHOOSE_HEAT_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the previous shop, range and mode stay in effect.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_SHOP_CODE -> {
                    ShopId = data?.getStringExtra(ShopListFragment.KEY_STORE_ID)
                    ShopName = data?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
                    // Cleared so that no request uses a device from the previous store unless the
                    // new store provides one.
                    deviceId = ""
                    tv_choose_shop.setRightText(ShopName ?: "")
                    refreshDeviceData()
                }

                CHOOSE_TIME_CODE -> {
                    // Missing extras become 0 for both bounds.
                    startTime = data?.getLongExtra("startTime", 0) ?: 0
                    endTime = data?.getLongExtra("endTime", 0) ?: 0
                    tv_choose_time.setRightText(getYearMonth1(startTime) + " - " + getYearMonth1(endTime))
                    // -1 clears the preset selection, since the range now comes from the picker
                    // activity.
                    time_view.setChooseItem(-1)
                    when (heatvalue) {
                        NATURE_HEAT -> {
                            refreshData()
                        }
                        POLYASE_HEAT -> {
                            polymerHeatData()
                        }
                    }
                }
                CHOOSE_HEAT_CODE -> {
                    heatvalue = data?.getIntExtra(CHOOSE_HEAT_TYPE, 0) ?: 0
                    setHeat()
                    when (heatvalue) {
                        NATURE_HEAT -> {
                            refreshData()
                        }
                        POLYASE_HEAT -> {
                            polymerHeatData()
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取热力图
     */
    private fun getHeatMapUrl() {
        showWaitDialog()
        doAsync (
                null,
                netWorkThread,
                {
                    val call = RetrofitManager.retrofitService.getHeatMapUrl(ShopId, deviceId, startTime, endTime, channelId)
                    var modeltem: CommonResp<*>? = null
                    var heatModel: HeatMapModel? = null
                    var bitmap: Bitmap? = null
                    try {
                        var response = call.execute()
                        modeltem = RetrofitManager.transFormer(response)
                        heatModel = modeltem?.data
                        if (!TextUtils.isEmpty(heatModel?.heatMapBase64Str) && !TextUtils.isEmpty(heatModel?.bgImgUrl)) {
                            // stringToBitmap throws when decoding fails; the catch below then
                            // leaves bitmap null and modeltem as already set.
                            bitmap = stringToBitmap(heatModel?.heatMapBase64Str!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uiThread {
                        // The callback can arrive after the fragment is detached; touching views
                        // or resources then would fail.
                        if (activity == null || context == null) {
                            return@uiThread
                        }
                        refreshNocontentView(modeltem?.isSucceed ?: false)
                        if (modeltem?.isSucceed ?: false) {
                            Glide.with(requireContext())
                                    .load(heatModel?.bgImgUrl ?: "")
                                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_default).encodeQuality(90))
                                    .into(back_img_view)
                            hotspot_img_view.setImageBitmap(bitmap)
                        } else {
                            //加载失败
                            var errorDescription = modeltem?.errorDescription ?: ""
                            if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                                errorDescription = resources.getString(R.string.toast_get_hotspot_pic_faild)
                            }
                            koToast(errorDescription)
                        }
                        cancleDialog()
                    }

                }
        )
    }

    /**
     * 根据是否有内容切换无内容视图，无内容时清空图片
     */
    internal fun refreshNocontentView(isVis: Boolean) {
        if (!isVis) {
            no_content_lay.visibility = View.VISIBLE
            back_img_view.setImageBitmap(null)
            hotspot_img_view.setImageBitmap(null)
        } else {
            no_content_lay.visibility = View.GONE
        }
    }

    /**
     * 获取图表数据
     */
    private fun getHotAreaChart() {
        doAsync (
                null,
                netWorkThread,
                {
                    val call = RetrofitManager.retrofitService.getHotAreaChart(RetrofitManager.switchModelToBody(makeQueryData()))
                    var modeltem: CommonResp<*>? = null
                    var isSucceed = false
                    try {
                        var response = call.execute()
                        modeltem = RetrofitManager.transFormer(response)
                        HotAreaChartData = CusFlowStaModel()
                        HotAreaChartData = modeltem?.data
                        HotAreaChartData?.stringYDataToFloat()
                        isSucceed = modeltem?.isSucceed ?: false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uiThread {
                        if (activity == null || context == null || view == null) {
                            return@uiThread
                        }
                        if (isSucceed) {
                            try {
                                if (heatvalue == 1) {
                                    refreshAreaPersonChart()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // On failure, only the stay-time label is reset; the old chart stays
                            // on screen.
                            tv_stay_time.text = resources.getString(R.string.hot_spot_stay_time)
                        }
                    }

                }
        )
    }

    /**
     * 转换热力图
     */
    internal fun stringToBitmap(str: String): Bitmap {
        // 将字符串转换成Bitmap类型
        var bitmap: Bitmap? = null
        try {
            val bitmapArray: ByteArray
            bitmapArray = Base64.decode(str, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap!!
    }

    /**
     * Kotlin's toString on a null String? gives the text "null", so an unset store or device id is
     * sent as that text.
     */
    internal fun makeQueryData(): HotpotModel {
        val hotModel = HotpotModel()
        hotModel.storeId = ShopId.toString()
        hotModel.deviceId = deviceId.toString()
        hotModel.channel = channelId
        hotModel.startTime = startTime.toString()
        hotModel.endTime = endTime.toString()
        return hotModel

    }

    /**
     * Request body for the chart query; the times are sent as strings.
     */
    class HotpotModel {
        var storeId: String? = null
        var deviceId: String? = null
        var channel: Int? = null
        var startTime: String? = null
        var endTime: String? = null
    }

    /**
     * 获取热力图底图
     */
    private fun getPolymerHeatMapUrl() {
        showWaitDialog()
        doAsync (
                null,
                netWorkThread,
                {
                    val call = RetrofitManager.retrofitService.getPolymerHeatMapUrl(deviceId, channelId)
                    var modeltem: CommonResp<*>? = null
                    try {
                        var response = call.execute()
                        modeltem = RetrofitManager.transFormer(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uiThread {
                        cancleDialog()
                        if (modeltem?.isSucceed ?: false) {
                            try {
                                val model = modeltem?.data as PolymerHeatModel?
                                baseMapWidth = model?.width!!
                                baseMapHeight = model!!.height
                                if (!TextUtils.isEmpty(model.imageUrl) && model.imageUrl != null) {
                                    Glide.with(requireContext())
                                            .load(model.imageUrl)
                                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).encodeQuality(90))
                                            .into(back_img_view)
                                } else {
                                    if (back_img_view != null) {
                                        back_img_view?.setImageResource(R.drawable.pic_default)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            if (back_img_view != null) {
                                back_img_view?.setImageResource(R.drawable.pic_default)
                            }
                        }
                    }

                }
        )
    }

    /**
     * 获取热力图颜色
     */
    private fun getPolymerColor() {
        doAsync (
                null,
                netWorkThread,
                {
                    val call = RetrofitManager.retrofitService.getPolymerHeatColor(deviceId, channelId)
                    var modeltem: CommonResp<*>? = null
                    try {
                        var response = call.execute()
                        modeltem = RetrofitManager.transFormer(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uiThread {
                        if (modeltem?.isSucceed ?: false) {
                            // Casts the response data; a null payload throws here because the cast
                            // result is asserted non-null.
                            mPolymerHeatColorModel = (modeltem?.data as PolymerHeatColorModel?)!!
                        }
                    }

                }
        )
    }

    /**
     * 获取聚合热力图数据
     */
    private fun getPolymerAreaData() {
        doAsync (
                null,
                netWorkThread,
                {
                    val call = RetrofitManager.retrofitService.getPolymerAreaData(deviceId, channelId)
                    var modeltem: CommonResp<*>? = null
                    var areaModel: List<PolymerAreaModel>? = null
                    try {
                        var response = call.execute()
                        modeltem = RetrofitManager.transFormer(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uiThread {
                        if (activity == null || context == null || view == null) {
                            return@uiThread
                        }
                        cancleDialog()
                        re_layout.removeAllViews()
                        if (modeltem?.isSucceed ?: false) {
                            try {
                                // The cast to a list type is unchecked; a wrong element type
                                // surfaces later and is caught as an exception.
                                areaModel = modeltem?.data as List<PolymerAreaModel>?
                                DrawView(areaModel!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
        )
    }

    /**
     * Gives each area a visitor total by adding the GT and LTE series element-wise, so area i
     * takes x position i. The total's share of the grand total then picks a colour and a label.
     * Example: totals [6,3,1] give 60%, 30% and 10%. With thresholds low 10, median 30 and high
     * 50, they get area_color_F13737, area_color_FFCA29 and area_color_5978AC.
     */
    internal fun DrawView(lists: List<PolymerAreaModel>) {
        var areaDatas = mutableListOf<Float>()
        var yList = HotAreaChartData?.series ?: emptyList()
        if (yList.size > 0) {
            var doubleYValues = mutableMapOf<String, List<Float>>()
            var maxlent = 0
            for (data in yList) {
                if (data.dataType == ("NUMBER_OF_GT")) {
                    doubleYValues.put("NUMBER_OF_GT", data.floatData)
                    maxlent = data.floatData.size.coerceAtLeast(maxlent)
                    continue
                }
                if (data.dataType == ("NUMBER_OF_LTE")) {
                    doubleYValues.put("NUMBER_OF_LTE", data.floatData)
                    maxlent = data.floatData.size.coerceAtLeast(maxlent)
                }
            }
            // Sized to the longer series, so a shorter one contributes only to the first
            // positions.
            var mDataList = FloatArray(maxlent)
            //数量累加
            var value = 0
            for (data in doubleYValues.get("NUMBER_OF_GT") ?: emptyList()) {
                mDataList[value] = mDataList[value] + data
                value++
            }
            value = 0
            for (data1 in doubleYValues.get("NUMBER_OF_LTE") ?: emptyList()) {
                mDataList[value] = mDataList[value] + data1
                value++
            }
            //将数组转为列表
            areaDatas.addAll(mDataList.asList())
        }

        //计算总体值
        var allCount = 0.0f
        for (data in areaDatas) {
            allCount += data
        }
        re_layout.removeAllViews()
        // Uses the displayed size of back_img_view; before layout this is 0, so the areas would
        // scale to nothing.
        var width = back_img_view.width.toFloat()
        var height = back_img_view.height.toFloat()
        //区域数多于数据数时补0
        if (lists.size > areaDatas.size) {
            val fillV = lists.size - areaDatas.size
            for (index in 0 until fillV) {
                areaDatas.add(0.0f)
            }
        }
        if (lists.size > 0) {
            for (index in 0 until lists.size) {
                var currentAreaDatas = areaDatas.get(index)
                var currentColor = 0
                var currentName = ""
                var currentorDes = ""
                // With no visitors at all, every area is white and shows its name without a
                // percentage.
                if (currentAreaDatas == 0.0f && allCount == 0.0f) {
                    currentColor = ContextCompat.getColor(requireContext(), R.color.area_color_FFFFFF)
                    currentName = lists[index].name!!
                } else {
                    var currentPersent: Float = currentAreaDatas / allCount * 100
                    // Thresholds are checked low, then median, then high, so the highest one
                    // reached wins; a null threshold is skipped.
                    if (mPolymerHeatColorModel.lowHeat != null && currentPersent.toDouble() >= mPolymerHeatColorModel.lowHeat!!) {
                        currentColor = ContextCompat.getColor(requireContext(), R.color.area_color_5978AC)
                    } else {
                        currentColor = ContextCompat.getColor(requireContext(), R.color.area_color_FFFFFF)
                    }
                    if (mPolymerHeatColorModel.medianHeat != null && currentPersent.toDouble() >= mPolymerHeatColorModel.medianHeat!!) {
                        currentColor = ContextCompat.getColor(requireContext(), R.color.area_color_FFCA29)
                    }
                    if (mPolymerHeatColorModel.highHeat != null && currentPersent.toDouble() >= mPolymerHeatColorModel.highHeat!!) {
                        currentColor = ContextCompat.getColor(requireContext(), R.color.area_color_F13737)
                    }
                    // Rounded half-up to two decimals, so 33.333 shows as "33.33%"; a zero share
                    // gets no label.
                    if (currentPersent > 0) {
                        var bigDe = BigDecimal(currentPersent.toString())
                        var persent = bigDe.setScale(2, BigDecimal.ROUND_HALF_UP) //保留两位小数
                        currentorDes = persent.toString() + "%"
                    } else {
                        currentorDes = ""
                    }
                    currentName = lists[index].name!!
                }
                //适配热力图坐标显示位置
                var view = ScaleView(context)
                view.setData(lists[index].points)
                view.setWidthOrHeight(baseMapWidth, baseMapHeight, width, height)
                view.setAreaColor(currentColor)
                view.setAreaText(currentName, currentorDes)
                re_layout.addView(view)
            }
        }
    }
}

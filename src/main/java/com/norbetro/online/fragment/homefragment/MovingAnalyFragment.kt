/*
 * Shows one store's heat map and its arrow overlay of movement lines for a chosen device channel
 * and time range. The store and device list come from the launching intent and DataManager, and
 * the device names fill a horizontal picker. A new device, preset time range, picked store or
 * custom time range calls refreshData, which queues three network requests on one single-thread
 * executor. Because that executor runs tasks in submission order, the line data and base-map size
 * are set before the arrow task draws its overlay. The wait dialog opens with the first request
 * and closes on failure or after the overlay is drawn.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.ShopListActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.ShopListFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.heat.ArrowGroupsModel
import com.norbetro.online.retrofit.model.heat.LineAnalysisModel
import com.norbetro.online.retrofit.model.heat.MovingLineDataModel
import com.norbetro.online.retrofit.model.heat.PolymerHeatModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.getYearMonth1
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ChooseTimeView
import com.norbetro.online.view.MovingLineView
import com.norbetro.online.widget.KotHorzRadioGroupView

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_movinganaly.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MovingAnalyFragment : BaseFragment(), ChooseTimeView.TimeListener,
    KotHorzRadioGroupView.HorzOncheckedListener {

    companion object {
        /**
         * Request codes for the two child activities, matched again in onActivityResult.
         */
        const val CHOOSE_SHOP_CODE = 100
        const val CHOOSE_TIME_CODE = 101
        const val REFRESH = 102
    }


    private var shopName: String? = null
    var currentStore: StoreModel? = null
    /**
     * Picker entries: one clone per hotspot channel, or the device itself when it has no channels;
     * deviceNameList holds their names at the same indexes.
     */
    var deviceList = arrayListOf<DeviceModelNew>()
    var deviceNameList = arrayListOf<String>()

    /**
     * Time range shown on first open; afterwards startTime and endTime track the user's choice.
     */
    private var currntChoosenDate = DateToolModel()
    /**
     * Line groups from the last line-analysis request, filtered later by deviceId when drawing
     * arrows.
     */
    var movingLineLists = arrayListOf<MovingLineDataModel>()

    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Native width and height of the heat-map base image, used to scale the arrow overlay to the
     * displayed image.
     */
    private var baseMapWidth: Float = 0f
    var baseMapHeight: Float = 0f

    var deviceId: String? = null
    var channelId: Int? = null
    private var shopId: String? = null

    /**
     * A single thread, so the three requests in refreshData run one after another in call order.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(requireContext(), R.layout.fragment_movinganaly, null)
    }

    /**
     * initView must run first because it sets currentStore, which initData reads; no data request
     * is made here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        refreshDeviceList()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued requests finish but accepts no new ones.
        netWorkThread.shutdown()
    }

    private fun initView() {
        //从上一个页面传过来的参数
        try {
            shopId = activity?.intent?.getStringExtra(ShopListFragment.KEY_STORE_ID)
            shopName = activity?.intent?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //默认为近7天
        currntChoosenDate =
            FileHelper.deepClone(DateToolModel.getPastDay(7).setTitle(resources.getString(R.string.txt_recent_7_day))).apply {
                // The end moves back one second; the deep clone means only this copy is changed.
                this.endDateLong -= 1000
            }
        startTime = currntChoosenDate.startDateLong
        endTime = currntChoosenDate.endDateLong
        // A missing store id is looked up as an empty string instead of null.
        currentStore = DataManager.getInstance().findStoreById(shopId ?: "")
        //店铺名称赋值
        tv_choose_shop.setRightText(shopName ?: "")
        // getYearMonth1 formats both ends of the range for the time selector label.
        tv_choose_time.setRightText("${getYearMonth1(startTime)} - ${getYearMonth1(endTime)}")
        time_view.lis = this
        horz_list.listener = this
    }

    private fun initData() {
        deviceList.clear()
        deviceNameList.clear()
        // IPs of single-channel devices; channels sharing one of these IPs are skipped below.
        val ipSet = HashSet<String>()
        currentStore?.deviceList?.forEach {
            if (it.isMultiChannel == false) {
                if (!TextUtils.isEmpty(it.ip)) {
                    ipSet.add(it.ip!!)
                }
            }
        }
        currentStore?.deviceList?.forEach {
            val channel = it.channel
            if (channel != null && channel.isNotEmpty()) {
                it.rootName = it.name
                for (channelBean in channel) {
                    if (ipSet.contains(channelBean.ip)) {
                        continue
                    }
                    // Each channel gets its own deep copy, so setting channel number, name and
                    // online state does not touch the parent or the other channels.
                    val cloneModel = FileHelper.deepClone(it)
                    cloneModel.currentChannel = channelBean.chnno
                    cloneModel.name = channelBean.name
                    cloneModel.online = channelBean.isOnLine
                    // Only channels flagged as hotspot become entries; e.g. a device with channels
                    // 1, 2 and 3 where only 2 is hotspot adds one entry named after channel 2.
                    if (channelBean.hotspot) {
                        deviceList.add(cloneModel)
                    }


                }
            } else {
                // Devices without channels match by text search of the capability list's string
                // form; -1 marks them as having no channel.
                if ("${it.capabilityList}".contains("HOTSPOT")) {
                    it.currentChannel = -1
                    deviceList.add(it)
                }
            }
        }
        if (deviceList.size > 0) {
            for (i in deviceList) {
                // The !! assumes every entry has a name; a null name throws here.
                deviceNameList.add(i.name!!)
            }
        }
        // With no hotspot devices the picker and content are hidden and the empty-state text is
        // shown instead.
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

    private fun initListener() {
        //选择店铺
        tv_choose_shop.setOnClickListener {
            val intent = Intent(requireContext(), ShopListActivity::class.java)
            intent.putExtra(
                ShopListFragment.KEY_CHOOSE_TYPE,
                ShopListFragment.HOMEDATA_HOT_SPOT_PATROL
            )
            startActivityForResult(intent, CHOOSE_SHOP_CODE)
        }
        //选择时间
        tv_choose_time.setOnClickListener {
            val intent = Intent(requireContext(), SelectTimeActivity::class.java)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, CHOOSE_TIME_CODE)
        }
    }
    

    //获取热力图/线路分析图片一系列数据
    private fun refreshData() {
        // Line data must be requested before the arrows, since getlineAnalysisArrows reads
        // movingLineLists filled by this call.
        getlineAnalyData()
        getPolymerHeatMapUrl()
        getlineAnalysisArrows()
    }

    private fun refreshDeviceData() {
        // Re-reads the store for the current shopId, rebuilds the device list, reselects the first
        // device and reloads all data.
        currentStore = DataManager.getInstance().findStoreById(shopId ?: "")
        initData()
        refreshDeviceList()
        refreshData()
    }

    //下方设备预览列表
    private fun refreshDeviceList() {
        horz_list.setData(deviceNameList)
        if (deviceNameList.isNotEmpty()) {
            // The first entry becomes the active device and channel; with an empty list the
            // previous deviceId and channelId stay as they are.
            horz_list.setCurrentPosi(0)
            deviceId = deviceList.get(0).id
            channelId = deviceList.get(0).currentChannel
        }
    }

    override fun oncheckeChange(posi: Int) {
        try {
            // An index outside deviceList throws, is caught and printed, and no reload happens.
            deviceId = deviceList[posi].id
            channelId = deviceList[posi].currentChannel
            refreshData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onHeaderClicked() {
    }

    /**
     * Called by the time view's preset choices; only the data reloads, the current device
     * selection is kept.
     */
    override fun setTimeToLong(startDateTime: Long, endDateTime: Long) {
        startTime = startDateTime
        endTime = endDateTime
        tv_choose_time.setRightText("${getYearMonth1(startTime)} - ${getYearMonth1(endTime)}")
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, keeping the previous store and time range.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_SHOP_CODE -> {
                    shopId = data?.getStringExtra(ShopListFragment.KEY_STORE_ID)
                    shopName = data?.getStringExtra(ShopListFragment.KEY_STORE_NAME)
                    // Cleared so a store with no hotspot devices does not keep the old store's
                    // device; refreshDeviceList sets it again when entries exist.
                    deviceId = ""
                    tv_choose_shop.setRightText(shopName ?: "")
                    refreshDeviceData()
                }
                CHOOSE_TIME_CODE -> {
                    // A missing extra becomes 0 for that end of the range.
                    startTime = data?.getLongExtra("startTime", 0) ?: 0
                    endTime = data?.getLongExtra("endTime", 0) ?: 0
                    tv_choose_time.setRightText("${getYearMonth1(startTime)} - ${getYearMonth1(endTime)}")
                    // -1 clears the preset highlight, since a custom range was picked.
                    time_view.setChooseItem(-1)
                    refreshDeviceData()
                }
            }
        }
    }

    /**
     * Request body for the line-analysis call, filled from the current range, channel and device.
     */
    class AnalyDataModel {
        var startTime: Long = 0
        var endTime: Long = 0
        var deviceIds: ArrayList<String>? = null
        var storeIds: ArrayList<String>? = null
        var dateType: String? = null
        var channel: Int? = null
    }

    //获取热力图/线路分析原始图片信息
    private fun getlineAnalyData() {
        // Opens the dialog that the arrow request, or a failure path, closes later.
        showWaitDialog()
        doAsync(executorService = netWorkThread) {
            val bodyCall = RetrofitManager.retrofitService.getlineAnalyData(
                RetrofitManager.switchModelToBody(AnalyDataModel().also { temModel ->
                    ArrayList<String>().apply {
                        add(shopId!!)
                    }
                    temModel.startTime = startTime
                    temModel.endTime = endTime
                    temModel.channel = channelId
                    temModel.deviceIds = ArrayList<String>().apply {
                        add(deviceId!!)
                    }
                })
            )
            // Stays false if the call throws, so the dialog is closed on the main thread below.
            var isSuccess = false
            try {
                val response = bodyCall.execute()
                val transFormer = RetrofitManager.transFormer(response)
                isSuccess = transFormer.isSucceed
                // The reference is first set to a new empty list, so a failed cast afterwards
                // leaves it empty rather than stale.
                movingLineLists = arrayListOf()
                movingLineLists = transFormer.data as ArrayList<MovingLineDataModel>
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // On success the dialog stays open for the later requests to close.
            uiThread {
                if (!isSuccess) {
                    cancleDialog()
                }
            }
        }
    }

    private fun getPolymerHeatMapUrl() {
        doAsync(executorService = netWorkThread) {
            val call = RetrofitManager.retrofitService.getPolymerHeatMapUrl(
                deviceId,
                channelId
            )
            // Holds the parsed response so its error text can be shown on failure.
            var error: CommonResp<*>? = null
            var isSuccess = false
            try {
                val execute = call.execute()
                error = RetrofitManager.transFormer(execute)
                isSuccess = error.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
                cancleDialog()
            }
            uiThread {
                // The fragment may be detached when the response arrives; then nothing is touched.
                if (!isAdded || view == null) return@uiThread
                if (isSuccess) {
                    // The !! on width assumes a successful response carries a model.
                    val polymerHeatUrlModel = error?.data as PolymerHeatModel?
                    baseMapWidth = polymerHeatUrlModel?.width!!
                    baseMapHeight = polymerHeatUrlModel.height
                    // With no image URL, the default picture is shown, any overlay is removed and
                    // the dialog closes.
                    if (!TextUtils.isEmpty(polymerHeatUrlModel.imageUrl)) {
                        val replace = polymerHeatUrlModel.imageUrl
                        val load = Glide.with(requireContext()).load(replace)
                        val requestOptions =
                            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).encodeQuality(
                                90
                            )
                        load.apply(requestOptions)
                        load.into(back_img_view)
                    } else {
                        back_img_view.setImageResource(R.drawable.pic_default)//加载默认图片
                        re_layout.removeAllViews()
                        cancleDialog()
                    }
                } else {
                    var s: String?
                    s = if ("null".equals(error?.errorDescription) || TextUtils.isEmpty(
                            error?.errorDescription
                        )
                    ) {
                        // A description that is empty or the literal text "null" is replaced by
                        // the localized failure message; any other description is shown as sent.
                        resources.getString(R.string.toast_get_hotspot_pic_faild)
                    } else {
                        null
                    }
                    koToast("${s ?: error!!.errorDescription}")
                    back_img_view.setImageResource(R.drawable.pic_default)//加载默认图片
                    re_layout.removeAllViews()
                    cancleDialog()
                }
            }
        }
    }

    private fun getlineAnalysisArrows() {
        // Runs after the two earlier tasks on the same thread, so movingLineLists already holds
        // this refresh's data.
        doAsync(executorService = netWorkThread) {
            val bodyCall = RetrofitManager.retrofitService.getlineAnalysisArrows(
                deviceId,
                channelId
            )
            var error: CommonResp<*>? = null
            var isSuccess = false
            try {
                val response = bodyCall.execute()
                val transFormer = RetrofitManager.transFormer(response)
                error = transFormer
                isSuccess = transFormer.isSucceed
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            uiThread {
                // The old overlay is cleared on every outcome, so a failed request leaves no stale
                // arrows.
                re_layout.removeAllViews()
                if (isSuccess) {
                    re_layout.removeAllViews()
                    val moveList = arrayListOf<ArrowGroupsModel>()
                    if (movingLineLists.size > 0) {
                        //防止数据出现多组
                        for (i in movingLineLists) {
                            if (i.deviceId == deviceId) {
                                moveList.addAll(i.arrowGroups!!)
                            }
                        }
                    }

                    val heatMapView = MovingLineView(context)
                    // Passes the base map's native size and the image view's current size so arrow
                    // coordinates can be scaled between them.
                    heatMapView.setWidthOrHeight(
                        baseMapWidth,
                        baseMapHeight,
                        back_img_view.width.toFloat(),
                        back_img_view.height.toFloat()
                    )
                    heatMapView.setData(
                        error?.data as LineAnalysisModel?, moveList
                    )
                    re_layout.addView(heatMapView)
                }
                // Closes the dialog opened by getlineAnalyData, on success or failure.
                cancleDialog()
            }
        }
    }
}

/*
 * A home-page card that shows online device counts as "online/total" tiles in two rows, plus an
 * offline-store count. Construction fills two ordered maps with "--" placeholders keyed by
 * localized labels, builds one tile per entry and wires the clicks. refreshContent counts devices
 * and stores from DataManager on the IO dispatcher, writes the results into the same maps, then
 * redraws on the main thread. inflateAdapter reuses tiles by position, so a refresh only rewrites
 * text. Store or device changes and setModuleBean both trigger a recount.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.ShadowLayout
import com.norbetro.online.widget.popup.TipPopupWindow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeModuleDeviceView : LinearLayout, HomeModuleBase {

    /**
     * Replaced by the module code in setModuleBean; the card click and getModuleType both read it.
     */
    private var moduleType = "TASK"
    private lateinit var keyList: List<String>
    /**
     * Insertion order is tile order: the store tile first, then the total device tile.
     */
    private lateinit var summaryMap: LinkedHashMap<String, String>
    private lateinit var deviceTypeMap: LinkedHashMap<String, String>
    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null
    private var activityContext: Activity? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // A null or non-Activity context throws here, and refreshContent further needs a
        // FragmentActivity.
        activityContext = context as Activity
        widgetInflate(R.layout.home_module_device)
        // initData must run before refreshView, because the lateinit maps are read there.
        initData()
        refreshView()
        initListener()
    }

    private fun initData() {
        keyList = listOf(
            context.getString(R.string.str_business_store_count),
            context.getString(R.string.str_device_summary_count),
            context.getString(R.string.str_nvr_online_count),
            context.getString(R.string.str_ipc_online_count),
            context.getString(R.string.str_flow_online_count)
        )

        summaryMap = linkedMapOf()
        // "--" stays visible until the first count finishes.
        summaryMap[keyList[0]] = "--"
        summaryMap[keyList[1]] = "--"

        deviceTypeMap = linkedMapOf()
        deviceTypeMap[keyList[2]] = "--"
        deviceTypeMap[keyList[3]] = "--"
        deviceTypeMap[keyList[4]] = "--"
    }

    fun refreshView() {
        inflateAdapter(findViewById(R.id.summary_lay), summaryMap)
        inflateAdapter(findViewById(R.id.device_type_lay), deviceTypeMap)
    }

    private fun initListener() {
        findViewById<ShadowLayout>(R.id.shadow_lay).setOnClickListener {
            activityContext?.moduleJump(moduleType)
        }

        findViewById<ImageView>(R.id.iv_tip).setOnClickListener {
            val tipPopupWindow = TipPopupWindow(context, findViewById<LinearLayout>(R.id.top_bar))
            tipPopupWindow.show(resources.getString(R.string.str_device_info_tip))
            // Posting waits for layout, so the popup's measured width and the icon width are
            // known; for example, a 200 px popup under a 24 px icon gives offsetX = -100 + 12 =
            // -88.
            findViewById<ImageView>(R.id.iv_tip).post {
                // Center the popup horizontally under the tip icon
                val offsetX =
                    (-tipPopupWindow.contentView.measuredWidth * 0.5f + findViewById<ImageView>(R.id.iv_tip).width * 0.5f).toInt()
                tipPopupWindow.showAsDropDown(findViewById(R.id.iv_tip), offsetX, 0)
            }
        }
    }

    override fun getBaseView(): View {
        return this
    }

    override fun refreshContent() {
        (context as FragmentActivity).lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var deviceCount = 0
                var deviceOnline = 0

                var flowDeviceCount = 0
                var flowDeviceOnline = 0
                var ipcDeviceCount = 0
                var ipcDeviceOnline = 0
                var nvrDeviceCount = 0
                var nvrDeviceOnline = 0
                var storageOffline = 0
                // Copies are counted, as the lists are refilled on another thread meanwhile.
                DataManager.getInstance().deviceList.toList().forEach {
                    deviceCount+=1
                    if(it.online){
                        deviceOnline+=1
                    }

                    // Each device falls into exactly one of the NVR (multi-channel) or IPC counts.
                    if(it.isMultiChannel){
                        nvrDeviceCount +=1
                        if(it.online) nvrDeviceOnline +=1
                    }else{
                        ipcDeviceCount +=1
                        if(it.online) ipcDeviceOnline +=1
                    }

                    // The flow count overlaps the other two: a device with any of the three
                    // capabilities is counted, and a null capabilityList counts as no match. For
                    // example, one online single-channel device with "FACE" gives 1/1 total, 1/1
                    // IPC and 1/1 flow.
                    if(it.capabilityList?.contains("FACE") == true ||
                        it.capabilityList?.contains("FLOW_VIDEO") ==true||
                        it.capabilityList?.contains("FACE_FLOW") ==true){
                        flowDeviceCount +=1
                        if(it.online) flowDeviceOnline +=1
                    }
                }

                // Count stores that have at least one offline device
                DataManager.getInstance().storeList.toList().forEach {
                    // A store with an empty device list is never counted as offline.
                    var isOffline = false
                    it.deviceList.toList().forEach {
                        if(!it.online) isOffline = true
                    }
                    if(isOffline) storageOffline+=1

                }

                // The numerator counts stores with at least one offline device, and the
                // denominator is the live store list size; 2 such stores out of 5 reads "2/5".
                summaryMap[keyList[0]] = "${storageOffline}/${DataManager.getInstance().storeList.size}"
                summaryMap[keyList[1]] = "${deviceOnline}/${deviceCount}"
                deviceTypeMap[keyList[2]] = "${nvrDeviceOnline}/${nvrDeviceCount}"
                deviceTypeMap[keyList[3]] = "${ipcDeviceOnline}/${ipcDeviceCount}"
                deviceTypeMap[keyList[4]] = "${flowDeviceOnline}/${flowDeviceCount}"

            }
            refreshView()
        }


    }

    override fun onStoreDeviceChange() {
        refreshContent()
    }


    override fun getModuleType(): String {
        return moduleType
    }

    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        this.moduleBean = module
        // A null code leaves moduleType empty.
        moduleType = module.code ?: ""
        setTitle(module.name ?: "")
        refreshContent()
        return this
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.module_name).text = title
    }

    private fun inflateAdapter(parent: LinearLayout, dataMap: LinkedHashMap<String, String>) {
        // A tile is reused if one already exists at that position. Entries are only overwritten,
        // never removed, so tile count and order stay fixed.
        dataMap.entries.forEachIndexed { index, entry ->

            val summaryView = if (parent.childCount > index) {
                parent.getChildAt(index)
            } else {
                val summaryView = LayoutInflater.from(context)
                    .inflate(R.layout.item_summary_info, parent, false)
                val lp = LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.weight = 1f

                summaryView.layoutParams = lp
                parent.addView(summaryView)

                // The listener is set only when a tile is first created, capturing its index.
                summaryView.setOnClickListener {

                    activityContext?.let {
                        val deviceIntent = Intent(it, DeviceListSummaryActivity::class.java)
                        // Device-type tiles pass index + 1: NVR is 1, IPC is 2 and flow is 3.
                        // Summary tiles open the list with no type extra.
                        if(parent == findViewById<LinearLayout>(R.id.device_type_lay)){
                            deviceIntent.putExtra("EXTRA_DEVICE_TYPE", index + 1)
                        }

                        it.startActivity(deviceIntent)
                    }

                }
                summaryView
            }
            // Safe calls leave a tile unchanged if it lacks these text views.
            summaryView?.findViewById<TextView>(com.kunteng.eye.R.id.tv_content)?.text = entry.value
            summaryView?.findViewById<TextView>(com.kunteng.eye.R.id.tv_title)?.text = entry.key
        }
    }
}

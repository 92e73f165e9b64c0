/*
 * Shows in-business stores and their devices, filtered by online status and device type, with a
 * letter side bar and a button that reminds the managers of stores with offline devices.
 * setUpViewAndData calls initData, initView, initListener and observeData in that order. When
 * DataManager's live data emits true, initDevices rebuilds totalStoreData off the main thread,
 * then filterDevices turns it into storeShowList, which RecAdapter displays. Filter changes rerun
 * only filterDevices through applyFilterDevices, and both paths hold filterMutex. After a
 * successful reminder, warnStartTime is saved in SPHelper and a Timer counts waitTime down on the
 * button.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.deepClone
import com.norbetro.online.view.store.StoreDevicesTable
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SideBar
import com.norbetro.online.widget.filter.FilterView
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DeviceListSummaryActivity : BaseAppCompatActivity(), SideBar.OnTouchingLetterChangedListener {


    /**
     * Index into deviceTypeOptions, read by isSelectedType: 0 any device, 1 multi-channel, 2 not
     * multi-channel, 3 devices with a FACE, FLOW_VIDEO or FACE_FLOW capability.
     */
    private var selectedType: Int = 0
    /**
     * Index into deviceStatusOptions, read by isSelectedStatus: 0 all, 1 online, 2 offline. The
     * default of 2 opens the screen on offline devices.
     */
    private var selectedStatus: Int = 2
    /**
     * An empty list keeps every store in initDevices; otherwise only stores whose id is listed are
     * kept.
     */
    val selectStoreIds = ArrayList<String>()
    /**
     * In-business stores with at least one device, each holding its devices with online ones
     * first, plus unfiltered totals. It is the source for both filterDevices and the reminder.
     */
    val totalStoreData = ArrayList<StoreModel>()//门店列表总数据

    /**
     * Backing list of RecAdapter, so it is cleared and refilled in place rather than replaced.
     */
    val storeShowList = ArrayList<StoreModel>()//展示门店列表
    /**
     * Maps each sortLetters value to the first storeShowList index that has it, so RecAdapter
     * draws a header once per letter.
     */
    private var firstMap: MutableMap<String?, Int> = mutableMapOf()
    /**
     * Keeps initDevices and applyFilterDevices from rebuilding storeShowList at the same time.
     */
    private val filterMutex = Mutex()

    /**
     * Seconds left before another reminder may be sent; zero or below means the button may send
     * again.
     */
    var waitTime = -1
    private var timer: Timer? = null
    private lateinit var timerTask: TimerTask
    lateinit var adapter: RecAdapter
    /**
     * Number of stores in totalStoreData with fewer online devices than total; the button only
     * sends when it is above zero.
     */
    var hasOfflineStoreCount = 0

    /**
     * Time in milliseconds of the last successful reminder, or -1 when there is none or the
     * countdown has ended.
     */
    var warnStartTime: Long = 0

    private lateinit var deviceStatusOptions: List<String>
    private lateinit var deviceTypeOptions: List<String>

    companion object {
        const val EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE"
        const val EXTRA_DEVICE_STATUS = "EXTRA_DEVICE_STATUS"
        const val EXTRA_SELECT_STORES = "EXTRA_SELECT_STORES"
        const val WARN_STORE_MANAGER_TIME = "WARN_STORE_MANAGER_TIME"

        // 600000 ms, the ten-minute gap between reminders.
        const val TOTAL_WAIT_TIME = 10 * 60 * 1000
    }


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_devicelistsummary)
        initData()
        initView()
        initListener()
        observeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its task no longer posts to this activity's views.
        timer?.cancel()
        timer = null
    }

    private fun initData() {
        deviceStatusOptions = arrayOf(
            getString(R.string.txt_all),
            getString(R.string.online),
            getString(R.string.offline)
        ).toList()

        deviceTypeOptions = arrayOf(
            getString(R.string.txt_all),
            getString(R.string.str_nvr),
            getString(R.string.str_ipc),
            getString(R.string.str_flow_device)
        ).toList()

        selectedType = intent.getIntExtra(EXTRA_DEVICE_TYPE, 0)
        selectedStatus = intent.getIntExtra(EXTRA_DEVICE_STATUS, 2)
        // Restores the last reminder time so a countdown survives leaving and reopening the
        // screen.
        warnStartTime = SPHelper.getLongValue(WARN_STORE_MANAGER_TIME, -1)


        val selectStoreList = intent.getStringArrayListExtra(EXTRA_SELECT_STORES)
        selectStoreList?.apply {
            selectStoreIds.addAll(this)
        }
    }

    private fun initView() {
        val filterView = findViewById<FilterView>(R.id.fv_device_status)
        // Filter 0 is status and 1 is type; each choice stores the index and reruns the filter
        // over totalStoreData.
        filterView.addPopupWindow(deviceStatusOptions, 0, selectedStatus) { position ->
            selectedStatus = position
            applyFilterDevices()
        }
        filterView.addPopupWindow(deviceTypeOptions, 1, selectedType) { position ->
            selectedType = position
            applyFilterDevices()
        }
        filterView.setFilterChecked(0, selectedStatus)
        filterView.setFilterChecked(1, selectedType)


        // The spinner stays until the first initDevices finishes, which then turns it off and
        // disables pull-to-refresh.
        findViewById<SwipeRefreshLayout>(R.id.sr_devices).isRefreshing = true
        val sideBar = findViewById<SideBar>(R.id.sidrbar)
        val textView = findViewById<TextView>(R.id.tv_letter)
        sideBar.setTextView(textView)
        adapter = RecAdapter(storeShowList)
        findViewById<RecyclerView>(R.id.rv_devices).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_devices).adapter = adapter
        val emptyView = NoContentLoadView(this)
        emptyView.setTxtVis(1)
        adapter.setEmptyView(emptyView)

        // Sets the lateinit field; checkWaitTime builds a fresh task before each schedule.
        timerTask = newTimerTask()
    }

    // A TimerTask can only be scheduled once, so each countdown gets a new one
    private fun newTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                // Work is posted to the UI thread because the Timer thread may not touch views;
                // waitTime is also read and changed only there.
                runOnUiThread {
                // At zero the countdown ends: the timer is dropped and warnStartTime is reset in
                // memory only, leaving the stored value untouched.
                if (waitTime <= 0) {
                    timer?.cancel()
                    timer = null
                    warnStartTime = -1L
                    findViewById<Button>(R.id.btn_warn).text =
                        getString(R.string.str_warn_store_manager)
                    return@runOnUiThread
                }
                // Post-decrement shows the current value, then lowers it; starting at 3 the label
                // reads 3, 2, 1, and the next tick restores the plain text.
                val str = getString(R.string.str_warn_store_manager) +
                        "(" + (waitTime--) + getString(R.string.str_second) + ")"
                findViewById<Button>(R.id.btn_warn).text = str
                }
            }
        }
    }

    private fun initListener() {
        findViewById<SideBar>(R.id.sidrbar).setOnTouchingLetterChangedListener(this)
        findViewById<Button>(R.id.btn_warn).setOnClickListener {
            // Three outcomes: no offline stores, a countdown still running, or a confirm dialog
            // that sends the reminder.
            if (hasOfflineStoreCount > 0) {

                if (waitTime <= 0) {
                    MyDialog.comfirm(this,
                        getString(R.string.notify),
                        getString(R.string.str_warn_store_manage_info),
                        object : MyDialog.SureCallback {
                            override fun onClick(tag: Int) {
                                // A LEFT tag returns without sending anything.
                                if (tag == LEFT) {
                                    return
                                }
                                lifecycleScope.launch {
                                    // Collects distinct non-null manager ids of stores with an
                                    // offline device, over totalStoreData rather than the filtered
                                    // list. For example, A (m1, 3 of 5 online), B (m1, 2 of 4) and
                                    // C (m2, 4 of 4) give [m1].
                                    val storeManagerIds = ArrayList<String>()
                                    for (sm in totalStoreData) {
                                        val smId = sm.storeManagerId ?: continue
                                        if (storeManagerIds.contains(smId)) {
                                            continue
                                        }
                                        if (sm.totalOnlineDevicesLocalUse < sm.totalDevicesLocalUse)
                                            storeManagerIds.add(smId)
                                    }
                                    // remindStoreManagers blocks on the network, so it runs on the
                                    // IO dispatcher.
                                    val commonResp = withContext(Dispatchers.IO) {
                                        remindStoreManagers(storeManagerIds)
                                    }
                                    if (commonResp == null || !commonResp.isSucceed()) {
                                        koToast(
                                            this@DeviceListSummaryActivity,
                                            getString(R.string.str_request_error)
                                        )
                                        return@launch
                                    }
                                    // Saved before checkWaitTime so it resumes the countdown from
                                    // the same start time after a restart.
                                    warnStartTime = System.currentTimeMillis()
                                    SPHelper.putLongValue(WARN_STORE_MANAGER_TIME, warnStartTime)
                                    checkWaitTime()
                                }
                            }
                        })
                } else {
                    koToast(this, getString(R.string.str_warn_store_manager_tip))
                }
            } else {
                koToast(this, getString(R.string.str_no_offline_device))
            }
        }
    }

    private fun observeData() {
        // Only a true value triggers a rebuild; false emissions are ignored.
        DataManager.instance.storeAndDevicesLiveData.observe(this, Observer {
            if (it) {
                initDevices()
            }
        })
    }

    /**
     * Starts or resumes the countdown when there are offline stores and a saved reminder time. For
     * example, a reminder 100 s ago gives waitTime = (600000 - 100000) / 1000 = 500.
     */
    fun checkWaitTime() {
        if (hasOfflineStoreCount > 0 && warnStartTime != -1L) {
            // Resumes only while more than 20 s remain, i.e. under 580000 ms have passed;
            // otherwise the plain label is shown.
            if (System.currentTimeMillis() - warnStartTime < TOTAL_WAIT_TIME - 20000) {
                waitTime =
                    ((warnStartTime + TOTAL_WAIT_TIME - System.currentTimeMillis()).toInt()) / 1000
                // Cancels any running timer first, so only one task ticks.
                timer?.cancel()
                timer = Timer()
                timerTask = newTimerTask()
                // First tick at once, then one per second.
                timer!!.schedule(timerTask, 0, 1000)
                return
            }
        }
        findViewById<Button>(R.id.btn_warn).text = getString(R.string.str_warn_store_manager)
    }

    /**
     * Runs the call synchronously with execute, so it must be called off the main thread; any
     * exception becomes a null result.
     */
    fun remindStoreManagers(ids: List<String>): CommonResp<Void>? {
        val call = RetrofitManager.retrofitService.remindStoreManagers(RetrofitManager.switchModelToBody(ids))
        return try {
            RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    private fun initDevices() {
        lifecycleScope.launch { filterMutex.withLock {
            // The store list is read on the main thread before switching to IO.
            val storeListInUse = DataManager.instance.storeList

            withContext(Dispatchers.IO) {
                // Each refresh rebuilds the list and the count from empty.
                totalStoreData.clear()
                hasOfflineStoreCount = 0
                loop@ for (store in storeListInUse) {
                    // Stores that are not IN_BUSINESS are skipped entirely.
                    if (store.status != "IN_BUSINESS") {
                        continue@loop
                    }
                    // 店铺筛选
                    val storeNew: StoreModel = deepClone(store)

                    // Hidden devices are merged into the device list before counting, then passed
                    // through DeviceHelper.deviceRepeatV2.
                    if (storeNew.noDisplayDeviceList.isNotEmpty()) {
                        storeNew.deviceList.addAll(storeNew.noDisplayDeviceList)
                        DeviceHelper.deviceRepeatV2(storeNew)
                    }

                    val devices = ArrayList<DeviceModelNew>()


                    val deviceOnlines = ArrayList<DeviceModelNew>() //在线设备
                    val deviceOfflines = ArrayList<DeviceModelNew>() //离线设备

                    var totalDevices = 0
                    var totalOnlineDevices = 0

                    // Splits devices into online and offline while keeping their order, so each
                    // store lists online devices first.
                    for (device in storeNew.deviceList) {
                        totalDevices++
                        if (device.online) {
                            totalOnlineDevices++
                            deviceOnlines.add(device)
                        } else {
                            deviceOfflines.add(device)
                        }
                    }


                    devices.addAll(deviceOnlines)
                    devices.addAll(deviceOfflines)

                    storeNew.deviceList.clear()
                    storeNew.deviceList.addAll(devices)

                    // These totals cover every device of the store, before the type and status
                    // filters.
                    storeNew.totalDevicesLocalUse = totalDevices
                    storeNew.totalOnlineDevicesLocalUse = totalOnlineDevices
                    // 设备筛选
                    if (devices.isNotEmpty()) {
                        // Stores without devices are dropped, as are stores not in a non-empty
                        // selectStoreIds.
                        if (selectStoreIds.isNullOrEmpty()
                            || selectStoreIds.contains(storeNew.id)
                        ) {
                            totalStoreData.add(storeNew)
                        }
                    }
                }

                // Counted after the list is complete, so the reminder check sees this refresh's
                // data.
                for (store in totalStoreData) {
                    if (store.totalOnlineDevicesLocalUse < store.totalDevicesLocalUse) {
                        hasOfflineStoreCount++
                    }
                }
            }

            // Runs on the main thread after hasOfflineStoreCount is known, since it may touch the
            // button.
            checkWaitTime()

            storeShowList.clear()

            withContext(Dispatchers.IO) {
                filterDevices()
            }

            adapter.notifyDataSetChanged()
            findViewById<SwipeRefreshLayout>(R.id.sr_devices).isRefreshing = false
            findViewById<SwipeRefreshLayout>(R.id.sr_devices).isEnabled = false
        } }
    }


    /**
     * Builds storeShowList from totalStoreData with the current filters. totalDevices counts every
     * device of the selected type, while the second total counts shown devices that are offline
     * when status is 2 and online otherwise. For example, 3 online and 2 offline IPCs with type 2
     * and status 2 give 2 shown devices, total 5, counted 2.
     */
    fun filterDevices() {
        // 门店筛选
        for (store in totalStoreData) {
            val devices = ArrayList<DeviceModelNew>()
            var totalDevices = 0
            var totalOnlineDevices = 0
            for (device in store.deviceList) {
                if (isSelectedType(device)) {
                    totalDevices++
                }
                if (isShowDevice(device)) {
                    val status: Boolean = if (selectedStatus == 2) {
                        !device.online
                    } else {
                        device.online
                    }
                    if (status) {
                        totalOnlineDevices++
                    }
                    devices.add(device)
                }
            }
            // Stores with no matching device are left out of the view.
            if (devices.isNotEmpty()) {
                // The row copy carries only name, letter, totals and devices; the store id is not
                // set.
                val storeNew = StoreModel()
                storeNew.name = store.name
                storeNew.sortLetters = store.sortLetters
                storeNew.totalOnlineDevicesLocalUse = totalOnlineDevices
                storeNew.totalDevicesLocalUse = totalDevices
                storeNew.deviceList = devices
                storeShowList.add(storeNew)
            }

        }
        // Rebuilds firstMap for the new list; storeShowList keeps the order of totalStoreData.
        sortLetters()
    }

    private fun applyFilterDevices() {
        // Holding filterMutex keeps this from interleaving with initDevices, which also clears and
        // refills storeShowList.
        lifecycleScope.launch { filterMutex.withLock {
            // The list is cleared and redrawn before filtering, so old rows don't stay while filtering runs.
            storeShowList.clear()
            adapter.notifyDataSetChanged()
            withContext(Dispatchers.IO) {
                filterDevices()
            }
            adapter.notifyDataSetChanged()
        } }

    }

    private fun isShowDevice(device: DeviceModelNew): Boolean {
        // A device is shown only when it matches both the status and the type filter.
        return isSelectedStatus(device) && isSelectedType(device)
    }

    private fun isSelectedStatus(device: DeviceModelNew): Boolean {
        // A status outside 0 to 2 matches no device.
        return when {
            selectedStatus == 0 -> true
            selectedStatus == 1 && device.online -> true
            selectedStatus == 2 && !device.online -> true
            else -> false
        }
    }

    private fun isSelectedType(device: DeviceModelNew): Boolean {
        return when {
            selectedType == 0 -> true
            selectedType == 1 && device.isMultiChannel -> true
            selectedType == 2 && !device.isMultiChannel -> true
            // Matches when the capability list holds any of the three values; a null list matches
            // none.
            selectedType == 3 -> {
                if (device.capabilityList?.contains("FACE") == true) {
                    true
                } else if (device.capabilityList?.contains(
                        "FLOW_VIDEO"
                    ) == true
                ) {
                    true
                } else if (device.capabilityList?.contains(
                        "FACE_FLOW"
                    ) == true
                ) {
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }


    private fun sortLetters() {
        // Cleared first so letters from the previous list don't point at stale rows.
        firstMap.clear()
        for (i in 0 until storeShowList.size) {
            val s = storeShowList[i].sortLetters
            if (!firstMap.containsKey(s)) {
                firstMap[s] = i
            }
        }
    }

    override fun onTouchingLetterChanged(s: String) {
        // Scrolls to the first store whose upper-cased first letter equals the touched letter;
        // with no match the list doesn't move.
        for (i in 0 until storeShowList.size) {
            if (storeShowList[i].sortLetters.toUpperCase()[0] == s[0]) {
                findViewById<RecyclerView>(R.id.rv_devices).scrollToPosition(i)
                return
            }
        }
    }

    inner class RecAdapter(data: MutableList<StoreModel>) :
        BaseQuickAdapter<StoreModel, BaseViewHolder>(data) {
        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            // Each row is a StoreDevicesTable built in code rather than inflated from a layout.
            return BaseViewHolder(StoreDevicesTable(this@DeviceListSummaryActivity))
        }

        override fun convert(helper: BaseViewHolder, item: StoreModel) {
            val storeDevicesTable = helper.itemView as StoreDevicesTable
            // The flag is false only under the offline filter, the same case in which
            // filterDevices counts offline devices.
            storeDevicesTable.setGroupInfo(item, selectedStatus != 2)
            val position = helper.adapterPosition
            // The header appears only on the first row of each letter; a letter missing from
            // firstMap yields -1.
            if (position == (firstMap[item.sortLetters] ?: -1)) {
                storeDevicesTable.setHeader(item.sortLetters)
            }
        }
    }

}

/*
 * Shows stores with their devices in a list, filtered by a device category and a name keyword,
 * with a letter sidebar for jumping through the list. Data goes from DataManager's store list
 * through findStores, which copies and filters each store, then through
 * StoreDeviceDataHelper.refreshShopDataWithSort on the IO dispatcher into shopList.
 * MyAdapter.notifyDataSetChanged then narrows shopList by keyword into shopShowList, which the
 * list view and sidebar read. A rebuild starts on pull-to-refresh, a tap on the empty placeholder,
 * a DeviceChangedEvent, a StoreStatusNotifier change or changeShowType. Listeners are registered
 * in onViewCreated and removed in onDestroyView, and initView creates the adapter before the first
 * load starts.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.StoreDeviceDataHelper
import com.norbetro.online.event.DeviceChangedEvent
import com.norbetro.online.manager.StoreStatusNotifier
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.refreSortShopDeviceData
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.OnSortDataRefreshCbk
import com.norbetro.online.widget.RecyclerTable
import com.norbetro.online.widget.SideBar

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.android.synthetic.main.fragment_main_shoplist.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeviceListFragment : BaseFragment(), SideBar.OnTouchingLetterChangedListener, OnSortDataRefreshCbk,
    RecyclerTable.RecyclerTableInter, StoreStatusNotifier.OnStoreStatusChanged {

    /**
     * Defaults to FRAG_ON_MAIN and is returned by getPosi, and setFragPosition can change it
     * before the fragment is shown.
     */
    var fragPosi = FRAG_ON_MAIN
    var fragCategory = 1//0：全部，1：在线，2：离线，3：收藏

    override fun getPosi(): Int {
        return fragPosi
    }

    override fun getCate(): Int {
        return fragCategory
    }

    override fun getActivityContext(): Activity {
        return activity as Activity
    }

    /**
     * Results are applied only while the activity is alive and this fragment is visible; otherwise
     * they are dropped and the list keeps its old content.
     */
    override fun onSucceed(aa: List<StoreModel>) {
        if (isActivityAlive() && isVisible) {
            shopList.clear()
            shopList.addAll(aa)
            currentAdapter?.notifyDataSetChanged(currentKeyWord)
            setContentView()
        }
    }

    override fun onfail() {
    }

    fun setFragPosition(position: Int): DeviceListFragment {
        fragPosi = position
        return this
    }

    fun setCategory(category: Int): DeviceListFragment {
        fragCategory = category
        return this
    }

    companion object {
        val FRAG_ON_MAIN = 0

        val FRAG_ON_PATROL = 1
        const val DEVICE_ALL = 0
        const val DEVICE_ONLINE = 1
        const val DEVICE_OFF_LINE = 2
        const val DEVICE_BY_CONCERN = 3
        const val DEVICE_BY_AREA_STRUCTURE = 4
        const val DEVICE_BY_TAG = 5
    }

    /**
     * shopList holds the sorted stores for the current category, and shopShowList is the subset
     * that matches currentKeyWord and is what the adapter and sidebar actually read.
     */
    var shopList = ArrayList<StoreModel>()
    var shopShowList = ArrayList<StoreModel>()
    var currentAdapter: MyAdapter? = null
    var fragType = 0
    var currentKeyWord = ""
    var lock = Any()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null container no view is inflated and null is returned.
        val rootView = container?.fragInflate(R.layout.fragment_main_shoplist)

        return rootView
    }

    private fun refreshStoreDataAndView() {
        mainScope.launch {
            // Copying, filtering and sorting run on the IO dispatcher; the lines after the block
            // run back in mainScope's context, where the lists and views are changed.
            val ans = withContext(Dispatchers.IO) {
                var showShopList = CopyOnWriteArrayList<StoreModel>()
                // The category is read when the block runs, so a changeShowType call made just
                // before is already applied.
                showShopList.addAll(this@DeviceListFragment.findStores(fragCategory, false))
                StoreDeviceDataHelper.refreshShopDataWithSort(showShopList, false)
            }
            shopList.clear()
            shopList.addAll(ans)
            currentAdapter?.notifyDataSetChanged(currentKeyWord)
            setContentView()
        }
    }


    override fun storeStatusChanged() {
        refreshStoreDataAndView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceChangedEvent(event: DeviceChangedEvent) {
        refreshStoreDataAndView()
    }

    fun changeShowType(type: Int) {
        fragCategory = type
        refreshStoreDataAndView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        initView()
        setListener()
        StoreStatusNotifier.registerNotify(this)
        refreshData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        StoreStatusNotifier.unRegisterNotify(this)
        super.onDestroyView()
    }

    /**
     * 根据不同的分类,获取不同的数据，多路的充电器会按通道,展开
     */
    fun findStores(cate: Int, showNoDeviceStore: Boolean = false): ArrayList<StoreModel> {
        // Each store is deep-copied before its deviceList is cleared and refilled, so the lists
        // kept by DataManager are not changed.
        var findShopList = ArrayList<StoreModel>()
        for (shopInfo in DataManager.getInstance().safeStoreList()) {
            //深拷贝，因为用的是同一份数据，有的界面不需要展开多路
            var storeCopy = deepClone(shopInfo)
            var showDevList = DeviceHelper.multiChannelFilter(storeCopy.deviceList)
            // 当前分类要显示的设备
            var onlineList = ArrayList<DeviceModelNew>()
            var collectOnList = ArrayList<DeviceModelNew>()
            var collectOffList = ArrayList<DeviceModelNew>()

            // Counts use every channel of a multi-channel device but a whole device otherwise.
            // Example: a 2-channel device with one channel online plus one offline single device
            // gives total 3, online 1. Counting happens before the category check, so stores that
            // are filtered out are still counted.
            var storeOnlineCount = 0
            var storeTotalCount = 0

            for (dev in showDevList) {
                if (dev.isMultiChannel) {
                    var oneDevList = dev.channel ?: listOf()
                    for (bean in oneDevList) {
                        storeTotalCount++
                        if (bean.isOnLine) {
                            storeOnlineCount++
                        }
                    }
                } else {
                    storeTotalCount++
                    if (dev.online) {
                        storeOnlineCount++
                    }
                }
                // onlineList ends up holding the devices kept for the category, offline ones for
                // DEVICE_OFF_LINE. For any other cate value, such as DEVICE_BY_AREA_STRUCTURE or
                // DEVICE_BY_TAG, no device is kept.
                when (cate) {
                    DEVICE_ALL -> {
                        if (dev.online) {
                            collectOnList.add(dev)
                        } else {
                            collectOffList.add(dev)
                        }
                    }
                    DEVICE_ONLINE -> {
                        if (dev.online) {
                            onlineList.add(dev)
                        }
                    }
                    DEVICE_OFF_LINE -> {
                        if (!dev.online) {
                            onlineList.add(dev)
                        }
                    }
                    DEVICE_BY_CONCERN -> {
                        if (!storeCopy.iscollection) {
                            // This continue moves to the next device, so a store that is not
                            // collected keeps no devices and is dropped below unless
                            // showNoDeviceStore is true.
                            continue
                        }

                        if (dev.online) {
                            collectOnList.add(dev)
                        } else {
                            collectOffList.add(dev)
                        }
                    }
                }
            }
            // For these two categories, online devices are placed before offline ones.
            if (cate == DEVICE_ALL || cate == DEVICE_BY_CONCERN) {
                onlineList.addAll(collectOnList)
                onlineList.addAll(collectOffList)
            }
            storeCopy.deviceList.clear()
            storeCopy.deviceList.addAll(onlineList)
            storeCopy.totalDevicesLocalUse = storeTotalCount
            storeCopy.totalOnlineDevicesLocalUse = storeOnlineCount

            // 页面数据的展示需要关注list的数量，所以set到fragment的数量多点少点都要显示。
            if (!showNoDeviceStore && onlineList.isEmpty()) {
                continue
            }
            findShopList.add(storeCopy)
        }
        return findShopList
    }

    private fun setListener() {
        sidrbar.setOnTouchingLetterChangedListener(this)
    }

    private fun initView() {
        // The sidebar is shown only for the all, online and offline categories, the same ones for
        // which the adapter records letter headers.
        if (fragCategory != DEVICE_BY_CONCERN
            && fragCategory != DEVICE_BY_AREA_STRUCTURE
            && fragCategory != DEVICE_BY_TAG
        ) {
            sidrbar.setTextView(tv_letter)
        } else {
            sidrbar.visibility = View.GONE
        }

        currentAdapter = MyAdapter()
        shop_list_view.adapter = currentAdapter

        // The spinner starts on here and is turned off by refreshData once the DataManager reload
        // returns.
        swip_refresh1.isRefreshing = true
        swip_refresh1.setOnRefreshListener {
            swip_refresh1?.isRefreshing = true
            refreshData()
        }
    }

    /**
     * Without a store for storeId no request is made, but the dialog is still closed. A request
     * that throws counts as code 0, so the local flag is flipped only on HTTP 200 while the
     * activity is alive.
     */
    override fun star(storeId: String) {
        val shop = DataManager.getInstance().findStore(storeId)
        showWaitDialog(false)
        doAsync {
            val service = RetrofitManager.retrofitService
            if (shop != null) {
                val call = if (!shop.iscollection) {
                    service.shopCollection(storeId)
                } else {
                    service.cancelShopCollection(storeId)
                }
                val code = try {
                    call.execute().code()
                } catch (e: Exception) {
                    e.printStackTrace();0
                }
                uiThread {
                    if (code == 200 && isActivityAlive()) {
                        shop.iscollection = !shop.iscollection
                        if (shop.iscollection) {
                            koToast(getString(R.string.txt_add_collect))
                        } else {
                            koToast(getString(R.string.txt_cancel_collect))
                        }
                        StoreStatusNotifier.notifyChanged()                        //收藏会改变列表排序，需要刷新界面
                    }
                }
            }
            uiThread {
                cancleDialog()
            }
        }
    }

    //触摸选择字母后的回调，具体的处理有使用者自己处理
    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    /**
     * 关键字改变
     */
    fun onKeyWordChange(keyWord: String) {
        currentKeyWord = keyWord
        // This fragment is passed as the callback, and results come back through onSucceed.
        context?.let { it.refreSortShopDeviceData(this, shopList, false) }
    }

    /**
     * 点击右边首字母菜单时的回调
     * @param sortLetter
     */
    fun onSortLetterChange(sortLetter: String) {
        var listSize = shopShowList.size
        for (i in 0 until listSize) {
            // The list is scrolled to the first store whose sortLetters, upper-cased, starts with
            // the touched letter; if none matches, the list stays where it is.
            if (shopShowList[i].sortLetters!!.toUpperCase()[0] == sortLetter.get(0)) {
                shop_list_view.setSelection(i)
                break
            }
        }
    }


    fun setContentView() {
        if (shopShowList.size > 0) {
            re_data_view.visibility = View.VISIBLE
            re_none_view.visibility = View.GONE
        } else {
            re_data_view.visibility = View.GONE
            re_none_view.visibility = View.VISIBLE
            // The placeholder is rebuilt on each call, and tapping it reloads the data.
            showNoContentView()
        }
    }

    private fun showNoContentView() {
        re_none_view.removeAllViews()
        activity?.let { act ->
            val contentView = NoContentLoadView(act)
            contentView.setBgColor(0)
            contentView.setImage(R.mipmap.no_content)
            contentView.setTxtVis(1)
            re_none_view.addView(contentView)
        }
        re_none_view.setOnClickListener {
            refreshData()
        }
    }

    private fun refreshData() {
        mainScope.launch {
            // The store list is rebuilt only after refreshStoreAndDevice returns, so it reads the
            // reloaded data.
            DataManager.getInstance().refreshStoreAndDevice()
            swip_refresh1.isRefreshing = false
            refreshStoreDataAndView()
        }
    }

    /**
     * 列表适配器
     */
    inner class MyAdapter(
        var type: Int = 0
    ) : BaseAdapter() {
        override fun getCount(): Int {
            return shopShowList.size
        }

        override fun getItem(position: Int): StoreModel {
            return shopShowList[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Each row is a RecyclerTable held in a MyHolder stored as the view's tag, so recycled
         * rows reuse their table instead of building a new one.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var mHolder: MyHolder?
            var itemView = convertView
            if (itemView == null) {
                mHolder = MyHolder()
                val table = RecyclerTable(requireContext())

                table.setRecyclerInter(this@DeviceListFragment)
                itemView = table
                mHolder.reTable = table
                table.tag = mHolder
            } else {
                mHolder = itemView.tag as MyHolder
            }
            var info = shopShowList[position]
            mHolder.reTable?.setGroupInfo(info)

            // A letter header is set only on the row that firstMap records as the first one for
            // that letter.
            if ((firstMap[info.sortLetters] ?: -1) == position) {
                mHolder.reTable?.setHeader(info.sortLetters)
            }
            return itemView!!
        }

        /**
         * Maps each sort letter to the position of its first store in shopShowList and is rebuilt
         * on every notifyDataSetChanged(key) call.
         */
        var firstMap = mutableMapOf<String?, Int>()

        /**对最好字符进行缓存，避免需要重新遍历*/
        fun notifyDataSetChanged(key: String) {
            shopShowList.clear()
            firstMap.clear()
            for (obj in shopList) {
                // An empty key keeps every store. Otherwise the name must contain the key with
                // matching case, and stores with a null name are left out.
                if (TextUtils.isEmpty(key)) {
                    shopShowList.add(obj)
                } else {
                    if (obj.name?.contains(key) == true) {
                        shopShowList.add(obj)
                    }
                }
            }
            var listSize = shopShowList.size
            (0 until listSize).forEach { i ->
                val storeInfo = shopShowList[i]
                if (!firstMap.containsKey(storeInfo.sortLetters)) {
                    // Only the all, online and offline categories record letters, so the other
                    // categories show no headers. Example: letters A, A, B give firstMap {A=0,
                    // B=2}.
                    if (fragCategory == DEVICE_ALL || fragCategory == DEVICE_ONLINE || fragCategory == DEVICE_OFF_LINE) {
                        firstMap[storeInfo.sortLetters] = i
                    }
                }
            }
            super.notifyDataSetChanged()
        }

    }

    inner class MyHolder {
        var reTable: RecyclerTable? = null
    }

    override fun onChooseCollect(shopInfo: StoreModel) {
    }
}

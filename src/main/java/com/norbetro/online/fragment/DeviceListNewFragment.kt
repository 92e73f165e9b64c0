/*
 * Shows the app's stores in a RecyclerView, each store followed by its devices laid out two per
 * row. When the view is created, the store list is copied from DataManager into shopList and
 * shopShowList. makeData then runs on a background thread: it expands each store's devices with
 * multiChannelFilter and packs them into DeviceRecyclerItem rows. It also records, in
 * sortLetterMap and storeIdMap, the first row index of each sort letter and store id. The adapter
 * is created and attached only after makeData returns, and onBindViewHolder uses those maps to
 * show a letter header and store name only on a group's first row.
 */
package com.norbetro.online.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.deepClone
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeviceListNewFragment : BaseFragment() {

    /**
     * Stays null until the background build finishes and the UI thread creates it.
     */
    internal var recyAdapter : RecyclerAdapter? = null
    var shopList : ArrayList<StoreModel> = ArrayList()

    /**
     * makeData walks this list, in this order; initData fills it with the same entries as
     * shopList.
     */
    var shopShowList: ArrayList<StoreModel> = ArrayList()
    var deviceModelList: ArrayList<DeviceModelNew> = ArrayList()
    /**
     * Rows backing the adapter; each row belongs to one store and holds zero, one or two devices.
     */
    var deviceRecyclerItemList: ArrayList<DeviceRecyclerItem> = ArrayList()
    /**
     * Sort letter to index of its first row in deviceRecyclerItemList; storeIdMap does the same
     * for store ids.
     */
    var sortLetterMap: HashMap<String, Int> = HashMap()
    var storeIdMap: HashMap<String, Int> = HashMap()

    /**
     * nameLay and sortLetterTxt are group headers, while the left and right layouts show the row's
     * first and second device.
     */
    inner class DeviceRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameLay: LinearLayout? = null
        var sortLetterTxt: TextView? = null

        var deviceLayLeft: LinearLayout? = null
        var contentTextLeft: TextView? = null

        var deviceLayRight: LinearLayout? = null
        var contentTextRight: TextView? = null

        var storeName: TextView? = null

        init {
            nameLay = itemView.findViewById<View>(R.id.name_lay) as LinearLayout
            sortLetterTxt = itemView.findViewById<View>(com.kunteng.eye.R.id.chart_txt) as TextView

            deviceLayLeft = itemView.findViewById<View>(R.id.device_lay_left) as LinearLayout
            contentTextLeft = itemView.findViewById<View>(R.id.content_txt_left) as TextView

            deviceLayRight = itemView.findViewById<View>(R.id.device_lay_right) as LinearLayout
            contentTextRight = itemView.findViewById<View>(R.id.content_txt_right) as TextView

            storeName = itemView.findViewById<View>(com.kunteng.eye.R.id.name_txt) as TextView
        }
    }

    /**
     * One adapter row; deviceList is empty only for a store whose filtered device list is empty.
     */
    class DeviceRecyclerItem {
        var itemType = 0
        var storeName: String? = null
        var sortLetter: String? = null
        var storeId: String? = null
        var deviceList: ArrayList<DeviceModelNew> = ArrayList()
    }


    inner class RecyclerAdapter : RecyclerView.Adapter<DeviceRecyclerHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceRecyclerHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_table_new, parent, false)
            return DeviceRecyclerHolder(v)
        }

        override fun getItemCount(): Int {
            return deviceRecyclerItemList.size
        }

        /**
         * Holders are recycled, so every branch sets visibility both ways. For example, if
         * sortLetterMap maps "B" to 3, row 3 shows the "B" header and row 4, also "B", hides it.
         */
        override fun onBindViewHolder(holder: DeviceRecyclerHolder, position: Int) {
            val deviceRecyclerItem = deviceRecyclerItemList[position]
            // 找到相应索引值
            val sortLetterStart = sortLetterMap[deviceRecyclerItem.sortLetter]
            // 当前位置等于当前索引值
            if (sortLetterStart != null && position == sortLetterStart) {
                holder.sortLetterTxt?.visibility = View.VISIBLE
                holder.sortLetterTxt?.text = deviceRecyclerItem.sortLetter
            } else {
                holder.sortLetterTxt?.visibility = View.GONE
            }

            // 找到相应索引值
            val storeIdNameStart = storeIdMap[deviceRecyclerItem.storeId]
            // 当前位置等于当前索引值
            if (storeIdNameStart != null && position == storeIdNameStart) {
                holder.nameLay?.visibility = View.VISIBLE
            } else {
                holder.nameLay?.visibility = View.GONE
            }

            // Both slots are hidden first so that a holder reused from a full row does not keep a
            // stale device; each slot is then shown only if the row has that many devices.
            holder.deviceLayLeft?.visibility = View.GONE
            holder.deviceLayRight?.visibility = View.GONE
            if (deviceRecyclerItem.deviceList.size > 0) {
                val deviceModelNew1 = deviceRecyclerItem.deviceList[0]
                holder.deviceLayLeft?.visibility = View.VISIBLE
                holder.contentTextLeft?.text = deviceModelNew1.name
            }

            if (deviceRecyclerItem.deviceList.size > 1) {
                val deviceModelNew2 = deviceRecyclerItem.deviceList[1]
                holder.deviceLayRight?.visibility = View.VISIBLE
                holder.contentTextRight?.text = deviceModelNew2.name
            }

            // Set on every row, though nameLay is visible only on the store's first row.
            holder.storeName?.text = deviceRecyclerItem.storeName

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.device_list_new, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    private fun initData() {
        shopList.clear()
        shopList.addAll(DataManager.getInstance().storeList)
        shopShowList.clear()
        shopShowList.addAll(shopList)
    }

    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.device_recyler_view)
        recyclerview.layoutManager = linearLayoutManager

        // makeData rewrites the row list and both maps off the UI thread, so the adapter must not
        // read them until the uiThread block runs.
        doAsync {
            makeData()

            uiThread {

                // set data
                recyAdapter = RecyclerAdapter()
                // The view may be gone by the time the background work finishes; nothing to show then.
                val recyclerview = view?.findViewById<RecyclerView>(R.id.device_recyler_view) ?: return@uiThread
                recyclerview.adapter = recyAdapter

            }
        }
    }

    /**
     * Splits each store's devices into rows of at most two. For example, 5 devices give rows of 2,
     * 2 and 1. A store with no devices still gets one empty row so its header shows. Clears
     * deviceRecyclerItemList and the maps first, then fills them.
     */
    internal fun makeData() {
        Log.e("-------------", "before load data")
        deviceRecyclerItemList.clear()
        sortLetterMap.clear()
        storeIdMap.clear()
        var item: DeviceRecyclerItem
        // Each store's rows are added one after another, which keeps a store's rows contiguous for
        // storeIdMap.
        for (store in shopShowList) {
            val list2 = multiChannelFilter(store.deviceList)
            if (list2.isEmpty()) {
                item = DeviceRecyclerItem()
                item.storeId = store.id
                item.storeName = store.name
                item.sortLetter = store.sortLetters
                // The current size is the index this item will take once added.
                cacheTags(item, deviceRecyclerItemList.size)
                deviceRecyclerItemList.add(item)
            } else {
                item = DeviceRecyclerItem()
                item.sortLetter = store.sortLetters
                item.storeId = store.id
                item.storeName = store.name
                for (deviceModelNew in list2) {
                    // A full row is flushed and a fresh row for the same store is started. With 3
                    // devices, d1 and d2 fill row one, d3 triggers the flush and starts row two,
                    // and row two is added after the loop.
                    if (item.deviceList.size >= 2) {
                        cacheTags(item, deviceRecyclerItemList.size)
                        deviceRecyclerItemList.add(item)
                        item = DeviceRecyclerItem()
                        item.sortLetter = store.sortLetters
                        item.storeId = store.id
                        item.storeName = store.name
                    }
                    item.deviceList.add(deviceModelNew)
                }

                cacheTags(item, deviceRecyclerItemList.size)
                deviceRecyclerItemList.add(item)
            }
        }

        Log.e("-------------", "after load data  " + deviceRecyclerItemList.size)

    }

    /**
     * Only the first position seen for a key is kept, so the map holds the group's first row; rows
     * with an empty or null letter or id are never recorded and so never show that header.
     */
    private fun cacheTags(item: DeviceRecyclerItem, position: Int) {
        if (!TextUtils.isEmpty(item.sortLetter)) {
            if (!sortLetterMap.containsKey(item.sortLetter)) {
                sortLetterMap[item.sortLetter!!] = position
            }
        }
        if (!TextUtils.isEmpty(item.storeId)) {
            if (!storeIdMap.containsKey(item.storeId)) {
                storeIdMap[item.storeId!!] = position
            }
        }
    }

    /**
     * existMulti becomes true when any device is not multi-channel. If none is, including an empty
     * list, every channel of every device becomes its own cloned entry. Otherwise, non-multi
     * devices are kept and their IPs are collected. In multi-channel devices, a channel whose IP
     * matches a non-multi device is dropped, a channel with another IP becomes a separate entry,
     * and IP-less channels stay together on one clone. Example: A (non-multi, ip "x") and B
     * (multi, channels c1 "x", c2 "y", c3 no ip) give A, B-as-c2, then B holding only c3.
     */
    private fun multiChannelFilter(deviceNewList: List<DeviceModelNew>): List<DeviceModelNew> {
        val list = mutableListOf<DeviceModelNew>()
        val ipSet: HashSet<String> = HashSet()
        var existMulti = false
        deviceNewList.forEach {
            if (!it.isMultiChannel) {
                existMulti = true
                if (!TextUtils.isEmpty(it.ip)) {
                    ipSet.add(it.ip!!)
                }
            }
        }
        if (!existMulti) {
            deviceNewList.forEach {
                (it.channel ?: emptyList()).forEach { channelBean ->
                    val deviceModelNew = it.deepClone()

                    // The clone takes its channel number, name and online state from the channel
                    // and loses its channel list, so it acts as a single-channel device.
                    deviceModelNew.currentChannel = channelBean.chnno
                    deviceModelNew.name = channelBean.name
                    deviceModelNew.isMultiChannel = false
                    deviceModelNew.channel = null
                    deviceModelNew.online = channelBean.isOnLine

                    list.add(deviceModelNew)
                }
            }
        } else {
            deviceNewList.forEach {
                val checkMulDevice = it.deepClone()
                if (checkMulDevice.isMultiChannel) {
                    val checkMultiChannelList = mutableListOf<DeviceModelNew.ChannelBean>()
                    (checkMulDevice.channel ?: emptyList()).forEach { channelBean ->
                        if (TextUtils.isEmpty(channelBean.ip)) {
                            checkMultiChannelList.add(channelBean)
                        } else {
                            if (!ipSet.contains(channelBean.ip)) {
                                // Cloned from checkMulDevice, whose channel list is replaced only
                                // after this loop.
                                val deviceModelNewMulti = checkMulDevice.deepClone()

                                deviceModelNewMulti.currentChannel = channelBean.chnno
                                deviceModelNewMulti.name = channelBean.name
                                deviceModelNewMulti.isMultiChannel = false
                                deviceModelNewMulti.channel = null
                                deviceModelNewMulti.online = channelBean.isOnLine

                                list.add(deviceModelNewMulti)
                            }
                        }
                    }
                    // The multi-channel clone is listed once and only if it has IP-less channels
                    // left; otherwise only its split-out channels appear.
                    if (!checkMultiChannelList.isEmpty()) {
                        checkMulDevice.channel = checkMultiChannelList
                        list.add(checkMulDevice)
                    }
                } else {
                    list.add(checkMulDevice)
                }

            }
        }
        // An empty result makes makeData add one device-less row so the store's header still
        // shows.
        return list
    }
}

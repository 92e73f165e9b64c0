/*
 * Shows a searchable, letter-indexed list of stores and acts on a tapped store according to a
 * choose type that the hosting activity passes in its intent. On view creation, initData reads the
 * intent flags and initView wires the side bar and adapter. Stores are then loaded off the main
 * thread into storeList, either from a capability-filtered tree request or from the cached store
 * list, which can also be filtered by distance from the device location. refreshShowList turns
 * storeList into simplestoreList and into showShowList, the sorted list the adapter draws, and
 * keyword changes rebuild showShowList from simplestoreList. A tap first checks the store's
 * authorization, then returns a result, opens another screen or posts a message.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.MovingAnalyzeActivity
import com.norbetro.online.activity.newactivity.NewHotSpotActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortList
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SideBar

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 门店选择列表页
 */

class ShopListFragment : BaseFragment() , OnSortDataRefreshCbk , SideBar.OnTouchingLetterChangedListener {
    /**
     * Every loaded store, unfiltered by keyword; onKeyWordChange always filters from this list,
     * never from showShowList.
     */
    var simplestoreList = ArrayList<SimpleShopModel>()
    /**
     * The rows currently on screen. The adapter and the click handler both index this list by
     * position, so it must change only on the main thread, followed by notifyDataSetChanged.
     */
    var showShowList = ArrayList<SimpleShopModel>()
    /**
     * Null until initView runs; every refresh calls it through ?., so a refresh before that point
     * updates the lists but redraws nothing.
     */
    private var myAdapter : MyAdapter? = null
    /**
     * Set from the intent in initData; it chooses both how stores are loaded and what a tap does.
     */
    var choosenType = TYPE_SINGLE_CHOOSE
    var singleThreadPool = Executors.newSingleThreadExecutor()
    /**
     * When true, loading goes through refreshLocation, and the cached-list branch keeps only
     * nearby stores.
     */
    var locationFilterTag = false
    /**
     * Filled by refreshStoreList on the IO dispatcher and read by refreshShowList on the main
     * thread once that work has finished.
     */
    var storeList = ArrayList<StoreModel>()
    /**
     * A store is kept when getDistance returns at most this value: 999 or 1000 keeps it, 1001
     * drops it.
     */
    var locationFilterDistance = 1000
    /**
     * Module names a store must be authorized for. getView uses them to mark a row unavailable and
     * the click handler uses them to refuse the tap, so both agree.
     */
    private fun getFilterAuthModules() : List<String> {
        return if(choosenType == TYPE_MOVINGANALY_PATROL) {
            listOf(AuthModules.HOTS_ANALYSIS.name)
        } else {
            listOf(AuthModules.HOTS_ANALYSIS.name)
        }
    }

    /**
     * KEY_CHOOSE_TYPE and KEY_WITH_LOCATION_FILTER are read from the launching intent. Results go
     * back under KEY_STORE_ID and KEY_STORE_NAME. The TYPE_ and _HOT_SPOT_PATROL values are the
     * choose types.
     */
    companion object {
        val TYPE_SINGLE_CHOOSE = 0
        val KEY_STORE_ID = "KEY_STORE_ID"
        val KEY_STORE_NAME = "KEY_STORE_NAME"
        val KEY_CHOOSE_TYPE = "KEY_CHOOSE_TYPE"
        var KEY_WITH_LOCATION_FILTER = "KEY_WITH_LOCATION_FILTER"
        val TYPE_SPOT_PATROL = 5
        val TYPE_ADDTASK_PATROL = 6
        val TYPE_HOT_SPOT_PATROL = 7
        val HOMEDATA_HOT_SPOT_PATROL = 8
        val DATA_HOT_SPOT_PATROL = 9
        val TYPE_MOVINGANALY_PATROL = 10
    }

    /**
     * With a null container the ?. call yields null, so no view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.fragInflate(R.layout.shop_list_frg)
    }

    /**
     * initData must run first because the branch below reads locationFilterTag. initView must run
     * before loading so that myAdapter exists when refreshShowList notifies it. In the
     * non-location path, only refreshStoreList runs on IO and the list update happens back on the
     * main scope.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        if(locationFilterTag) {
            refreshLocation()
        } else {
            mainScope.launch {
                showWaitDialog()
                withContext(Dispatchers.IO) {
                    refreshStoreList()
                }
                cancleDialog()
                refreshShowList()
            }
        }
        initListener()
    }

    /**
     * Rebuilds both lists from storeList. Any keyword already typed is not reapplied, because
     * showShowList receives the full sorted list.
     */
    fun refreshShowList() {
        showShowList.clear()
        simplestoreList.clear()
        storeList.forEach {
            val model = SimpleShopModel().buildObj(it.name, it.id, "")
            simplestoreList.add(model)
        }
        showShowList.addAll(simplestoreList.sortList() as List<SimpleShopModel>)
        // Marks the rows that start a letter group; getView shows a header only on those rows.
        showShowList.refreshFirstState()
        myAdapter?.notifyDataSetChanged()
    }


    /**
     * Does anything only when location filtering is on. A null location, an empty address or the
     * literal text "null" shows the cannot-locate message instead of an address. Exceptions such
     * as requireView failing after the view is gone are caught and printed.
     */
    fun refreshLocationDescrib() {
        try {
            if(locationFilterTag) {
                val location = BaiduLBSManager.getInstance().location
                if(location == null || TextUtils.isEmpty(location.strAddr) || "null" == location.strAddr) {
                    requireView().findViewById<TextView>(R.id.current_location).text = resources.getString(R.string.cant_get_location)
                } else {
                    requireView().findViewById<TextView>(R.id.current_location).text = location.strAddr?:""
                }
                requireView().findViewById<RelativeLayout>(R.id.current_location_lay).visibility = View.VISIBLE
                if(showShowList.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.noshop_txt).visibility = View.VISIBLE
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Blocking work, so it is called inside withContext(Dispatchers.IO). It clears storeList
     * first, so each call replaces the result rather than appending to it.
     */
    fun refreshStoreList() {
        storeList.clear()
        when(choosenType) {
            TYPE_HOT_SPOT_PATROL,HOMEDATA_HOT_SPOT_PATROL,DATA_HOT_SPOT_PATROL,TYPE_MOVINGANALY_PATROL-> {
                // The hot-spot and moving-analysis types ask for a tree limited to capabilities 16
                // and 64, leaving out empty stores and groups, then read the stores stored under
                // that request's paramKey.
                var param = NativeTreeRequestParam()
                param.showEmptyDeviceStore = false
                param.showEmptyStoreGroup = false
                param.capabilities = arrayListOf(16, 64)
                StoreAreaDataManager.refreshData(param)
                var list = StoreAreaDataManager.getStoreList(param.paramKey)
                storeList.addAll(list)
            }
            else -> {
                DataManager.getInstance().storeList.forEach {
                    if(locationFilterTag) {
                        val latLng = BaiduLBSManager.getInstance().latLng
                        val location = BaiduLBSManager.getInstance().location
                        // without a usable location no store is kept
                        if(location == null || TextUtils.isEmpty(location.strAddr) || "null" == location.strAddr) {
                            return
                        }
                        // Because forEach is inline, these returns leave refreshStoreList as a
                        // whole and not just the current store. The checks do not depend on the
                        // store, so they fail on the first one or never.
                        if(latLng == null) {
                            return
                        }
                        val poiLatLng = LatLng(it.latitude, it.longitude)
                        val distance = BaiduLBSManager.getDistance(latLng, poiLatLng)
                        if(distance <= locationFilterDistance) {
                            storeList.add(it)
                        }
                    } else {
                        storeList.add(it)
                    }
                }
            }
        }


    }

    /**
     * Starts locating, waits 3 seconds on the IO thread, stops, and only then filters stores by
     * distance. refreshLocationDescrib runs after refreshShowList so its empty check sees the new
     * list.
     */
    private fun refreshLocation() {
        mainScope.launch {
            showWaitDialog(false)
            withContext(Dispatchers.IO) {
                // locate for a few seconds before filtering stores by distance
                BaiduLBSManager.getInstance().start()
                Thread.sleep(3000)
                BaiduLBSManager.getInstance().stop()
                refreshStoreList()
            }
            cancleDialog()
            refreshShowList()
            refreshLocationDescrib()
        }
    }

    /**
     * A missing activity or intent falls back to no location filter and TYPE_SINGLE_CHOOSE.
     */
    private fun initData() {
        locationFilterTag = activity?.intent?.getBooleanExtra(KEY_WITH_LOCATION_FILTER,false)?:false
        choosenType = activity?.intent?.getIntExtra(KEY_CHOOSE_TYPE,
            TYPE_SINGLE_CHOOSE
        )?:TYPE_SINGLE_CHOOSE
    }

    /**
     * Each edit reruns onKeyWordChange with the whole current text, not just the changed part.
     */
    private fun initListener() {
        requireView().findViewById<EditTextWithClearBtn>(R.id.edit_txt).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                onKeyWordChange(et.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * tv_letter is handed to the side bar, and the filter icon is always hidden on this screen.
     */
    private fun initView() {
        requireView().findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(this)
        requireView().findViewById<SideBar>(R.id.sideBar).setTextView(requireView().findViewById<TextView>(R.id.tv_letter))
        requireView().findViewById<TextView>(R.id.filter_icon).visibility= View.GONE
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(Color.TRANSPARENT);
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content);
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1);


        myAdapter = MyAdapter()
        requireView().findViewById<ListView>(R.id.shopListView).adapter = myAdapter
        requireView().findViewById<ListView>(R.id.shopListView).setOnItemClickListener { _, _, position, _ ->
            val filterAuthModules = getFilterAuthModules()
            // A row shown as unavailable fails this check, so the tap only shows a toast.
            val isAuthed = AuthModulesUtil.hasAuthModulesUnion(showShowList[position].groupGuid,filterAuthModules)
            if(isAuthed) {
                when(choosenType) {
                    // Sets a result with the id only and leaves the activity open, unlike the
                    // other result-returning types, which also send the name and finish.
                    TYPE_SINGLE_CHOOSE -> {
                        val model = showShowList[position]
                        val intent = Intent()
                        intent.putExtra(
                            KEY_STORE_ID, model.groupGuid)
                        activity?.setResult(Activity.RESULT_OK,intent)
                    }
                    TYPE_ADDTASK_PATROL -> {
                        val model = showShowList[position]
                        val intent = Intent()
                        intent.putExtra(KEY_STORE_ID, model.groupGuid)
                        intent.putExtra(KEY_STORE_NAME, model.groupName)
                        activity?.setResult(Activity.RESULT_OK,intent)
                        activity?.finish()
                    }
                    // Taps on this type do nothing.
                    TYPE_SPOT_PATROL -> {

                    }
                    // Opens the hot-spot screen and keeps this list on the back stack.
                    TYPE_HOT_SPOT_PATROL -> {
                        val model = showShowList[position]
                        val intent = Intent(activity, NewHotSpotActivity::class.java)
                        intent.putExtra(KEY_STORE_ID, model.groupGuid)
                        intent.putExtra(KEY_STORE_NAME, model.groupName)
                        activity?.startActivity(intent)
                    }
                    HOMEDATA_HOT_SPOT_PATROL -> {
                        val model = showShowList[position]
                        val intent = Intent()
                        intent.putExtra(KEY_STORE_ID, model.groupGuid)
                        intent.putExtra(KEY_STORE_NAME, model.groupName)
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                    // Hands the store to mainHotSpotAnaFragment as message 102 with the id and
                    // name in its data. If that field is null the message is dropped, but the
                    // activity still finishes.
                    DATA_HOT_SPOT_PATROL -> {
                        val model = showShowList[position]
                        val msg = Message()
                        val bd = Bundle()
                        bd.putString(KEY_STORE_ID, model.groupGuid)
                        bd.putString(KEY_STORE_NAME, model.groupName)
                        msg.data = bd
                        msg.what = 102
                        MyApp.mContext.mainHotSpotAnaFragment?.sendMessage(msg)
                        activity?.finish()
                    }
                    TYPE_MOVINGANALY_PATROL -> {
                        val model = showShowList[position]
                        val intent = Intent(activity, MovingAnalyzeActivity::class.java)
                        intent.putExtra(KEY_STORE_ID, model.groupGuid)
                        intent.putExtra(KEY_STORE_NAME, model.groupName)
                        activity?.startActivity(intent)
                    }
                }
            } else {
                koToast(getString(R.string.str_no_service_store))
            }


        }
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    /**
     * Re-sorts simplestoreList on every keystroke, so the filtered rows keep the same order as the
     * full list.
     */
    fun onKeyWordChange(keyWord : String) {
        showShowList.clear()
        (simplestoreList.sortList() as List<SimpleShopModel>).forEach {
            // An empty keyword keeps every store. Otherwise the match is case-sensitive, and
            // stores with a null name are dropped. The result keeps the sorted order.
            if(TextUtils.isEmpty(keyWord) || it?.groupName?.contains(keyWord) == true) {
                showShowList.add(it)
            }
        }
        // Recomputed because filtering changes which row is the first of each letter group.
        showShowList.refreshFirstState()
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls to the first shown store whose sort letter, upper-cased, matches the first character
     * of the touched letter; touching "B" matches a store sorted under "b". With no match nothing
     * moves. Every shown model needs a non-null, non-empty sortLetters, or the !! and [0] throw.
     */
    fun onSortLetterChange(sortLetter : String) {
        showShowList.forEachIndexed { index, simpleShopModel ->
            if(simpleShopModel.sortLetters!!.toUpperCase()[0] == sortLetter[0]) {
                requireView().findViewById<ListView>(R.id.shopListView).setSelection(index)
                // Non-local return: it ends onSortLetterChange at the first match, so a later
                // store with the same letter is never selected.
                return
            }
        }
    }

    /**
     * getItem and getItemId carry no data; the click handler reads showShowList directly.
     */
    inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return showShowList.size
        }

        override fun getItem(position: Int): Any? {
            return  null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses the holder stored in the recycled view's tag, so every field that depends on the
         * row is set on every call and old values cannot leak through.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder : ItemHolder
            val tagView : View?
            if(convertView == null) {
                holder = ItemHolder()
                tagView = parent?.adapterInflate(R.layout.item_shop_list)
                holder.titleTxt = tagView?.findViewById<TextView>(R.id.titleTxt)
                holder.describTxt = tagView?.findViewById<TextView>(R.id.describTxt)
                holder.iconImg = tagView?.findViewById<ImageView>(R.id.avtar)
                holder.chartHeaderTxt = tagView?.findViewById<TextView>(R.id.chartTxt)
                holder.checkedIcon = tagView?.findViewById<ImageView>(R.id.check_state)
                tagView?.tag = holder
            } else {
                holder = convertView.tag as ItemHolder
                tagView = convertView
            }
            val model = showShowList[position]
            if(model.isSortFirst) {
                holder.chartHeaderTxt?.visibility = View.VISIBLE
                holder.chartHeaderTxt?.setText(model.sortLetters)
            } else {
                holder.chartHeaderTxt?.visibility = View.GONE
            }
            holder.checkedIcon?.visibility = View.GONE
            val filterAuthModules = getFilterAuthModules()
            // An unauthorized store shows its name in gray, followed by a red no-service label.
            if(AuthModulesUtil.hasAuthModulesUnion(model.groupGuid,filterAuthModules)) {
                holder.titleTxt?.text = model.groupName
            } else {
                val buildStr = SpannableStringBuilder()
                buildStr.append(buildColorfulStrSpan(model.groupName + "  ", "#999999"))
                buildStr.append(buildColorfulStrSpan(getString(R.string.str_no_service),"#FF3636"))
                holder.titleTxt?.text = buildStr
            }
            return tagView!!
        }

        /**
         * Every list refresh path goes through here, so the empty view always follows the state of
         * showShowList.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            if(showShowList.isEmpty()) {
                requireView().findViewById<NoContentLoadView>(R.id.no_content_view)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<NoContentLoadView>(R.id.no_content_view)?.visibility = View.GONE
            }
        }

    }

    inner class ItemHolder {
        var titleTxt : TextView? = null
        var describTxt : TextView? = null
        var iconImg : ImageView? = null
        var chartHeaderTxt : TextView? = null
        var checkedIcon : ImageView? = null
    }

    /**
     * Replaces only simplestoreList; the visible rows change only when onKeyWordChange next
     * rebuilds showShowList.
     */
    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        simplestoreList.clear()
        simplestoreList.addAll(aa)
        myAdapter?.notifyDataSetChanged()
    }

    override fun onfail() {

    }
}

/*
 * Shows one store's details and lets the user edit them. On view creation it reads the store id
 * from the host activity's intent, registers two result launchers and fetches the store. A
 * successful fetch fills the text views. An OK result from the edit screen fetches the store
 * again, updates the DataManager cache and posts refresh events on EventBus. A location result
 * instead sends a new address and updates only the address and city. The private week helpers turn
 * a BusinessTimeInfo into day names plus its first time range.
 */
package com.norbetro.online.fragment.storeSummary

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.search.core.PoiInfo
import com.norbetro.online.R
import com.norbetro.online.activity.store.StoreEditActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.DeviceChangedEvent
import com.norbetro.online.event.HomeRefreshEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.BusinessTimeInfo
import com.norbetro.online.retrofit.model.StoreAddressModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.Week
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import kotlinx.android.synthetic.main.frag_storeinfo.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class StoreInfoFragment : BaseFragment() {

    companion object{
        const val LOCATION_REQUEST = 20007
    }

    /**
     * An OK result carries a PoiInfo under the "address" extra, which is passed to
     * modifyStoreInfo.
     */
    private lateinit var maplaunch: ActivityResultLauncher<Intent>
    private lateinit var editLaunch: ActivityResultLauncher<Intent>
    /**
     * Holds the "CURRENT_SHOP_ID" extra, or an empty string when it is absent; it is used for the
     * fetch, the edit intent and the cache update.
     */
    lateinit var storeId:String
    /**
     * Stays null until the first fetch succeeds; until then initView leaves every store field
     * untouched.
     */
    var shopInfo : StoreModel?=null
    private var storeAuthority = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_storeinfo,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storeId = activity?.intent?.getStringExtra("CURRENT_SHOP_ID")?:""
        initData()
        initListener()
    }

    /**
     * Each id-based field is resolved to a name through nameMap, and "--" is shown when the lookup
     * misses. Area is truncated by toInt, so 85.7 shows as "85㎡". The edit button's visibility is
     * set from the authority check even when shopInfo is null.
     */
    fun initView(){
        shopInfo?.let {
            tv_group.text = it.nameMap[it.groupId]?:"--"
            tv_store_name.text = it.name?:"--"
            tv_store_id.text = (it.code?:"--").toString()
            tv_store_region.text = it.regionName?:"--"
            tv_province.text = it.province?:"--"
            tv_shop_mall.text = it.nameMap[it.shoppingMallId]?:"--"
            tv_store_city.text = it.city
            tv_store_address.text = it.address?:"--"
            tv_store_business_state.text = when (it.status) {
                "CLOSING" -> this@StoreInfoFragment.getString(R.string.txt_close)
                "IN_BUSINESS" -> getString(R.string.txt_in_operation)
                "SUSPEND" -> getString(R.string.txt_suspend)
                else -> "--"
            }
            tv_store_business_date.text = it.getBusinessTimeInfoStr(requireContext())
            tv_store_manager.text = it.nameMap[it.storeManagerId]?:"--"
            tv_store_area.text = "${it.area?.toInt()?:"--"}㎡"
            tv_create_time.text = it.createdTime?.run { "${longToString(this,"yyyy-MM-dd HH:mm:ss")}" } ?:"--"

            // Only the text after the last ":" of each tag name is kept, so "type:Flagship"
            // contributes "Flagship", and tags are separated by "、".
            val builder = StringBuffer()
            it.storeTagsNew?.let { list->

               for ((index,m)  in list.withIndex()){
                   val split = m.name?.split(":")
                   if (split != null && split.size>1) builder.append(split[split.size -1])
                   if (index < list.size-1) builder.append("、")
               }

            }
            tv_store_label.text = if (builder.isEmpty()) "--" else builder


            // Device names are joined with ";", so two devices A and B give "A;B".
            val devices = StringBuilder()
            it.deviceList.forEachIndexed{index, device ->  devices.append(device.name)
                if (index < it.deviceList.size-1) devices.append(";")
            }
            tv_link_devices.text = if (devices.isEmpty()) "--" else devices.toString()
        }

        tv_edit_info.setGone(AuthorityHelper.checkAuthority(AuthorityTypes.store_config))
    }

    private fun initData() {

        // Both launchers are registered from onViewCreated, before the fragment starts, which the
        // Activity Result API requires.
        maplaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val poiInfo = it.data?.getParcelableExtra<PoiInfo>("address")
                    if (poiInfo != null) {
                        modifyStoreInfo(poiInfo)
                    }
                }
            }
        editLaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // An OK result from StoreEditActivity fetches the store again with update set, so
                // the cache and home screen are refreshed as well as this view.
                if (it.resultCode == RESULT_OK) {
                    getStoreInfo(update = true)
                }
            }
        // The first fetch passes update as false, so only the views change and no events are
        // posted.
        getStoreInfo()
    }

    private fun initListener() {
        tv_edit_info.setOnClickListener {
            val intent = Intent(requireContext(), StoreEditActivity::class.java)
            intent.putExtra("KEY_STORE_ID",storeId)
            editLaunch.launch(intent)

        }
    }


    /**
     * The request shows the wait dialog on start, closes it on completion and toasts the message
     * on error.
     */
    fun getStoreInfo(update:Boolean = false){
        lifecycleScope.launch {
            request<StoreModel> {
                loader { RetrofitManager.retrofitServiceKt.getStoreInfo( storeId) }
                onStart { showWaitDialog() }
                onSuccess {
                    shopInfo = it
                    // The fetched device list is replaced with the list from DataManager's cached
                    // store with the same id. If that store is not cached, an empty list is used
                    // instead.
                    shopInfo?.deviceList = DataManager.instance.findStoreAuto(shopInfo?.id?:"")?.deviceList?: arrayListOf()
                    initView()
                    //编辑成功更新home页面
                    if (update){
                        // The cache is changed before the two events are posted, so any subscriber
                        // that reads DataManager on receiving them sees the edited store.
                        DataManager.instance.changeStoreById(storeId,it)
                        EventBus.getDefault().post(HomeRefreshEvent()) //刷新home页面
                        EventBus.getDefault().post(DeviceChangedEvent())
                    }

                }
                onError { _, errorMsg -> koToast(errorMsg) }
                onComplete { cancleDialog() }
            }
        }
    }

    private fun modifyStoreInfo(info: PoiInfo){
        // The new address is the PoiInfo address followed directly by its name, with no separator.
        // The store name comes from the loaded shopInfo, or an empty string if it is not loaded.
        val storeAddressModel = StoreAddressModel(shopInfo?.name?:"",info.address + info.name,info.city,info.province?:"",info.location.latitude,info.location.longitude)
        lifecycleScope.launch {
            request<StoreModel> {
                loader { RetrofitManager.retrofitServiceKt.modifyStoreInfo(shopInfo?.id?:"",RetrofitManager.switchModelToBody(storeAddressModel)) }
                onStart { showWaitDialog() }
                onSuccess {
                    // Only the address and city views are refreshed from the response, and no
                    // events are posted, unlike the edit path.
                    DataManager.instance.changeStoreById(storeId,it)
                    tv_store_address.text = "${it.address}"
                    tv_store_city.text = it.city
                }
                onError { _, errorMsg -> koToast(errorMsg) }
                onComplete { cancleDialog() }
            }
        }


    }


    /**
     * sortWeek gives day positions. With one or two positions, the text is every day if EVERYDAY's
     * ordinal is among them, else a listing such as [1,5] giving Monday、Friday. With three to six
     * positions, splitWeek chooses a range or a listing. Any other count, including zero, gives
     * Monday to Sunday. The first duration's start-end is appended, and first() throws when
     * duration is empty.
     */
    private fun getBusinessTimeTest(info: BusinessTimeInfo):String{
        val newList = sortWeek(info.loopType)
        val durationList = info.duration
        val builder = StringBuilder("")
        when(newList.size){
            1,2 -> builder.append(
                if (newList.contains(Week.EVERYDAY.ordinal)) getString(R.string.str_every_day) else {
                    getString(R.string.str_every) + getNoContinuityWeekString(newList)
                }
            )
            3,4,5,6 -> {
                builder.append(getString(R.string.str_every) + splitWeek(newList))
            }
            else -> builder.append(getString(R.string.str_every) + getContinuityWeekString(listOf(1,7)))
        }
        builder.append("：${durationList.first().start}-${durationList.first().end}")
        return builder.toString()
    }

    /**
     * The days count as continuous when each neighbour differs by exactly 1. So [1,2,3,4] becomes
     * the range Monday to Thursday, while [1,3,5] becomes a listing.
     */
    private fun splitWeek(list:List<Int>):String{
        var isContinuous = true
        val builder = StringBuilder("")
        for (i in 1 until list.size){
            if (list[i]-list[i-1] != 1) {
                isContinuous = false
                break
            }
        }
        if (isContinuous){
            builder.append(getContinuityWeekString(list))
        }else {
            builder.append(getNoContinuityWeekString(list))
        }
        return builder.toString()
    }

    /**
     * Only the first and last entries are used. isLastData adds a trailing "、", but no caller here
     * sets it.
     */
    private fun getContinuityWeekString(list:List<Int>,isLastData:Boolean = false):String{
        val builder = StringBuilder("")
        builder.append(getWeekString(list.first()) + getString(R.string.str_every_to) + getWeekString(list.last()))
        if (isLastData) builder.append("、")
        return builder.toString()
    }

    /**
     * Setting isLastData removes every "、" between names; with the default, names are separated by
     * "、".
     */
    private fun getNoContinuityWeekString(list:List<Int>,isLastData:Boolean = false):String{
        val builder = StringBuilder("")
        for (i in list.indices){
            builder.append(getWeekString(list[i]))
            if (i < list.size -1){
                if (!isLastData) builder.append("、")
            }
        }
        return builder.toString()
    }

    /**
     * Any value outside 1 to 6, including 0 and 7, maps to Sunday.
     */
    private fun getWeekString(int: Int): String {
        return when(int){
            1 -> getString(R.string.date_monday)
            2 -> getString(R.string.date_tuesday)
            3 -> getString(R.string.date_wednesday)
            4 -> getString(R.string.date_thursday)
            5 -> getString(R.string.date_friday)
            6 -> getString(R.string.date_saturday)
            else -> getString(R.string.date_sunday)
        }
    }

    /**
     * Each name's index in originArray is returned in the array's fixed order, not the input
     * order. So ["FRI","MON"] gives [1,5]. Unknown names are dropped, and duplicates add only one
     * position.
     */
    private fun sortWeek(list: List<String>): List<Int>{
        val loopTypeArray = arrayListOf<Int>()
        val originArray = arrayOf(Week.EVERYDAY.name,Week.MON.name,Week.TUE.name,Week.WED.name,Week.THU.name,Week.FRI.name,Week.SAT.name,Week.SUN.name)
        for (i in originArray.indices){
            if (list.contains(originArray[i]))
                loopTypeArray.add(i)
        }
        return loopTypeArray
    }



}

/*
 * Shows a screen of video gallery filters received through a sticky EventBus request, lets the
 * user edit each filter in place, and posts the same list back when confirmed. Each filter gets a
 * FilterBaseView row; the filter and its view are kept in two maps keyed by filter type, so any
 * change can find and refresh its row. Date and time filters are edited with pickers or a date
 * screen, while store and user filters go out as sticky selector requests tagged with a uid and
 * come back as result events matched against that uid. The time filter's visibility depends on the
 * date filter, so it is re-evaluated after every change.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity.StoreSlectorFilterParam
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.VideoGalleryFilterType
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.view.filter.BasicFilter
import com.norbetro.online.view.filter.DateFilter
import com.norbetro.online.view.filter.FilterBaseView
import com.norbetro.online.view.filter.IFilter
import com.norbetro.online.view.filter.PatrolTypeFilter
import com.norbetro.online.view.filter.StoreFilter
import com.norbetro.online.view.filter.TimeFitler
import com.norbetro.online.view.filter.UserFilter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoGalleryFilterActivityV2 : BaseFragmentActivity() {

    /**
     * Carries the filters to edit; the activity keeps references to these same filter objects, so
     * edits happen on the caller's instances.
     */
    data class VideoGalleryFilterRequest(var filters:ArrayList<BasicFilter> = arrayListOf())
    /**
     * Posted on confirm with the activity's filterList, which holds the filter objects that were
     * edited in place.
     */
    data class VideoGalleryFilterResponse(var filters:ArrayList<BasicFilter> = arrayListOf())

    /**
     * One view per filter type; if two filters share a type, only the last one added is reachable
     * for refreshes.
     */
    private val filterViewMap:HashMap<VideoGalleryFilterType, FilterBaseView> = hashMapOf()
    private val filterMap:HashMap<VideoGalleryFilterType, BasicFilter> = hashMapOf()

    /**
     * Display order of the rows and the list returned on confirm.
     */
    private var filterList = arrayListOf<BasicFilter>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        /**
         * Registering first lets EventBus deliver the sticky VideoGalleryFilterRequest to
         * onRequest before initFilters reads filterList; in the other order the screen would build
         * no rows.
         */
        EventBus.getDefault().register(this)
        setContentView(R.layout.video_gallery_filter_v2)
        initFilters()
        setListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRequest(request:VideoGalleryFilterRequest){
        // Clearing first makes a redelivered request replace the list instead of appending
        // duplicates.
        filterList.clear()
        filterList.addAll(request.filters)
    }


    private fun initFilters(){
        // Drops any existing rows so a rebuild does not stack a second set.
        findViewById<LinearLayout>(R.id.filter_linear_lay).removeAllViews()
        for(filter in filterList){
            val filterView = FilterBaseView(this, filter)
            filterViewMap[filter.getFilterType()] = filterView
            filterMap[filter.getFilterType()] = filter
            bindClickListener(filter, filterView.filterView)
            findViewById<LinearLayout>(R.id.filter_linear_lay).addView(filterView.filterView)
            // refreshFilterView also recomputes the time filter's visibility, so the result is
            // right whether the date filter comes before or after the time filter in the list.
            refreshFilterView(filter)
            refreshFilterViewVisibility(filterView.filterView, filter)
        }
    }

    private fun refreshFilterViewVisibility(view: View?, filter: BasicFilter?){
        // The view may be null when no row exists for the type; the enable flag from
        // checkFilterEnable is handed to the setGone extension.
        view.setGone(checkFilterEnable(filter))
    }



    // The time filter only applies while the selected date range is set and spans at most one day.
    private fun checkFilterEnable(currentFilter: BasicFilter?): Boolean{
        when(currentFilter?.getFilterType()){
            VideoGalleryFilterType.FILTER_TIME -> {
                if(filterMap.contains(VideoGalleryFilterType.FILTER_DATE)){
                    // The cast throws if the entry stored under FILTER_DATE is not a DateFilter.
                    val dateFilter = filterMap[VideoGalleryFilterType.FILTER_DATE] as DateFilter
                    // 86400000 ms is one day: a range from midnight to the next midnight differs
                    // by exactly 86400000 and keeps the time filter enabled, one more millisecond
                    // disables it, and an unset end of 0 disables it too.
                    if(dateFilter.endDateLong - dateFilter.startDateLong > 86400000L
                        || dateFilter.endDateLong == 0L){
                        return false
                    }
                }
            }
            // Every other filter is always enabled.
            else -> {}
        }
        return true
    }

    /**
     * Uids of the last store and user selector requests sent from here; result events carrying any
     * other uid are ignored.
     */
    var storeRquestUid = ""
    var userRequestUid = ""

    private fun bindClickListener(originFilter: IFilter, vp: ViewGroup) {
        vp.setOnClickListener {
            when (originFilter.getFilterType()) {
                VideoGalleryFilterType.FILTER_PATROL_TYPES ->{
                    val filter = originFilter as PatrolTypeFilter
                    val list = arrayListOf<String>()
                    // Parallel to list: the picker's option index picks both the stored key and
                    // the shown label, so option 2 stores PATROL_LIVE with its localized name.
                    val patrolTypeList = arrayListOf(
                        PatrolTaskSubType.PATROL_ALL.name,
                        PatrolTaskSubType.PATROL_REALTIME.name,
                        PatrolTaskSubType.PATROL_LIVE.name,
                        PatrolTaskSubType.PATROL_VIDEO.name
                    )
                    for(type in patrolTypeList){
                        list.add(getPatrolNameByType(type, this))
                    }
                    val picker = PickerViewHelper.buildPicker(this, OptionsPickerView.OnOptionsSelectListener{options1, options2, options3, v ->
                        originFilter.currentIndex = options1
                        originFilter.currentTypeKey = patrolTypeList[options1]
                        originFilter.currentTypeName = list[options1]
                        refreshFilterView(originFilter)
                    })
                    picker.setPicker(list)
                    // -1 means no type chosen yet, so the picker opens at its default position.
                    if(filter.currentIndex != -1){
                        picker.setSelectOptions(filter.currentIndex)
                    }
                    picker.show()
                }

                VideoGalleryFilterType.FILTER_STORE -> {
                    val filter = originFilter as StoreFilter
                    val requestParam = filter.getStoreRequestFilterParam()
                    val selectList = arrayListOf<String>()
                    // Preselects the current stores; a store with a null nodeId is sent as an
                    // empty string.
                    filter.selectedStoreList.forEach {
                        selectList.add(it.nodeId?:"")
                    }
                    requestParam.param.selectNodeIdList = selectList
                    (requestParam.param.filterParam as? StoreSlectorFilterParam)?.authModules = listOf(AuthModules.POS_BILL_MANAGER_COMMON.name)
                    storeRquestUid = requestParam.param.requestUid
                    // Posted sticky before starting the selector so the new screen can still
                    // receive it when it registers.
                    EventBus.getDefault().postSticky(requestParam)
                    startActivity(Intent(this, StoreSelectorActivity::class.java))
                }

                VideoGalleryFilterType.FILTER_TIME -> {
                    val filter = originFilter as TimeFitler
                    val pickerOptions = PickerViewHelper.buildPicker(this,
                        OptionsPickerView.OnOptionsSelectListener { options1, options2, _, _ ->
                            originFilter.startIndex = options1
                            originFilter.endIndex = options2
                            refreshFilterView(originFilter)
                        })
                    // First grade lists start times, second grade lists end times for each start;
                    // the two chosen indexes become startIndex and endIndex.
                    pickerOptions.setPicker(TimeFitler.getFirstGrade() as List<Any>, TimeFitler.getSecondGrade() as List<List<Any>>)
                    pickerOptions.setSelectOptions(filter.startIndex, filter.endIndex)
                    pickerOptions.show()
                }

                VideoGalleryFilterType.FILTER_DATE -> {
                    val filter = originFilter as DateFilter
                    val intent = Intent(this, SelectTimeActivity::class.java)
                    // A stored range is passed only when both ends are set; otherwise the date
                    // screen opens with start and end both at the current time.
                    if(filter.startDateLong!=0L && filter.endDateLong!=0L) {
                        intent.putExtra("startTime", filter.startDateLong)
                        intent.putExtra("endTime", filter.endDateLong)
                    }else{
                        intent.putExtra("endTime", System.currentTimeMillis())
                        intent.putExtra("startTime", System.currentTimeMillis())
                    }
                    intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
                    // Registered without a lifecycle owner, since the activity is already started here.
                    activityResultRegistry.register("video_gallery_date_filter", ActivityResultContracts.StartActivityForResult()
                    ) { result ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            // A missing extra falls back to 0, which checkFilterEnable reads as an
                            // unset end and hides the time filter.
                            originFilter.startDateLong = result.data?.getLongExtra("startTime", 0) ?: 0
                            originFilter.endDateLong = result.data?.getLongExtra("endTime", 0) ?: 0
                            refreshFilterView(originFilter)
                        }
                    }.launch(intent)
                }

                VideoGalleryFilterType.FILTER_USER -> {
                    val filter = originFilter as UserFilter
                    val requestParam = filter.getUserSelectorFilterParam()
                    val intent = Intent(this, UserSelectorActivity::class.java)
                    val selectList = arrayListOf<String>()
                    // Same preselection as the store filter: current users' node ids, with null
                    // ids sent as empty strings.
                    filter.userList.forEach {
                        selectList.add(it.nodeId?:"")
                    }
                    requestParam.param.selectNodeIdList = selectList
                    userRequestUid = requestParam.param.requestUid
                    // Sticky for the same reason as the store request: the selector reads it after
                    // it starts.
                    EventBus.getDefault().postSticky(requestParam)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds a store selector request with an empty selection and the no-store and no-device-group
     * flags set, and records its uid so a matching result would be accepted.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestEvent = SelectorRequestEvent(SelectorRequestParam(listOf()))
        val filter = StoreSlectorFilterParam()
        storeRquestUid = requestEvent.param.requestUid
        filter.filterNoStore = true
        filter.filterNoDeviceGroup = true
        requestEvent.param.filterParam = filter
        return requestEvent
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosedV2(storeSelectorResultEvent: StoreSelectorResultEvent){
        // Only results answering this screen's latest store request are applied.
        if(storeSelectorResultEvent.param.resultUid == storeRquestUid) {
            val kFilter = filterMap[VideoGalleryFilterType.FILTER_STORE] as StoreFilter
            kFilter.selectedStoreList.clear()
            // The selected leaves replace the previous selection entirely rather than merging with
            // it.
            kFilter.selectedStoreList.addAll(storeSelectorResultEvent.param.rootNode.getSelectedLeaves())
            refreshFilterView(kFilter)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChoose(userSelectorResultEvent: UserSelectorResultEvent){
        // Only results answering this screen's latest user request are applied.
        if(userSelectorResultEvent.param.resultUid == userRequestUid) {
            val kFilter = filterMap[VideoGalleryFilterType.FILTER_USER] as UserFilter
            kFilter.userList.clear()
            kFilter.userList.addAll(userSelectorResultEvent.param.rootNode.getSelectedLeaves())
            refreshFilterView(kFilter)
        }
    }

    /**
     * Updates the row's right-hand text, then re-checks the time filter, since a change to any
     * filter, above all the date, can enable or disable it.
     */
    fun refreshFilterView(filter: IFilter){
        filterViewMap[filter.getFilterType()]?.filterView?.setRightText(filter.getRightTxt(this))
        if(filterMap.contains(VideoGalleryFilterType.FILTER_TIME)) {
            refreshFilterViewVisibility(filterViewMap[VideoGalleryFilterType.FILTER_TIME]?.filterView,
                filterMap[VideoGalleryFilterType.FILTER_TIME])
        }
    }


    private fun setListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Filters that are hidden at confirm time are reset so their stale values are not
            // returned to the caller.
            for (filter in filterList) {
                if(!checkFilterEnable(filter))
                {
                    filter.resetData()
                }
            }
            // Posted non-sticky, so only subscribers registered at this moment receive the result.
            EventBus.getDefault().post(VideoGalleryFilterResponse(filterList))
            finish()
        }
        findViewById<Button>(R.id.btn_reset).setOnClickListener{
            // Each filter is reset and its row refreshed, which also re-evaluates the time
            // filter's visibility against the reset date.
            for (filter in filterList) {
                filter.resetData()
                refreshFilterView(filter)
            }
        }
    }

}

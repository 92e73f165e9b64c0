/*
 * Shows a filter screen for store arrival records: stores, member level, member tags, age bands,
 * arrival date, arrival count and gender. The caller's current choices arrive as a sticky
 * FilterStartEvent that is delivered while the activity registers with EventBus. The user's edits
 * go into the activity's fields through dialogs, a locked side drawer hosting fragments, and a
 * store selector activity that answers with a StoreSelectorResultEvent. refreshContentView redraws
 * every row label from those fields. Confirm packs the fields into a FilterSuccessEvent and
 * finishes.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.entity.SelfTagModel
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.fragment.secondfragment.FilterSelectionDrawerFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

class StoreArrivalFilterActivity : BaseAppCompatActivity() {


    /**
     * Registration must come first: EventBus hands the last sticky FilterStartEvent to
     * onSelectEvent during register, so fromWhere, showArrivalCount and vipName are filled before
     * initView reads them. prepareData must run before refreshContentView, which indexes
     * arrivalDateFilterItems and matches ids against the count and gender lists.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.store_arrival_filter_activity)
        EventBus.getDefault().register(this)
        prepareData()
        initView()
        initListener()
        getVipTags()
        refreshContentView()
    }

    /**
     * Holds the ids of the chosen stores; an empty list makes the store row show its prompt text.
     */
    private var selectedStoreList = ArrayList<String>()
    var vipName:String? = null
    var vipTypeId:String? = null
    var vipTagIds = ArrayList<String>()
    var ageTypes = ArrayList<String>()
    //选定到店人数的id
    var arrivalCountId = ""
    //选定的到店时间索引
    var arrivalDateIndex = 0
    //代表不同类型的选择
    var vipTypeIndex:MutableList<Int> = ArrayList<Int>()
    //选定性别的id
    var genderTypeId = ""
    /**
     * Member tags fetched by getVipTags; these become the options of the tag drawer.
     */
    var vipTagList = ArrayList<SelfTagModel>()

    val arrivalCountFilterItems = ArrayList<FilterSelectionDrawerFragment.FilterItemModel>()
    private val arrivalDateFilterItems = ArrayList<FilterSelectionDrawerFragment.FilterItemModel>()
    val genderFilterItems = ArrayList<FilterSelectionDrawerFragment.FilterItemModel>()

    /**
     * Each option list starts with an "all" entry whose id is the empty string, so an empty
     * arrivalCountId or genderTypeId shows the "all" label. The date list has one entry, so
     * arrivalDateIndex must stay 0.
     */
    private fun prepareData(){
        arrivalCountFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.txt_all),""))
        arrivalCountFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_time_1_3),"ONE_TO_THREE"))
        arrivalCountFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_time_4_10),"THREE_TO_TEN"))
        arrivalCountFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_time_above_10),"MORE_THAN_TEN"))

        genderFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.txt_all),""))
        genderFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_male),"MALE"))
        genderFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_female),"FEMALE"))
        genderFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.unknown),"UNKNOWN"))

        arrivalDateFilterItems.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.txt_today),"0"))
    }

    /**
     * When the activity is finishing, it stops receiving events as soon as it leaves the screen,
     * not later in onDestroy.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // The isRegistered check stops a second unregister when onStop has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosen(event: StoreSelectorResultEvent){
        // Only the selected leaf ids of the copied parameter's root node are kept; they replace
        // the whole store list.
        var param = event.param.copy()
        selectedStoreList = param.rootNode.selectedLeaveNodeIdList
        refreshContentView()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSelectEvent(event: FilterStartEvent){

        // The lists are assigned, not copied, so the later clear and addAll calls in this activity
        // change the event's own list objects.
        selectedStoreList = event.storeSelectList
        vipTagIds = event.vipTagTypes
        vipTypeIndex = event.memberSelectPath as MutableList<Int>
        ageTypes = event.arrivalAgeTypes
        vipName = event.memberName
        vipTypeId = event.vipTypeId
        arrivalCountId = event.arrivalCountId
        arrivalDateIndex = event.arrivalDateIndex
        genderTypeId = event.genderId
        fromWhere = event.fromWhere
        showArrivalCount = event.showArrivalCount
    }

    /**
     * fromWhere and showArrivalCount are left as they are, so the screen keeps the caller's mode
     * after a reset. Empty ids match the "all" entries, so the count and gender rows show "all"
     * again.
     */
    private fun resetData(){
        selectedStoreList.clear()
        vipTagIds.clear()
        ageTypes.clear()
        vipTypeIndex.clear()
        vipName = null
        vipTypeId = null
        arrivalCountId = ""
        arrivalDateIndex = 0
        genderTypeId = ""

    }

    /**
     * Rebuilds each row's right-hand text from the fields. The member row shows the chosen name if
     * there is one; otherwise it shows a prompt that depends on fromWhere. The store, age and tag
     * rows show either a prompt or a count, for example three stores chosen gives the
     * have_choosen_stores text with 3.
     */
    fun refreshContentView(){
        if (!TextUtils.isEmpty(vipName)) {
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(vipName)
        } else if (fromWhere == FROM_CAR) {
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(getString(R.string.choose_customer_level))
        } else {
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(getString(R.string.str_pls_select_member_type))
        }

        if (selectedStoreList.isEmpty()) {
            findViewById<PreferenceTxt>(R.id.arrival_store_pre)!!.setRightText(getString(R.string.pls_choose_query_store))
        } else {
            findViewById<PreferenceTxt>(R.id.arrival_store_pre)!!.setRightText(String.format(getString(R.string.have_choosen_stores), selectedStoreList.size))
        }

        if (ageTypes.isEmpty()) {
            findViewById<PreferenceTxt>(R.id.age_pre)!!.setRightText(getString(R.string.str_pls_select_age_type))
        } else {
            findViewById<PreferenceTxt>(R.id.age_pre)!!.setRightText(String.format(getString(R.string.str_selected_age_types),ageTypes.size))
        }

        if (vipTagIds.isEmpty()) {
            findViewById<PreferenceTxt>(R.id.vip_tag_pre)!!.setRightText(getString(R.string.str_pls_select_member_tag))
        } else {
            findViewById<PreferenceTxt>(R.id.vip_tag_pre)!!.setRightText(String.format(getString(R.string.str_selected_tags),vipTagIds.size))
        }

        // Throws if arrivalDateIndex is outside the one-entry date list.
        findViewById<PreferenceTxt>(R.id.arrival_date_pre)!!.setRightText(arrivalDateFilterItems[arrivalDateIndex].itemName)

        // Finds the option whose id equals the stored id, for example "ONE_TO_THREE" shows the
        // str_time_1_3 label. If no option matches, the row keeps whatever text it had.
        for (i in arrivalCountFilterItems) {
            if (i.itemId == arrivalCountId) {
                findViewById<PreferenceTxt>(R.id.arrival_count_pre)!!.setRightText(i.itemName)

                break
            }
        }
        for (i in genderFilterItems) {
            if (i.itemId == genderTypeId) {
                findViewById<PreferenceTxt>(R.id.gender_pre)!!.setRightText(i.itemName)

                break
            }
        }
    }

    /**
     * Both values are replaced by onSelectEvent before initView reads them; the defaults apply
     * only when no sticky event exists.
     */
    private var fromWhere = FROM_NORMAL
    private var showArrivalCount = true
    private fun initView(){
        // Locked closed means the user cannot swipe the drawer open, but openDrawer calls from
        // code still open it.
        findViewById<DrawerLayout>(R.id.drawer_root_view)!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        if (!TextUtils.isEmpty(vipName)) {
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(vipName)
        }

        // In FROM_CAR mode the member row gets customer-level labels and the tag row is hidden.
        if(fromWhere == FROM_CAR){
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setLeftText(getString(R.string.customer_level))
            findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(getString(R.string.choose_customer_level))
            findViewById<PreferenceTxt>(R.id.vip_tag_pre)!!.visibility = View.GONE
        }


        // Whether the arrival count row is shown depends on showArrivalCount, passed through
        // setGone.
        setGone(findViewById<PreferenceTxt>(R.id.arrival_count_pre)!!,showArrivalCount)
    }

    private fun initListener(){
        findViewById<RoundTextView>(R.id.confirm_btn)!!.setOnClickListener{
            // The tag, path and age lists are copied into the event, while the store list is
            // passed by reference. A null member name or type id is sent as an empty string.
            var event = FilterSuccessEvent()
            event.storeSelectList = selectedStoreList
            event.vipTagTypes.addAll(vipTagIds)
            event.memberSelectPath = ArrayList(vipTypeIndex)
            event.arrivalAgeTypes.addAll(ageTypes)
            event.memberName = vipName?:""
            event.vipTypeId = vipTypeId?:""
            event.arrivalCountId = arrivalCountId
            event.arrivalDateIndex = arrivalDateIndex
            event.genderId = genderTypeId
            EventBus.getDefault().post(event)

            finish()
        }

        findViewById<RoundTextView>(R.id.reset_btn)!!.setOnClickListener {
            resetData()
            refreshContentView()
        }


        findViewById<PreferenceTxt>(R.id.arrival_store_pre)!!.setOnClickListener {
            // The request is posted sticky before the selector starts so that it can read the
            // current selection and filter when it registers. The answer comes back through
            // onStoreChoosen.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            var intent = Intent(this,StoreSelectorActivity::class.java)
            startActivity(intent)
        }

        findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setOnClickListener {
            openDrawer(true)
            findViewById<DrawerLayout>(R.id.drawer_root_view)!!.openDrawer(Gravity.RIGHT)
            // A new fragment replaces whatever fragment is in second_frame, so only one drawer
            // panel is shown at a time.
            var fragment = ChooseVIPFragment()
            fragment.setSelectedPath(vipTypeIndex)
            fragment.mVipChangeListener = object :ChooseVIPFragment.VipChangeListener{
                override fun onVipChange(vipId: String, vpName: String, selectPath: MutableList<Int>) {
                    vipTypeId = vipId
                    vipName = vpName

                    // Updated in place, so the list object held by this activity stays the same.
                    vipTypeIndex.clear()
                    vipTypeIndex.addAll(selectPath)
                    openDrawer(false)
                    // A blank name from the fragment is shown as the "all" label, and that label
                    // is also stored in vipName and sent on confirm.
                    if(TextUtils.isEmpty(vipName)){
                        vipName = getString(R.string.txt_all)
                    }
                    findViewById<PreferenceTxt>(R.id.vip_level_pre)!!.setRightText(vipName)
                }

            }

            var fragmentManager = supportFragmentManager.beginTransaction()
            fragmentManager.replace(R.id.second_frame,fragment)
            fragmentManager.commit()
        }
        findViewById<PreferenceTxt>(R.id.vip_tag_pre)!!.setOnClickListener {
            openDrawer(true)
            findViewById<DrawerLayout>(R.id.drawer_root_view)!!.openDrawer(Gravity.RIGHT)
            var fragment = FilterSelectionDrawerFragment()
            // The options come from vipTagList; if the tag request has not finished or has failed,
            // the drawer has no options.
            fragment.setContentAndChecked(prepareVipTagFilters(),vipTagIds)
            fragment.lis = object :FilterSelectionDrawerFragment.FilterSelectionListener{
                // The checked ids replace the previous tags completely, then the rows are redrawn
                // and the drawer closes.
                override fun onFilterChoosen(filters: List<String>) {
                    vipTagIds.clear()
                    vipTagIds.addAll(filters)
                    refreshContentView()
                    openDrawer(false)

                }
            }
            var fragmentManager = supportFragmentManager.beginTransaction()
            fragmentManager.replace(R.id.second_frame,fragment)
            fragmentManager.commit()
        }

        findViewById<PreferenceTxt>(R.id.arrival_date_pre)!!.setOnClickListener {
            var dialog = CommonListChooseDialog(this)
            dialog.setTitleTxt(getString(R.string.str_pls_select_arrival_date))
            // Only one entry is offered, so position is always 0, which keeps arrivalDateIndex
            // valid for refreshContentView.
            dialog.setContentList(arrayListOf(getString(R.string.txt_today)))
            dialog.setLis(object :CommonListChooseDialog.OnItemChooseListener{
                override fun onItemChoose(position: Int) {
                    arrivalDateIndex = position
                    refreshContentView()
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        findViewById<PreferenceTxt>(R.id.arrival_count_pre)!!.setOnClickListener {
            var dialog = CommonListChooseDialog(this)
            var array = ArrayList<String>()
            // Labels are built in the same order as arrivalCountFilterItems, so the chosen
            // position indexes straight back into that list to get the id.
            for (i in arrivalCountFilterItems){
                array.add(i.itemName ?: "")
            }
            dialog.setTitleTxt(getString(R.string.str_pls_select_arrival_count))
            dialog.setContentList(array)
            dialog.setLis(object :CommonListChooseDialog.OnItemChooseListener{
                override fun onItemChoose(position: Int) {
                    arrivalCountId = arrivalCountFilterItems[position].itemId ?: ""
                    refreshContentView()
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        findViewById<PreferenceTxt>(R.id.gender_pre)!!.setOnClickListener {
            var dialog = CommonListChooseDialog(this)
            var array = ArrayList<String>()
            // Same order as genderFilterItems, so position maps back to the gender id.
            for (i in genderFilterItems){
                array.add(i.itemName ?: "")
            }
            dialog.setTitleTxt(getString(R.string.to_store_choose_sex))
            dialog.setContentList(array)
            dialog.setLis(object :CommonListChooseDialog.OnItemChooseListener{
                override fun onItemChoose(position: Int) {
                    genderTypeId = genderFilterItems[position].itemId ?: ""
                    refreshContentView()
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        findViewById<PreferenceTxt>(R.id.age_pre)!!.setOnClickListener {
            openDrawer(true)
            findViewById<DrawerLayout>(R.id.drawer_root_view)!!.openDrawer(Gravity.RIGHT)
            var fragment = FilterSelectionDrawerFragment()
            // Age bands are rebuilt on every click; the currently chosen ids are passed in to be
            // shown as checked.
            fragment.setContentAndChecked(prepareAgeTags(),ageTypes)
            fragment.lis = object :FilterSelectionDrawerFragment.FilterSelectionListener{
                override fun onFilterChoosen(filters: List<String>) {
                    ageTypes.clear()
                    ageTypes.addAll(filters)
                    refreshContentView()
                    openDrawer(false)

                }
            }
            var fragmentManager = supportFragmentManager.beginTransaction()
            fragmentManager.replace(R.id.second_frame,fragment)
            fragmentManager.commit()

        }
    }

    /**
     * Maps each tag to an option whose label is the tag name and whose id is its uuid; the ids go
     * into vipTagIds.
     */
    fun prepareVipTagFilters():ArrayList<FilterSelectionDrawerFragment.FilterItemModel>{
        var list = ArrayList<FilterSelectionDrawerFragment.FilterItemModel>()
        vipTagList.forEach {
            list.add(FilterSelectionDrawerFragment.FilterItemModel(it.name,it.uuid))
        }
        return list
    }

    fun prepareAgeTags():ArrayList<FilterSelectionDrawerFragment.FilterItemModel>{
        var list = ArrayList<FilterSelectionDrawerFragment.FilterItemModel>()
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_under_18),"UNDER_EIGHTEEN"))
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_between_19_29),"NINETEEN_TO_TWENTY_NINE"))
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_between_30_39),"THIRTY_TO_THIRTY_NINE"))
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_between_40_49),"FORTY_TO_FORTY_NINE"))
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_between_50_59),"FIFTY_TO_FIFTY_NINE"))
        list.add(FilterSelectionDrawerFragment.FilterItemModel(getString(R.string.str_age_over_60),"OVER_SIXTY"))
        return list
    }


    /**
     * Checks the current state first, so opening an open drawer or closing a closed one does
     * nothing.
     */
    fun openDrawer(open:Boolean){
        if(open){
            if(!findViewById<DrawerLayout>(R.id.drawer_root_view)!!.isDrawerOpen(Gravity.RIGHT)){
                findViewById<DrawerLayout>(R.id.drawer_root_view)!!.openDrawer(Gravity.RIGHT)
            }
        }else{
            if(findViewById<DrawerLayout>(R.id.drawer_root_view)!!.isDrawerOpen(Gravity.RIGHT)){
                findViewById<DrawerLayout>(R.id.drawer_root_view)!!.closeDrawer(Gravity.RIGHT)
            }
        }
    }

    /**
     * Wraps the current store ids with a filter that leaves out stores without devices and asks
     * for the CAB_FACE_AND_FLOW capability.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        var result = SelectorRequestParam(selectedStoreList)
        var filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.showNoDeviceStore = false
        filterParam.storeCapability = "CAB_FACE_AND_FLOW"
        result.filterParam = filterParam
        return SelectorRequestEvent(result)

    }

    /**
     * Shows a wait dialog, then runs the request on a background thread. The dialog is cancelled
     * on the UI thread whether or not the request succeeds.
     */
    private fun getVipTags(){
        showWaitDialog(false)
        doAsync {
            var call: Call<List<SelfTagModel>> = RetrofitManager.getRetrofitService().getMembersTags()
            try{
                // The list is cleared before the call runs, so if the call throws, the list stays
                // empty. A null body also gives an empty list.
                vipTagList.clear()
                vipTagList.addAll(call.execute().body() ?: emptyList())
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
            }
        }
    }

    /**
     * Compared against the fromWhere value that comes with FilterStartEvent.
     */
    companion object {
        val FROM_NORMAL = "FROM_NORMAL"
        val FROM_CAR = "FROM_CAR"
    }

}

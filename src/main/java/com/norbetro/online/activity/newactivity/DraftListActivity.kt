/*
 * Shows a draft list in a DraftListFragment and drives its query from a three-slot filter bar, a
 * search box and a store selector. Each control edits the fragment's params map ("queryType",
 * "status" and "storeIds") or its searchKey, then calls getData(0) to reload. A store choice goes
 * out as a sticky SelectorRequestEvent with request code 101 and comes back as a
 * StoreSelectorResultEvent on the main thread. The activity is registered on EventBus from
 * setUpViewAndData until onDestroy. The manage button flips managerStatus and switches the
 * fragment's mode.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.homefragment.DraftListFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.patrolstatistics.PatrolFilterView
import com.norbetro.online.widget.popup.PopupSelectorBuilderV2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DraftListActivity : BaseFragmentActivity() {
    /**
     * Created and added in setUpViewAndData; every later use goes through ?. so a null fragment
     * just skips the update.
     */
    var draftFragment : DraftListFragment?= null

    /**
     * Assigned by addPopup in iniView; being lateinit, it must not be read before iniView has run.
     */
    private lateinit var statePW: PopupWindow
    private lateinit var typePW: PopupWindow
    /**
     * True while the list is in manage mode, when filter_icon shows the complete label instead of
     * the manage label.
     */
    var managerStatus=false
    /**
     * Store IDs for the current query: at start every store from DataManager that has an id, later
     * replaced by the selector's result.
     */
    val selectedStoreIdList= ArrayList<String>()

    /**
     * The first entry of each state list is the "all" label, which is what slot 1 is reset to on a
     * type change.
     */
    private lateinit var statePatrol:List<String>
    private lateinit var stateIns:List<String>
    private lateinit var stateAll:List<String>
    private lateinit var typeList:List<String>

    private lateinit var statePw: PopupSelectorBuilderV2

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_draft_list)
        // Registration is needed for onSelectStoreEvent to get the selector's result.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.filter_icon).let {
            it.text=getString(R.string.str_manage)
        }

        val transaction = supportFragmentManager.beginTransaction()
        draftFragment= DraftListFragment()
        // Adds the fragment to the frag_lay container.
        transaction.add(com.kunteng.eye.R.id.frag_lay,draftFragment!!)
        transaction.commit()

        // Order matters: iniView reads typeList, stateAll and selectedStoreIdList set in initData,
        // and initListener's filter_lay_1 click uses statePW built in iniView.
        initData()
        iniView()
        initListener()
    }

    private fun initData() {
        // Popup index 0, 1 and 2 map to query types ALL, SELF_CHECK and PATROL in the type popup
        // callback.
        typeList= arrayListOf(getString(R.string.str_all_type),getString(R.string.str_store_self_inspection),getString(R.string.str_patrol_label))
        stateAll= arrayListOf(getString(R.string.txt_state_all),getString(R.string.txt_patrolling_the_store),getString(R.string.txt_to_rectification),getString(R.string.txt_to_audit),getString(R.string.str_self_checking),getString(R.string.str_score_for_me),getString(R.string.str_fill_form_doing))
        statePatrol= arrayListOf(getString(R.string.txt_state_all),getString(R.string.txt_patrolling_the_store),getString(R.string.txt_to_rectification),getString(R.string.txt_to_audit),getString(R.string.str_fill_form_doing))
        stateIns= arrayListOf(getString(R.string.txt_state_all),getString(R.string.str_score_for_me),getString(R.string.str_self_checking))

        // Stores with a null id are skipped; with 5 stores and one null id, 4 IDs are kept and
        // slot 2 reads "4" plus the store suffix.
        DataManager.getInstance().allStoreList.forEach { store ->
            store.id?.let {
                selectedStoreIdList.add(it)
            }
        }
        // If params is null, neither storeIds nor queryType is set here.
        draftFragment?.apply {
            params?.put("storeIds",selectedStoreIdList)
        }
        draftFragment?.apply {
            params?.put("queryType","ALL")
        }
    }

    private fun iniView() {
        findViewById<PatrolFilterView>(R.id.filter_view).let {
            // Slot 0 is the type, slot 1 the state and slot 2 the store count.
            it.setCount(3)

            it.setContent(0,typeList.first())
            it.setContent(1,stateAll.first())
            it.setContent(2,"${selectedStoreIdList.size}${getString(R.string.to_store_home_store)}")

            it.setFilterClickListener { which->
                when (which) {
                    0 -> it.showPopup(typePW)
                    1 -> it.showPopup(statePW)
                    else -> {
                        // Slot 2 opens the store selector with the current selection, limited to
                        // stores under the two inspection auth modules.
                        val requestParam = SelectorRequestParam(selectedStoreIdList).also { param ->
                            param.requestCode = 101
                            param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().also { filterParam ->
                                filterParam.filterNoStore = true
                                filterParam.authModules = listOf(AuthModules.INSPECTION_MANAGEMENT.name,AuthModules.PROCESS_INSPECTION_COMMON.name)
                            }
                        }

                        // Posted sticky so StoreSelectorActivity can still read the request after
                        // it starts.
                        EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))

                        val intent = Intent(this, StoreSelectorActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            typePW=it.addPopup(typeList) { index , text ->

                it.setContent(0,text)


                val stateList:List<String>
                var typeStr=""
                // For example index 2 picks statePatrol and "PATROL"; index 0 or any other value
                // falls back to stateAll and "ALL".
                when (index) {
                    1 -> {

                        stateList= stateIns
                        typeStr="SELF_CHECK"
                    }
                    2 -> {

                        stateList=statePatrol
                        typeStr="PATROL"

                    }
                    else -> {

                        stateList= stateAll
                        typeStr="ALL"
                    }
                }
                // Every type choice clears "status", so no state from the previous type is kept.
                draftFragment?.params?.remove("status")
                // Swaps the state popup's entries to the list for the chosen type and resets the
                // label of slot 1 to its first entry.
                it.setContent(1,stateList.first())
                it.upDataPopupAdapterData(1,statePW,stateList)
                draftFragment?.apply {
                    params?.put("queryType",typeStr)
                }
                // Reloads from page 0 with the new type and no status.
                draftFragment?.getData(0)

            }
            statePW=it.addPopup(stateAll) { _, text ->

                it.setContent(1,text)
                // The choice is matched by its shown text against string resources; the all-states
                // label removes "status", and text matching no branch leaves it as it was.
                when(text) {
                    getString(R.string.txt_patrolling_the_store) -> draftFragment?.apply {
                        params?.put("status","UNCOMMITTED")
                    }
                    getString(R.string.txt_to_rectification) -> draftFragment?.apply {
                        params?.put("status","CORRECTING")
                    }
                    getString(R.string.txt_to_audit) -> draftFragment?.apply {
                        params?.put("status","VALIDATING")
                    }
                    getString(R.string.str_self_checking) -> draftFragment?.apply {
                        params?.put("status","SELF_CHECKING")
                    }
                    getString(R.string.str_score_for_me) -> draftFragment?.apply {
                        params?.put("status","SCORING_DRAFTS")
                    }
                    getString(R.string.str_fill_form_doing) -> draftFragment?.apply {
                        params?.put("status",ReportStatus.FILL_FORM_DRAFTS.name)
                    }
                    getString(R.string.txt_state_all) -> draftFragment?.apply {
                        params?.remove("status")
                    }
                }
                draftFragment?.getData(0)
            }
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.filter_icon).let {
            it.setOnClickListener {
                // Each tap flips the mode and the label, then tells the fragment to switch its
                // mode too.
                managerStatus = !managerStatus
                if(managerStatus){
                    findViewById<TextView>(R.id.filter_icon).let {
                        it.text=getString(R.string.btn_complete)
                    }
                }
                else{
                    findViewById<TextView>(R.id.filter_icon).let {
                        it.text=getString(R.string.str_manage)
                    }
                }

                draftFragment?.switchMode()
            }
        }

        findViewById<EditTextWithClearBtn>(R.id.edit_txt).let {etWithBtn->
            etWithBtn.setTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

                override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

                // Every edit, including clearing the box to an empty string, sets searchKey,
                // resets pageNum to 0 and reloads.
                override fun afterTextChanged(et: Editable) {
                    val s = et.toString()

                    draftFragment?.searchKey=s
                    draftFragment?.pageNum=0
                    draftFragment?.getData(0)
                }

            })
        }


        // Tapping filter_lay_1 drops the state popup below filter_lay_2.
        findViewById<RelativeLayout>(R.id.filter_lay_1).let {
            it.setOnClickListener {v->
                statePW.showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_2))
            }
        }

        findViewById<RelativeLayout>(R.id.filter_lay_2).let {
            it.setOnClickListener {
                // Same request as slot 2 of the filter bar, but without the auth module filter.
                val requestParam = SelectorRequestParam(selectedStoreIdList).also { param ->
                    param.requestCode = 101
                    param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().also { filterParam ->
                        filterParam.filterNoStore = true
                    }
                }

                EventBus.getDefault().postSticky(SelectorRequestEvent(requestParam))

                val intent = Intent(this, StoreSelectorActivity::class.java)
                startActivity(intent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        // Reads from a copy of the result's param.
        val requestParam = event.param.copy()
        // Only request code 101, the one both store buttons send, is handled; other codes are
        // ignored.
        when (requestParam.requestCode) {
            101 -> {
                selectedStoreIdList.clear()
                // The old selection is cleared first, so the new list holds only the leaf-node IDs
                // chosen in the selector.
                selectedStoreIdList.addAll(requestParam.rootNode.selectedLeaveNodeIdList)

                findViewById<PatrolFilterView>(R.id.filter_view)
                    .setContent(2,"${selectedStoreIdList.size}${getString(R.string.to_store_home_store)}")
                // Puts the new selection under "storeIds", then the list reloads from page 0 and
                // slot 2 shows the new count.
                draftFragment?.params?.put("storeIds",selectedStoreIdList)
                draftFragment?.getData(0)
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no further events reach this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

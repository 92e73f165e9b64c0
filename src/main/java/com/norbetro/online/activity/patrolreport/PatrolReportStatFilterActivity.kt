/*
 * Lets the user edit a shared patrol-report filter held in the companion's filterModel. initData
 * copies the model into picker indexes and the chosen user, and pickers or the user selector
 * change only these local fields. Confirm writes them back and returns RESULT_OK. For both lists,
 * index 0 means "all" (null in the model), and index i maps to the code at i-1. The user selector
 * is reached through a sticky EventBus request, and its answer comes back through onUserChosen.
 */
package com.norbetro.online.activity.patrolreport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PatrolReportStatFilterActivity : BaseAppCompatActivity() {

    /**
     * Codes saved into the model. Each label in stepOptions sits one position later because "all"
     * takes position 0.
     */
    private lateinit var stepParams: List<String>
    private lateinit var statusParams: List<String>
    /**
     * Index into stepOptions, where 0 means no step filter. execStatusIndex works the same way for
     * statusOptions.
     */
    private var execStepIndex:Int = 0
    private var execStatusIndex:Int = 0

    /**
     * Picker labels, always one longer than the matching params list.
     */
    private val stepOptions = ArrayList<String>()
    private val statusOptions = ArrayList<String>()
    private var selectedUserId:String?=null
    private var selectedUserName:String?=null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolreportstatfilter)
        // Registered before any selector result can arrive. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        stepParams = listOf("RECTIFY", "CHECK", "FILL_FORM")
        statusParams = listOf("FINISH_ON_TIME", "FINISH_OVERDUE","PROCESSING"
                                ,"OVERTIME","LAPSED","TERMINATION")
        val stepStrMap = PatrolProcessManager.getStepStrMap(this)
        stepOptions.add(getString(R.string.txt_all))
        stepParams.forEach {
            // A code with no label adds an empty string, so the labels still line up with
            // stepParams.
            stepOptions.add(stepStrMap[it]?:"")
        }
        val statusStrMap = PatrolProcessManager.getStatusStrMap(this)
        statusOptions.add(getString(R.string.txt_all))
        statusParams.forEach {
            statusOptions.add(statusStrMap[it]?:"")
        }
        // For example, execStep "CHECK" has indexOf 1, so the index is 2. A code not in the list
        // gives -1+1 = 0, which shows as "all".
        filterModel?.let {
            it.execStep?.let { step->
                //null为全部，所以index+1
                execStepIndex = stepParams.indexOf(step)+1
            }
        }
        filterModel?.let {
            it.execStatus?.let { status->
                //null为全部，所以index+1
                execStatusIndex = statusParams.indexOf(status)+1
            }
        }
        // With no filterModel, these stay null and the executor shows the choose prompt.
        selectedUserId = filterModel?.selectedUserId
        selectedUserName = filterModel?.selectedUserName
    }

    private fun initView() {
        refreshFilterView()
    }

    private fun initListener() {
        findViewById<PreferenceTxt>(R.id.exec_step_pt).setOnClickListener {
            val buildPicker = PickerViewHelper.buildPicker(this
                ) { options1, _, _, _ ->
                    execStepIndex = options1
                    refreshFilterView()
                }
            buildPicker.setPicker(stepOptions)
            // Opens the picker on the current choice.
            buildPicker.setSelectOptions(execStepIndex)
            buildPicker.show()
        }
        findViewById<PreferenceTxt>(R.id.exec_status_pt).setOnClickListener {
            val buildPicker = PickerViewHelper.buildPicker(this
                ) { options1, _, _, _ ->
                    execStatusIndex = options1
                    refreshFilterView()
                }
            buildPicker.setPicker(statusOptions)
            buildPicker.setSelectOptions(execStatusIndex)
            buildPicker.show()
        }
        findViewById<PreferenceTxt>(R.id.executor_pt).setOnClickListener {
            val intent = Intent(this, UserSelectorActivity::class.java)
            val build = buildSelectUserParams()
            // Posted sticky so the selector can receive it after it starts and registers. TAG lets
            // onUserChosen tell its own results from others.
            EventBus.getDefault().postSticky(SelectorRequestEvent(build))
            startActivity(intent)
        }

        findViewById<RoundTextView>(R.id.btn_confirm).setOnClickListener {
            // Maps back to a code. Index 0 becomes null, and for example index 3 becomes
            // stepParams[2], "FILL_FORM". If filterModel is null, nothing is written.
            filterModel?.execStep = if (execStepIndex> 0) stepParams[execStepIndex-1]else null
            filterModel?.execStatus = if (execStatusIndex> 0) statusParams[execStatusIndex-1]else null
            filterModel?.selectedUserId = selectedUserId
            filterModel?.selectedUserName = selectedUserName
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Resets only the local state. The model changes only if confirm is pressed later.
        findViewById<RoundTextView>(R.id.btn_reset).setOnClickListener {
            execStatusIndex = 0
            execStepIndex = 0
            selectedUserName=null
            selectedUserId=null
            refreshFilterView()
        }
    }

    override fun onDestroy() {
        // Clears the shared reference, so the filter values must be read from another reference to
        // the same model.
        filterModel = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun buildSelectUserParams(): SelectorRequestParam {
        val filterParam = UserSelectorActivity.UserSlectorFilterParam().apply {
            singleChoose = true
            authorityCode = AuthorityTypes.patrol_report_manager.name
        }
        // Current user passed as the preselection, or an empty list when none is chosen.
        val s = selectedUserId?.run {
            listOf(this)
        }?:listOf()
        return SelectorRequestParam(
            s,
            filterParam,
            requestClassName = TAG
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent){
        // Ignores results from selectors that other screens opened.
        if (event.param.requestClassName != TAG){
            return
        }
        val rootNode = event.param.rootNode
        // The old selection is kept unless both id and name are present, but the view is refreshed
        // either way.
        if (rootNode.nodeId != null && rootNode.nodeName != null) {
            selectedUserId = rootNode.nodeId
            selectedUserName = rootNode.nodeName
        }
        refreshFilterView()
    }


    /**
     * 刷新筛选器上显示的内容
     *
     */
    private fun refreshFilterView() {
        findViewById<PreferenceTxt>(R.id.exec_step_pt).setRightText(stepOptions[execStepIndex])
        findViewById<PreferenceTxt>(R.id.exec_status_pt).setRightText(statusOptions[execStatusIndex])
        // Shows the choose prompt when no id is set. The next line then returns before the name is
        // shown.
        selectedUserId?:findViewById<PreferenceTxt>(R.id.executor_pt).setRightText(getString(R.string.pls_choose))
        selectedUserId?:return
        findViewById<PreferenceTxt>(R.id.executor_pt).setRightText(selectedUserName)
    }

    companion object {
        const val TAG = "PatrolReportStatFilterActivity"
        /**
         * Must be set by the caller before launch. This activity reads it, fills it on confirm,
         * and nulls it when destroyed.
         */
        var filterModel:ReportStatFilterModel?=null
    }

    /**
     * 筛选的条件
     * @property searchKey String?
     * @property execStatus String?
     * @property execStep String?
     * @property selectedUserId String?
     * @property selectedUserName String?
     */
    data class ReportStatFilterModel(
        var searchKey: String?=null,
        var execStatus:String?=null,
        var execStep:String?=null,
        var selectedUserId:String?=null,
        var selectedUserName:String?=null
        )
}

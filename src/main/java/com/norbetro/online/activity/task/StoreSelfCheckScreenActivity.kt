/*
 * Lets the user edit a SelfCheckTaskQuery filter and returns it to the caller. The query arrives
 * as the SCREEN_DATA extra and lives in screenData, which every handler changes in place. Two
 * option pickers and a time-range screen opened for a result update it directly. The executor,
 * template and store selectors are reached by posting a sticky SelectorRequestEvent tagged with
 * TAG, and their answers come back as EventBus result events that are checked against that tag.
 * Confirm returns the query as the activity result. Reset rebuilds it with every known store
 * selected.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.task.SelfCheckTaskQuery
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreSelfCheckScreenActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * The one query that every picker, result callback and event handler writes to. initData and
     * reset replace the whole object, and confirm returns it.
     */
    private var screenData = SelfCheckTaskQuery()

    /**
     * 与我相关
     */
    private lateinit var aboutMeArray: List<String>
    /**
     * The option index the user picks decides screenData.taskObject. The index is also stored in
     * selectedTaskObjectIndex so the choice can be restored.
     */
    private lateinit var aboutMePicker: OptionsPickerView<Any>

    /**
     * 状态
     */
    private lateinit var taskStatusArray: List<String>
    private lateinit var taskStatusPicker: OptionsPickerView<Any>

    /**
     * 执行人
     */
    private lateinit var executorArray: ArrayList<String>

    /**
     * 巡店模板
     */
    private lateinit var shopTourTemplateArray: ArrayList<String>

    /**
     * 地区门店
     */
    private lateinit var regionalStoreArray: ArrayList<String>

    /**
     * Registered in initData during setup, before any click can launch the time screen.
     */
    private lateinit var selectTimeActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * initData must run before initView, because initView reads the option arrays and the loaded
     * screenData. Registering with EventBus here lets the selector results reach this instance.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_store_self_check_screen)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        (intent.getSerializableExtra(SCREEN_DATA) as SelfCheckTaskQuery?)?.let {
            screenData = it
        }
        aboutMeArray = arrayOf(
            getString(R.string.str_all_tasks),
            getString(R.string.str_my_receive),
            getString(R.string.str_my_release)
        ).toList()
        taskStatusArray = arrayOf(
            getString(R.string.str_status_all),
            getString(R.string.pending_xml),
            getString(R.string.underway_xml),
            getString(R.string.str_completed)
        ).toList()
        executorArray = arrayListOf()
        shopTourTemplateArray = arrayListOf()
        regionalStoreArray = arrayListOf()
        // Maps the picked row to a query value: 1 gives OWN_RECEIVE, 2 gives OWN_PUBLISH, and 0 or
        // any other index gives ALL. This follows the row order of aboutMeArray.
        aboutMePicker = PickerViewHelper.buildPicker(this) { optionsIndex, _, _, _ ->
            val selectRelate = when (optionsIndex) {
                1 -> "OWN_RECEIVE"
                2 -> "OWN_PUBLISH"
                else -> "ALL"
            }
            screenData.taskObject = selectRelate
            (findViewById(R.id.pt_about_me) as PreferenceTxt).setRightText(aboutMeArray[optionsIndex])
            screenData.selectedTaskObjectIndex = optionsIndex
        }
        aboutMePicker.setPicker(aboutMeArray)
        // Preselects the stored index so the picker opens on the current choice.
        aboutMePicker.setSelectOptions(screenData.selectedTaskObjectIndex)
        taskStatusPicker = PickerViewHelper.buildPicker(this) { optionsIndex, _, _, _ ->
            screenData.status.apply {
                clear()
                when (optionsIndex) {
                    1 -> add("TODO")
                    2 -> add("PROCESSING")
                    3 -> add("FINISH")
                    else -> clear()
                }
            }
            (findViewById(R.id.pt_task_status) as PreferenceTxt).setRightText(taskStatusArray[optionsIndex])
            screenData.selectedStatusIndex = optionsIndex
        }
        taskStatusPicker.setPicker(taskStatusArray)
        taskStatusPicker.setSelectOptions(screenData.selectedStatusIndex)
        selectTimeActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // If the time screen is cancelled, the stored range is left as it was. On success,
                // a missing extra reads as 0L, and a null data intent sets both times to null.
                if (it.resultCode == Activity.RESULT_OK) {
                    screenData.taskCreatedStartTime = it.data?.getLongExtra("startTime", 0L)
                    screenData.taskCreatedEndTime = it.data?.getLongExtra("endTime", 0L)
                    val timeStr = "${screenData.taskCreatedStartTime?.let { getYearMonth(it) }}~" +
                            screenData.taskCreatedEndTime?.let { getYearMonth(it) }
                    (findViewById(R.id.pt_select_time) as PreferenceTxt).setRightText(timeStr)
                }
            }
    }

    private fun initView() {
        // Placeholder labels, replaced below only for the parts of the query that hold values.
        var selectTimeStr = getString(R.string.to_store_choose_time)
        var taskExecutorStr = getString(R.string.txt_please_choose_hint) + getString(R.string.str_executor)
        var shopTourTemplateStr = getString(R.string.toast_choose_task_template)
        var regionalStoreStr = getString(R.string.choose_district_store)
        screenData.apply {
            // A range label needs both ends. A query with only one time keeps the placeholder.
            if (taskCreatedStartTime != null && taskCreatedEndTime != null) {
                selectTimeStr = "${getYearMonth(taskCreatedStartTime!!)}~" +
                        getYearMonth(taskCreatedEndTime!!)
            }
            // Shows a count rather than names. For example, 3 executors formats
            // str_count_of_person with 3.
            if (executors.size > 0) {
                taskExecutorStr = String.format(
                    getString(R.string.str_count_of_person),
                    executors.size
                )
            }
            // The template label switches to templateName only when templateId is non-empty.
            if (templateId.isNullOrEmpty().not()) {
                shopTourTemplateStr = templateName
            }
            // The store label works the same way as the executor label, counting storeIds.
            if (storeIds.size > 0) {
                regionalStoreStr = String.format(
                    getString(R.string.str_x_store_count),
                    storeIds.size
                )
            }
        }
        (findViewById(R.id.pt_about_me) as PreferenceTxt).setRightText(aboutMeArray[screenData.selectedTaskObjectIndex])
        (findViewById(R.id.pt_task_status) as PreferenceTxt).setRightText(taskStatusArray[screenData.selectedStatusIndex])
        (findViewById(R.id.pt_select_time) as PreferenceTxt).setRightText(selectTimeStr)
        (findViewById(R.id.pt_task_executor) as PreferenceTxt).setRightText(taskExecutorStr)
        (findViewById(R.id.pt_shop_tour_template) as PreferenceTxt).setRightText(shopTourTemplateStr)
        (findViewById(R.id.pt_district_store) as PreferenceTxt).setRightText(regionalStoreStr)
    }

    private fun initListener() {
        (findViewById(R.id.pt_about_me) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.pt_task_status) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.pt_select_time) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.pt_task_executor) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.pt_shop_tour_template) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.pt_district_store) as PreferenceTxt).setOnClickListener(this)
        (findViewById(R.id.btn_confirm) as RoundTextView).setOnClickListener(this)
        (findViewById(R.id.btn_reset) as RoundTextView).setOnClickListener(this)
    }

    private fun reset() {
        // A fresh query drops every earlier choice. Its storeIds are then filled with the id of
        // every store from DataManager, skipping null ids, so a reset selects all stores rather
        // than none. The pickers are moved back to the default indices, and initView redraws all
        // labels.
        screenData = SelfCheckTaskQuery()
        DataManager.getInstance().allStoreList.mapNotNull { it.id }.forEach {
            screenData.storeIds.add(it)
        }
        aboutMePicker.setSelectOptions(screenData.selectedTaskObjectIndex)
        taskStatusPicker.setSelectOptions(screenData.selectedStatusIndex)
        initView()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.pt_about_me -> {
                aboutMePicker.show()
            }
            R.id.pt_task_status -> {
                taskStatusPicker.show()
            }
            // Sends the current range, using the current time for any unset end.
            // SelectTimeActivity.TIME_TYPE is passed the number as written. The answer arrives in
            // selectTimeActivityResultLauncher.
            R.id.pt_select_time -> {
                val selectTimeIntent = Intent(this, SelectTimeActivity::class.java).apply {
                    putExtra("startTime", screenData.taskCreatedStartTime ?: System.currentTimeMillis())
                    putExtra("endTime", screenData.taskCreatedEndTime ?: System.currentTimeMillis())
                    putExtra(SelectTimeActivity.TIME_TYPE, 65283)
                }
                selectTimeActivityResultLauncher.launch(selectTimeIntent)
            }
            R.id.pt_task_executor -> {
                // The request carries the current executor ids so the selector opens with them
                // checked. It is posted sticky before the selector starts, so that screen can read
                // it after it registers. The answer returns through onUserSelected.
                val selectorRequestParam = SelectorRequestParam(
                    selectNodeIdList = screenData.executors
                ).apply {
                    requestClassName = TAG
                }
                EventBus.getDefault().postSticky(SelectorRequestEvent(selectorRequestParam))
                startActivity(Intent(this, UserSelectorActivity::class.java))
            }
            R.id.pt_shop_tour_template -> {
                // Asks for a single-choice template selector. The answer returns through
                // onSelectTemplateEvent.
                val selectorRequestParam = SelectorRequestParam(
                    selectNodeIdList = listOf(screenData.templateId ?: ""),
                    filterParam = TemplateSelectorActivity.TemplateFilterParam(isSingleChoose = true),
                    requestClassName = TAG
                )
                EventBus.getDefault().postSticky(SelectorRequestEvent(selectorRequestParam))
                startActivity(Intent(this, TemplateSelectorActivity::class.java))
            }
            R.id.pt_district_store -> {
                // The answer from the store selector returns through onSelectStoreEvent.
                EventBus.getDefault().postSticky(
                    packStoreRequestEvent()
                )
                startActivity(Intent(this, StoreSelectorActivity::class.java))
            }
            R.id.btn_confirm -> {
                // Hands the edited query back under SCREEN_DATA, then closes this screen.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(SCREEN_DATA, screenData)
                })
                finish()
            }
            R.id.btn_reset -> {
                reset()
            }
        }
    }

    /**
     * Builds the store selector request, seeded with the current storeIds and tagged with TAG. The
     * filter turns off showNoDeviceStore, turns on filterNoStore and mUseNewInterface, and limits
     * stores to the two listed AuthModules.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val selectorRequestParam = SelectorRequestParam(selectNodeIdList = screenData.storeIds).apply {
            filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
                showNoDeviceStore = false
                filterNoStore = true
                mUseNewInterface = true
                authModules = listOf(AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)
            }
            requestClassName = TAG
        }
        return SelectorRequestEvent(selectorRequestParam)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        // Result events are handled only when their requestClassName equals TAG. This ignores
        // answers to requests made by other screens. The stored ids are replaced, not merged, with
        // the selected leaf node ids, and the label is redrawn with the new count.
        if (event.param.copy().requestClassName == TAG) {
            screenData.storeIds.also { ids ->
                ids.clear()
                ids.addAll(event.param.rootNode.selectedLeaveNodeIdList)
                (findViewById(R.id.pt_district_store) as PreferenceTxt).setRightText(
                    String.format(
                        getString(R.string.str_x_store_count),
                        ids.size
                    )
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelected(event: UserSelectorResultEvent) {
        // Uses the same tag check as the store handler.
        val param = event.param.copy()
        if (param.requestClassName != TAG) {
            return
        }
        // The executor list is replaced by the selected leaf node ids, and the label shows their
        // count.
        screenData.executors.also {
            it.clear()
            it.addAll(param.rootNode.selectedLeaveNodeIdList)
            (findViewById(R.id.pt_task_executor) as PreferenceTxt).setRightText(
                String.format(
                    getString(R.string.str_count_of_person),
                    it.size
                )
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        val param = event.param.copy()
        if (param.requestClassName != TAG) {
            return
        }
        // Takes the chosen template from the root node. A null id or name is stored as an empty
        // string, which also sets the label.
        screenData.templateId = param.rootNode.nodeId ?: ""
        screenData.templateName = param.rootNode.nodeName ?: ""
        (findViewById(R.id.pt_shop_tour_template) as PreferenceTxt).setRightText(param.rootNode.nodeName ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops EventBus from delivering selector results to this destroyed instance.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Used as requestClassName in all three selector requests and checked by each result
         * handler.
         */
        const val TAG = "StoreSelfCheckScreenActivity"
        /**
         * The extra key used both for the incoming query and for the returned result.
         */
        const val SCREEN_DATA = "store_self_check_screen_data"
    }
}

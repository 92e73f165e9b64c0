/*
 * Lets the user edit filter conditions for patrol statistics and sends them back to the caller as
 * a ScreenData result. The incoming ScreenData extra is read once, and its text fields are matched
 * against four option lists to get picker indexes. Each row then shows a value from screenData.
 * The date, type, template-use and initiation rows open wheel pickers whose callbacks write into
 * screenData and the matching index field; the third date option instead launches
 * SelectTimeActivity and is finished in onActivityResult. The store and template rows pass the
 * current selection to selector screens through a sticky EventBus event and receive the new
 * selection through subscribed result events, so the activity stays registered from setup until
 * onDestroy.
 */
package com.norbetro.online.activity.patrolstatistics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PatrilStatisticsScreenActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * Intent extra key used both to read the starting filter and to return the edited one on
         * confirm.
         */
        const val SCREEN_DATA = "screen_data"
        /**
         * Request code for the custom date range screen; onActivityResult only acts on results
         * that carry it.
         */
        const val RESULT_CODE = 202193
    }

    /**
     * Date choices from DateUtil. The code treats index 0 as the 7-day choice, index 1 as the
     * 30-day choice and index 2 as the custom range, so the list must hold at least three entries.
     */
    private lateinit var dataList: List<String>
    private lateinit var typeList: List<String>
    /**
     * Index 1 is the template-based choice, the only one that makes the patrol-template row
     * visible and clickable.
     */
    private lateinit var templateList: List<String>
    private lateinit var initiationList: List<String>
    /**
     * Shared filter state, written by every picker callback, both selector events, the date result
     * and reset, and returned as is on confirm.
     */
    lateinit var screenData: ScreenData
    lateinit var datePicker: OptionsPickerView<Any>
    /**
     * Index of the date option now in effect. It is re-applied to the picker on every open, so the
     * wheel starts at the last confirmed choice.
     */
    private var datePickerOptions: Int = 0

    private lateinit var typePicker: OptionsPickerView<Any>
    private var typePickerOptions: Int = 0

    lateinit var templatePicker: OptionsPickerView<Any>
    private var templatePickerOptions: Int = 0

    private lateinit var initiationPicker: OptionsPickerView<Any>
    private var initiationPickerOptions: Int = 0

    /**
     * Registration comes before anything else so selector results can reach this activity.
     * initData must run before initView because the views read screenData and the lists that
     * initData sets up.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patril_statistics_screen)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // A missing or wrong-typed extra yields a fresh ScreenData instead of a cast failure.
        screenData = intent.getSerializableExtra(SCREEN_DATA) as? ScreenData ?: ScreenData()
        dataList = DateUtil.getDateList(this)
        typeList = arrayListOf(getString(R.string.str_all_type), getString(R.string.str_live_tour), getString(R.string.str_video_inspection), getString(R.string.str_on_site_inspection))
        templateList = arrayListOf(getString(R.string.txt_all), getString(R.string.inspection_with_template), getString(R.string.txt_custom_shop))
        initiationList = arrayListOf(getString(R.string.txt_all), getString(R.string.inspection_with_task), getString(R.string.un_inspection_with_task))
        // Empty template and inspection values fall back to the first, all-inclusive option so the
        // rows and pickers have text and an index to show.
        if (screenData.templateType.isNullOrEmpty()) {
            screenData.templateType = templateList.first()
        }
        if (screenData.inspection.isNullOrEmpty()) {
            screenData.inspection = initiationList.first()
        }
        // Defaults to the custom-range index when the saved date text is not a list entry, for
        // example a total-days label left by an earlier custom range.
        datePickerOptions = 2
        if (dataList.indexOf(screenData.date) >= 0) {
            datePickerOptions = dataList.indexOf(screenData.date)
        }
        // indexOf gives -1 when the saved text is not in the list, for example when the type is
        // null.
        typePickerOptions = typeList.indexOf(screenData.type)
        templatePickerOptions = templateList.indexOf(screenData.templateType)
        initiationPickerOptions = initiationList.indexOf(screenData.inspection)
    }

    private fun initView() {
        findViewById<PreferenceTxt>(R.id.screen_date).setRightText(screenData.date ?: dataList.first())
        findViewById<PreferenceTxt>(R.id.screen_store).setRightText(getString(R.string.str_count_of_store).replace("%d", "${screenData.selectedStoreIdList?.size}", false))
        findViewById<PreferenceTxt>(R.id.screen_type).setRightText(screenData.type ?: typeList.first())
        findViewById<PreferenceTxt>(R.id.screen_use_or_template).setRightText(screenData.templateType)
        val patrolTemplateView = findViewById<PreferenceTxt>(R.id.screen_patrol_template)
        // The patrol-template row is visible and enabled only for the template-based choice;
        // otherwise it is hidden, disabled and shows the prompt text.
        val showPatrolTemplate = screenData.templateType == templateList[1]
        patrolTemplateView.visibility = if (showPatrolTemplate) {
            patrolTemplateView.setRightText(getString(R.string.str_count_of_template).replace("%d", "${screenData.selectedTemplateList?.size}", false))
            View.VISIBLE
        } else {
            patrolTemplateView.setRightText(getString(R.string.toast_choose_task_template))
            View.GONE
        }
        patrolTemplateView.isEnabled = showPatrolTemplate
        findViewById<PreferenceTxt>(R.id.screen_task_initiation).setRightText(screenData.inspection)

        // Option 2 opens the custom range screen and leaves screenData untouched until
        // onActivityResult. Options 0 and 1 take their start and end times from
        // DateToolModel.getPastDay with 7 or 30 days.
        datePicker = PickerViewHelper.buildPicker(this) { options1, _, _, _ ->
            if (options1 == 2) {
                val intent = Intent(this, SelectTimeActivity::class.java)
                intent.putExtra("startTime", screenData.startTime)
                // The end time handed to the range screen is reduced by two minutes (2 × 60 × 1000
                // = 120000 ms).
                intent.putExtra("endTime", screenData.endTime - (60L * 1000L * 2))
                intent.putExtra("maxSelectCount", 90L)
                intent.putExtra(SelectTimeActivity.TIME_TYPE, 65282)
                startActivityForResult(intent, RESULT_CODE)
            } else {
                var dateStamp = DateToolModel.getPastDay(7)
                if (options1 == 1) {
                    dateStamp = DateToolModel.getPastDay(30)
                }
                findViewById<PreferenceTxt>(R.id.screen_date).setRightText(dataList[options1])
                screenData.date = dataList[options1]
                datePickerOptions = options1
                screenData.startTime = dateStamp.startDateLong
                screenData.endTime = dateStamp.samedayEndlLongDate
            }
        }
        // Each picker gets its data and starting wheel position right after it is built. Reset
        // calls initView again, so the pickers are rebuilt then as well.
        datePicker.setPicker(dataList)
        datePicker.setSelectOptions(datePickerOptions)

        typePicker = PickerViewHelper.buildPicker(this) { options1, _, _, _ ->
            findViewById<PreferenceTxt>(R.id.screen_type).setRightText(typeList[options1])
            screenData.type = typeList[options1]
            typePickerOptions = options1
        }
        typePicker.setPicker(typeList)
        typePicker.setSelectOptions(typeList.indexOf(screenData.type))

        templatePicker = PickerViewHelper.buildPicker(this) { options1, _, _, _ ->
            findViewById<PreferenceTxt>(R.id.screen_use_or_template).setRightText(templateList[options1])
            templatePickerOptions = options1
            screenData.templateType = templateList[options1]
            val patrolTemplateView = findViewById<PreferenceTxt>(R.id.screen_patrol_template)
            // This compares against the same resource text that fills templateList[1], so it
            // matches the visibility check in initView.
            if (templateList[options1] == getString(R.string.inspection_with_template)) {
                patrolTemplateView.isEnabled = true
                patrolTemplateView.visibility = View.VISIBLE
                patrolTemplateView.setRightText(getString(R.string.str_count_of_template).replace("%d", "${screenData.selectedTemplateList?.size}", false))
            } else {
                patrolTemplateView.isEnabled = false
                patrolTemplateView.visibility = View.GONE
                patrolTemplateView.setRightText(getString(R.string.toast_choose_task_template))
            }
        }
        templatePicker.setPicker(templateList)
        templatePicker.setSelectOptions(templatePickerOptions)

        initiationPicker = PickerViewHelper.buildPicker(this) { options1, _, _, _ ->
            findViewById<PreferenceTxt>(R.id.screen_task_initiation).setRightText(initiationList[options1])
            screenData.inspection = initiationList[options1]
            initiationPickerOptions = options1
        }
        initiationPicker.setPicker(initiationList)
        initiationPicker.setSelectOptions(initiationPickerOptions)
    }

    private fun initListener() {
        // Each open restores the saved index so the wheel shows the option last confirmed.
        findViewById<PreferenceTxt>(R.id.screen_date).setOnClickListener {
            if (::datePicker.isInitialized) {
                datePicker.setSelectOptions(datePickerOptions)
                datePicker.show()
            }
        }
        // The store selector opens only when a store id list exists. The ids travel in a sticky
        // event posted before the selector starts, so the selector can read it after it registers.
        // Request code 101 lets onSelectStoreEvent ignore results meant for other callers.
        findViewById<PreferenceTxt>(R.id.screen_store).setOnClickListener {
            if (::screenData.isInitialized) {
                val selectedStoreIdList = screenData.selectedStoreIdList
                if (selectedStoreIdList != null) {
                    val param = SelectorRequestParam(selectedStoreIdList)
                    param.requestCode = 101
                    val filter = StoreSelectorActivity.StoreSlectorFilterParam().also {
                        it.filterNoStore = true
                        // Passes the names of the two inspection auth modules, together with
                        // filterNoStore, to the selector.
                        it.authModules = listOf(AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)
                    }
                    param.filterParam = filter
                    val event = SelectorRequestEvent(param)
                    EventBus.getDefault().postSticky(event)
                    val intent = Intent(this, StoreSelectorActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        findViewById<PreferenceTxt>(R.id.screen_type).setOnClickListener {
            if (::screenData.isInitialized) {
                typePicker.setSelectOptions(typePickerOptions)
                typePicker.show()
            }
        }
        findViewById<PreferenceTxt>(R.id.screen_use_or_template).setOnClickListener {
            if (::templatePicker.isInitialized) {
                templatePicker.setSelectOptions(templatePickerOptions)
                templatePicker.show()
            }
        }
        // Unlike the store row, this row opens the template selector even when there is no
        // template list; in that case no request event is posted.
        findViewById<PreferenceTxt>(R.id.screen_patrol_template).setOnClickListener {
            val selectedTemplateList = screenData.selectedTemplateList
            if (selectedTemplateList != null) {
                val param = SelectorRequestParam(selectedTemplateList)
                val event = SelectorRequestEvent(param)
                EventBus.getDefault().postSticky(event)
            }
            val intent = Intent(this, TemplateSelectorActivity::class.java)
            startActivity(intent)
        }
        findViewById<PreferenceTxt>(R.id.screen_task_initiation).setOnClickListener {
            if (::templatePicker.isInitialized) {
                initiationPicker.setSelectOptions(initiationPickerOptions)
                initiationPicker.show()
            }
        }
        // Returns the screenData object under SCREEN_DATA with RESULT_OK and closes the screen.
        findViewById<RoundTextView>(R.id.btn_confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra(SCREEN_DATA, screenData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<RoundTextView>(R.id.btn_reset).setOnClickListener {
            // Reset selects every store, group and patrol template known to DataManager and skips
            // entries whose id or groupId is null. All four pickers then point back to their first
            // option.
            screenData = ScreenData()
            screenData.date = dataList.first()
            screenData.type = typeList.first()
            screenData.templateType = templateList.first()
            screenData.inspection = initiationList.first()
            screenData.selectedStoreIdList = java.util.ArrayList()
            screenData.selectedGroupIdList = java.util.ArrayList()
            screenData.selectedTemplateList = java.util.ArrayList()
            DataManager.instance.allStoreList.forEach {
                it.id?.let { id ->
                    screenData.selectedStoreIdList?.add(id)
                }
                it.groupId?.let { groupId ->
                    screenData.selectedGroupIdList?.add(groupId)
                }
            }
            DataManager.instance.patrolTemplateList.forEach {
                it.id?.let { id ->
                    screenData.selectedTemplateList?.add(id)
                }
            }
            datePickerOptions = 0
            typePickerOptions = 0
            templatePickerOptions = 0
            initiationPickerOptions = 0
            // Repaints every row from the new screenData and rebuilds the pickers at index 0.
            initView()
        }
    }

    /**
     * Runs on the main thread because it updates views. Results with a request code other than 101
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        val param = event.param.copy()
        if (param.requestCode == 101) {
            // The selected stores become the checked leaf ids of the tree, and the selected groups
            // become the parents of those leaves.
            screenData.selectedStoreIdList = param.rootNode.getSelectedLeaveNodeIdList()
            screenData.selectedGroupIdList = param.rootNode.getSelectedLeafParentIdList()
            findViewById<PreferenceTxt>(R.id.screen_store).setRightText(getString(R.string.str_count_of_store).replace("%d", "${screenData.selectedStoreIdList?.size}", false))
        }
    }

    /**
     * There is no request-code check here, so every template selector result replaces the template
     * selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        val param = event.param.copy()
        screenData.selectedTemplateList = param.rootNode.getSelectedLeaveNodeIdList()
        findViewById<PreferenceTxt>(R.id.screen_patrol_template).setRightText(getString(R.string.str_count_of_template).replace("%d", "${screenData.selectedTemplateList?.size}", false))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE) {
                val startTimeSelected = data.getLongExtra("startTime", 0L)
                val endTimeSelected = data.getLongExtra("endTime", 0L)
                // Maps the length of the range onto the picker. Exactly 7 days shows the first
                // option and exactly 30 shows the second, whatever the start date. Any other
                // length, for example 14, sets index 2 and a label built from 14.
                val totalDays = getDaysOfSelection(startTimeSelected, endTimeSelected)

                datePickerOptions = when (totalDays) {
                    7 -> {
                        findViewById<PreferenceTxt>(R.id.screen_date).setRightText(dataList[0])
                        0
                    }
                    30 -> {
                        findViewById<PreferenceTxt>(R.id.screen_date).setRightText(dataList[1])
                        1
                    }
                    else -> {
                        findViewById<PreferenceTxt>(R.id.screen_date).setRightText(String.format(getString(R.string.x_total_days), totalDays.toString()))
                        2
                    }
                }
                // The chosen times are stored exactly as returned, even when the label matches a
                // preset.
                screenData.startTime = startTimeSelected
                screenData.endTime = endTimeSelected
                // The saved date text matches the label on screen, so the next initData finds
                // index 0 or 1 again, while a custom label falls back to index 2.
                screenData.date = if (datePickerOptions < 2) dataList[datePickerOptions] else String.format(getString(R.string.x_total_days), totalDays.toString())
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in setUpViewAndData, so no further selector events are
        // delivered to this activity once it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

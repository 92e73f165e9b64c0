/*
 * A filter editing screen for patrol reports that works on filterModel and hands it back over
 * EventBus. On creation it takes the model from a sticky PatrolReportRequest through deepClone,
 * builds one option picker per choice row, wires the row clicks and paints every row from the
 * model. Picker callbacks write an index into filterModel and update the row text. Store, handler
 * and template rows post a sticky SelectorRequestEvent, open a selector screen and receive the
 * choice back as a result event on the main thread. The "about mine" choice drives patrol type,
 * patrol type drives template use and the report status list, so changing an upper choice resets
 * the lower ones. Confirm checks the score range, posts PatrolReportResp and finishes, while reset
 * restores the model defaults and redraws.
 */
package com.norbetro.online.activity.filter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.filter.PatrolReportFilterModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PatrolOnceReportFilterActivity : BaseAppCompatActivity() {

    /**
     * Read as a sticky event in initData, so it must be posted before this screen starts. Without
     * it getStickyEvent returns null and reading data throws.
     */
    data class PatrolReportRequest(var data: PatrolReportFilterModel)

    /**
     * Posted as a normal, non-sticky event on confirm, so only subscribers registered at that
     * moment receive it.
     */
    data class PatrolReportResp(var data: PatrolReportFilterModel)
    /**
     * Assigned in initData, which must run before initView because every picker setup and refresh
     * reads or writes it.
     */
    lateinit var filterModel: PatrolReportFilterModel
    /**
     * Labels for the "about mine" picker, indexed by filterModel.reportAboutMineOption. Index 1
     * locks the handler row.
     */
    private var optionsAboutMine = arrayListOf<String>()
    /**
     * One list instance shared with reportStatePicker. setUpPatrolType clears and refills it in
     * place, and filterModel.reportStatus is used as an index into it, so that index must stay
     * inside the current contents.
     */
    private var reportStatusList = arrayListOf<String>()
    private var patrolTypeMinePicker: OptionsPickerView<Any>? = null
    private var reportStatePicker: OptionsPickerView<Any>? = null
    private var patrolTypePicker: OptionsPickerView<Any>? = null
    private var useTemplatePicker: OptionsPickerView<Any>? = null
    private var hasRectifyPicker: OptionsPickerView<Any>? = null
    /**
     * Date picker built over dateOptions. Index 0 means the past 7 days, index 2 opens the custom
     * range screen, and any other index means the past 30 days.
     */
    private var datePicker: OptionsPickerView<Any>? = null
    /**
     * Row labels for the date picker, read by refreshDateView unless the option is the custom
     * range (2).
     */
    private lateinit var dateOptions: List<String>

    /**
     * The order is required: the model and option lists must exist before the pickers are built,
     * and the pickers must exist before refreshFilterView repositions them and rebuilds the status
     * list.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registered for the whole life of the screen so that selector results arrive while the
        // selector screens are on top. Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.patrol_report_list_filter)
        initData()
        initView()
        setListener()
        refreshFilterView()
        refreshScoreRangeView()
    }
    override fun onDestroy() {
        // Unregistered first so no result event reaches this screen after it is torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // 401 is the requestCode set in packStoreRequestEvent, so store selections made for other
        // requesters are ignored. The clear and addAll replace the old set rather than merging
        // with it.
        if (event.param.requestCode == 401) {
            filterModel.storeIds.clear()
            filterModel.storeIds.addAll(event.param.rootNode.getSelectedLeaveNodeIdList())
            refreshFilterView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelected( event: UserSelectorResultEvent){

        // No requestCode check here, so any UserSelectorResultEvent received while this screen is
        // registered replaces the handler list.
        var param = event.param.copy()
        filterModel.patrolHandlers.clear()
        filterModel.patrolHandlers.addAll(param.rootNode.getSelectedLeaveNodeIdList())
        refreshFilterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent){
        var param= event.param.copy()
        // Stores the selected leaf nodes themselves. getTemplateIdList turns them back into ids
        // when the template selector is reopened.
        filterModel.templateList=param.rootNode.getSelectedLeaves()
        refreshFilterView()
    }

    private fun initData() {
        // getStickyEvent does not remove the sticky event, so the request stays available after it
        // is read.
        filterModel =
            EventBus.getDefault().getStickyEvent(PatrolReportRequest::class.java).data.deepClone()
        //custom init data for spinners
        optionsAboutMine = PatrolReportFilterModel.getOptionsAboutMine(this)
        // The starting status list comes from getCurReportStatusOptions, and refreshFilterView
        // then indexes it with reportStatus.
        reportStatusList.addAll(filterModel.getCurReportStatusOptions())
        dateOptions = DateUtil.getDateList(this)
    }


    private fun initView() {

        datePicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                if (options1 == 2) {
                    // If no finish time is stored yet, picking the custom option does nothing and
                    // the model is left unchanged.
                    filterModel.patrolFinishTime?.let {
                        // The chosen range comes back through timeSelectorLauncher, which sets the
                        // option to 2 and redraws.
                        timeSelectorLauncher.launch(
                            PickerViewHelper.buildCustomIntent(
                                this@PatrolOnceReportFilterActivity,
                                it.startDateLong,
                                it.endDateLong,
                                65283
                            )
                        )
                    }

                } else {
                    // For example, index 0 gives chooseDate(7) and index 1 gives chooseDate(30).
                    // The range is stored before refreshDateView reads it.
                    filterModel.patrolFinishTimeOption = options1
                    chooseDate(if (options1 == 0) 7 else 30)
                    refreshDateView()

                }

            }
        })
        datePicker!!.setPicker(dateOptions)
        datePicker!!.setSelectOptions(filterModel.patrolFinishTimeOption)

        patrolTypeMinePicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            // patrol_type_mine 关联着 patrol_type
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Index 1 makes the handler row unclickable and greys its label. Other indexes
                // restore black text and clicks.
                filterModel.reportAboutMineOption=options1
                findViewById<PreferenceTxt>(R.id.patrol_type_mine).setRightText(optionsAboutMine.get(options1))
                findViewById<PreferenceTxt>(R.id.patrol_handler_pt).setClickable(options1 != 1)
                if (options1 == 1) {
                    findViewById<PreferenceTxt>(R.id.patrol_handler_pt)
                        .setLeftTextColor(
                            ContextCompat.getColor(
                                this@PatrolOnceReportFilterActivity,
                                R.color.text_explain_color
                            )
                        )
                } else {
                    findViewById<PreferenceTxt>(R.id.patrol_handler_pt)
                        .setLeftTextColor(
                            ContextCompat.getColor(
                                this@PatrolOnceReportFilterActivity,
                                R.color.black
                            )
                        )
                }
                // The choice is matched by its label text, not its index. When it equals
                // str_mine_self_inspection, patrol type is forced to index 4 and its row is
                // locked.
                if (optionsAboutMine.get(options1) == this@PatrolOnceReportFilterActivity.getString(
                        R.string.str_mine_self_inspection
                    )
                ) {
                    // The wheel is moved before setUpPatrolType(4), which also resets report
                    // status to 0 and template use to 0 or 1.
                    patrolTypePicker?.setSelectOptions(4)
                    setUpPatrolType(4)
                    findViewById<PreferenceTxt>(R.id.patrol_type).setEnabled(false)
                    findViewById<PreferenceTxt>(R.id.patrol_type)
                        .setLeftTextColor(
                            ContextCompat.getColor(
                                this@PatrolOnceReportFilterActivity,
                                R.color.text_explain_color
                            )
                        )
                } else {
                    // Any other choice sends patrol type back to index 0 and unlocks the row, so
                    // an earlier patrol type choice is lost.
                    patrolTypePicker?.setSelectOptions(0)
                    setUpPatrolType(0)
                    findViewById<PreferenceTxt>(R.id.patrol_type).setEnabled(true)
                    findViewById<PreferenceTxt>(R.id.patrol_type)
                        .setLeftTextColor(
                            ContextCompat.getColor(
                                this@PatrolOnceReportFilterActivity,
                                R.color.black
                            )
                        )
                }

            }
        })
        patrolTypeMinePicker!!.setPicker(optionsAboutMine)
        patrolTypeMinePicker!!.setSelectOptions(filterModel.reportAboutMineOption)

        reportStatePicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
              // Passes the shared list so the label shown comes from the list the picker is
              // currently displaying.
              choiceReportState(options1,reportStatusList)
            }
        })
        reportStatePicker!!.setPicker(reportStatusList)


        patrolTypePicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                setUpPatrolType(options1)
            }
        })
        // The wheel starts at the stored patrolType. Index 4 is the type that the self-inspection
        // choice forces.
        patrolTypePicker!!.setPicker(filterModel.patrolTypeList)
        patrolTypePicker!!.setSelectOptions(filterModel.patrolType)

        useTemplatePicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
               useTemplate(options1)
            }
        })
        useTemplatePicker!!.setPicker(filterModel.useTemplateList)
        // userTemplate index 2 is the only value that shows the template selector row (see
        // useTemplate).
        useTemplatePicker!!.setSelectOptions(filterModel.userTemplate)

        hasRectifyPicker = PickerViewHelper.buildPicker(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Stores the index into hasREctifyList and shows its label. The same index is read
                // again in refreshFilterView.
                filterModel.hasRectify = options1;
                findViewById<PreferenceTxt>(R.id.has_rectify_pt)
                    .setRightText(
                        filterModel.hasREctifyList.get(
                            options1
                        )
                    )
            }
        })
        hasRectifyPicker!!.setPicker(filterModel.hasREctifyList)
        hasRectifyPicker!!.setSelectOptions(filterModel.hasRectify)

    }

    //handle for different scenes we prepare different pair of options which consists of patrol_type ,report_state,
    //process for different options
    private fun setUpPatrolType(options1: Int) {
        // Cascades a patrol type change to template use and report status. It is called from the
        // picker, from the about-mine logic, from refreshFilterView and from reset.
        filterModel.patrolType=options1;
        findViewById<PreferenceTxt>(R.id.patrol_type).setRightText(filterModel.patrolTypeList.get(options1))
        // Matched by label. Store self inspection forces template use to index 1 and disables its
        // row, while any other type resets it to 0. Both values hide the template row because
        // neither is 2.
        if (filterModel.patrolTypeList.get(options1) == this@PatrolOnceReportFilterActivity.getString(
                R.string.str_store_self_inspection
            )
        ) {
            findViewById<PreferenceTxt>(R.id.use_template_pt).setEnabled(false)
            this.useTemplate(1)
            findViewById<PreferenceTxt>(R.id.use_template_pt)
                .setLeftTextColor(
                    ContextCompat.getColor(
                        this@PatrolOnceReportFilterActivity,
                        R.color.text_explain_color
                    )
                )
        } else {
            this.useTemplate(0)

            findViewById<PreferenceTxt>(R.id.use_template_pt).setEnabled(true)
            findViewById<PreferenceTxt>(R.id.use_template_pt)
                .setLeftTextColor(
                    ContextCompat.getColor(
                        this@PatrolOnceReportFilterActivity,
                        R.color.black
                    )
                )
        }
        //refresh the report view status
        when (options1) {
            // Index 0 uses the report options, 4 the self-check options and any other index the
            // patrol options. Each case resets reportStatus to 0, so the first entry of the new
            // list must exist.
            0 -> {
                reportStatusList.clear()
                reportStatusList.addAll(filterModel.getReportStatusOptions())
                choiceReportState(0,reportStatusList)
            }
            4 -> {
                reportStatusList.clear()
                reportStatusList.addAll(filterModel.getSelfCheckStatusOptions())
                choiceReportState(0,reportStatusList)
            }
            else -> {
                reportStatusList.clear()
                reportStatusList.addAll(filterModel.getPatrolStatusOptions())
                choiceReportState(0,reportStatusList)
            }
        }
        // Rebinds the picker to the refilled list. reportStatus was just set to 0, so the wheel
        // returns to the top.
        if (reportStatePicker != null) {
            reportStatePicker!!.setPicker(reportStatusList)
            reportStatePicker!!.setSelectOptions(filterModel.reportStatus)
        }
    }

    /**
     * Stores the index and shows its label. An index outside reportStatusList, including any index
     * into an empty list, throws IndexOutOfBoundsException.
     */
    private   fun choiceReportState(options1: Int,reportStatusList: List<String>){
        filterModel.reportStatus=options1
        findViewById<PreferenceTxt>(R.id.report_state_pt).setRightText(reportStatusList.get(options1));
    }

    private fun refreshFilterView() {
        // The template row is visible only when userTemplate is 2.
        findViewById<PreferenceTxt>(R.id.template_pt).setGone(filterModel.userTemplate != 2)
        findViewById<PreferenceTxt>(R.id.patrol_type_mine)
            .setRightText(
                optionsAboutMine.get(
                    filterModel.reportAboutMineOption
                )
            )
        // This reapplies the self-inspection lock on every refresh. When the patrol type is already
        // index 4, the chosen report status and template use are kept.
        if (optionsAboutMine.get(filterModel.reportAboutMineOption) == this@PatrolOnceReportFilterActivity.getString(
                R.string.str_mine_self_inspection
            )
        ) {
            // Example: with patrolType 4, status 2 and template use 1 saved, setUpPatrolType(4)
            // resets them to 0 and 0 or 1, then the saved values are put back. If patrolType was
            // another index, the reset values stay.
            val keepState = filterModel.patrolType == 4
            val savedStatus = filterModel.reportStatus
            val savedTemplate = filterModel.userTemplate
            patrolTypePicker?.setSelectOptions(4)
            setUpPatrolType(4)
            if (keepState) {
                choiceReportState(savedStatus, reportStatusList)
                reportStatePicker?.setSelectOptions(savedStatus)
                useTemplate(savedTemplate)
            }
            findViewById<PreferenceTxt>(R.id.patrol_type).setEnabled(false)
            findViewById<PreferenceTxt>(R.id.patrol_type)
                .setLeftTextColor(
                    ContextCompat.getColor(
                        this@PatrolOnceReportFilterActivity,
                        R.color.text_explain_color
                    )
                )
        }
        // The store, template and handler rows show summaries built by the model from its stored
        // ids and nodes.
        findViewById<PreferenceTxt>(R.id.store_filter_pt).setRightText(filterModel.getStoreDescribe());
        findViewById<PreferenceTxt>(R.id.template_pt).setRightText(filterModel.getTemplateDesribe());
        findViewById<PreferenceTxt>(R.id.patrol_handler_pt).setRightText(filterModel.getHandlersDesribe());
        // Repeats the handler-row lock from the about-mine picker, so both places must change
        // together.
        findViewById<PreferenceTxt>(R.id.patrol_handler_pt)
            .setClickable(filterModel.reportAboutMineOption != 1)
        if (filterModel.reportAboutMineOption == 1) {
            findViewById<PreferenceTxt>(R.id.patrol_handler_pt).setLeftTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_explain_color
                )
            )
        } else {
            findViewById<PreferenceTxt>(R.id.patrol_handler_pt)
                .setLeftTextColor(
                    ContextCompat.getColor(
                        this@PatrolOnceReportFilterActivity,
                        R.color.black
                    )
                )
        }
        refreshDateView()
        // Rewrites the patrol type label from the model index after any cascade above.
        findViewById<PreferenceTxt>(R.id.patrol_type).setRightText(
            filterModel.patrolTypeList.get(
                filterModel.patrolType
            )
        );
        findViewById<PreferenceTxt>(R.id.use_template_pt).setRightText(
            filterModel.useTemplateList.get(
                filterModel.userTemplate
            )
        );
        // reportStatus must index the current reportStatusList, which was filled in initData or by
        // setUpPatrolType.
        findViewById<PreferenceTxt>(R.id.report_state_pt).setRightText(
            reportStatusList.get(
                filterModel.reportStatus
            )
        );
        findViewById<PreferenceTxt>(R.id.has_rectify_pt).setRightText(
            filterModel.hasREctifyList.get(
                filterModel.hasRectify
            )
        )

    }

    private fun refreshDateView() {
        // Option 2 is the custom range and shows the model's own formatted text. Other options
        // show the matching preset label.
        if (filterModel.patrolFinishTimeOption == 2) {
            findViewById<PreferenceTxt>(R.id.patrol_finish_date_pt).setRightText(filterModel.getFinishTimeStr())
        } else {
            findViewById<PreferenceTxt>(R.id.patrol_finish_date_pt).setRightText(dateOptions[filterModel.patrolFinishTimeOption])
        }

    }

    private fun refreshScoreRangeView() {
        // A null bound clears its box, so a reset that nulls the scores also empties the inputs.
        if (filterModel.scoreStart != null) {
            findViewById<EditText>(R.id.et_score_range_begin).setText(filterModel.scoreStart!!.toString())
        } else {
            findViewById<EditText>(R.id.et_score_range_begin).setText("")
        }
        if (filterModel.scoreEnd != null) {
            findViewById<EditText>(R.id.et_score_range_end).setText(filterModel.scoreEnd!!.toString())
        } else {
            findViewById<EditText>(R.id.et_score_range_end).setText("")
        }
    }

    private fun setListener() {
        findViewById<PreferenceTxt>(R.id.patrol_type_mine).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
               patrolTypeMinePicker?.show()
            }
        })
        findViewById<PreferenceTxt>(R.id.patrol_handler_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent: Intent =
                    Intent(this@PatrolOnceReportFilterActivity, UserSelectorActivity::class.java)
                // The current handler ids are posted as a sticky event before the selector starts
                // so it can preselect them. The result returns through onUserSelected.
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(
                            filterModel.patrolHandlers
                        )
                    )
                )
                startActivity(intent)
            }
        })
        findViewById<PreferenceTxt>(R.id.report_state_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                reportStatePicker?.show()
            }
        })
        findViewById<PreferenceTxt>(R.id.patrol_type).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                patrolTypePicker?.show()
            }
        })
        findViewById<PreferenceTxt>(R.id.use_template_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                useTemplatePicker?.show()
            }
        })
        findViewById<PreferenceTxt>(R.id.store_filter_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // Carries requestCode 401 and the store filter flags. The result returns through
                // onStoreChoosed.
                EventBus.getDefault()
                    .postSticky(packStoreRequestEvent())
                var intent: Intent =
                    Intent(this@PatrolOnceReportFilterActivity, StoreSelectorActivity::class.java);
                startActivity(intent)
            }
        })

        findViewById<PreferenceTxt>(R.id.template_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // The template selector gets the ids of the current template nodes. The result
                // returns through onSelectTemplateEvent.
                EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(filterModel.getTemplateIdList())))
                var intent = Intent(this@PatrolOnceReportFilterActivity, TemplateSelectorActivity::class.java)
             startActivity(intent)
            }
        })
        findViewById<PreferenceTxt>(R.id.patrol_finish_date_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                datePicker?.let {
                    // Resyncs the wheel to the stored option first, because a cancelled custom
                    // range can leave the wheel on index 2 while the model holds another option.
                    it.setSelectOptions(filterModel.patrolFinishTimeOption)
                    it?.show()
                }
            }
        })
        // 是否有整改
        findViewById<PreferenceTxt>(R.id.has_rectify_pt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
              hasRectifyPicker?.show()
            }
        });

        findViewById<RoundTextView>(R.id.btn_confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // checkScoreRange also writes scoreStart and scoreEnd into the model, so it must
                // run before the model is posted.
                if(checkScoreRange()){
                    // Posts the same filterModel instance this screen edited, then closes.
                    EventBus.getDefault().post(PatrolReportResp(filterModel))
                    finish()
                }
            }
        })

        findViewById<RoundTextView>(R.id.btn_reset).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
               // After resetData the patrol type cascade runs again so the status list and
               // template use match the reset type.
               filterModel.resetData()
               patrolTypePicker?.setSelectOptions(filterModel.patrolType)
               setUpPatrolType(filterModel.patrolType)
               // The patrol type row is unlocked here. refreshFilterView locks it again if the
               // reset about-mine choice is still self inspection.
               findViewById<PreferenceTxt>(R.id.patrol_type).setEnabled(true)
               findViewById<PreferenceTxt>(R.id.patrol_type)
                   .setLeftTextColor(
                       ContextCompat.getColor(
                           this@PatrolOnceReportFilterActivity,
                           R.color.black
                       )
                   )
               refreshFilterView()
               refreshScoreRangeView()
            }
        })


    }

    /**
     * Stores the template use index, shows its label and shows the template row only for index 2.
     */
    private fun useTemplate(options1: Int) {
        filterModel.userTemplate = options1;
        findViewById<PreferenceTxt>(R.id.use_template_pt).setRightText(
            filterModel.useTemplateList.get(
                options1
            )
        )
        findViewById<PreferenceTxt>(R.id.template_pt).setGone(filterModel.userTemplate != 2)
    }

    /**
     * Sets the finish range from the start of the day given by getPastDay(day) to the end of that
     * same day. It creates the range when none exists, and otherwise overwrites both ends in
     * place.
     */
    private fun chooseDate(day: Int) {
        if (filterModel.patrolFinishTime == null) {
            filterModel.patrolFinishTime = PickerViewHelper.makeDate(
                DateToolModel.getPastDay(day).startDateLong,
                DateToolModel.getPastDay(day).samedayEndlLongDate
            )

        } else {
            filterModel.patrolFinishTime?.startDateLong = DateToolModel.getPastDay(day).startDateLong

            filterModel.patrolFinishTime?.endDateLong = DateToolModel.getPastDay(day).samedayEndlLongDate
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. A cancelled or failed result leaves the previous date
     * option unchanged.
     */
    private val timeSelectorLauncher : ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            filterModel.patrolFinishTimeOption = 2
            filterModel.patrolFinishTime = PickerViewHelper.makeDate(it.data)
            refreshFilterView()
        }
    }

    /**
     * An empty box gives a null bound. Non-numeric or out-of-int-range text throws
     * NumberFormatException and shows the error dialog. For example, begin 80 and end 60 fails,
     * begin 60 and end 60 passes, and begin 60 with an empty end saves 60 and null.
     */
    private fun checkScoreRange():Boolean{
        var scoreBegin: Int? = null
        var scoreEnd: Int? = null
        try {
            if (findViewById<EditText>(R.id.et_score_range_begin).text.length > 0) {
                scoreBegin =
                    Integer.parseInt(findViewById<EditText>(R.id.et_score_range_begin).text.toString())
            }
            if (findViewById<EditText>(R.id.et_score_range_end).text.length > 0) {
                scoreEnd =
                    Integer.parseInt(findViewById<EditText>(R.id.et_score_range_end).text.toString())
            }
        } catch (e: NumberFormatException) {
            MyDialog.comfirm(
                this,
                getString(R.string.notify),
                getString(R.string.str_err_range_score_tip),
                object :
                    MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                    }
                }, true, false, true
            )
            // On failure the model's scores stay as they were and the screen remains open.
            return false
        }
        if (scoreBegin != null && scoreEnd != null && scoreEnd < scoreBegin) {
            MyDialog.comfirm(
                this,
                getString(R.string.notify),
                getString(R.string.str_err_range_score_tip),
                object :
                    MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                    }
                }, true, false, true
            )
            return false
        }
        // Both bounds are written only after both checks pass, so the model never holds half of a
        // rejected range.
        filterModel.scoreStart = scoreBegin
        filterModel.scoreEnd = scoreEnd
        return  true
    }


    /**
     * Builds the store selector request from the current store ids. requestCode 401 is the value
     * onStoreChoosed checks, and the filter restricts stores to the two inspection permission
     * modules.
     */
    private fun  packStoreRequestEvent(): SelectorRequestEvent {


        return SelectorRequestEvent(
            SelectorRequestParam(filterModel.storeIds).apply {
                requestCode=401
                filterParam=StoreSelectorActivity.StoreSlectorFilterParam().apply {
                    showNoDeviceStore=false
                    filterNoStore=true
                    this.mUseNewInterface=true
                    authModules= listOf(AuthModules.INSPECTION_MANAGEMENT.name,AuthModules.PROCESS_INSPECTION_COMMON.name)

                }
            })
    }
}

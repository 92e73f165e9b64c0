/*
 * Holds the selections made on a patrol report filter screen and turns them into a request
 * parameter map. Pickers read the label lists, and each choice is stored here as a position, along
 * with the chosen stores, handlers, templates, date range and score bounds. The describe methods
 * render the current choices as labels, and packRequestParams maps the positions to enum names and
 * request keys. The status options getters decide which list curStatusIndexList holds, so the
 * getter that filled the status picker must be the last one called before packRequestParams.
 * resetData restores the defaults: all stores, the past thirty days and every position at zero.
 */
package com.norbetro.online.model.filter

import android.content.Context

import com.norbetro.online.R
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.longToString

import java.io.Serializable

class PatrolReportFilterModel : Serializable {

    /**
     * Set by resetData to the number of stores, so that packRequestParams can tell whether the
     * user has narrowed the store selection.
     */
    var totalStoreCount = 0
    var storeIds = arrayListOf<String>()
    var patrolFinishTime: PickerDateCustomise? = null
    var patrolFinishTimeOption = 1 //默认最近三十天

    var patrolHandlers = arrayListOf<String>()

    /**
     * Zero means "all", because index 0 of every label list is the txt_all entry, and
     * packRequestParams sends nothing for it.
     */
    private var UNDEFINE = 0
    /**
     * Position 1 of hasREctifyList is the "yes" entry, which is sent as haveRectify = true.
     */
    private val HASRECTIFY_INDEX = 1
    private val NONE_RECTIFY_INDEX = 2

    /**
     * Keys 1 and 2 match positions 1 and 2 of useTemplateList, and position 0 has no key.
     */
    private val useTemplateKeyMap = hashMapOf(1 to PatrolSubType.PATROL_TEMPLATE.name,
        2 to PatrolSubType.PATROL_USER_DEFINED.name)
    var userTemplate = UNDEFINE
    var useTemplateList = arrayListOf(
        findStrByResId(R.string.txt_all),
        findStrByResId(R.string.str_use_template),
        findStrByResId(R.string.str_use_no_template))

    var hasREctifyList = arrayListOf(findStrByResId(R.string.txt_all),
        findStrByResId(R.string.str_yes),
        findStrByResId(R.string.str_no))
    var hasRectify = 0

    var templateList = arrayListOf<CommonListNode>()

    /**
     * Keys 1 to 4 match positions 1 to 4 of patrolTypeList.
     */
    private val patrolTypeKeyMap = hashMapOf(1 to PatrolTaskSubType.PATROL_REALTIME.name,
        2 to PatrolTaskSubType.PATROL_LIVE.name,
        3 to PatrolTaskSubType.PATROL_VIDEO.name,
        4 to PatrolTaskSubType.SELF_CHECK.name)
    var patrolType = UNDEFINE

    var patrolTypeList = arrayListOf(findStrByResId(R.string.txt_all),
        findStrByResId(R.string.str_live_tour),
        findStrByResId(R.string.str_on_site_inspection),
        findStrByResId(R.string.str_video_inspection),
        findStrByResId(R.string.str_store_self_inspection)
    )
    var reportStatus = UNDEFINE
    /**
     * Positions match reportStatusList one for one, and packRequestParams reads them through
     * curStatusIndexList.
     */
    private val reportStatusKeyList = listOf("",
        ReportStatus.CORRECTING.name,
        ReportStatus.VALIDATING.name,
        ReportStatus.COMMITTED.name,
        ReportStatus.TERMINATION.name,
        ReportStatus.SCORING.name,
        ReportStatus.FILL_FORM.name,
        ReportStatus.LAPSED.name)

    private val reportStatusList = listOf(findStrByResId(R.string.txt_all),
        findStrByResId(R.string.txt_to_rectification),
        findStrByResId(R.string.txt_to_audit),
        findStrByResId(R.string.txt_done),
        findStrByResId(R.string.txt_report_termination),
        findStrByResId(R.string.str_status_scoring),
        findStrByResId(R.string.str_fill_form_todo),
        findStrByResId(R.string.str_lapsed))
    /**
     * Filled in init: 0 to 3 always, plus 4, 6 and 7 when processInspectionCommon is set.
     */
    private val patrolStatusIndexList = arrayListOf<Int>()
    /**
     * Filled in init with 0, 1, 2, 3 and 5.
     */
    private val selfCheckStatusIndexList = arrayListOf<Int>()
    // Indexes into reportStatusList offered by the current status picker; reportStatus indexes this list
    private var curStatusIndexList = arrayListOf(0, 1, 2, 3, 4, 5, 6, 7)

    /**
     * Returns the labels the last status getter offered, without changing curStatusIndexList.
     */
    fun getCurReportStatusOptions() = reportStatusList.filterIndexed { index, _ -> curStatusIndexList.contains(index) }

    fun getReportStatusOptions(): List<String> {
        // Positions chosen from the full list are mapped through indexes 0 to 7.
        curStatusIndexList = arrayListOf(0, 1, 2, 3, 4, 5, 6, 7)
        return reportStatusList
    }

    /**
     * Example: with processInspectionCommon set, the list is [0,1,2,3,4,6,7], so picking position
     * 5 makes packRequestParams read curStatusIndexList[5] = 6, which is FILL_FORM.
     */
    fun getPatrolStatusOptions(): List<String> {
        this.curStatusIndexList = patrolStatusIndexList
        return reportStatusList.filterIndexed { index, _ -> patrolStatusIndexList.contains(index) }
    }

    fun getSelfCheckStatusOptions(): List<String> {
        this.curStatusIndexList = selfCheckStatusIndexList
        return reportStatusList.filterIndexed { index, _ -> selfCheckStatusIndexList.contains(index) }
    }

    var reportAboutMineOption = 0

    var scoreStart: Int? = null
    var scoreEnd: Int? = null

    companion object {
        /**
         * Positions 0 to 6 match the branches of the when in packRequestParams that reads
         * reportAboutMineOption.
         */
        fun getOptionsAboutMine(context: Context): ArrayList<String> {
            return arrayListOf(context.getString(R.string.str_report_filter_all),
                context.getString(R.string.str_report_filter_shop_tour),
                context.getString(R.string.str_report_filter_rectification),
                context.getString(R.string.str_report_filter_examine),
                context.getString(R.string.str_score_for_me),
                context.getString(R.string.str_mine_self_inspection),
                context.getString(R.string.str_fill_form_mine))
        }
    }

    /**
     * The flag is read once, at construction, so changing it later does not change the status
     * lists of an existing instance.
     */
    init {
        patrolStatusIndexList.addAll(listOf(0, 1, 2, 3))
        if(PatrolProcessManager.processInspectionCommon) {
            patrolStatusIndexList.add(4)
            patrolStatusIndexList.add(6)
            patrolStatusIndexList.add(7)
        }
        selfCheckStatusIndexList.addAll(listOf(0, 1, 2, 3, 5))
    }

    /**
     * Both dates are formatted as yyyy-MM-dd and joined by " ~ ". With no range set, a prompt
     * string is shown instead.
     */
    fun getFinishTimeStr(): String {
        return patrolFinishTime?.let {
            (longToString(it.startDateLong, "yyyy-MM-dd") + " ~ " + longToString(patrolFinishTime!!.endDateLong, "yyyy-MM-dd"))
        } ?: findStrByResId(R.string.please_select_date_xml)
    }

    fun getStoreDescribe(): String {
        return if (storeIds.size == 0) {
            findStrByResId(R.string.toast_choose_task_shop)
        } else {
            // The count of chosen stores is placed into the resource format string.
            String.format(findStrByResId(R.string.str_count_of_store), storeIds.size)
        }
    }

    fun getHandlersDesribe(): String {
        return if (patrolHandlers.size == 0) {
            findStrByResId(R.string.pls_select_patrol_executor)
        } else {
            String.format(findStrByResId(R.string.str_count_of_person), patrolHandlers.size)
        }
    }

    fun getTemplateDesribe(): String {
        return when (templateList.size) {
            0 -> {
                findStrByResId(R.string.toast_choose_task_template)
            }
            1 -> {
                // With exactly one template, its name is shown, or an empty string if the name is
                // null.
                templateList[0].nodeName ?: ""
            }
            else -> {
                String.format(findStrByResId(R.string.str_count_of_template), templateList.size)
            }
        }
    }

    /**
     * A null nodeId becomes an empty string, so the result keeps one entry per template.
     */
    fun getTemplateIdList(): List<String> {
        val templist = arrayListOf<String>()
        templateList.forEach {
            templist.add(it.nodeId ?: "")
        }
        return templist
    }

    fun packRequestParams(): HashMap<String, Any?> {
        val hashMap = hashMapOf<String, Any?>()

        // Both bounds are added together, and only when a range is set.
        patrolFinishTime?.let {
            hashMap["endTime"] = it.endDateLong
            hashMap["startTime"] = it.startDateLong
        }

        // Sent only for a strict subset: 5 of 12 stores sends the ids, while 12 of 12 or none
        // sends nothing.
        if (storeIds.isNotEmpty() && storeIds.size < totalStoreCount) {
            hashMap["storeIds"] = storeIds
        }

        //当列表为空或者使用无模板巡店任务时，没有templateId
        if (templateList.isNotEmpty() && userTemplate != 2) {
            val templateIdList = arrayListOf<String>()

            templateList.forEach {
                templateIdList.add(it.nodeId ?: "")
            }

            hashMap["templateIds"] = templateIdList
        }

        if (hasRectify != UNDEFINE) {
            // Position 1 gives true and position 2 gives false.
            hashMap["haveRectify"] = hasRectify == HASRECTIFY_INDEX
        }

        // Option 1 sends only the current user as creator, ignores patrolHandlers and adds no
        // tableType. The other options send the handlers when there are any, plus their own
        // tableType. Values outside 0 to 6 add neither key.
        when (reportAboutMineOption) {
            0 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_ALL"
            }
            1 -> {
                // If mUserInfo is null, the list holds a single null entry.
                hashMap["creators"] = arrayListOf(DataManager.instance.mUserInfo?.id)
            }
            2 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_CORRECTING"
            }
            3 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_VALIDATING"
            }
            4 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_SCORING"
            }
            5 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_SELF_CHECKING"
            }
            6 -> {
                if (patrolHandlers.isNotEmpty()) {
                    hashMap["creators"] = patrolHandlers
                }
                hashMap["tableType"] = "OWN_FILL_FORM"
            }
        }

        if (reportStatus != UNDEFINE) {
            // reportStatus is a position in the picker list, not in reportStatusList. It must be
            // less than the size of curStatusIndexList, or this lookup throws.
            hashMap["status"] = reportStatusKeyList[curStatusIndexList[reportStatus]]
        }

        if (scoreStart != null) {
            hashMap["scoreStart"] = scoreStart
        }

        if (scoreEnd != null) {
            hashMap["scoreEnd"] = scoreEnd
        }

        if (patrolType != UNDEFINE) {
            // Sent as a one-element list, not as a plain string.
            hashMap["patrolType"] = arrayListOf(patrolTypeKeyMap[patrolType] ?: "")
        }

        if (userTemplate != UNDEFINE) {
            // Sent as a plain string, unlike patrolType.
            hashMap["patrolSubType"] = useTemplateKeyMap[userTemplate] ?: ""
        }

        // Both keys are added on every call, whatever the other filters are.
        hashMap["statusNot"] = "UNCOMMITTED"
        hashMap["processLaterVersion"] = PatrolProcessManager.processInspectionCommon

        return hashMap
    }

    /**
     * Every store with a non-null id is selected, and totalStoreCount is set to match, so no
     * storeIds are sent until the user narrows the selection. curStatusIndexList is left as it is,
     * which is harmless because position 0 maps to 0 in every status list.
     */
    fun resetData() {
        storeIds.clear()
        DataManager.instance.getAllStoreList().forEach {
            it.id?.let { storeId -> storeIds.add(storeId) }
        }

        totalStoreCount = storeIds.size
        patrolHandlers.clear()
        templateList.clear()
        userTemplate = 0
        hasRectify = 0
        patrolType = 0
        reportStatus = 0
        reportAboutMineOption = 0

        (DateToolModel.getPastDay(30)).let {
            patrolFinishTime = PickerViewHelper.makeDate(it.startDateLong, it.samedayEndlLongDate)
            patrolFinishTimeOption = 1
        }
        // Clearing the scores to null means no score bounds are sent.
        scoreStart = null
        scoreEnd = null
    }
}

/*
 * Shows a read-only preview of a patrol report that arrives through a sticky EventBus event, and
 * lets the user confirm its upload. setUpViewAndData runs initData, initView, setData and
 * initListener in that order. initData copies the event into fields. setData flattens the report's
 * template node tree into PatrolScoreItemModel rows, sums scores and counts results, attaches
 * pictures to rows and fills the header. The report status (SELF_CHECKING, SCORING or any other)
 * and the tab kept in currentTab decide which tabs, labels and rows refreshScoreDetail rebuilds
 * into score_item_lay.
 */
package com.norbetro.online.activity

import com.norbetro.online.activity.uploadNewReport as uploadNewReportAsync
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.adapter.newadpter.NewShopReportDetailsAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.setGone
import com.norbetro.online.view.patrol.AdditionInfoView
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.view.patrol.ScoreSummaryView
import com.norbetro.online.widget.patrol.PatrolReportScoreItem
import com.norbetro.online.widget.patrol.ReportScoreItemView

import kotlinx.android.synthetic.main.report_preview_activity.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jsoup.helper.StringUtil

class ReportPreviewActivity : BaseFragmentActivity() {
    private var processInstanceId: String? = null
    internal var flowTaskId: String? = null
    internal var loadType: Int = 0
    internal var taskModel: TaskListModel? = null
    internal var patrolStartTime: Long = 0
    /**
     * Sum of full scores of template nodes whose result is not NOT_APPLY; it is the denominator of
     * finalScore, so zero forces finalScore to zero.
     */
    internal var maxScore: Float = 0f
    /**
     * Sum of earned scores of the same non-NOT_APPLY template nodes counted in maxScore.
     */
    internal var realScore = 0f
    /**
     * Sum of the non-positive deductions taken from HAS_PROBLEM customized nodes; it is added on
     * top of the scaled template score.
     */
    private var customizedRealScore = 0f
    /**
     * Derived in prepareData and shown instead of the report's own score when the report is
     * customized.
     */
    private var finalScore: Float = 0f
    private var hasProblemItemCount: Int = 0
    private var notApplyItemCount: Int = 0
    private var noProblemItemCount: Int = 0
    /**
     * Full scores of every template node, NOT_APPLY included; it is the scale that realScore /
     * maxScore is applied to.
     */
    private var totalScore: Float = 0f
    internal var mShopReportModel: PatrolReportUploadModel? = null
    private var mNewShopReportDetailsAdapter: NewShopReportDetailsAdapter? = null
    private var additionInfoView: AdditionInfoView? = null
    private var scoreSummaryView: ScoreSummaryView? = null
    private var currentTab: Int = 0
    private var totalDuration: Int = 0
    /**
     * Only assigned in initData; if the event is absent, setData finishes the activity before any
     * read, because mShopReportModel is then null.
     */
    private lateinit var nameMap: HashMap<String, String>
    private var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap<String, PatrolReportPicModel>()
    /**
     * Upload key to image URL, built from picUploadMap in setData; the first URL seen for a key
     * wins, and prepareImgData prefers it over the mapping's own imagePath.
     */
    private var picurlMapByUploadKey: HashMap<String, String> = HashMap<String, String>()
    private var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    /**
     * Flat rows in traversal order, template nodes first and customized nodes after;
     * refreshScoreDetail filters this list per tab.
     */
    private var scoreDetailItemList: ArrayList<PatrolScoreItemModel> = ArrayList<PatrolScoreItemModel>()
    /**
     * Node or rule id to its row, used by setChooseData to attach pictures; a repeated id
     * overwrites the earlier row, so only the last one gets pictures.
     */
    private var totalCheckNodeHashMap: HashMap<String, PatrolScoreItemModel> = HashMap<String, PatrolScoreItemModel>()
    private var showHashProblemRadio = true
    private var totalItemCount = 0
    /**
     * Rows that pass the current tab's filter; cleared and refilled on every refresh.
     */
    private var nodeShow: ArrayList<PatrolScoreItemModel> = ArrayList<PatrolScoreItemModel>()
    /**
     * One picture model per distinct mapping key; its index is kept in prepareImgData's local key
     * map.
     */
    private var patrolPicModelList: ArrayList<PatrolReportPicModel> = ArrayList<PatrolReportPicModel>()
    /**
     * Guards against double taps on confirm; set on click and cleared here only when the model is
     * null.
     */
    internal var submitting = false
    /**
     * Rectifier UUIDs gathered from the report and, for V3, from each node; setRectifiersView
     * removes duplicates before showing names.
     */
    private var rectifiers: ArrayList<String> = ArrayList<String>()
    private var templateScoreList: ArrayList<Pair<String, Float>>? = null

    /**
     * initData must precede setData, which reads the model and maps it fills. initListener comes
     * last, so the radio checks made during setData do not fire a refresh; setData calls
     * refreshScoreDetail itself.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.report_preview_activity)
        initData()
        initView()
        setData()
        initListener()
    }

    override fun onDestroy() {
        // Unregisters before super so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        // removeStickyEvent consumes the event, so it is handled once; without one every field
        // keeps its default and setData then finishes the activity.
        val preViewEvent = EventBus.getDefault().removeStickyEvent(PreViewEvent::class.java) ?: return
        loadType = preViewEvent.loadType
        totalDuration = preViewEvent.totalDuration
        picUploadMap = preViewEvent.picUploadMap
        mShopReportModel = preViewEvent.reportModel
        nameMap = preViewEvent.nameMap
        templateScoreList = preViewEvent.templateScoreList
        processInstanceId = preViewEvent.processInstanceId
        flowTaskId = preViewEvent.flowTaskId
        patrolStartTime = System.currentTimeMillis()
        // For V3 the rectifyPerson field is a comma list, so "a,b" adds a and b, plus the assigned
        // list; other versions add the whole string as one entry.
        when (mShopReportModel?.ver) {
            "V3" -> {
                rectifiers.addAll(mShopReportModel?.rectifyPerson?.split(",") ?: listOf())
                rectifiers.addAll(mShopReportModel?.assignRectifyPersons ?: listOf())
            }

            else -> {
                mShopReportModel?.rectifyPerson?.let { rectifiers.add(it) }
            }
        }
    }

    private fun initListener() {
        // The submitting flag makes a second tap a no-op while an upload is running.
        btn_confirm.setOnClickListener {
            if (!submitting) {
                submitting = true
                uploadNewReport(mShopReportModel)
            }
        }
        // Each tab change stores the tab in currentTab and rebuilds the row list; any id not
        // matched keeps the previous tab.
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_summary -> {
                    currentTab = SHOW_SUMMARY
                }

                R.id.rb_has_problem -> {
                    showHashProblemRadio = true
                    currentTab = SHOW_HAS_PROBLEM
                }

                R.id.rb_no_problem -> {
                    showHashProblemRadio = false
                    currentTab = SHOW_NO_PROBLEM
                }

                R.id.rb_not_apply -> {
                    currentTab = SHOW_NOT_APPLY
                }
            }
            refreshScoreDetail()
        }
    }

    private fun initView() {
        patrol_state_tv.visibility = View.GONE
        no_content_view.setBgColor(Color.TRANSPARENT)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)
        // Kept from the shared DataManager enum model; it may be null if no enums were loaded.
        mSubTaskType = DataManager.getInstance().enumModel.enums?.taskSubType
    }

    /**
     * While SELF_CHECKING or SCORING, the summary and not-apply tabs are hidden, and the two
     * remaining tabs are relabelled to split rows by applicability. Otherwise the score panels
     * show only for PATROL_TEMPLATE reports, and customized reports open on the summary tab.
     */
    private fun refreshRadioDescribe() {
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
            rb_not_apply.visibility = View.GONE
            score_details_lay.visibility = View.GONE
            deduct_summary_lay.visibility = View.GONE
            score_summary_divider_line.visibility = View.GONE

            rb_summary.visibility = View.GONE
            rb_has_problem.text = getString(R.string.str_apply)
            rb_no_problem.text = getString(R.string.str_deficiency)
            rb_has_problem.isChecked = true
            currentTab = SHOW_HAS_PROBLEM
        } else {
            if (mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
                rb_not_apply.visibility = View.VISIBLE
                score_details_lay.visibility = View.VISIBLE
                deduct_summary_lay.visibility = View.VISIBLE
                score_summary_divider_line.visibility = View.VISIBLE
            } else {
                rb_not_apply.visibility = View.GONE
                score_details_lay.visibility = View.GONE
                deduct_summary_lay.visibility = View.GONE
                score_summary_divider_line.visibility = View.GONE
            }
            if (mShopReportModel?.customizedReport == true) {
                rb_summary.visibility = View.VISIBLE
                rb_summary.isChecked = true
                currentTab = SHOW_SUMMARY
            } else {
                rb_summary.visibility = View.GONE
                rb_has_problem.isChecked = true
                currentTab = SHOW_HAS_PROBLEM
            }

            // The SCORE strategy relabels the problem tabs as not-pass and pass; every other
            // strategy uses has-problem and no-problem wording.
            if (mShopReportModel?.markStrategy == "SCORE") {
                rb_has_problem.text = getString(R.string.str_not_pass)
                rb_no_problem.text = getString(R.string.str_pass)
            } else {
                rb_has_problem.text = getString(R.string.has_problem)
                rb_no_problem.text = getString(R.string.no_problem)
            }
        }
    }

    /**
     * Rounds a millisecond duration up to whole minutes after dropping sub-second milliseconds:
     * 61000 gives 61 s, so 1 minute plus the remainder makes 2; 60000 gives 1; 999 gives 0.
     */
    private fun getMinuts(durationMiles: Int): Int {
        val durationSecond: Int = durationMiles / 1000
        var minuts: Int = durationSecond / 60
        if (durationSecond % 60 != 0) {
            minuts++
        }
        return minuts
    }

    /**
     * The counters are reset here because calcTypeItemCount only increments them. Pictures are
     * prepared after prepareData, since they attach to rows in totalCheckNodeHashMap.
     */
    private fun setData() {
        if (mShopReportModel == null) {
            finish()
            return
        }
        noProblemItemCount = 0
        hasProblemItemCount = 0
        notApplyItemCount = 0
        totalItemCount = 0
        refreshState()
        refreshRadioDescribe()
        // Null upload keys and URLs are stored as empty strings; a key already present keeps its
        // first URL.
        picUploadMap.forEach { entry ->
            if (!picurlMapByUploadKey.containsKey(entry.value.imgUploadKey)) {
                picurlMapByUploadKey[entry.value.imgUploadKey ?: ""] = entry.value.imgUrl ?: ""
            }
        }
        mShopReportModel?.let {
            prepareData(it)
        }
        prepareImgData()

        // The head summary is built only for finished template reports, matching the panels made
        // visible by refreshRadioDescribe.
        if (mShopReportModel?.status != ReportStatus.SELF_CHECKING.name && mShopReportModel?.status != ReportStatus.SCORING.name && mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
            refreshHeadSummary()
        }
        mShopReportModel?.let {
            if (TextUtils.isEmpty(it.name)) {
                report_title_tv.text = getString(R.string.name_after_upload)
                // An unnamed report shows a grey placeholder title instead.
                report_title_tv.setTextColor(Color.parseColor("#666666"))
            } else {
                report_title_tv.text = mShopReportModel?.name
            }

            var minuts: Int = getMinuts(totalDuration)

            // Self-check reports show dates. While still open they show only the self-check date;
            // once past scoring they show both the self-check and the scoring dates. Other patrol
            // types show elapsed minutes from getMinuts.
            if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
                    report_date_tv.text = getString(R.string.str_self_check_date) + getSelfCheckDate()
                } else {
                    report_self_check_date_tv.visibility = View.VISIBLE
                    report_self_check_date_tv.text = getString(R.string.str_self_check_date) + getSelfCheckDate()
                    report_date_tv.text = getString(R.string.str_score_mark_date) + getScoreMarkDateStr()
                }
            } else {
                report_date_tv.text = getString(R.string.until_now) + minuts + getString(R.string.date_minute)
            }
            // An unknown store id leaves the address empty.
            DataManager.getInstance().findStoreInAllStoreMap(mShopReportModel?.storeId ?: "").let {
                tv_report_address.text = it?.groupName ?: ""
                tv_report_store.text = it?.name
            }

            // During SCORING the self-checker shown is the current user; in other states it is the
            // creator's name from nameMap, or "--".
            if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                self_check_person_lay.visibility = View.VISIBLE
                if (mShopReportModel?.status == ReportStatus.SCORING.name) {
                    tv_self_check_person.text = DataManager.getInstance().mUserInfo?.nickname
                } else {
                    tv_self_check_person.text = nameMap[mShopReportModel?.creator] ?: "--"
                }
            } else {
                self_check_person_lay.visibility = View.GONE
            }
            if (mShopReportModel?.status == ReportStatus.SCORING.name) {
                tv_report_personnel.text = nameMap[mShopReportModel?.rectifyPerson ?: ""] ?: "--"
            } else {
                tv_report_personnel.text = DataManager.getInstance().loginResp?.nickname
            }
            patrol_type?.text = getPatrolNameByType(mShopReportModel?.patrolType ?: "", this)
            tv_report_task.text = nameMap[mShopReportModel?.taskId ?: ""] ?: "--"

            if (mShopReportModel?.patrolSubType == "PATROL_USER_DEFINED") {
                tv_report_template.text = getString(R.string.txt_custom_shop)
            } else {
                tv_report_template.text = mShopReportModel?.detail?.name ?: "--"
            }
            setRectifiersView()
            setDutyPersonView()

            // Scores are hidden as "--" while scoring or in scoring drafts, and replaced by a
            // status label while self-checking. Customized reports show the computed finalScore,
            // others the report's own score.
            if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name) {
                score_tv.text = "--"
            } else if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name) {
                score_tv.visibility = View.GONE
                patrol_state_tv.visibility = View.VISIBLE
                patrol_state_tv.setTextColor(resources.getColor(R.color.txt_color_97a1ae))
                patrol_state_tv.text = getString(R.string.str_self_checking)
            } else {
                val format = FormatUtils.getNumberFormatter(1)
                if (mShopReportModel?.customizedReport == true) {
                    score_tv.text = format.format(finalScore)
                } else {
                    score_tv.text = format.format(mShopReportModel?.score ?: 0f)
                }
            }
            refreshScoreDetail()
        }
    }

    /**
     * Removes duplicate UUIDs, skips contacts with empty nicknames and joins the rest with commas;
     * with no names left it shows "--".
     */
    private fun setRectifiersView() {
        val names = mutableListOf<String>()
        rectifiers.toSet().forEach {
            val nickname = DataManager.getInstance().findContactByUUid(it).nickname
            if (!TextUtils.isEmpty(nickname)) {
                names.add(nickname!!)
            }
        }

        tv_rectify_content_tv.text = if (names.isEmpty()) "--" else StringUtil.join(names, ",")
    }

    /**
     * The duty list is comma separated; a UUID without a nickname still adds an empty entry. When
     * allDutyPersons is null or empty, the layout is left as it is.
     */
    private fun setDutyPersonView() {
        mShopReportModel?.detail?.allDutyPersons?.let { personUUid ->
            if (!TextUtils.isEmpty(personUUid)) {
                val uuids: List<String> = personUUid.split(",")
                val nameList = uuids.map { DataManager.getInstance().findContactByUUid(it).nickname ?: "" }
                duty_person_lay.setGone(nameList.isNotEmpty())
                tv_duty_content_tv.text = nameList.joinToString(",")
            }
        }
    }

    /**
     * Prefers the report's createdTime; without it a SCORING report shows the current time, and
     * any other case shows an empty string. Dashes in the formatted date become dots.
     */
    private fun getSelfCheckDate(): String {
        if (mShopReportModel?.createdTime != null) {
            return mShopReportModel?.createdTime!!.toLong().longToFormedstr().replace("-", ".")
        } else if (mShopReportModel?.status == ReportStatus.SCORING.name) {
            return System.currentTimeMillis().longToFormedstr().replace("-", ".")
        }
        return ""
    }

    /**
     * Uses inspectStartTime with dashes replaced by dots, or an empty string when it is absent.
     */
    private fun getScoreMarkDateStr(): String {
        if (mShopReportModel?.inspectStartTime != null) {
            return mShopReportModel?.inspectStartTime!!.longToFormedstr().replace("-", ".")
        }
        return ""
    }

    /**
     * The rectifier row is hidden during SELF_CHECKING and SCORING and shown in every other
     * status.
     */
    private fun refreshState() {
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
            rectify_person_lay.visibility = View.GONE
        } else {
            rectify_person_lay.visibility = View.VISIBLE
        }
    }

    /**
     * Resets every total, then walks template nodes and, for customized reports, customized nodes.
     * Example: realScore 40, maxScore 50, totalScore 100 and customizedRealScore -5 give 0.8 × 100
     * − 5 = 75. A negative result is clamped to 0, and a zero maxScore yields 0 instead of
     * dividing.
     */
    private fun prepareData(reportModel: PatrolReportUploadModel) {
        totalScore = 0f
        maxScore = 0f
        realScore = 0f
        finalScore = 0f
        customizedRealScore = 0f
        reportModel.detail?.nodes?.let {
            if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
                // During SELF_CHECKING and SCORING, rows are grouped by parent and applicability
                // instead of by parent and rectify result.
                findRootChildItem(it as MutableList<PatrolTemplateNode>, "self_check_apply")
            } else {
                findRootChildItem(it as MutableList<PatrolTemplateNode>)
            }
        }
        if (reportModel.customizedReport == true) {
            reportModel.customizedDetail?.customizedNodes?.let {
                if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
                    findCustomizedRootChildItem(it as MutableList<PatrolTemplateNode>, "self_check_apply")
                } else {
                    findCustomizedRootChildItem(it as MutableList<PatrolTemplateNode>)
                }
            }
        }
        if (maxScore > 0) {
            finalScore = (realScore / maxScore) * totalScore + customizedRealScore
            if (finalScore < 0) {
                finalScore = 0f
            }
        } else {
            finalScore = 0f
        }
    }

    /**
     * PatrolReportModel.parseNodes calls back once per item with its ancestor names. Each call
     * builds a row, updates the totals and counts, converts detail rules, registers the row by id
     * and collects V3 rectifiers. With the default grouping, the keys look like "p1@HAS_PROBLEM".
     */
    private fun findRootChildItem(
        templateNodeList: MutableList<PatrolTemplateNode>, categoryField: String = "rectify_result"
    ) {
        val firstExistList = mutableListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { item, ancestorsNames ->
            val scoreItemModel = PatrolScoreItemModel()
            val key = when (categoryField) {
                "rectify_result" -> {
                    "${item.context?.parentId}@${item.context?.reportRectifyResult}"
                }

                "self_check_apply" -> {
                    "${item.context?.parentId}@${item.context?.reportRectifyResult == "NOT_APPLY"}"
                }

                else -> {
                    "${item.context?.parentId}@"
                }

            }
            // Only the first row for each parent and group key is flagged, so rows of one ancestor
            // with the same result share a single first marker.
            if (key !in firstExistList) {
                scoreItemModel.isFirstOfSameAncestor = true
                firstExistList.add(key)
            }

            scoreItemModel.standardPictures = item.context?.standardPictures
            scoreItemModel.selfCheckRemark = item.context?.selfCheckRemark
            scoreItemModel.applyForSelfCheck = item.context?.applyForSelfCheck ?: true
            scoreItemModel.ancestorsNames = ancestorsNames
            scoreItemModel.templateId = item.context?.templateId ?: ""
            scoreItemModel.templateNodeId = item.context?.id ?: ""
            scoreItemModel.totalScore = item.context?.score?.toFloat() ?: 0f
            scoreItemModel.patrolScoreName = item.context?.name
            scoreItemModel.content = item.context?.remark
            scoreItemModel.realScore = item.context?.patrolScore ?: 0f
            scoreItemModel.comments = item.context?.remark ?: ""
            scoreItemModel.reportRectifyResult = item.context?.reportRectifyResult ?: ""
            totalItemCount++
            totalScore += scoreItemModel.totalScore
            // NOT_APPLY items add to totalScore but not to maxScore or realScore. Example: items
            // worth 10 and 5, with the 5 NOT_APPLY, give totalScore 15 and maxScore 10.
            if (item.context?.reportRectifyResult != "NOT_APPLY") {
                maxScore += scoreItemModel.totalScore
                realScore += scoreItemModel.realScore
            }
            scoreItemModel.assignRectifyPerson = item.context?.assignRectifyPerson
            calcTypeItemCount(scoreItemModel)

            scoreItemModel.nodeScoreType = item.context?.nodeScoreType
            scoreItemModel.importance = item.context?.importance
            scoreItemModel.scoringRuleApplyScope = item.context?.scoringRuleApplyScope
            scoreItemModel.dutyPerson = item.context?.dutyPerson
            //处理明细规则
            if (mShopReportModel?.customizedReport != true) {
                scoreItemModel.detailRegulations = arrayListOf()
                val rules = item.context?.detailRegulations ?: emptyList()
                convertRegulation(rules, scoreItemModel, totalCheckNodeHashMap)
            }
            totalCheckNodeHashMap[scoreItemModel.templateNodeId ?: ""] = scoreItemModel
            scoreDetailItemList.add(scoreItemModel)

            if (mShopReportModel?.ver == "V3") {
                item.context?.assignRectifyPerson?.let {
                    // The list check skips a UUID already collected.
                    if (it !in             rectifiers                    ) rectifiers                        . add (it)
                }
            }
        }
    }

    /**
     * Each rule becomes a child row flagged isRule, carrying its own scores and result. The row
     * takes the parent's markStrategy, is appended to the parent's detailRegulations and is keyed
     * by rule id in nodeMap.
     */
    private fun convertRegulation(
        ruleScores: List<PatrolScoreRegulation>, currentScoreItem: PatrolScoreItemModel,
        nodeMap: HashMap<String, PatrolScoreItemModel>
    ) {
        ruleScores.forEach { rule ->
            val realScoreItemModel = PatrolScoreItemModel()
            realScoreItemModel.isRule = true
            realScoreItemModel.realScore = rule.patrolScore ?: 0f
            realScoreItemModel.templateNodeId = rule.id
            realScoreItemModel.patrolScoreName = rule.name
            realScoreItemModel.comments = rule.remark
            realScoreItemModel.selfCheckRemark = rule.selfCheckRemark
            realScoreItemModel.totalScore = rule.score ?: 0f
            realScoreItemModel.markStrategy = currentScoreItem.markStrategy
            realScoreItemModel.reportRectifyResult = rule.reportRectifyResult
            currentScoreItem.detailRegulations?.add(realScoreItemModel)
            nodeMap[realScoreItemModel.templateNodeId ?: ""] = realScoreItemModel
        }
    }

    /**
     * Only the three known results are counted; an empty or other value leaves all counters
     * unchanged.
     */
    private fun calcTypeItemCount(item: PatrolScoreItemModel) {
        item.reportRectifyResult?.let {
            when (it) {
                "HAS_PROBLEM" -> {
                    this.hasProblemItemCount++
                }

                "NO_PROBLEM" -> {
                    this.noProblemItemCount++
                }

                "NOT_APPLY" -> {
                    this.notApplyItemCount++
                }

                else -> {}
            }
        }
    }

    /**
     * Customized nodes always get NEGATIVE_SCORE and no detail rules, and they do not touch
     * totalScore, maxScore or realScore. Only HAS_PROBLEM nodes deduct: a full score of 10 with
     * patrolScore 6 adds -4 to customizedRealScore, while patrolScore 10 or more adds 0. Other
     * nodes show their full score.
     */
    private fun findCustomizedRootChildItem(
        templateNodeList: MutableList<PatrolTemplateNode>, categoryField: String = "rectify_result"
    ) {
        val firstExistList = mutableListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { item, ancestorsName ->

            val scoreItemModel = PatrolScoreItemModel()
            val key = when (categoryField) {
                "rectify_result" -> {
                    "${item.context?.parentId}@${item.context?.reportRectifyResult}"
                }

                "self_check_apply" -> {
                    "${item.context?.parentId}@${item.context?.reportRectifyResult == "NOT_APPLY"}"
                }

                else -> {
                    "${item.context?.parentId}@"
                }

            }
            if (key !in firstExistList) {
                scoreItemModel.isFirstOfSameAncestor = true
                firstExistList.add(key)
            }
            scoreItemModel.standardPictures = item.context?.standardPictures
            scoreItemModel.selfCheckRemark = item.context?.selfCheckRemark
            scoreItemModel.applyForSelfCheck = item.context?.applyForSelfCheck ?: true
            scoreItemModel.ancestorsNames = ancestorsName
            scoreItemModel.templateId = item.context?.templateId ?: ""
            scoreItemModel.templateNodeId = item.context?.id ?: ""
            scoreItemModel.totalScore = item.context?.score?.toFloat() ?: 0f
            scoreItemModel.patrolScoreName = item.context?.name
            scoreItemModel.content = item.context?.remark
            scoreItemModel.markStrategy = "NEGATIVE_SCORE"
            scoreItemModel.comments = item.context?.remark ?: ""
            scoreItemModel.reportRectifyResult = item.context?.reportRectifyResult ?: ""
            if (item.context?.reportRectifyResult == "HAS_PROBLEM") {
                scoreItemModel.realScore = item.context?.patrolScore ?: 0f
                var subScore = scoreItemModel.totalScore - (item.context?.patrolScore ?: 0f)
                if (subScore > 0) {
                    subScore *= -1
                } else {
                    subScore = 0f
                }
                customizedRealScore += subScore
            } else {
                scoreItemModel.realScore = scoreItemModel.totalScore
            }
            totalItemCount++
            scoreItemModel.assignRectifyPerson = item.context?.assignRectifyPerson
            calcTypeItemCount(scoreItemModel)
            totalCheckNodeHashMap[scoreItemModel.templateNodeId ?: ""] = scoreItemModel
            scoreDetailItemList.add(scoreItemModel)
            if (mShopReportModel?.ver == "V3") {
                item.context?.assignRectifyPerson?.let {
                    if (it !in             rectifiers                    ) rectifiers                        . add (it)
                }
            }
        }
    }

    /**
     * Merges the template, detail-rule and, for customized reports, customized picture mappings.
     * Entries sharing a key collapse into one picture model whose node set collects each item id.
     * Example: key k mapped to nodes n1 and n2 yields one model with {n1, n2}.
     */
    private fun prepareImgData() {
        val picKeyPosMap: HashMap<String, Int> = HashMap<String, Int>()
        val mapping = mutableListOf<MappinItem>()
        mapping.addAll(mShopReportModel?.detail?.mapping ?: emptyList())
        mapping.addAll(mShopReportModel?.detail?.detailRegulationMapping ?: emptyList())
        if (mShopReportModel?.customizedReport == true) {
            mapping.addAll(mShopReportModel?.customizedDetail?.mapping ?: emptyList())
        }
        mapping.forEach {
            if (picKeyPosMap.containsKey(it.key)) {
                val index: Int? = picKeyPosMap[it.key]
                val patrolReportPicModel: PatrolReportPicModel? = patrolPicModelList[index!!]
                patrolReportPicModel?.templateNodeSet?.add(it.itemId ?: "")
            } else {
                val patrolReportPicModel = PatrolReportPicModel()
                // A URL from the upload map takes precedence over the mapping's imagePath; with
                // neither, imgUrl is left unset.
                if (picurlMapByUploadKey.containsKey(it.key)) {
                    patrolReportPicModel.imgUrl = picurlMapByUploadKey[it.key]
                } else if (it.imagePath != null) {
                    patrolReportPicModel.imgUrl = it.imagePath
                }
                patrolReportPicModel.templateNodeSet.add(it.itemId ?: "")
                patrolReportPicModel.uuid = GuidHelper.getGuid()
                patrolReportPicModel.mediaType = it.mediaType
                patrolReportPicModel.videoPath = it.playUrl
                patrolReportPicModel.imgUploadKey = it.key ?: ""
                picKeyPosMap[it.key ?: ""] = patrolPicModelList.size
                patrolPicModelList.add(patrolReportPicModel)
            }
        }
        // Runs only after the list is complete, so each picture goes to every node it was mapped
        // to.
        patrolPicModelList.forEach {
            setChooseData(it)
        }
    }

    /**
     * Adds a fresh MappinItem copy to the mPics of each mapped row; node ids with no row are
     * ignored.
     */
    private fun setChooseData(patrolPicModel: PatrolReportPicModel) {
        patrolPicModel.templateNodeSet.forEach {
            if (totalCheckNodeHashMap.containsKey(it)) {
                val mappinItem = MappinItem()
                mappinItem.imagePath = patrolPicModel.imgUrl
                mappinItem.mediaType = patrolPicModel.mediaType
                mappinItem.videoPath = patrolPicModel.videoPath
                mappinItem.key = patrolPicModel.imgUploadKey
                totalCheckNodeHashMap[it]?.mPics?.add(mappinItem)
            }
        }
    }

    /**
     * Empties the container first, so every call fully rebuilds the visible rows. The summary
     * views are created and filled once, then reused on later visits to the tab.
     */
    private fun refreshScoreDetail() {
        score_item_lay.removeAllViews()
        when (currentTab) {
            SHOW_SUMMARY -> {
                no_content_view.visibility = View.GONE
                if (additionInfoView == null) {
                    additionInfoView = AdditionInfoView(this)
                    additionInfoView!!.setData(mShopReportModel?.additionInfo ?: AdditionInfo())
                }
                score_item_lay.addView(additionInfoView)
                if (scoreSummaryView == null) {
                    scoreSummaryView = ScoreSummaryView(this)
                    scoreSummaryView!!.setData(
                        totalScore,
                        realScore,
                        finalScore,
                        mShopReportModel?.detail?.nodes ?: emptyList(),
                        templateScoreList ?: emptyList()
                    )
                }
                score_item_lay.addView(scoreSummaryView)
            }

            else -> {
                val reportCustomized = (mShopReportModel?.customizedReport == true)
                nodeShow.clear()
                // In SELF_CHECKING and SCORING, the has-problem tab lists applicable rows and the
                // no-problem tab lists NOT_APPLY rows.
                if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SELF_CHECKING.name) {
                    scoreDetailItemList.forEach {
                        if ((currentTab == SHOW_HAS_PROBLEM && it.reportRectifyResult != "NOT_APPLY") || (currentTab == SHOW_NO_PROBLEM && it.reportRectifyResult == "NOT_APPLY")) {
                            nodeShow.add(it)
                        }
                    }
                } else {
                    // In other states a row appears only where its result matches the tab exactly,
                    // so rows with an empty result show on no tab.
                    scoreDetailItemList.forEach {
                        if ((currentTab == SHOW_NO_PROBLEM && it.reportRectifyResult == "NO_PROBLEM") || (currentTab == SHOW_HAS_PROBLEM && it.reportRectifyResult == "HAS_PROBLEM") || (currentTab == SHOW_NOT_APPLY && it.reportRectifyResult == "NOT_APPLY")) {
                            nodeShow.add(it)
                        }
                    }
                }

                if (nodeShow.isEmpty()) {
                    no_content_view.visibility = View.VISIBLE
                } else {
                    no_content_view.visibility = View.GONE
                }

                nodeShow.forEach {
                    // Self-check reports use the mark item, which shows its score only once the
                    // report has left SCORING and SELF_CHECKING. V3 reports and all other reports
                    // use different score rows, which show customized reports' scores as
                    // deductions.
                    if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                        val isSelfCheckStatus = (mShopReportModel?.status in arrayListOf(
                            ReportStatus.SCORING.name, ReportStatus.SELF_CHECKING.name
                        ))
                        val report = PatrolScoreMarkItem(this).setReportData(
                            it,
                            showScore = isSelfCheckStatus.not()
                        )
                        score_item_lay.addView(report)
                    } else if (mShopReportModel?.ver == "V3") {
                        val addView = ReportScoreItemView(this).setReportData(
                            it,
                            customizedReport = reportCustomized
                        )
                        score_item_lay.addView(addView)
                    } else {
                        val addView = PatrolReportScoreItem(this).setReportData(
                            it,
                            customizedReport = reportCustomized
                        )
                        score_item_lay.addView(addView)
                    }
                }
            }
        }
    }

    /**
     * Fills the score, total and item-count texts, then the per-result counts for DEDUCTION or
     * SCORE. Any other strategy leaves the count layout as refreshRadioDescribe set it.
     * Calculation rule tokens are translated through ReportHelper's map, and unknown tokens are
     * inserted raw with spaces around them.
     */
    private fun refreshHeadSummary() {
        mShopReportModel?.let {
            val format = FormatUtils.getNumberFormatter(1)
            val totalItemFmt = format.format(totalItemCount)
            var reportScoreFmt = ""
            reportScoreFmt = if (it.customizedReport == true) {
                format.format(finalScore)
            } else {
                format.format(it.score ?: 0f)
            }

            var tvRealScoreStr = getString(R.string.score_)
            tvRealScoreStr += String.format(getString(R.string.score), reportScoreFmt)
            tv_real_score.text = tvRealScoreStr
            var tvTotalStr = getString(R.string.patrol_total_score)
            tvTotalStr += String.format(getString(R.string.score), format.format(totalScore))
            tvTotalStr = "($tvTotalStr)"
            tv_total_score.text = tvTotalStr
            var strScoreCount = getString(R.string.str_score_count)
            strScoreCount += String.format(getString(R.string.fmt_score_count), totalItemFmt)
            tv_item_count.text = strScoreCount

            when (it.markStrategy) {
                "DEDUCTION" -> {
                    deduct_summary_lay.visibility = View.VISIBLE
                    var hasProblemCountStr = getString(R.string.str_has_problem_count)
                    hasProblemCountStr += String.format(getString(R.string.fmt_score_count), format.format(hasProblemItemCount))
                    var noProblemCountStr = getString(R.string.str_no_problem_count)
                    noProblemCountStr += String.format(getString(R.string.fmt_score_count), format.format(noProblemItemCount))
                    var notApplyCountStr = getString(R.string.str_not_apply_count)
                    notApplyCountStr += String.format(getString(R.string.fmt_score_count), format.format(notApplyItemCount))
                    tv_count_hasproblem.text = hasProblemCountStr
                    tv_count_noproblem.text = noProblemCountStr
                    tv_count_notapply.text = notApplyCountStr
                }

                "SCORE" -> {
                    deduct_summary_lay.visibility = View.VISIBLE
                    var passCountStr = getString(R.string.str_not_pass)
                    passCountStr += ":${String.format(getString(R.string.fmt_score_count), format.format(hasProblemItemCount))}"
                    var failCountStr = getString(R.string.str_pass)
                    failCountStr += ":${String.format(getString(R.string.fmt_score_count), format.format(noProblemItemCount))}"
                    var notApplyCountStr = getString(R.string.str_not_apply_count)
                    notApplyCountStr += String.format(getString(R.string.fmt_score_count), format.format(notApplyItemCount))
                    tv_count_hasproblem.text = passCountStr
                    tv_count_noproblem.text = failCountStr
                    tv_count_notapply.text = notApplyCountStr
                }
            }
            // The rule text is filled only when calculateRule has entries.
            tv_calc_rule.setGone(!it.detail?.calculateRule.isNullOrEmpty())
            if (!it.detail?.calculateRule.isNullOrEmpty()) {
                var calcRuleStr = ""
                val calcRuleStrMap = ReportHelper.getCalcRuleStrMap(this)
                val strBuilder = StringBuilder()
                it.detail?.calculateRule?.forEach {
                    if (calcRuleStrMap.containsKey(it)) {
                        strBuilder.append(calcRuleStrMap[it])
                    } else {
                        strBuilder.append(" $it ")
                    }
                }
                calcRuleStr = getString(R.string.str_score_calc_formula) + " " + strBuilder
                tv_calc_rule.text = calcRuleStr
            }
        }
    }

    /**
     * Saves the report through the upload of UploadNewReportAsync.kt (the app's upload, its
     * answer and the fill-form step); submitting is cleared on a null model, so the button can be
     * used again.
     */
    private fun uploadNewReport(upModel: PatrolReportUploadModel?) {
        if (upModel == null) {
            submitting = false
            return
        }
        uploadNewReportAsync(upModel)
    }

    /**
     * True only when the next step's form is FILL_FORM and the current user may execute it; a null
     * instance gives false.
     */
    internal fun checkFillForm(instance: PatrolProcessInstanceBean?): Boolean {
        return instance?.nextStep?.form?.type == "FILL_FORM" && instance.curUserEnableExecute == true
    }

    private fun getSelfCheckTaskDetails() {
        if (TextUtils.isEmpty(mShopReportModel?.taskId)) {
            tv_report_task.text = "--"
        } else {
            lifecycleScope.launch {
                selfCheckTaskDetailsTask()
            }
        }
    }

    private fun getTaskDetail() {
        if (TextUtils.isEmpty(mShopReportModel?.taskId)) {
            tv_report_task.text = "--"
        } else {
            showWaitDialog()
            doAsync {
                getTaskDetailTask()
            }
        }
    }

    /**
     * Carrier for the preview's inputs, read once and consumed by initData; reportModel is
     * non-null, and templateScoreList, processInstanceId and flowTaskId may be null.
     */
    data class PreViewEvent(
        var loadType: Int,
        var nameMap: HashMap<String, String>,
        var picUploadMap: HashMap<String, PatrolReportPicModel>,
        var reportModel: PatrolReportUploadModel,
        var templateScoreList: ArrayList<Pair<String, Float>>? = null,
        var processInstanceId: String? = null,
        var flowTaskId: String? = null,
        var totalDuration: Int = 0,
    )

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPrevieEvent(event: PreViewEvent) {
    }

    companion object {
        /**
         * Values held in currentTab and matched by refreshScoreDetail to choose which rows to
         * show.
         */
        const val SHOW_SUMMARY = 0
        const val SHOW_HAS_PROBLEM = 1
        const val SHOW_NO_PROBLEM = 2
        const val SHOW_NOT_APPLY = 3

        const val REQUEST_PREVIEW = 20002
    }
}

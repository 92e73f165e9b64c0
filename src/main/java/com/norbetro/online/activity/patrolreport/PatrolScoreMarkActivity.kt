/*
 * Lets a user score the patrol report draft passed in the intent, and save it as a draft or submit
 * it. Per item, the user can edit scores, comments and duty persons; for the whole report, they
 * pick notifiers and one rectifier. Setup runs in a fixed order: the draft fills the person lists,
 * the list and its person footer are built, then the draft's nodes are parsed into scoreItemMap
 * (rule items included) and scoreItemList (top-level, non-rule items only). Person pickers start
 * with a sticky SelectorRequestEvent and answer with a UserSelectorResultEvent, which is routed by
 * the request codes in the companion. A ScoreChangeEvent makes the activity ask the server for a
 * fresh total, and uploads write into and send the same draft object read from the intent.
 */
package com.norbetro.online.activity.patrolreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.PatrolReportApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.EditTextInputFilter
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.koToast
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.patrol.PatrolButton
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

import kotlinx.android.synthetic.main.activity_patrolscoremark.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jsoup.helper.StringUtil

class PatrolScoreMarkActivity() : BaseFragmentActivity() {
    private var templateName = ""
    private var currentStore: StoreModel? = null
    private lateinit var adapter: RecAdapter
    private val scoreNodeList = ArrayList<PatrolTemplateNode>()
    /**
     * Every item parsed from the draft, filled by ReportHelper.parseScoreItems and kept in
     * insertion order. It includes rule items, so the check methods that walk it see those too,
     * and refreshTitleView looks up a rule's parent here by parentId.
     */
    private val scoreItemMap = LinkedHashMap<String, PatrolScoreListItem>()
    private lateinit var rectifyPersonView: PersonChooseWidget
    private lateinit var notifiersView: PersonChooseWidget
    /**
     * Data of the top-level adapter: the entries of scoreItemMap whose isRule is false, in map
     * order.
     */
    val scoreItemList = ArrayList<PatrolScoreListItem>()
    /**
     * Item whose duty person is being assigned. It is set when the popup option is clicked and
     * read when the REQ_ASSIGN_DUTY_PERSON result arrives.
     */
    private var selectItem: PatrolScoreListItem? = null
    // 抄送人
    private val notifiers = arrayListOf<String>()
    // 整改负责人
    val rectifiers = mutableListOf<String>()
    // 巡检的责任人
    private val dutyPersons = mutableListOf<String>()
    /**
     * Latest score breakdown from the server. It stays null until the first successful refresh and
     * is handed to the details popup.
     */
    var scoreDetailsModel: PatrolScoreDetailsModel? = null
    /**
     * The draft from the intent. buildUploadModel writes into this same object, so a failed upload
     * still leaves its fields changed.
     */
    private lateinit var body: PatrolReportUploadModel
    private var taskDetails: TaskModel? = null
    private var fromTaskDetails = false
    // 当前巡检中至少有一项是关联责任人的，才会出现负责人选择器
    private var relDutyPerson = false
    /**
     * Set when the nodes finish loading; the upload's duration and inspectStartTime are both taken
     * from it.
     */
    private var patrolStartTime = 0L
    /**
     * Picture mapping entries grouped by itemId, rebuilt by preparePicData before the items are
     * parsed.
     */
    private var picMappingMap: HashMap<String, ArrayList<MappinItem>> = HashMap()
    /**
     * Last total returned by the server, 0 when the server sends "NaN" or no total; it is copied
     * into body.score on upload.
     */
    var reportScore = 0F
    /**
     * Display names keyed by user id, seeded from the draft's nameMap and extended when the store
     * manager or a chosen rectifier is added.
     */
    val myNameMap = HashMap<String, String>()
    /**
     * Assigned only inside loadScoreNodesFromDraft, so the details popup and getDetailsNodes need
     * that load to have run first.
     */
    private lateinit var currentNodes: List<PatrolTemplateNode>
    private var currentTemplate: PatrolTemplateModel? = null
    private var patrolScorePopup: PatrolScoreIllustrateView? = null
    /**
     * Ids split from body.handler; the notifier widget shows them as fixed entries that the user
     * cannot remove.
     */
    private val handlers = arrayListOf<String>()


    /**
     * The order matters: the person lists must be filled before the footer shows them, and the
     * adapter must exist before loading notifies it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolscoremark)
        // Registered before loading, because the load posts a ScoreChangeEvent that this activity
        // must receive to show its first total.
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
        loadScoreNodesFromDraft(body)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)
        // The cast throws if the extra is missing or holds another type, so callers must always
        // pass a PatrolReportUploadModel under this key.
        body = intent.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
        currentTemplate = DataManager.instance.findTemplateById(body.templateId?:"")
        templateName = currentTemplate?.name ?: ""
        currentStore = DataManager.instance.findStoreAuto(body.storeId?:"")
        myNameMap.putAll(body.nameMap?: mapOf())
        // A draft still in SCORING status starts fresh: the store manager becomes the rectifier
        // and the handlers become the notifiers. Any other status restores the people saved in the
        // draft.
        if (body.status == ReportStatus.SCORING.name) {
            // 打分，直接加上门店店长，作为整改负责人
            DataManager.instance.findStoreAuto(body.storeId?:"")?.let {
                it.storeManagerId?.let {
                    val nickName = DataManager.instance.findContactByUUid(it).nickname ?: ""
                    // The manager is added only when the contact has a non-empty nickname.
                    // Otherwise the rectifier list stays empty and checkRectify later returns
                    // false.
                    if (!TextUtils.isEmpty(nickName)) {
                        rectifiers.add(it)
                        myNameMap[it] = nickName
                    }
                }
            }
            body.handler?.let {
                handlers.addAll(it.split(","))
            }
            notifiers.addAll(handlers)
        } else {
            dutyPersons.clear()
            body.detail?.allDutyPersons?.let {
                dutyPersons.addAll(it.split(","))
            }
            body.rectifyPerson?.let {
                rectifiers.addAll(it.split(","))
            }
            body.handler?.let {
                handlers.addAll(it.split(","))
            }
            // A saved notifierDraft wins over handlers; buildUploadModel writes that field only
            // when saving a draft for a task.
            if (body.detail?.notifierDraft?.isNotEmpty() == true) {
                notifiers.addAll(body.detail?.notifierDraft?: mutableListOf())
            } else {
                notifiers.addAll(handlers)
            }
        }
    }

    private fun initView() {
        patrolScorePopup = PatrolScoreIllustrateView(this)
        rv_score_mark.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RecAdapter(scoreItemList)
        rv_score_mark.adapter = adapter
        rv_score_mark.itemAnimator = null
        // Must follow the adapter assignment, because the footer is attached to that adapter.
        addPersonFooterView()
    }

    private fun initListener() {
        duty_person_widget.setOnClickListener {
            selectDutyPerson()
        }

        // Restores the arrow icon however the popup closes, including taps outside it.
        patrolScorePopup?.setOnDismissListener {
            iv_drawer_status.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_drawer_up))
        }
        tv_show_details.setOnClickListener {
            // The same label toggles the popup: the first tap fills it with the current breakdown
            // and shows it, the next tap dismisses it.
            if (patrolScorePopup != null && !patrolScorePopup!!.isShowing) {
                iv_drawer_status.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_drawer_down))
                // Reads currentNodes, which throws if the node load has not yet assigned it.
                patrolScorePopup?.setScoreDetails(scoreDetailsModel, currentTemplate?.calculateRule?: listOf(), currentNodes)
                patrolScorePopup?.showAsDropUp(bottom_divider)
            } else {
                patrolScorePopup?.dismiss()
            }
        }
        save_to_draft.setOnClickListener {
            uploadReport(PatrolUploadConstant.SCORING_DRAFTS)
        }

        upload_btn.setOnClickListener(CommitClickListener(this))
    }

    private fun addPersonFooterView() {
        val footerView = LayoutInflater.from(this).inflate(R.layout.view_selfchecking_persons, null)
        adapter.setFooterView(footerView)
        notifiersView = footerView.findViewById(R.id.notifier_choose_view)
        rectifyPersonView = footerView.findViewById(R.id.scoring_person_choose_view)
        val tvRectifyPersonTitle = footerView.findViewById<TextView>(R.id.tv_rectify_person_title)
        tvRectifyPersonTitle.text = getString(R.string.handler)
        notifiersView.editAble = false
        notifiersView.addOnly = true
        // Handlers are registered as fixed before the chosen list is set; onUserChosen puts these
        // fixed ids back at the front of the list after each selection.
        notifiersView.trySetFixedPersons(handlers)
        notifiersView.setChoosedPersons(notifiers)
        notifiersView.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                val selectedStaffs = ArrayList<String>()
                selectedStaffs.addAll(notifiers)
                // 过滤掉固化人员
                selectedStaffs.removeAll(notifiersView.getFixedPersons()?: mutableListOf())
                val intent = Intent(this@PatrolScoreMarkActivity, UserSelectorActivity::class.java)
                val selectorParam = SelectorRequestParam(selectedStaffs, null, REQ_NOTIFIER, requestClassName = TAG)
                EventBus.getDefault().postSticky(SelectorRequestEvent(selectorParam))
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // The position is used directly as an index into notifiers, so the widget's order
                // must match that list's order.
                notifiers.removeAt(position)
                notifiersView.setChoosedPersons(notifiers)
            }

        })
        rectifyPersonView.apply {
            // Only one rectifier can be shown, which matches REQ_RECTIFY_PERSON always replacing
            // the list with a single id.
            setMaxCount(1)
            setChoosedPersons(rectifiers)
        }
        rectifyPersonView.setMyListener(object  : PersonChooseWidget.PersonChooseListener{
            override fun addPerson() {
                selectPerson()
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // With at most one entry, deleting it just clears the list.
                rectifiers.clear()
                refreshRectifyPersonView()
            }

        })
    }

    private fun loadScoreNodesFromDraft(body: PatrolReportUploadModel) {
        lifecycleScope.launch {
            // Assigned first, because preparePicData's caller chain and everything below read
            // currentNodes.
            currentNodes = body.detail?.nodes ?: emptyList()
            // Must run before parsing, since the mapping map is passed into parseScoreItems.
            preparePicData()
            // A draft without markStrategy is parsed as "SCORE".
            ReportHelper.parseScoreItems(true, currentNodes, scoreNodeList, scoreItemMap, body.markStrategy ?: "SCORE", currentTemplate, null, picMappingMap, body.detail?.scoreHabit)
            scoreItemList.clear()
            for (item in scoreItemMap) {
                if (!item.value.isRule) {
                    // If any shown item has relDutyPerson true, the duty-person row is shown and
                    // the missing-duty-person prompt below may open.
                    if (item.value.relDutyPerson == true) {
                        relDutyPerson = true
                    }
                    scoreItemList.add(item.value)
                }
            }
            duty_person_widget.setGone(relDutyPerson)
            duty_person_divider.setGone(relDutyPerson)
            refreshDutyPersonView()
            // 没有分类时，margin大一点
            if (scoreItemList.isNotEmpty() && TextUtils.isEmpty(scoreItemList[0].ancestorsNames)) {
                val lp = duty_person_divider.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = dip2px(this@PatrolScoreMarkActivity, 10F)
            }
            // 计时
            patrolStartTime = System.currentTimeMillis()
            adapter.notifyDataSetChanged()
            // Asks for the first server total as soon as the list is ready.
            EventBus.getDefault().post(ScoreChangeEvent())
            // Prompts only when duty persons matter for this report and the draft has none.
            if (relDutyPerson && dutyPersons.isEmpty()) {
                showSelectDutyPersonDialog()
            }
        }
    }

    /**
     * 选责任人
     */
    private fun selectDutyPerson() {
        // The current duty persons are preselected, and the picker is limited to the current
        // store's users with the patrol_report_manager authority. The REQ_DUTY_PERSON result
        // replaces the whole list.
        val intent = Intent(this, UserSelectorActivity::class.java)
        val param = UserSelectorActivity.UserSlectorFilterParam().apply {
            currentStore?.id?.let {
                this.storeIdsToFilterUser = arrayListOf(it)
            }
            this.authorityCode = "patrol_report_manager"
        }
        val selectorParam = SelectorRequestParam(dutyPersons, param, REQ_DUTY_PERSON, requestClassName = TAG)
        EventBus.getDefault().postSticky(SelectorRequestEvent(selectorParam))
        startActivity(intent)
    }

    private fun showSelectDutyPersonDialog() {
        val dialog = MyDialog.comfirm(this, "", getString(R.string.str_add_duty_person_tip), object : MyDialog.SureCallback {
            override fun onClick(tag: Int) {
                // Any button other than LEFT opens the duty-person picker.
                if (tag != MyDialog.SureCallback.LEFT) {
                    selectDutyPerson()
                }
            }
        })
        dialog.hideTitle()
        dialog.setRightTxt(getString(R.string.add))
    }

    /**
     * Groups both mapping lists by itemId into one map. For example, A and B with itemId "1" and C
     * with a null key give {"1": [A, B]}. Regulation entries for the same itemId are appended to
     * that same list, and a null itemId is grouped under "".
     */
    private fun preparePicData() {
        picMappingMap.clear()
        val mapping = body.detail?.mapping?: emptyList()
        for (mapItem in mapping) {
            if (mapItem.key == null) continue
            if (!picMappingMap.containsKey(mapItem.itemId?: "")) {
                picMappingMap[mapItem.itemId?: ""] = arrayListOf()
            }
            picMappingMap[mapItem.itemId?: ""]?.add(mapItem)
        }
        val detailRegulationMapping = body.detail?.detailRegulationMapping?: emptyList()
        for (mapItem in detailRegulationMapping) {
            if (mapItem.key == null) continue
            if (!picMappingMap.containsKey(mapItem.itemId?: "")) {
                picMappingMap[mapItem.itemId?: ""] = arrayListOf()
            }
            picMappingMap[mapItem.itemId?: ""]?.add(mapItem)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 20002 is handled. A RESULT_OK from it is passed on unchanged and the screen
        // closes.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                20002 -> {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        } else if (202 == resultCode) {
            when (requestCode) {
                20002 -> {
                    val intent = getIntent()
                    // A 202 result is passed back as 202 only when this screen was opened from
                    // task details; otherwise it becomes RESULT_OK.
                    if (fromTaskDetails) {
                        // 从我的任务进去时，回调也用202
                        setResult(202, intent)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChange(ev: ScoreChangeEvent) {
        refreshTemplateScore()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // Picker results are broadcast, so results meant for other screens are ignored by
        // comparing requestClassName with TAG.
        if (event.param.requestClassName != TAG) {
            return
        }
        val editParam = event.param.copy()
        when (editParam.requestCode) {
            REQ_NOTIFIER -> {
                // The list is rebuilt as the fixed ids followed by the newly selected ids,
                // skipping duplicates. For example, fixed [h1] plus selected [x, h1] gives [h1,
                // x].
                notifiers.clear()
                notifiers.addAll(notifiersView.getFixedPersons()?: mutableListOf())
                for (selected in editParam.rootNode.selectedLeaveNodeIdList) {
                    if (!notifiers.contains(selected)) {
                        notifiers.add(selected)
                    }
                }
                notifiersView.setChoosedPersons(notifiers)
            }
            REQ_DUTY_PERSON -> {
                dutyPersons.clear()
                dutyPersons.addAll(editParam.rootNode.selectedLeaveNodeIdList)
                val selectedStaffNames = ArrayList<String>()
                for (selectedStaff in dutyPersons) {
                    val nickName = DataManager.instance.findContactByUUid(selectedStaff).nickname ?: ""
                    if (!TextUtils.isEmpty(nickName)) {
                        selectedStaffNames.add(nickName)
                    }
                }
                refreshDutyPersonView()
                // The score request sends every duty person not assigned to an item, so changing
                // the duty persons triggers a new total.
                EventBus.getDefault().post(ScoreChangeEvent())
            }
            REQ_ASSIGN_DUTY_PERSON -> {
                val choosePersons = editParam.rootNode.selectedLeaveNodeIdList
                // Several chosen ids are stored on the item as one comma-joined string, and only
                // that row is redrawn.
                selectItem?.dutyPerson = choosePersons.joinToString(",")
                adapter.notifyItemChanged(adapter.data.indexOf(selectItem))
                EventBus.getDefault().post(ScoreChangeEvent())
            }
            REQ_RECTIFY_PERSON -> {
                // This picker is opened in single-choice mode, and its single result is read from
                // rootNode's id and name instead of the selected-leaf list.
                val rectifyStaff = editParam.rootNode
                rectifiers.clear()
                rectifiers.add(rectifyStaff.nodeId ?: "")
                myNameMap[rectifyStaff.nodeId ?: ""] = rectifyStaff.nodeName ?: ""
                refreshRectifyPersonView()
            }
        }
    }

    private fun refreshDutyPersonView() {
        if (dutyPersons.isEmpty()) {
            duty_person_widget.setRightText(getString(R.string.pls_choose))
        } else {
            duty_person_widget.setRightText(String.format(getString(R.string.str_selected), dutyPersons.size))
        }
    }

    /**
     * 刷新模板总得分
     */
    private fun refreshTemplateScore() {
        // Nothing is requested while there are no items.
        if (scoreItemList.isEmpty()) return
        lifecycleScope.launch {
            refreshTemplateScoreBody()
        }
    }

    private suspend fun refreshTemplateScoreBody() {
        // The server computes the total from a report built from the current items; the network
        // call runs on the IO dispatcher.
        val resp = withContext(Dispatchers.IO) {
            PatrolReportApi.getPatrolScoreDetails(buildCalcReport())
        }
        if (resp?.isSucceed == true) {
            // A successful response with no data leaves the previous score and texts untouched.
            val data = resp.data ?: return
            scoreDetailsModel = data

            // 1. 计算满分
            var totalFullScore = 0.0f
            // The full score is the sum of totalScore over the top-level items only. For example,
            // items worth 10 and 20 show a full score of 30.
            for (item in scoreItemList) {
                totalFullScore += item.totalScore
            }

            // 2. 更新顶部显示
            val tempScore = if (data.totalScore != "NaN") data.totalScore?.toFloat() ?: 0.0f else 0.0f

            reportScore = tempScore

            val format = FormatUtils.getNumberFormatter(1)

            findViewById<TextView>(R.id.current_score).text = String.format(getString(R.string.score), format.format(reportScore))
            findViewById<TextView>(R.id.full_score_txt).text = String.format(getString(R.string.total_score), format.format(totalFullScore))
        }
    }

    /**
     * Builds a throwaway report holding only the template rules, the nodes and the unassigned duty
     * persons. For example, duty persons [a, b, c] with items assigned "a" and "c" give
     * noDutyPersons "b"; if every person is assigned, the field is left unset.
     */
    fun buildCalcReport(): PatrolReportUploadModel {
        val postModel = PatrolReportUploadModel()
        postModel.calculateRule = currentTemplate?.calculateRule
        postModel.scoreHabit = currentTemplate?.scoreHabit
        val notDutyPersons = ArrayList<String>()
        notDutyPersons.addAll(dutyPersons)
        for (scoreItem in scoreItemList) {
            notDutyPersons.removeAll(scoreItem.dutyPerson?.split(",") ?: emptyList())
        }
        val detail = Detail()
        detail.nodes = getDetailsNodes()
        if (notDutyPersons.isNotEmpty()) {
            detail.noDutyPersons = notDutyPersons.joinToString(",")
        }
        postModel.detail = detail
        return postModel
    }

    /**
     * 组装上传的报告数据
     */
    fun buildUploadModel(uploadType: String): PatrolReportUploadModel {
        // Every write into detail uses a safe call, so a draft whose detail is null uploads
        // without nodes and duty persons.
        body.detail?.nodes = getDetailsNodes(uploadType)
        if (dutyPersons.isNotEmpty()) {
            body.detail?.allDutyPersons = dutyPersons.joinToString(",")
        }
        val notDutyPersons = ArrayList<String>()
        notDutyPersons.addAll(dutyPersons)
        for (scoreItem in scoreItemList) {
            notDutyPersons.removeAll(scoreItem.dutyPerson?.split(",") ?: emptyList())
        }
        if (notDutyPersons.isNotEmpty()) {
            body.detail?.noDutyPersons = notDutyPersons.joinToString(",")
        }
        // A task draft saves handlers and notifiers in separate fields so that initData can
        // restore both next time; every other upload sends the notifiers, which already include
        // the handlers, as the handler field.
        if (!TextUtils.isEmpty(body.taskId) && uploadType == PatrolUploadConstant.SCORING_DRAFTS) {
            // 任务的，暂时传这些人，用作下次进入抄送人的初始化
            if (handlers.isNotEmpty()) {
                body.handler = StringUtil.join(handlers, ",")
            }
            if (notifiers.isNotEmpty()) {
                body.detail?.notifierDraft = notifiers
            }
        } else {
            // 常规巡检时，notifiers中包含handlers
            if (notifiers.isNotEmpty()) {
                body.handler = StringUtil.join(notifiers, ",")
            }
        }
        body.score = reportScore.toDouble()
        body.status = uploadType
        body.rectifyPerson = rectifiers.joinToString(",")
        // The duration is elapsed milliseconds since the nodes loaded, converted to Int.
        body.duration = (System.currentTimeMillis() - patrolStartTime).toInt()
        body.inspectStartTime = patrolStartTime
        return body
    }

    /**
     * The default builds the committed form of the nodes; only SCORING_DRAFTS uses the uncommitted
     * form.
     */
    private fun getDetailsNodes(uploadType: String = PatrolUploadConstant.COMMITTED): List<PatrolTemplateNode> {
        if (uploadType == PatrolUploadConstant.SCORING_DRAFTS) {
            ReportHelper.buildUncommittedScoreNodes(scoreItemMap, scoreNodeList)
        } else {
            ReportHelper.buildCommittedScoreNodes(scoreItemMap, scoreNodeList)
        }
        // 只保留parentId为空的节点
        val dataNode = ArrayList<PatrolTemplateNode>()
        // The helper's return value is not used; the result is the top-level entries, with an
        // empty parentId, of currentNodes, the node list loaded from the draft.
        for (item in currentNodes) {
            if (TextUtils.isEmpty(item.parentId)) {
                dataNode.add(item)
            }
        }
        return dataNode
    }

    /**
     * A blocking Retrofit execute, so it must run off the main thread, as uploadReportBody does.
     * Any exception is printed and the method returns null, which the caller treats as a failure.
     */
    internal fun updateReportApi(body: PatrolReportUploadModel): CommonResp<PatrolReportUploadModel>? {
        val call = RetrofitManager.retrofitService.updateReport(body.id, RetrofitManager.switchModelToBody(body))
        var reportBody: CommonResp<PatrolReportUploadModel>? = null
        try {
            reportBody = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return reportBody
    }

    /**
     * 调用上传接口
     */
    private fun uploadReport(uploadType: String) {
        lifecycleScope.launch {
            uploadReportBody(uploadType)
        }
    }

    /**
     * 核心上传方法：组装数据 -> 调用接口 -> 处理结果
     *
     * @param uploadType 动作类型 (草稿/提交)
     */
    private suspend fun uploadReportBody(uploadType: String) {
        // 1. 开启全局 Loading 弹窗 (主线程)
        showWaitDialog()

        // Declared outside withContext so the IO block can hand the result back to the main-thread
        // code below.
        var resp: CommonResp<PatrolReportUploadModel>? = null
        var isSucceed: Boolean = false

        // 2. 切换到 IO 线程执行耗时任务
        withContext(Dispatchers.IO) {

            // a. 组装数据
            val uploadModel = buildUploadModel(uploadType)

            // 安全检查：如果 ID 为空，无法更新，直接返回
            if (uploadModel == null || uploadModel.id == null) return@withContext

            // b. 发起网络请求
            resp = updateReportApi(uploadModel)

            // c. 判断成功与否
            isSucceed = resp?.isSucceed ?: false
        }

        // 3. 关闭 Loading 弹窗 (主线程)
        cancleDialog()

        // 4. 结果处理
        if (isSucceed) {
            // 判断是否是“提交”操作
            if (uploadType == PatrolUploadConstant.COMMITTED || uploadType == PatrolUploadConstant.CORRECTING) {
                // 提交成功：提示并关闭页面
                koToast(resources.getString(R.string.txt_submit_sucess))
                setResult(Activity.RESULT_OK, intent) // 设置返回结果
                finish() // 关闭当前打分页面
            } else if (uploadType == PatrolUploadConstant.SCORING_DRAFTS) {
                // 保存草稿：仅提示
                koToast(resources.getString(R.string.txt_save_sucess))
            }
        } else {
            // 失败处理：尝试读取后端给的 errorDescription，否则显示通用失败信息
            val errorMsg = resp?.errorDescription
            // An error text that is empty or the literal string "null" is replaced by the generic
            // failure text.
            val key = if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                resources.getString(R.string.txt_submit_filad)
            } else {
                errorMsg
            }
            koToast(key.toString())
        }
    }
    /**
     * 检查是否有打分修改
     */
    internal fun checkScoreMarkModify(): Boolean {
        // Returns true once any item has a score, meaning realScore differs from -10086F, and is
        // not marked NOT_APPLY. Entries of type DETAIL_RULES_SUM that have regulations are
        // skipped, since only their rules, which are also in the map, are checked.
        for (item in scoreItemMap) {
            // Every value in the map must be a PatrolScoreItemModel, or this cast throws.
            val scoreItem = item.value as PatrolScoreItemModel
            if (item.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                val complexRules = item.value.detailRegulations
                if (!complexRules.isNullOrEmpty()) {
                    continue
                }
            }
            if (item.value.realScore != -10086F
                && scoreItem.reportRectifyResult != "NOT_APPLY") {
                return true
            }
        }
        return false
    }

    /**
     * 检查履职责任人是否选中
     */
    internal fun checkDutyPerson(): Boolean {
        // Only items with relDutyPerson true are checked, and the first failing item shows a toast
        // and stops the check. An item with a problem needs its own duty person; any other item
        // passes if either it or the report has one.
        for (dutyItem in scoreItemList) {
            if (dutyItem.relDutyPerson != true) {
                continue
            }
            if (dutyItem.scoreRectifyResult == "HAS_PROBLEM") {
                if (TextUtils.isEmpty(dutyItem.dutyPerson)) {
                    koToast(this, getString(R.string.str_deduct_duty_person_select_tip))
                    return false
                }
                continue
            }
            if (dutyPersons.isEmpty() && TextUtils.isEmpty(dutyItem.dutyPerson)) {
                koToast(this, getString(R.string.str_no_patrol_duty_person_tip))
                return false
            }
        }
        return true
    }

    /**
     * 检查整改是否填写
     */
    internal fun checkRectify(): Boolean {
        // 没有整改负责人时不处理
        if (rectifiers.isEmpty()) {
            // With no rectifier the check returns false straight away, whatever the items hold.
            return false
        }
        for (item in scoreItemMap) {
            if (item.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                val complexRules = item.value.detailRegulations
                if (!complexRules.isNullOrEmpty()) {
                    continue
                }
            }
            // The rectify result is read from the field that matches the item's strategy:
            // deductRectifyResult for "DEDUCTION" and scoringRectifyResult for anything else.
            val scoreRectifyResult = if (item.value.markStrategy == "DEDUCTION") {
                item.value.deductRectifyResult
            } else {
                item.value.scoringRectifyResult
            }
            if (scoreRectifyResult == "HAS_PROBLEM") {
                return true
            }
        }
        return false
    }

    /**
     * 检查巡检是否打分完整
     */
    internal fun checkPatrolComplete(): Boolean {
        // This mirrors checkScoreMarkModify: the first item still at -10086F that is not NOT_APPLY
        // makes the patrol incomplete, and the same rule-group entries are skipped.
        for (item in scoreItemMap) {
            val scoreItem = item.value as PatrolScoreItemModel
            if (item.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                val complexRules = item.value.detailRegulations
                if (!complexRules.isNullOrEmpty()) {
                    continue
                }
            }
            if (item.value.realScore == -10086F
                && scoreItem.reportRectifyResult != "NOT_APPLY") {
                return false
            }
        }
        return true
    }

    internal fun goToPreview(uploadType: String = PatrolUploadConstant.COMMITTED) {
        lifecycleScope.launch {
            PreviewUploadTask(this@PatrolScoreMarkActivity, uploadType).execute()
        }
    }

    /**
     * The store manager is preselected rather than the current rectifier, and the picker allows
     * only one person from the current store with the patrol_report_manager authority.
     */
    private fun selectPerson() {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val choosePersons = mutableListOf<String>().apply {
            currentStore?.storeManagerId?.let {
                add(it)
            }
        }
        val param = UserSelectorActivity.UserSlectorFilterParam().apply {
            currentStore?.id?.let {
                this.storeIdsToFilterUser = arrayListOf(it)
            }
            singleChoose = true
            authorityCode = "patrol_report_manager"
        }
        val selectorParam = SelectorRequestParam(choosePersons, param, REQ_RECTIFY_PERSON, requestClassName = TAG)
        EventBus.getDefault().postSticky(SelectorRequestEvent(selectorParam))
        startActivity(intent)
    }

    internal fun selectAssignDutyPerson(anchor: View, item: PatrolScoreListItem) {
        val options = listOf(getString(R.string.str_select_liable_person))
        val popupMenu = initPopupMenu(options, anchor)
        popupMenu.setOnItemClickListener { parent, view, i, id ->
            selectItem = item
            when (i) {
                0 -> {
                    popupMenu.dismiss()
                    // Per-item choices come from the report's duty persons, so with none chosen
                    // the picker is not opened.
                    if (dutyPersons.isEmpty()) {
                        koToast(this, getString(R.string.str_select_store_duty_person_tip))
                        return@setOnItemClickListener
                    }
                    // The item's current ids are preselected; its stored comma string is split
                    // back into a list.
                    val choosedPersons = item.dutyPerson?.split(",") ?: mutableListOf()
                    val intent = Intent(this@PatrolScoreMarkActivity, SimpleUserSelectorActivity::class.java)
                    val params = SimpleUserSelectorActivity.UserSelectorParams(dutyPersons)
                    val selectorParam = SelectorRequestParam(choosedPersons, params, REQ_ASSIGN_DUTY_PERSON, requestClassName = TAG)
                    EventBus.getDefault().postSticky(SelectorRequestEvent(selectorParam))
                    startActivity(intent)
                }
            }
        }
        popupMenu.show()
    }

    private fun initPopupMenu(options: List<String>, anchorView: View): ListPopupWindow {
        val adapter = ArrayAdapter(this, R.layout.simple_list_item_checked, R.id.list_item_tv, options)
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setAnchorView(anchorView)
        listPopupWindow.setWidth(dip2px(this, 200F))
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        return listPopupWindow
    }

    fun refreshRectifyPersonView() {
        rectifyPersonView.setChoosedPersons(rectifiers)
    }

    /**
     * Used both for the top-level list and for the nested regulation list of each rule group.
     * Nested instances get that group's holder as parentHolder, so a rule can redraw its parent's
     * title.
     */
    inner class RecAdapter(data: ArrayList<PatrolScoreListItem>, var parentHolder: BaseViewHolder? = null): BaseQuickAdapter<PatrolScoreListItem, BaseViewHolder>(data) {
        internal val activity get() = this@PatrolScoreMarkActivity
        private var TYPE_SCORE_ITEM = 0
        private val TYPE_SCORE_RULE_ITEM = 1

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return if (viewType == TYPE_SCORE_RULE_ITEM) {
                ScoreMarkRuleHolder(this@PatrolScoreMarkActivity, parent)
            } else ScoreMarkHolder(this@PatrolScoreMarkActivity, parent)
        }

        override fun convert(helper: BaseViewHolder, item: PatrolScoreListItem) {
            if (helper is ScoreMarkRuleHolder) {
                bindScoreMarkRuleView(helper, item)
            } else if (helper is ScoreMarkHolder) {
                bindScoreMarkView(helper, item as PatrolScoreItemModel)
            }
        }

        /**
         * An item becomes a rule group only if it is DETAIL_RULES_SUM and has at least one
         * regulation; a DETAIL_RULES_SUM item with none is drawn as a normal item.
         */
        override fun getDefItemViewType(position: Int): Int {
            val item = data[position]
            if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                val complexRules = item.detailRegulations
                if (!complexRules.isNullOrEmpty()) {
                    return TYPE_SCORE_RULE_ITEM
                }
            }
            return TYPE_SCORE_ITEM
        }

        private fun bindScoreMarkRuleView(holder: ScoreMarkRuleHolder, item: PatrolScoreListItem) {
            // 显示分类标题
            holder.classTitleTv.setGone(
                item.isFirstOfSameAncestor
                        && !TextUtils.isEmpty(item.ancestorsNames)
            )

            holder.standPicTv.setGone(!item.standardPictures.isNullOrEmpty())
            holder.standPicTv.setOnClickListener(StandardPictureClickListener(this, item, holder))
            holder.classTitleTv.text = item.ancestorsNames
            holder.refreshTitleView(item)
            holder.menuIv.setGone(item.relDutyPerson == true)
            holder.menuIv.setOnClickListener(MenuClickListener(holder, this, item, holder))

            // Each bind creates a new nested adapter over the regulations, passing this holder so
            // that a rule's title refresh reaches back to it.
            item.detailRegulations?.let {
                holder.scoreRuleRv.adapter = RecAdapter(it, holder)
                holder.scoreRuleRv.itemAnimator = null
            }
            setDutyPersonView(holder.dutyPersonLay, holder.dutyPersonTv, holder.dutyPersonDelIv, item)
        }

        private fun bindScoreMarkView(holder: ScoreMarkHolder, item: PatrolScoreItemModel) {
            // Items bound here are cast to PatrolScoreItemModel in convert, so nested rule items
            // must also be of that type.
            holder.scoreMarkItemView.setReportData(item, false, true, false, null)
            holder.scoreMarkItemView.enableMenu(
                !item.isRule && item.relDutyPerson == true,
                ScoreItemClickListener(this, item)
            )

            when (item.markStrategy) {
                "DEDUCTION" -> setDeductView(holder, item)
                "SCORE" -> setScoreView(holder, item)
            }
            setDutyPersonView(holder.dutyPersonLay, holder.dutyPersonTv, holder.dutyPersonDelIv, item)
        }

        /**
         * The old watcher is removed before setText, because on a recycled holder it would
         * otherwise write the new text into the previously bound item.
         */
        private fun setScoreView(holder: ScoreMarkHolder, item: PatrolScoreItemModel) {
            holder.addScoreLay.visibility = View.VISIBLE
            holder.deductScoreLay.visibility = View.GONE
            if (holder.scoreAddWatcher != null) {
                holder.scoreAddEt.removeTextChangedListener(holder.scoreAddWatcher)
            }
            val df = FormatUtils.getNumberFormatter(1)
            holder.scoreHabitTv.setGone(item.scoreHabit == ScoreHabitType.DEDUCT.name)
            val totalScore = item.totalScore
            // Input is limited to 0..totalScore only when exceeding is not allowed and the item
            // has a positive total.
            if (true != item.allowExceedLimit && totalScore > 0) {
                holder.scoreAddEt.setFilters(arrayOf<InputFilter>(EditTextInputFilter(0F, totalScore)))
            }
            // An item still at -10086F, or one marked NOT_APPLY, shows an empty field instead of a
            // number.
            if (item.realScore != -10086F
                && item.reportRectifyResult != "NOT_APPLY") {
                holder.scoreAddEt.setText(df.format(item.realScore))
            } else {
                holder.scoreAddEt.setText("")
            }
            // A NOT_APPLY field cannot take focus, so taps go to the click listener instead of the
            // keyboard.
            if (item.reportRectifyResult == "NOT_APPLY") {
                holder.scoreAddEt.setOnClickListener(NotApplyScoreClickListener(this, item, holder))
                holder.scoreAddEt.isFocusable = false
            } else {
                holder.scoreAddEt.setOnClickListener(null)
                holder.scoreAddEt.isFocusable = true
                holder.scoreAddEt.isFocusableInTouchMode = true
            }
            // The new watcher is added only after the text is set, so binding does not count as a
            // score edit.
            holder.scoreAddWatcher = ScoreInputWatcher(this, item, holder)
            holder.scoreAddEt.addTextChangedListener(holder.scoreAddWatcher)

            holder.totalScoreTv.text = String.format(getString(R.string.str_points_and_total), df.format(totalScore))

            if (holder.commentWatcher != null) {
                holder.commentEt.removeTextChangedListener(holder.commentWatcher)
            }

            holder.commentEt.setText(item.comments ?: "")
            holder.commentWatcher = ScoreCommentsWatcher(this, item, holder)
            holder.commentEt.addTextChangedListener(holder.commentWatcher)
        }

        private fun setDeductView(holder: ScoreMarkHolder, item: PatrolScoreItemModel) {
            holder.addScoreLay.visibility = View.GONE
            holder.deductScoreLay.visibility = View.VISIBLE
            refreshDeductView(holder, item)
            holder.positiveBtn.setOnClickListener(
                NoProblemClickListener(this, holder, item)
            )

            holder.negativeBtn.setOnClickListener(
                HasProblemClickListener(this, holder, item)
            )

            // Same detach-then-set order as the score field, so the comment of the previous item
            // is not overwritten.
            if (holder.commentWatcher != null) {
                holder.commentEt.removeTextChangedListener(holder.commentWatcher)
            }

            holder.commentEt.setText(item.comments ?: "")
            holder.commentWatcher = DeductCommentsWatcher(this, holder, item)
            holder.commentEt.addTextChangedListener(holder.commentWatcher)
        }

        internal fun refreshDeductView(holder: ScoreMarkHolder, item: PatrolScoreItemModel) {
            holder.positiveBtn.setContent(getString(R.string.no_problem))
            holder.negativeBtn.setContent(getString(R.string.has_problem))
            val df = FormatUtils.getNumberFormatter(1)
            // The two buttons show the state of reportRectifyResult. Any value other than the
            // three named ones shows both buttons unselected and hides the score.
            when (item.reportRectifyResult) {
                "NOT_APPLY" -> {
                    holder.scoreTv.visibility = View.GONE
                    holder.positiveBtn.setStyle(PatrolButton.ButtonStyle.NOPROBLEMDISABLE)
                    holder.negativeBtn.setStyle(PatrolButton.ButtonStyle.HASPROBELMDISABLE)
                }
                "NO_PROBLEM" -> {
                    holder.scoreTv.visibility = View.GONE
                    holder.positiveBtn.setStyle(PatrolButton.ButtonStyle.NOPROBLEMCHECKED)
                    holder.negativeBtn.setStyle(PatrolButton.ButtonStyle.HASPROBELM)
                }
                "HAS_PROBLEM" -> {
                    holder.scoreTv.visibility = View.VISIBLE
                    // A problem deducts the item's full total. For example, totalScore 5 shows the
                    // score text with "-5" after formatting.
                    holder.scoreTv.text = String.format(getString(R.string.score), "-" + df.format(item.totalScore))
                    holder.positiveBtn.setStyle(PatrolButton.ButtonStyle.NOPROBLEM)
                    holder.negativeBtn.setStyle(PatrolButton.ButtonStyle.HASPROBELMCHECKED)
                }
                else -> {
                    holder.scoreTv.visibility = View.GONE
                    holder.positiveBtn.setStyle(PatrolButton.ButtonStyle.NOPROBLEM)
                    holder.negativeBtn.setStyle(PatrolButton.ButtonStyle.HASPROBELM)
                }
            }
        }

        internal fun refreshTitleView(holder: ScoreMarkHolder, item: PatrolScoreItemModel) {
            // A rule's title lives on its parent group, so the parent item is looked up by
            // parentId and redrawn through parentHolder. This needs a nested adapter and a parent
            // entry present in the map, or the cast or !! throws.
            if (item.isRule) {
                // 规则项要找parentHolder刷新
                val parentViewHolder = parentHolder as ScoreMarkRuleHolder
                parentViewHolder.refreshTitleView(scoreItemMap[item.parentId]!!)
            } else {
                // 履职项在当前holder刷新
                holder.scoreMarkItemView.setReportData(item, false, true, false, null)
            }
        }
        
        /**
         * The row is shown only when the item has a duty person. Each comma-separated id is turned
         * into a contact nickname, with an empty name when the contact has none.
         */
        private fun setDutyPersonView(dutyPersonLay: ViewGroup, dutyPersonTv: TextView, dutyPersonDelIv: ImageView, item: PatrolScoreListItem) {
            dutyPersonLay.setGone(!TextUtils.isEmpty(item.dutyPerson))
            val dutyPersonNames = ArrayList<String>()
            item.dutyPerson?.split(",")?.forEach {
                dutyPersonNames.add(DataManager.instance.findContactByUUid(it).nickname ?: "")
            }
            dutyPersonTv.text = String.format(getString(R.string.fmt_duty_person), dutyPersonNames.joinToString(","))
            dutyPersonDelIv.setOnClickListener(ClearDutyPersonClickListener(item, dutyPersonLay))
        }
    }

    /**
     * Holds both layouts of a normal item; setScoreView or setDeductView decides which one is
     * visible.
     */
    class ScoreMarkHolder(context: Context, parent: ViewGroup): BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.view_scoremarkedititem, parent, false)) {
        val scoreMarkItemView: PatrolScoreMarkItem = itemView.findViewById(R.id.score_mark_item)
        // 添加分数
        val addScoreLay: LinearLayout = itemView.findViewById(R.id.add_score_lay)
        val scoreHabitTv: TextView = itemView.findViewById(R.id.tv_score_habit)
        val scoreAddEt: EditText = itemView.findViewById(R.id.score_add_et)
        val totalScoreTv: TextView = itemView.findViewById(R.id.total_score_tv)
        /**
         * Kept on the holder so the next bind can detach it before reusing the field.
         */
        var scoreAddWatcher: TextWatcher? = null

        // 扣分
        val deductScoreLay: RelativeLayout = itemView.findViewById(R.id.deduct_score_lay)
        val positiveBtn: PatrolButton = itemView.findViewById(R.id.btn_positive)
        val negativeBtn: PatrolButton = itemView.findViewById(R.id.btn_negative)
        val scoreTv: TextView = itemView.findViewById(R.id.score_tv)

        val commentEt: EditText = itemView.findViewById(R.id.input_comments_ev)
        var commentWatcher: TextWatcher? = null
        val dutyPersonLay: ViewGroup = itemView.findViewById(R.id.duty_person_lay)
        val dutyPersonTv: TextView = itemView.findViewById(R.id.tv_duty_person)
        val dutyPersonDelIv: ImageView = itemView.findViewById(R.id.iv_duty_person_del)
    }
    
    /**
     * Holds a rule group: its title and badge, a button for standard pictures, a menu, and a
     * nested list of its rules.
     */
    class ScoreMarkRuleHolder(context: Context, parent: ViewGroup): BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.view_scoremarkeditruleitem, parent, false)) {
        val classTitleTv: TextView = itemView.findViewById(R.id.class_title_tv)
        val nodeNameTv: TextView = itemView.findViewById(R.id.score_title_tv)
        val standPicTv: TextView = itemView.findViewById(R.id.tv_reference_figure)
        val ruleTitleTv: TextView = itemView.findViewById(R.id.tv_rule_title)
        val scoreRuleRv: RecyclerView = itemView.findViewById(R.id.rv_rule_score)
        val menuIv: ImageView = itemView.findViewById(R.id.iv_menu)
        val dutyPersonLay: ViewGroup = itemView.findViewById(R.id.duty_person_lay)
        val dutyPersonTv: TextView = itemView.findViewById(R.id.tv_duty_person)
        val dutyPersonDelIv: ImageView = itemView.findViewById(R.id.iv_duty_person_del)
        var context: Context = context
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)

        init {
            scoreRuleRv.layoutManager = layoutManager
        }

        /**
         * Rebuilds the title: an optional importance badge, the item name, and for a problem item
         * a red line naming where the scoring rule applies.
         */
        fun refreshTitleView(item: PatrolScoreListItem) {
            val builder = SpannableStringBuilder()

            // 拼接重要等级
            if (item.importance == ScoreImportanceType.RED_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_red_line)
                drawable?.setBounds(0, 0, dip2px(28F), dip2px(16F))
                val imageSpan = MyImageSpan(context, drawable!!)
                // The placeholder has six characters and the span covers 0 to 6, so the image
                // replaces the whole text.
                val redString = "012345"
                val span = SpannableString(redString)
                span.setSpan(imageSpan, 0, 6, 1)
                builder.append(span)
            } else if (item.importance == ScoreImportanceType.YELLOW_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_yellow_line)
                drawable?.setBounds(0, 0, dip2px(28F), dip2px(16F))
                val imageSpan = MyImageSpan(context, drawable!!)
                val yellowString = "012345"
                val span = SpannableString(yellowString)
                span.setSpan(imageSpan, 0, 6, 1)
                builder.append(span)
            }

            builder.append(item.patrolScoreName ?: "")
            // 判断在分类加分项上还是加分规则上
            if (item.scoringRuleApplyScope != null && item.scoreRectifyResult == "HAS_PROBLEM") {
                if (item.scoringRuleApplyScope == "CLASSIFICATION") {
                    builder.append("\n")
                    builder.append(context.getString(R.string.str_at_score_class_0).buildColorfulStrSpan("#FF0000"))
                } else if (item.scoringRuleApplyScope == "PATROLSTORE") {
                    builder.append("\n")
                    builder.append(context.getString(R.string.str_at_score_item_0).buildColorfulStrSpan("#FF0000"))
                }
            }
            nodeNameTv.text = builder
        }
    }

    companion object {
        /**
         * Sent as requestClassName with every picker request and compared in onUserChosen, so only
         * this screen's results are handled.
         */
        const val TAG = "PatrolScoreMarkActivity"
        /**
         * Request codes that route picker results in onUserChosen; each must be unique within this
         * screen.
         */
        private const val REQ_NOTIFIER = 301
        private const val REQ_DUTY_PERSON = 303
        private const val REQ_ASSIGN_DUTY_PERSON = 304
        private const val REQ_RECTIFY_PERSON = 305
    }
}

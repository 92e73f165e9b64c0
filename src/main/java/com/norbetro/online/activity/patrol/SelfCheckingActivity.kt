/*
 * Runs a store self-check against a patrol template, either started fresh from a template id (load
 * types 0 and 1, where 1 also carries a task) or resumed from a saved draft report (load types 2
 * and 3). The template's node tree is parsed into scoreNodeList and scoreItemMap. The non-rule
 * entries become scoreItemList, which RecAdapter shows inside a NestedScrollView. The user marks
 * items not applicable, types remarks and adds photos or videos; captured media arrive as EventBus
 * events and are stored in picUploadMap and in each item's captureList. Saving sends the report as
 * a SELF_CHECKING draft. Submitting first checks location, captures and the scoring person, then
 * opens the preview with a SCORING copy. People are chosen through UserSelectorActivity, with
 * sticky EventBus requests and results matched by TAG and request code.
 */
package com.norbetro.online.activity.patrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mapapi.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.lbs.LocationDO
import com.norbetro.online.lbs.LocationObserver
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.*
import com.norbetro.online.widget.HorPicListWidgetV2
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.patrol.PatrolButton
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.leftPadding
import org.jsoup.helper.StringUtil
import android.text.Editable
import com.norbetro.online.activity.ReportPreviewActivity
import com.norbetro.online.activity.TemplateChildrenChooseActivityV2
import com.norbetro.online.fragment.template.TemplateNodeEvent
import com.norbetro.online.retrofit.RetrofitManager

/**
 * The auto-save base calls autoSave and shows its notice in getAutoSaveTv; enableAutoSave is
 * turned off here once the preview opens.
 */
class SelfCheckingActivity : PatrolAutoSaveBaseActivity() {

    companion object {
        /**
         * Sent as requestClassName with every selector request, so onUserChosen can ignore
         * selector results that belong to other screens.
         */
        const val TAG = "SelfCheckingActivity"

        /**
         * These codes travel inside SelectorRequestParam and come back in UserSelectorResultEvent;
         * they are not used with startActivityForResult.
         */
        private const val REQ_NOTIFIER = 301
        private const val REQ_RECTIFY_PERSON = 305

        /**
         * Distance limit compared with BaiduLBSManager.getDistance; a fix within it counts as
         * being at the store.
         */
        private const val locationFilterDistance = 500
    }

    /**
     * 0 and 1 start a new report from KEY_TEMPLATE_ID (1 also reads TASK_DETAIL); 2 and 3 resume
     * KEY_PATROL_REPORT_DRAFT. The value is also passed on to the preview.
     */
    private var loadType = 0

    private var fromTaskDetails: Boolean = false

    private var currentStore: StoreModel? = null

    /**
     * Last computed on-site state; refreshLocationView redraws only when it flips, and
     * commitPending needs it (or a confirmed notice) to go on.
     */
    private var inLocation: Boolean = false

    /**
     * scoreNodeList holds the parsed nodes, and scoreItemMap holds every item keyed by node id,
     * rule entries included. scoreItemList is the adapter's data: only non-rule items, in the
     * map's insertion order.
     */
    val scoreNodeList = ArrayList<PatrolTemplateNode>()
    val scoreItemMap = LinkedHashMap<String, PatrolScoreListItem>()
    val scoreItemList = ArrayList<PatrolScoreListItem>()

    private var currentTemplate: PatrolTemplateModel? = null
    private var taskDetails: TaskModel? = null

    /**
     * Assigned in initData for load types 0 to 3. buildUploadModel fills this same object and
     * returns it, so values persist between saves.
     */
    lateinit var body: PatrolReportUploadModel


    /**
     * Every picture or video known to the report, keyed by its uuid; filled on capture, patched by
     * picture edits, and read when building mappings and the preview.
     */
    var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap()

    lateinit var templateName: String

    /**
     * User id to display name, taken from the task or the draft and extended by the chosen scoring
     * person; handed to the preview.
     */
    val myNameMap = HashMap<String, String>()

    /**
     * Fixed people from the task: the task's notifiers, or the draft's handler when the draft has
     * a task id. They are shown as fixed in the notifier widget and put back at the front whenever
     * notifiers are chosen again.
     */
    private val handlers = ArrayList<String>()

    /**
     * Everyone listed in the notifier widget; joined with commas into body.handler, or stored as
     * detail.notifierDraft for a task draft.
     */
    private val notifiers = ArrayList<String>()
    /**
     * Single user id written to body.rectifyPerson; while null, commitPending stops with a toast.
     */
    private var scoringPerson: String? = null
    private lateinit var scoringPersonView: PersonChooseWidget
    private lateinit var notifiersView: PersonChooseWidget

    /**
     * Template node tree, set asynchronously by either loader; the template chooser checks
     * isInitialized before using it.
     */
    lateinit var currentNodes: List<PatrolTemplateNode>
    lateinit var adapter: RecAdapter

    /**
     * Item that receives the next captured media. Null means the page-wide capture button was
     * used, and media then goes to CaptureScoreActivityV2 to be assigned.
     */
    var selectedScoreItem: PatrolScoreListItem? = null

    override fun getAutoSaveTv(): TextView {
        return findViewById<RoundTextView>(R.id.auto_save_notice_tv)
    }

    /**
     * Auto-saves as a silent draft, only while enableAutoSave is on.
     */
    override fun autoSave() {
        if (enableAutoSave) saveReport(true)
    }

    /**
     * Order matters: initData creates body and the adapter that initView binds and the footer
     * reads. loadData comes after the views exist because its loaders notify the adapter.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_selfchecking)

        initData()

        initView()

        initListener()

        observeData()

        loadData()

        initAutoSaveHelper()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Reads the intent extras and sets up body and the people lists. A taskless draft keeps its
     * editable notifiers in handler. A task draft keeps the fixed task people in handler and any
     * extra notifiers in detail.notifierDraft, which mirrors what buildUploadModel writes.
     */
    private fun initData() {
        loadType = intent.getIntExtra("load_type", 0)
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)
        val storeId = intent.getStringExtra("KEY_STORE_ID")
        // A missing store id is looked up as an empty string; currentStore may then be null, and
        // location and calling features then have no store.
        currentStore = DataManager.instance.findStoreAuto(storeId ?: "")
        when (loadType) {
            0, 1 -> {
                body = PatrolReportUploadModel()
                body.templateId = intent.getStringExtra("KEY_TEMPLATE_ID")
                currentTemplate =
                    DataManager.instance.findTemplateById(body.templateId ?: "")
                templateName = currentTemplate?.name ?: ""

                // Fallback strategy when the template is not found or has none.
                body.markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"

                if (loadType == 1) {
                    taskDetails = intent.getSerializableExtra("TASK_DETAIL") as? TaskModel
                    body.taskId = taskDetails?.id
                    // Only a non-empty task notifier list is used; the same people become both
                    // fixed handlers and listed notifiers.
                    taskDetails?.notifier?.takeIf { it.isNotEmpty() }?.let {
                        handlers.addAll(taskDetails?.notifier ?: emptyList())
                        notifiers.addAll(handlers)
                    }
                    taskDetails?.patrolExecutor?.let {
                        // Only the first of a comma-separated list is kept, for example "u1,u2"
                        // gives "u1".
                        scoringPerson = it.split(",")[0]
                    }
                    myNameMap.putAll(taskDetails?.nameMap ?: emptyMap())
                }
            }
            2, 3 -> {
                // The draft object becomes body itself, so later saves update this draft,
                // including its id.
                body =
                    intent.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel

                currentTemplate =
                    DataManager.instance.findTemplateById(body.templateId ?: "")
                templateName = currentTemplate?.name ?: ""
                myNameMap.putAll(body.nameMap ?: emptyMap())
                // An empty taskId means a taskless draft, so handler holds the notifiers directly.
                if (TextUtils.isEmpty(body.taskId)) {
                    notifiers.addAll(body.handler?.split(",") ?: emptyList())
                } else {
                    handlers.addAll(body.handler?.split(",") ?: emptyList())
                    // The condition holds when notifierDraft is null or empty; the fixed handlers
                    // then also serve as the notifier list.
                    if (body.detail?.notifierDraft == null || body.detail?.notifierDraft
                            ?.isNullOrEmpty() == true
                    ) {
                        notifiers.addAll(handlers)
                    } else {
                        notifiers.addAll(body.detail?.notifierDraft ?: emptyList())
                    }

                }
                // As with task executors, only the first comma-separated id becomes the scoring
                // person.
                body.rectifyPerson?.let {
                    scoringPerson = it.split(",")[0]
                }
            }
        }

        // Wraps scoreItemList by reference, so the loaders' clear and refill followed by
        // notifyDataSetChanged is enough to redraw.
        adapter = RecAdapter(scoreItemList)
    }

    private fun initView() {
        // The template row shows the template name with the choose prompt; tapping it opens the
        // category chooser set up in initListener.
        findViewById<PreferenceTxt>(R.id.template_widget).setPadding(10f)
        findViewById<PreferenceTxt>(R.id.template_widget).setLeftText(templateName)
        findViewById<PreferenceTxt>(R.id.template_widget).setRightText(resources.getString(R.string.pls_choose))
        findViewById<PreferenceTxt>(R.id.template_widget).visibility = View.VISIBLE

        findViewById<TopActionBar>(R.id.tv_title).setTitle(
            currentStore?.name ?: getString(R.string.str_store_self_inspection)
        )
        // With vertical scrolling off, the list lays out all rows and the surrounding
        // NestedScrollView does the scrolling; getHeightAt relies on rows being laid out.
        findViewById<RecyclerView>(R.id.rv_self_check).layoutManager =
            object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_self_check))
        // No item animator, so the frequent notifyDataSetChanged calls redraw rows without
        // animating them.
        findViewById<RecyclerView>(R.id.rv_self_check).itemAnimator = null
        adapter.setEmptyView(NoContentLoadView(this).also {
            it.setTxtVis(1)
        })
        // The people pickers sit in the adapter footer, below the last score row.
        addPersonFooterView()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.call_leader_iv).setOnClickListener {
            callShopLeader()
        }

        // templateClickListener registers an activity-result launcher, which is allowed here
        // because this runs during setup before the screen starts.
        findViewById<PreferenceTxt>(R.id.template_widget).setOnClickListener(
            templateClickListener(
                this
            )
        )

        // Reacts to the change since the last callback. With scrollY 300 and oldScrollY 320, dy is
        // -20, so the up branch passes true for the top button and false for the bottom one; a
        // downward move above 10 does the reverse. A smaller move posts task, which passes false
        // for both after 5 seconds. Fast moves first remove any pending task so it does not undo
        // the new state.
        findViewById<NestedScrollView>(R.id.scroll_lay).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                val dy = scrollY - oldScrollY
                if (dy < -10) {
                    window.decorView.removeCallbacks(task)
                    setGone(findViewById<ImageView>(R.id.go_to_top), true)
                    setGone(findViewById<ImageView>(R.id.go_to_bottom), false)
                } else if (dy > 10) {
                    window.decorView.removeCallbacks(task)
                    setGone(findViewById<ImageView>(R.id.go_to_top), false)
                    setGone(findViewById<ImageView>(R.id.go_to_bottom), true)
                } else {
                    window.decorView.postDelayed(task, 5000)
                }
            })

        // Page-wide capture, not tied to any item.
        findViewById<ImageView>(R.id.ll_take).setOnClickListener {
            takePhoto()
        }

        findViewById<ImageView>(R.id.go_to_top).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, 0)
            window.decorView.postDelayed(task, 5000)
        }

        findViewById<ImageView>(R.id.go_to_bottom).setOnClickListener {
            // Targets the content's full height; NestedScrollView clamps scrollTo to its maximum
            // scroll position.
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(
                0,
                findViewById<NestedScrollView>(R.id.scroll_lay).getChildAt(0).height
            )
            window.decorView.postDelayed(task, 5000)
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            commitPending()
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveReport()
        }
    }

    /**
     * Delayed action posted on the decor view; it passes false to setGone for both jump buttons.
     */
    private val task = Runnable {
        setGone(findViewById<ImageView>(R.id.go_to_top), false)
        setGone(findViewById<ImageView>(R.id.go_to_bottom), false)
    }

    /**
     * Hides the divider when the first row carries a category header, and shows it otherwise.
     */
    internal fun refreshView() {
        val lineView = findViewById<View>(R.id.divider_line)
        if (scoreItemList.isNotEmpty() && scoreItemList[0].ancestorsNames != null) {
            lineView.setVisibility(View.GONE)
        } else {
            lineView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * New reports fetch the template's nodes by id (nothing loads if the id is null); drafts
     * rebuild from the nodes saved in the draft.
     */
    private fun loadData() {
        when (loadType) {
            0, 1 -> {
                body.templateId?.let {
                    loadScoreNodes(it)
                }
            }
            2, 3 -> {
                loadScoreNodesFromDraft(body)
            }
        }
    }

    /**
     * The lifecycle-aware observer reports the location and address; every report goes through
     * refreshLocationView.
     */
    private fun observeData() {
        lifecycle.addObserver(
            LocationObserver { latLng, location ->
                refreshLocationView(latLng, location)
            }
        )
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * involved.
     */
    private fun callShopLeader() {
        if (TextUtils.isEmpty(currentStore?.storeManagerMobile)) {
            koToast(this, resources.getString(R.string.no_phone_number))
        } else {
            val intentPhone = Intent()
            intentPhone.action = Intent.ACTION_DIAL
            intentPhone.data = Uri.parse("tel:${currentStore?.storeManagerMobile}")
            startActivity(intentPhone)
        }
    }

    /**
     * Counts as on site only with both a fix and a store, and only within locationFilterDistance;
     * 320 is on site, while 650 is not. The label, colour and icon are redrawn only when that
     * state flips or the label is still empty, so the address shown can lag behind later fixes.
     */
    private fun refreshLocationView(latLng: LatLng?, location: LocationDO?) {
        val inLoc = latLng != null && location != null && (currentStore?.let {
            val storePos = LatLng(it.latitude, it.longitude)
            BaiduLBSManager.getDistance(latLng, storePos) <= locationFilterDistance
        } ?: false)
        if ((inLoc != inLocation) || TextUtils.isEmpty(findViewById<TextView>(R.id.tv_location).text)) {
            inLocation = inLoc
            findViewById<TextView>(R.id.tv_location).text = location?.strAddr ?: ""
            if (inLocation) {
                findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.theme_color))
                findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.map_location),
                    null,
                    null,
                    null
                )

            } else {
                findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.red_color_1))
                findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.map_location_red),
                    null,
                    null,
                    null
                )

            }
        }
    }

    private fun loadScoreNodes(templateId: String) {
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the load is cancelled if the screen is destroyed.
            loadScoreNodesSuspend(this@SelfCheckingActivity, templateId)
        }
    }

    /**
     * Pictures saved in both mappings are resolved against picUploadMap into lists for the
     * template items. The true flag and the draft's scoreHabit make parseScoreItems restore the
     * saved state. The draft falls back to the "SCORE" strategy, while new reports fall back to
     * "UN_DEFINE".
     */
    private fun loadScoreNodesFromDraft(draft: PatrolReportUploadModel) {
        lifecycleScope.launch {
            val detail = draft.detail
            currentNodes = detail?.nodes ?: emptyList()
            val templatePics = HashMap<String, ArrayList<PatrolReportPicModel>>()
            templatePics.putAll(
                ReportHelper.parsePicMappings(
                    detail?.mapping
                        ?: emptyList(), picUploadMap
                )
            )
            templatePics.putAll(
                ReportHelper.parsePicMappings(
                    detail?.detailRegulationMapping
                        ?: emptyList(), picUploadMap
                )
            )
            ReportHelper.parseScoreItems(
                true,
                currentNodes,
                scoreNodeList,
                scoreItemMap,
                body.markStrategy ?: "SCORE",
                currentTemplate,
                templatePics,
                draftScoreHabit = detail?.scoreHabit
            )
            // The list is cleared first so a repeated load does not duplicate rows; rule entries
            // stay only in the map and are shown inside their parent row.
            scoreItemList.clear()
            scoreItemMap.entries.forEach {
                if (!it.value.isRule) {
                    scoreItemList.add(it.value)
                }
            }
            adapter.notifyDataSetChanged()
            refreshView()
        }
    }

    /**
     * Gates the submit in a fixed order: on site (or the notice confirmed), not everything not
     * applicable, the image check in ReportHelper, a scoring person, and completeness. An
     * incomplete check still reaches the preview after a confirmation; any button except the left
     * one continues.
     */
    private fun commitPending() {
        // Off site, the notice dialog is the only result; its callback calls this method again
        // with outOfRegionConfirmed set.
        if (!inLocation && !outOfRegionConfirmed) {
            MyDialog.comfirm(
                this, getString(R.string.str_out_of_region),
                getString(R.string.str_onsite_commit_report),
                commitPendingCallback(), true, false, true
            )
        } else {
            if (checkSelfCheckAllNotApply(scoreItemMap)) {
                koToast(
                    this,
                    getString(R.string.str_self_check_not_apply_tip)
                )
            } else if (!ReportHelper.checkUploadImage(
                    scoreItemMap
                )
            ) {
                koToast(this, getString(R.string.str_no_patrol_image_tip))
            } else if (scoringPerson == null) {
                koToast(this, getString(R.string.str_select_score_mark_person))
            } else {

                if (checkSelfCheckComplete(scoreItemMap)) {
                    gotoPreview()
                } else {
                    // Untitled confirmation; the left button cancels and leaves the user on the
                    // page.
                    MyDialog.comfirm(this,
                        "",
                        getString(R.string.str_self_check_incomplete_hint), object :
                            MyDialog.SureCallback {
                            override fun onClick(tag: Int) {
                                if (tag != MyDialog.SureCallback.LEFT) {
                                    gotoPreview()
                                }
                            }
                        }).hideTitle()
                }


            }
        }
    }

    private fun gotoPreview() {
        lifecycleScope.launch {
            gotoPreviewSuspend(this@SelfCheckingActivity)
        }
    }

    /**
     * True when every entry is either a rule-summed node with regulations (skipped, since its
     * regulations are entries of their own) or is marked not applicable (hasProblem 3) or has no
     * captures. With one item marked 3 and another without photos, it is true and the submit
     * stops; one photographed item that is not marked 3 makes it false.
     */
    private fun checkSelfCheckAllNotApply(scoreItemMap: Map<String, PatrolScoreListItem>): Boolean {
        return scoreItemMap.entries.all {
            if (
                it.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                && !it.value.detailRegulations.isNullOrEmpty()
            ) {
                true
            } else {
                it.value.hasProblem == 3
                        || it.value.captureList.isNullOrEmpty()
            }
        }
    }

    /**
     * True when every entry other than a rule-summed parent is not applicable or has at least one
     * capture. An item with hasProblem 0 and no photos makes it false, which triggers the
     * confirmation in commitPending.
     */
    private fun checkSelfCheckComplete(scoreItemMap: Map<String, PatrolScoreListItem>): Boolean {
        return scoreItemMap.entries.all {
            if (
                it.value.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                && !it.value.detailRegulations.isNullOrEmpty()
            ) {
                true
            } else {
                it.value.hasProblem == 3
                        || !it.value.captureList.isNullOrEmpty()
            }
        }
    }


    /**
     * Manual saves show a wait dialog and a toast; auto-saves pass true and only update the
     * auto-save notice.
     */
    private fun saveReport(isAutoSave: Boolean = false) {
        lifecycleScope.launch {
            saveReportSuspend(this@SelfCheckingActivity, isAutoSave)
        }
    }

    /**
     * Fills and returns body itself, not a copy, with the status given by upType. The uuid mirrors
     * the id, which is null until a save returns one. The template must have been found, because
     * its times are read with !!.
     */
    internal fun buildUploadModel(upType: String): PatrolReportUploadModel {
        body.ver = "V2"
        body.status = upType
        body.patrolType = PatrolTaskSubType.SELF_CHECK.name
        body.patrolSubType = PatrolSubType.PATROL_TEMPLATE.name
        body.storeId = currentStore?.id
        body.uuid = body.id


        val detail = Detail()
        detail.name = currentTemplate?.name
        detail.description = currentTemplate?.description
        detail.id = currentTemplate?.id
        detail.createdTime = currentTemplate?.createdTime!!
        detail.modifiedTime = currentTemplate?.modifiedTime!!
        detail.uuid = currentTemplate?.uuid
        detail.aggregateScore = currentTemplate?.aggregateScore
        detail.rectifyThreshold = currentTemplate?.rectifyThreshold
        // A report never saved (id null) takes scoreHabit and calculateRule from the template; a
        // saved one keeps the values already in its detail.
        detail.scoreHabit =
            if (body.id == null) currentTemplate?.scoreHabit else body.detail?.scoreHabit
        detail.calculateRule =
            if (body.id == null) currentTemplate?.calculateRule else body.detail?.calculateRule

        // SCORING is the submit path and uses the stricter rule that items without captures count
        // as not applicable; anything else is a draft.
        if (upType == PatrolUploadConstant.SCORING) {
            buildCommittedSelfCheckNodes(scoreItemMap, scoreNodeList)
        } else {
            buildUncommittedSelfCheckNodes(scoreItemMap, scoreNodeList)
        }

        // The node builders above write results into the contexts of the nodes in scoreNodeList;
        // detail.nodes is set to currentNodes.
        detail.nodes = currentNodes
        val mapping = ArrayList<MappinItem>()
        val detailMapping = ArrayList<MappinItem>()
        // Fills both lists from the items' captures and picUploadMap; they are read back by
        // parsePicMappings when a draft is loaded.
        ReportHelper.buildMappingItems(scoreItemMap, picUploadMap, mapping, detailMapping)
        detail.mapping = mapping
        detail.detailRegulationMapping = detailMapping

        // A task draft stores the fixed handlers in handler and the full list in notifierDraft.
        // For example, handlers a,b and notifiers a,b,c give handler "a,b". Submitting, or any
        // taskless report, joins the notifiers into handler instead, giving "a,b,c".
        if (!TextUtils.isEmpty(body.taskId) && upType == PatrolUploadConstant.SELF_CHECKING) {
            if (handlers.isNotEmpty()) {
                body.handler = StringUtil.join(handlers, ",")
            }
            if (notifiers.isNotEmpty()) {
                detail.notifierDraft = notifiers

            }
        } else {
            if (notifiers.isNotEmpty()) {
                body.handler = StringUtil.join(notifiers, ",")
            }
        }
        body.detail = detail

        body.rectifyPerson = scoringPerson
        return body
    }

    /**
     * Draft results: items are found by node.context?.id. An item marked 3 becomes NOT_APPLY and
     * anything else becomes NONE, with or without photos. A rule-summed parent takes NONE if any
     * regulation is NONE, else NOT_APPLY. Regulations NOT_APPLY and NONE give NONE, and no matched
     * regulations gives NOT_APPLY.
     */
    private fun buildUncommittedSelfCheckNodes(
        scoreItemMap: Map<String, PatrolScoreListItem>,
        scoreNodeList: List<PatrolTemplateNode>
    ) {
        scoreNodeList.forEach { node ->
            scoreItemMap[node.context?.id]?.let { item ->

                node.context?.also {
                    it.remark = item.comments
                    it.selfCheckRemark = item.selfCheckRemark
                    it.applyForSelfCheck = item.applyForSelfCheck
                    it.reportRectifyResult =
                        if (item.hasProblem == 3) "NOT_APPLY" else "NONE"
                    //按评分细则汇总的节点，结果由其细则决定
                    if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !it.detailRegulations.isNullOrEmpty()) {
                        val allSelfCheckResults = ArrayList<String>()
                        it.detailRegulations?.forEach {
                            scoreItemMap[it.id]?.also { innerItem ->
                                it.selfCheckRemark = innerItem.selfCheckRemark
                                it.reportRectifyResult =
                                    if (innerItem.hasProblem == 3) "NOT_APPLY" else "NONE"
                                allSelfCheckResults.add(it.reportRectifyResult!!)
                            }
                        }
                        it.reportRectifyResult = if (allSelfCheckResults.contains("NONE")) {
                            "NONE"
                        } else {
                            "NOT_APPLY"
                        }
                    }

                }
            }
        }
    }

    /**
     * Submit results: items are found by node.id. An item without captures becomes NOT_APPLY with
     * applyForSelfCheck false, whatever it is marked. With captures it is NONE unless marked 3.
     * Rule-summed parents follow the same any-NONE rule over their regulations, and each
     * regulation gets the same capture check.
     */
    private fun buildCommittedSelfCheckNodes(
        scoreItemMap: Map<String, PatrolScoreListItem>,
        scoreNodeList: List<PatrolTemplateNode>
    ) {
        scoreNodeList.forEach { node ->
            scoreItemMap[node.id]?.also { item ->
                node.context?.let {
                    it.remark = item.comments
                    it.selfCheckRemark = item.selfCheckRemark
                    if (item.captureList.isNullOrEmpty()) {
                        it.applyForSelfCheck = false
                        it.reportRectifyResult = "NOT_APPLY"
                    } else {
                        it.applyForSelfCheck = item.applyForSelfCheck
                        it.reportRectifyResult =
                            if (item.hasProblem != 3) "NONE" else "NOT_APPLY"
                    }
                    //按评分细则汇总的节点，结果由其细则决定
                    if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !it.detailRegulations.isNullOrEmpty()) {
                        val allSelfCheckResults = ArrayList<String>()
                        it.detailRegulations?.forEach {
                            scoreItemMap[it.id]?.also { innerItem ->

                                it.selfCheckRemark = innerItem.selfCheckRemark
                                it.reportRectifyResult =
                                    if (innerItem.captureList.isNullOrEmpty()
                                    ) {
                                        "NOT_APPLY"
                                    } else {
                                        if (innerItem.hasProblem != 3) "NONE" else "NOT_APPLY"
                                    }
                                allSelfCheckResults.add(it.reportRectifyResult!!)
                            }
                        }
                        it.reportRectifyResult = if (allSelfCheckResults.contains("NONE")) {
                            "NONE"
                        } else {
                            "NOT_APPLY"
                        }
                    }
                }


            }
        }
    }

    /**
     * Only results whose requestClassName is TAG are handled. For notifiers the list is rebuilt as
     * the fixed handlers followed by the chosen ids, skipping repeats: handlers [a] and chosen [a,
     * c] give [a, c]. For the scoring person the result's root node is the chosen user, and its
     * name is recorded for display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) return
        val resultParam = event.param.copy()
        val requestCode = resultParam.requestCode
        when (requestCode) {
            REQ_NOTIFIER -> {
                notifiers.clear()
                notifiers.addAll(handlers)
                event.param.rootNode.selectedLeaveNodeIdList.forEach {
                    if (!notifiers.contains(it)) {
                        notifiers.add(it)
                    }

                }
                notifiersView.setChoosedPersons(notifiers)
            }
            REQ_RECTIFY_PERSON -> {
                resultParam.rootNode.let {
                    myNameMap[it.nodeId ?: ""] = it.nodeName ?: ""
                    scoringPerson = it.nodeId

                    scoringPersonView.setChoosedPersons(listOf(scoringPerson!!))
                }
            }
        }

    }

    /**
     * Single-choice selector limited to the store's users and the "patrol_report_manager"
     * authority code, with the store manager preselected when known. The request is posted sticky
     * before the start so the selector finds it on launch.
     */
    private fun selectScoringPerson() {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val storeManagerIds =
            if (currentStore?.storeManagerId == null) emptyList() else listOf(currentStore?.storeManagerId!!)
        UserSelectorActivity.UserSlectorFilterParam().let<UserSelectorActivity.UserSlectorFilterParam, Unit> { filterParam ->
            currentStore?.id?.let {
                filterParam.storeIdsToFilterUser = arrayListOf(it)
            }
            filterParam.singleChoose = true
            filterParam.authorityCode = "patrol_report_manager"
            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        storeManagerIds,
                        filterParam,
                        REQ_RECTIFY_PERSON, requestClassName = TAG
                    )
                )
            )
        }
        startActivity(intent)
    }


    /**
     * Gallery picks: only images are handled here. Paths and keys are paired into picture models.
     * Without a selected item the batch goes to the capture scoring screen; otherwise the pictures
     * are tagged with that item's node id and appended to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {

        lifecycleScope.launch {
            if (info.mediaType == MediaType.IMAGE) {
                val modelList = afterUploadImages(
                    info.imgPathList ?: emptyList(),
                    info.fileKeyList ?: emptyList()
                )
                if (selectedScoreItem == null) {
                    jumpPatrolPicScore(modelList)
                } else {
                    modelList.forEach {
                        it.nodeId = selectedScoreItem!!.templateNodeId
                        picUploadMap.put(it.uuid!!, it)
                    }
                    selectedScoreItem!!.captureList.addAll(modelList)
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Single captured photo or video: uploads it behind a wait dialog. A video sends its file path
     * and thumbnail. The result is routed like gallery picks, and a failed upload only shows a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {

        lifecycleScope.launch {
            showWaitDialog()
            val model = if (mediaInfo.mediaType == MediaType.IMAGE) {
                uploadFile(mediaInfo.imgPath!!, mediaInfo.mediaType.name)
            } else {
                uploadFile(mediaInfo.videoPath ?: "", mediaInfo.mediaType.name, mediaInfo.thumbnail)
            }
            if (model != null) {
                if (selectedScoreItem == null) {
                    jumpPatrolPicScore(listOf(model))
                } else {
                    model.nodeId = selectedScoreItem!!.templateNodeId
                    picUploadMap.put(model.uuid!!, model)
                    selectedScoreItem!!.captureList.add(model)
                    adapter.notifyDataSetChanged()
                }
            } else {
                koToast(
                    this@SelfCheckingActivity,
                    getString(R.string.str_upload_fail)
                )
            }
            cancleDialog()

        }
    }

    /**
     * Request 400 returns edited pictures; only uuids already in picUploadMap get the new upload
     * key and url, and others are ignored. Any exception while reading the result is printed and
     * the list is left unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                400 -> {
                    try {
                        val picList: List<PatrolReportPicModel> =
                            data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>
                        picList.forEach {
                            if (picUploadMap.containsKey(it.uuid)) {
                                picUploadMap[it.uuid]?.imgUploadKey = it.imgUploadKey
                                picUploadMap[it.uuid]?.imgUrl = it.imgUrl
                            }
                        }
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Clearing the selection makes the resulting media go to the capture scoring screen.
     */
    private fun takePhoto() {
        selectedScoreItem = null
        val captureParam = VideoRecordV2.VideoRecordRequestEvent()
        EventBus.getDefault().postSticky(captureParam)
        startActivity(Intent(this, VideoRecordV2::class.java))
    }


    /**
     * When checkVideoAble is false for the item, recording is turned off in the request and the
     * only-one-video tip is shown instead.
     */
    internal fun takeItemPhoto(item: PatrolScoreListItem) {
        val captureParam = VideoRecordV2.VideoRecordRequestEvent()
        if (!item.checkVideoAble()) {
            captureParam.recordAble = false
            captureParam.recordWarningTips = getString(R.string.str_only_one_video_allowed)
        }
        selectedScoreItem = item
        EventBus.getDefault().postSticky(captureParam)
        startActivity(Intent(this, VideoRecordV2::class.java))
    }

    /**
     * The capture scoring screen gets copies from deepClone, with their captures cleared, plus the
     * new media to spread over them. Items that cannot take another video are listed in
     * itemsWithsVideo; a rule-summed copy is added once for each regulation that cannot. Type 2
     * and isProcessPatrol false are fixed values for this screen.
     */
    private fun jumpPatrolPicScore(captureModelList: List<PatrolReportPicModel>) {
        val captureParam = CaptureParam()
        val tempList = ArrayList<PatrolScoreListItem>()
        val cloneList = ArrayList<PatrolScoreListItem>()
        scoreItemList.forEach {
            val item = deepClone(it)
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                item.detailRegulations?.forEach {
                    if (!it.checkVideoAble()) {
                        tempList.add(item)
                    }
                    it.captureList.clear()
                }
            } else {
                if (!item.checkVideoAble()) {
                    tempList.add(item)
                }
                item.captureList.clear()
            }
            cloneList.add(item)
        }
        captureParam.let {
            it.patrolType = 2
            it.patrolItemCount = scoreItemList.size
            it.markStrategy = body.markStrategy ?: "UN_DEFINE"
            it.captureModelList = captureModelList
            it.patrolScoreList = cloneList
            it.itemsWithsVideo = tempList
            it.templateId = body.templateId ?: ""
            it.storeId = body.storeId
            it.isProcessPatrol = false
        }
        EventBus.getDefault().postSticky(CaptureScoreRequestEvent(captureParam))
        // Registered with the screen (a launcher cannot be registered once the screen runs).
        picScoreLauncher.launch(
            Intent(
                this,
                CaptureScoreActivityV2::class.java
            )
        )
    }

    /** Merges the capture screen's scores and pictures into the items. */
    private val picScoreLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only returned items whose node id is in scoreItemMap are merged. Rule-summed items merge
        // each regulation by its own node id, and other items merge themselves.
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            if (data != null) {
                val scoreList =
                    data.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                val picList =
                    data.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>

                scoreList.forEach {
                    if (scoreItemMap.containsKey(it.templateNodeId)) {
                        if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                            it.detailRegulations?.forEach {
                                updateScoreItem(it, picList)
                            }
                        } else {
                            updateScoreItem(it, picList)
                        }
                    }

                }
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Copies the marks, remark, score and rectify choice onto the live item with the same node id,
     * then tags every returned picture with that id, registers it by uuid, and appends the whole
     * list to that item's captures.
     */
    private fun updateScoreItem(
        it: PatrolScoreListItem,
        picList: List<PatrolReportPicModel>
    ) {
        scoreItemMap[it.templateNodeId]?.let { targetItem ->
            targetItem.hasProblem = it.hasProblem
            targetItem.selfCheckRemark = it.selfCheckRemark
            targetItem.realScore = it.realScore
            targetItem.applyForSelfCheck = it.applyForSelfCheck
            targetItem.assignRectifyPerson = it.assignRectifyPerson
        }
        picList.forEach { pic ->
            pic.nodeId = it.templateNodeId
            picUploadMap.put(pic.uuid!!, pic)
        }
        scoreItemMap.get(it.templateNodeId)?.captureList?.addAll(picList)
    }

    /**
     * Opens the photo viewer at the first picture.
     */
    internal fun showStandPhotos(photos: ArrayList<String>) {
        PhotoViewActivity.gotoPhotoView(this, 0, photos)
    }


    /**
     * Uploads on the IO dispatcher. A null key gives a null model, which callers report as a
     * failed upload. A video keeps its thumbnail as imgUrl and its path as videoPath; an image
     * uses its path as imgUrl. Each model gets a fresh random uuid, which is the key in
     * picUploadMap.
     */
    internal suspend fun uploadFile(
        filePath: String,
        mediaType: String,
        thumbnail: String? = null
    ): PatrolReportPicModel? {
        val fileKey = withContext(Dispatchers.IO) {
            PatrolService.instance.uploadFileKey(filePath, mediaType)
        }

        return fileKey?.let {
            PatrolReportPicModel().also {
                it.uuid = UUID.randomUUID().toString()
                if (mediaType == MediaType.VIDEO.name) {
                    it.imgUrl = thumbnail
                    it.videoPath = filePath
                } else {
                    it.imgUrl = filePath
                }
                it.mediaType = mediaType
                it.imgUploadKey = fileKey
            }
        }
    }


    /**
     * Builds models for images that already have upload keys, pairing paths and keys by index; if
     * the two lists differ in size nothing is built. Each model is registered in picUploadMap
     * here.
     */
    private fun afterUploadImages(
        filePathList: List<String>,
        fileKeyList: List<String>
    ): List<PatrolReportPicModel> {
        if (filePathList.size != fileKeyList.size) return emptyList()
        val modelList = ArrayList<PatrolReportPicModel>()
        for (i in filePathList.indices) {
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = filePathList[i]
            picModel.mediaType = MediaType.IMAGE.name
            picModel.imgUploadKey = fileKeyList[i]
            picUploadMap[picModel.uuid!!] = picModel
            modelList.add(picModel)
        }
        return modelList
    }

    /**
     * Inflates the people pickers into the adapter footer, so it needs the adapter and body from
     * initData. Without a task, notifiers are freely editable. With a task the widget is add-only
     * and the handlers are fixed. The scoring picker holds at most one person and is editable only
     * without a task.
     */
    private fun addPersonFooterView() {
        val personListView =
            LayoutInflater.from(this).inflate(R.layout.view_selfchecking_persons, null)
        adapter.setFooterView(personListView)
        notifiersView = personListView.findViewById(R.id.notifier_choose_view)
        scoringPersonView = personListView.findViewById(R.id.scoring_person_choose_view)
        notifiersView.editAble = TextUtils.isEmpty(body.taskId)
        notifiersView.addOnly = !TextUtils.isEmpty(body.taskId)
        notifiersView.trySetFixedPersons(handlers)
        notifiersView.setChoosedPersons(notifiers)
        notifiersView.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                // Preselection passed to the selector: the current notifiers minus the fixed ones,
                // since onUserChosen puts the handlers back itself.
                val fixPersonList = ArrayList<String>()
                fixPersonList.addAll(notifiers)
                fixPersonList.removeAll(notifiersView.getFixedPersons())
                val i = Intent(this@SelfCheckingActivity, UserSelectorActivity::class.java)
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(
                            fixPersonList,
                            requestCode = REQ_NOTIFIER,
                            requestClassName = TAG
                        )
                    )
                )
                this@SelfCheckingActivity.startActivity(i)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // Removes by position, so the widget's positions must match the order of
                // notifiers.
                notifiers.removeAt(position)
                notifiersView.setChoosedPersons(notifiers)
            }

        })

        scoringPersonView.editAble = TextUtils.isEmpty(body.taskId)
        scoringPersonView.setMaxCount(1)
        scoringPersonView.setChoosedPersons(if (scoringPerson == null) emptyList() else listOf(scoringPerson!!))
        scoringPersonView.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                this@SelfCheckingActivity.selectScoringPerson()
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // Clearing the scoring person blocks submit until one is chosen again.
                scoringPerson = null
                scoringPersonView.setChoosedPersons(emptyList())
            }

        })
    }


    /**
     * Row for a plain item or a rule entry. watcher keeps the listener attached to commentEt so a
     * rebind can detach it before setting new text.
     */
    inner class ScoreItemHolder(context: Context, parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_selfchecking,
                parent,
                false
            )
        ) {
        val categoryTv: TextView = itemView.findViewById(R.id.tv_category)
        val iconIv: ImageView = itemView.findViewById(R.id.template_score_icon)
        val nameTv: TextView = itemView.findViewById(R.id.template_score_name)
        val standPicTv: TextView = itemView.findViewById(R.id.tv_standard_diagram)
        val ruleTitleView: TextView = itemView.findViewById(R.id.tv_rule_title)
        val ruleLay: LinearLayout = itemView.findViewById(R.id.rule_score_lay)
        val notApplyBtn: PatrolButton = itemView.findViewById(R.id.btn_not_apply)
        val picListView: HorPicListWidgetV2 = itemView.findViewById(R.id.hor_pic_list)
        val commentEt: EditText = itemView.findViewById(R.id.et_comment)
        var watcher: TextWatcher? = null
    }

    /**
     * Row for a rule-summed item; its regulations are shown in a nested list that does not scroll.
     */
    inner class ScoreRuleItemHolder(context: Context, parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_selfcheckingrule,
                parent,
                false
            )
        ) {
        val categoryTv: TextView = itemView.findViewById(R.id.tv_category)
        val nameTv: TextView = itemView.findViewById(R.id.template_score_name)
        val standPicTv: TextView = itemView.findViewById(R.id.tv_standard_diagram)
        val ruleTitleView: TextView = itemView.findViewById(R.id.tv_rule_title)
        val scoreRuleRv: RecyclerView = itemView.findViewById(R.id.rv_rule_score)
        val layoutManager = scoreRuleLayoutManager(context, context)

        init {
            scoreRuleRv.layoutManager = layoutManager
        }
    }

    /**
     * Serves the outer list and also each nested regulation list, where bindScoreRuleItemView
     * creates a new instance over the item's regulations.
     */
    inner class RecAdapter(data: List<PatrolScoreListItem>) :
        BaseQuickAdapter<PatrolScoreListItem, BaseViewHolder>(data) {

        private val TYPE_SCORE_RULE_ITEM = 1

        private var TYPE_SCORE_ITEM = 0

        /**
         * Creates this screen's own holder classes so convert can choose the binding by holder
         * type.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return if (viewType == TYPE_SCORE_RULE_ITEM) {
                ScoreRuleItemHolder(this@SelfCheckingActivity, parent)
            } else {
                ScoreItemHolder(this@SelfCheckingActivity, parent)
            }

        }

        override fun convert(helper: BaseViewHolder, item: PatrolScoreListItem) {

            when (helper) {
                is ScoreItemHolder -> {

                    bindScoreItemView(helper, item)
                }
                is ScoreRuleItemHolder -> {
                    bindScoreRuleItemView(helper, item)
                }
            }

        }

        /**
         * Only rule-summed items that have regulations get the nested-list row; everything else,
         * including regulation entries, gets the plain row.
         */
        override fun getDefItemViewType(position: Int): Int {
            val item = data[position]
            return if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                && !item.detailRegulations.isNullOrEmpty() 
            ) {
                TYPE_SCORE_RULE_ITEM
            } else {
                TYPE_SCORE_ITEM
            }
        }



        /**
         * Shows the category header only on the first row of an ancestor group, then the title and
         * the standard-picture link. A new nested adapter over the regulations is bound on every
         * bind, which needs detailRegulations to be non-null, as getDefItemViewType ensures.
         */
        private fun bindScoreRuleItemView(helper: ScoreRuleItemHolder, item: PatrolScoreListItem) {

            helper.categoryTv.text = if (item.isFirstOfSameAncestor && item.ancestorsNames != null) {
                helper.categoryTv.visibility = View.VISIBLE
                item.ancestorsNames
            } else {
                helper.categoryTv.visibility = View.GONE
                ""
            }

            refreshTitleView(this@SelfCheckingActivity, helper.nameTv, item)
            if (item.standardPictures != null && item.standardPictures!!.isNotEmpty()) {
                helper.standPicTv.visibility = View.VISIBLE

                helper.standPicTv.setOnClickListener(
                    standPicClickListener(
                        adapter = this,
                        item = item
                    )
                )
            } else {
                helper.standPicTv.visibility = View.GONE
            }

            // Both rule views get true, as ruleTitleView does in bindScoreItemView when rules
            // exist.
            setGone(helper.ruleTitleView, true)
            setGone(helper.scoreRuleRv, true)

            RecAdapter(item.detailRegulations!!).bindToRecyclerView(helper.scoreRuleRv)

        }


        /**
         * Rule entries (isRule) get only their plain name: no category, icon or standard pictures.
         * A non-rule item with regulations also lists the regulation names as indented text rows.
         * Every row binds the not-applicable button, the picture strip and the remark field to the
         * item.
         */
        private fun bindScoreItemView(helper: ScoreItemHolder, item: PatrolScoreListItem) {
            helper.categoryTv.text = if (!item.isRule && item.isFirstOfSameAncestor && item.ancestorsNames != null) {
                helper.categoryTv.visibility = View.VISIBLE
                item.ancestorsNames
            } else {
                helper.categoryTv.visibility = View.GONE
                ""
            }

            setGone(helper.iconIv, !item.isRule)
            if (item.isRule) {
                helper.nameTv.text = item.patrolScoreName
            } else {
                refreshTitleView(this@SelfCheckingActivity, helper.nameTv, item)
            }


            if (!item.isRule && item.standardPictures != null && item.standardPictures!!.isNotEmpty()) {
                helper.standPicTv.visibility = View.VISIBLE

                helper.standPicTv.setOnClickListener(standPicClickListener(this,item))
            } else {
                helper.standPicTv.visibility = View.GONE
            }


            setGone(
                helper.ruleTitleView,
                !item.isRule && item.detailRegulations != null && item.detailRegulations!!.isNotEmpty()
            )
            setGone(
                helper.ruleLay,
                !item.isRule && item.detailRegulations != null && item.detailRegulations!!.isNotEmpty()
            )

            // Views from an earlier item are removed first, because holders are reused.
            helper.ruleLay.removeAllViews()
            if (item.detailRegulations != null && item.detailRegulations!!.isNotEmpty()) {
                item.detailRegulations!!.forEach {
                    val tv = TextView(this@SelfCheckingActivity)
                    tv.text = it.patrolScoreName
                    tv.leftPadding = this@SelfCheckingActivity.dip2px(15f)
                    helper.ruleLay.addView(tv)
                }
            }


            helper.notApplyBtn.setContent(getString(R.string.str_deficiency))


            // hasProblem 3 is the not-applicable mark; any other value shows the unchecked style.
            if (item.hasProblem == 3) {
                helper.notApplyBtn.setStyle(PatrolButton.ButtonStyle.NOTAPPLYCHECKED)
            } else {
                helper.notApplyBtn.setStyle(PatrolButton.ButtonStyle.NOTAPPLY)
            }

            helper.notApplyBtn.setOnClickListener(notApplyClickListener(helper,this,item))


            helper.picListView.setImgData(item.captureList)
            helper.picListView.setAddImgClickListener(addImgClickListener(adapter = this@RecAdapter, item = item))

            // The old watcher must go before setText, or the new text would be written into the
            // previous item's remark.
            if (helper.watcher != null) {
                helper.commentEt.removeTextChangedListener(helper.watcher)
            }
            helper.commentEt.setText(item.selfCheckRemark)
            helper.watcher = commentWatcher(adapter = this@RecAdapter, item = item)
            helper.commentEt.addTextChangedListener(helper.watcher)

        }

        /**
         * Builds the title as an optional 28x16 dp yellow-line or red-line badge, then the name,
         * then a space and an upload icon when patrolStoreImage is true. Each image covers a
         * six-character placeholder string whose span runs from 0 to 6, so only the image is
         * drawn.
         */
        fun refreshTitleView(
            context: Context,
            titleTv: TextView,
            currentItem: PatrolScoreListItem
        ) {
            val clb = SpannableStringBuilder()
            when (currentItem.importance) {
                ScoreImportanceType.YELLOW_LINE.name -> {
                    val dra = ContextCompat.getDrawable(context, R.mipmap.iv_yellow_line)
                    dra?.setBounds(
                        0,
                        0,
                        this@SelfCheckingActivity.dip2px(28f),
                        this@SelfCheckingActivity.dip2px(16f)
                    )

                    val imageSpan = MyImageSpan(context, dra!!)
                    val spannableString = SpannableString("012345")
                    spannableString.setSpan(imageSpan, 0, 6, 1)
                    clb.append(spannableString)
                }
                ScoreImportanceType.RED_LINE.name -> {
                    val dra = ContextCompat.getDrawable(context, R.mipmap.iv_red_line)
                    dra?.setBounds(
                        0,
                        0,
                        this@SelfCheckingActivity.dip2px(28f),
                        this@SelfCheckingActivity.dip2px(16f)
                    )

                    val imageSpan = MyImageSpan(context, dra!!)
                    val spannableString = SpannableString("012345")
                    spannableString.setSpan(imageSpan, 0, 6, 1)
                    clb.append(spannableString)
                }
            }

            clb.append(currentItem.patrolScoreName ?: "")
            if (currentItem.patrolStoreImage ?: false) {
                clb.append(" ")
                val dra = ContextCompat.getDrawable(context, R.mipmap.patrol_upload_img)
                dra?.setBounds(
                    0,
                    0,
                    this@SelfCheckingActivity.dip2px(18f),
                    this@SelfCheckingActivity.dip2px(16f)
                )

                val imageSpan = MyImageSpan(context, R.mipmap.patrol_upload_img)
                val spannableString = SpannableString("012345")
                spannableString.setSpan(imageSpan, 0, 6, 1)
                clb.append(spannableString)
            }

            titleTv.text = clb
        }

        /**
         * Finds the y of the row for nodId, or of the first row of the ancestor group that
         * contains it. An id inside a rule-summed row adds the nested list's y and the nested
         * adapter's own offset: 400 + 120 + 60 gives 580. Returns 0 when nothing matches.
         */
        fun getHeightAt(nodId: String): Int {
            data.forEachIndexed { index, item ->
                if (item.templateNodeId == nodId || (item.isFirstOfSameAncestor && item.ancestorsSet.contains(
                        nodId
                    ))
                ) {
                    return recyclerView.layoutManager?.findViewByPosition(index)?.y!!.toInt()
                } else if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !item.detailRegulations.isNullOrEmpty()) {
                    item.detailRegulations?.forEach {
                        if (it.templateNodeId == nodId) {
                            return recyclerView.layoutManager?.findViewByPosition(index)!!.run {
                                val rvRule: RecyclerView = findViewById<RecyclerView>(R.id.rv_rule_score)
                                val totalY = y + rvRule.y + (rvRule.adapter as RecAdapter).getHeightAt(nodId)
                                totalY.toInt()
                            }
                        }
                    }
                }
            }
            return 0
        }
    }



    /**
     * Set while the out-of-region notice has been confirmed, so the commit checks run once despite
     * the location.
     */
    private var outOfRegionConfirmed = false

    /**
     * The out-of-region notice: confirming continues the commit with the remaining checks.
     */
    private fun commitPendingCallback() = MyDialog.SureCallback { tag ->
        if (tag != MyDialog.SureCallback.LEFT) {
            outOfRegionConfirmed = true
            commitPending()
            // Reset as soon as the re-entry returns, so a later submit while still off site asks
            // again.
            outOfRegionConfirmed = false
        }
    }

    /**
     * Opens the category chooser over the template's nodes; the chosen category's first row is
     * scrolled to.
     */
    private fun templateClickListener(activity: SelfCheckingActivity): View.OnClickListener {
        // Registered once, when initListener builds the listener during setup. The result carries
        // the chosen category id as LAST_SECOND_ID.
        val chooseLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val nodeId = it.data?.getStringExtra("LAST_SECOND_ID") ?: ""
                val scrollView = activity.findViewById<NestedScrollView>(R.id.scroll_lay)
                val rv = activity.findViewById<RecyclerView>(R.id.rv_self_check)
                // The row offset is inside the list; the list's own offset in the scrolled content
                // is added to it.
                var offset = 0
                var v: View = rv
                // Adds each top from the list up to the scroll view's content. A list at top 200
                // inside content at 0 gives an offset of 200; with a row at 580 the page scrolls
                // to 780.
                while (v.parent is View && v.parent !== scrollView) {
                    offset += v.top
                    v = v.parent as View
                }
                scrollView.scrollTo(0, offset + activity.adapter.getHeightAt(nodeId))
            }
        }
        return View.OnClickListener {
            // Nothing to choose from until the template's nodes are loaded.
            if (!activity::currentNodes.isInitialized) return@OnClickListener
            val intent = Intent(activity, TemplateChildrenChooseActivityV2::class.java)
            intent.putExtra("KEY_TEMPLATE_NAME", activity.templateName)
            intent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivityV2.CHOOSEN_SECOND_GRADE)
            // Posted sticky before the launch, so the chooser can pick up the nodes when it
            // starts.
            EventBus.getDefault().postSticky(TemplateNodeEvent(activity.currentNodes))
            chooseLauncher.launch(intent)
        }
    }

    /**
     * Loads the template's node tree (from the server) and builds the score rows from it.
     */
    private suspend fun loadScoreNodesSuspend(activity: SelfCheckingActivity, templateId: String) {
        // Nodes are loaded on the IO dispatcher and parsed back on the main thread. False tells
        // parseScoreItems this is not a draft.
        activity.showWaitDialog()
        val nodes = withContext(Dispatchers.IO) {
            ReportHelper.loadTemplateNodes(templateId)
        }
        activity.currentNodes = nodes
        ReportHelper.parseScoreItems(
            false,
            nodes,
            activity.scoreNodeList,
            activity.scoreItemMap,
            activity.body.markStrategy ?: "UN_DEFINE",
            activity.currentTemplate
        )
        activity.scoreItemList.clear()
        // As for a draft: rule entries are shown inside their parent row.
        activity.scoreItemMap.entries.forEach {
            if (!it.value.isRule) {
                activity.scoreItemList.add(it.value)
            }
        }
        activity.adapter.notifyDataSetChanged()
        activity.refreshView()
        activity.cancleDialog()
    }

    /**
     * Builds the report for scoring and opens the preview with it (posted sticky before the start).
     * Auto-save stays off while the preview is open.
     */
    private suspend fun gotoPreviewSuspend(activity: SelfCheckingActivity) {
        activity.showWaitDialog()
        val upload = activity.buildUploadModel(PatrolUploadConstant.SCORING)
        // The preview gets a separate copy, so edits made after returning do not change what it
        // shows; the copy is made off the main thread.
        val uploadCopy = withContext(Dispatchers.Default) { deepClone(upload) }
        activity.cancleDialog()
        EventBus.getDefault().postSticky(
            ReportPreviewActivity.PreViewEvent(
                activity.loadType,
                activity.myNameMap,
                activity.picUploadMap,
                uploadCopy
            )
        )
        activity.startActivity(Intent(activity, ReportPreviewActivity::class.java))
        activity.enableAutoSave = false
    }

    /**
     * Saves the self-check as a draft (SELF_CHECKING). The saved report's id is kept, so later
     * saves update it. An auto-save shows no dialog and no toast, only the auto-save notice.
     */
    private suspend fun saveReportSuspend(activity: SelfCheckingActivity, isAutoSave: Boolean) {
        // The request runs synchronously on the IO dispatcher; any exception becomes a null
        // response and is treated like a failed save.
        if (!isAutoSave) activity.showWaitDialog()
        val postModel = activity.buildUploadModel(PatrolUploadConstant.SELF_CHECKING)
        val resp = withContext(Dispatchers.IO) {
            try {
                RetrofitManager.transFormer(
                    RetrofitManager.retrofitService.uploadSelfCheckReport(RetrofitManager.switchModelToBody(postModel)).execute()
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (!isAutoSave) activity.cancleDialog()
        if (resp?.isSucceed() == true) {
            resp.data?.id?.let { activity.body.id = it }
            if (isAutoSave) {
                activity.auToSaveSucceed()
            } else {
                koToast(activity, activity.getString(R.string.txt_save_sucess))
            }
        } else if (!isAutoSave) {
            val errorDes = resp?.errorDescription
            // An error text that is null, empty or the literal "null" is replaced by the generic
            // failure message.
            koToast(
                activity,
                if (errorDes == null || "null" == errorDes || TextUtils.isEmpty(errorDes)) {
                    activity.getString(R.string.txt_submit_filad)
                } else errorDes
            )
        }
    }

    /** Shows the item's standard pictures. */
    private fun standPicClickListener(adapter: RecAdapter, item: PatrolScoreListItem) = View.OnClickListener {
        // An item without standard pictures opens the viewer with an empty list.
        showStandPhotos(item.standardPictures ?: arrayListOf())
    }

    /**
     * Toggles the item between not applicable (3, not applied for self-check) and unhandled (0),
     * and restyles the button.
     */
    private fun notApplyClickListener(helper: ScoreItemHolder, adapter: RecAdapter, item: PatrolScoreListItem) =
        View.OnClickListener {
            // Only the item and this button change; no rebind happens, so other rows are
            // unaffected.
            if (item.hasProblem == 3) {
                item.applyForSelfCheck = true
                item.hasProblem = 0
                helper.notApplyBtn.setStyle(PatrolButton.ButtonStyle.NOTAPPLY)
            } else {
                item.applyForSelfCheck = false
                item.hasProblem = 3
                helper.notApplyBtn.setStyle(PatrolButton.ButtonStyle.NOTAPPLYCHECKED)
            }
        }

    /** The picture list's add button captures a photo or video for this item. */
    private fun addImgClickListener(adapter: RecAdapter, item: PatrolScoreListItem): () -> Unit = {
        takeItemPhoto(item)
    }

    /** Keeps the item's self-check remark as typed. */
    private fun commentWatcher(adapter: RecAdapter, item: PatrolScoreListItem) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Stores the text as it is after each edit; a null Editable stores null.
            item.selfCheckRemark = s?.toString()
        }
    }

    /**
     * The rule rows' list lays out vertically without scrolling of its own (the page scrolls), like
     * the outer list.
     */
    private fun scoreRuleLayoutManager(context: Context, ownerContext: Context): LinearLayoutManager =
        object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
}

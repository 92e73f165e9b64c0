/*
 * Runs the store video inspection screen: a video fragment plays a device channel while the user
 * scores template or custom check items, attaches captured frames, picks notifiers, rectifiers and
 * duty persons, and saves a draft or submits the report. setUpViewAndData adds the video fragment
 * and starts template loading, and initAfterTemplatePrepare then runs initData, initView and
 * initListener in that order. Score items are shared between patrolScoreList, which the list view
 * shows, and totalScoreHashMap, keyed by template node id, while template nodes sit in
 * currentNodeList and totalNodeMap. Person pickers answer through UserSelectorResultEvent,
 * filtered by class name and request code, and other child screens answer through
 * onActivityResult. Picture uploads, preview and report uploads run one at a time on
 * netWorkThread, and buildUploadModel turns the shared state into the report.
 */
package com.norbetro.online.activity.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.activity.TemplateChildrenChooseActivityV2
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.activity.newactivity.InSpectionWayDialogActivitty
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.activity.selector.SimpleUserSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.event.CloseRealtimeActivityEvent
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.fragment.template.TemplateNodeEvent
import com.norbetro.online.greendaoentity.VideoCaptureEntity
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.ResultLauncher
import com.norbetro.online.util.StatusBarUtil
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.util.setGone
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.roundview.RoundTextView
import com.norbetro.online.widget.video.VideoControlMain
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import com.norbetro.online.widget.videopatrol.StoreDataWidget
import java.io.Serializable
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.video_play_v4.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import org.jsoup.helper.StringUtil

/**
 * Acts as capture listener, score-list and menu listener, video status listener and orientation
 * callback for the widgets it creates, so the video fragment, the control bar and the score list
 * report captures, menu clicks, status changes and rotation requests back into this activity.
 */
class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    /**
     * Set from the TASK_DETAIL extra for load types 1, 52, 6 and 56; buildUploadModel copies its
     * id into taskId for those same new-report cases.
     */
    private var taskDetail: TaskListModel? = null

    /**
     * Flat list of all template nodes; refreshDataMap turns each node whose context is an item
     * into a score item, refreshAllGrade orders those items, and getDetailsNodes returns the
     * entries with an empty parentId as the report's root nodes.
     */
    internal var currentNodeList: ArrayList<PatrolTemplateNode> = ArrayList()

    /**
     * Empty or null means the report is not tied to a task: the notifier section is then shown and
     * freely editable, and buildUploadModel sends notifiers as handler instead of keeping them in
     * notifierDraft.
     */
    internal var currentTaskId: String? = null

    /**
     * Becomes true in refreshDutyPersonView as soon as any score item needs a duty person and is
     * never reset afterwards, so later calls keep treating the report as needing duty persons.
     */
    private var relDutyPerson = false

    /**
     * In custom load types refreshScore zeroes this and the three fields below, then sums
     * currentScore and totalScore from the custom nodes; template load types route through
     * refreshTemplateScore instead.
     */
    var currentScore = 0f

    var finalScore = 0f

    var notApplyScore = 0f

    var totalScore = 0f

    /**
     * Score sent as model.score by buildUploadModel; in custom load types refreshScore copies
     * currentScore into it.
     */
    internal var reportScore = 0f

    /**
    long 开始巡店时间
     */
    internal var patrolStartTime: Long = 0

    /**
    int 巡检时长
     */
    internal var totalDuration: Int = 0

    /**
     * Device and channel of the stream, read from KEY_DEVICE_ID and KEY_CHANNEL_ID for load types
     * 0, 51, 5 and 8, and forwarded to the inspection-way dialog opened from button_poll.
     */
    private var currentDeviceId: String? = null
    private var currentDeviceChannel = 0

    /**
     * 监控类型
     * 0:华脉
     * 1:云到
     */
    private var mediaType = 0

    /**
     * Created in setUpViewAndData; dispatchTouchEvent writes stayStartTime into it on every
     * touch-down while DataManager reports a positive available duration.
     */
    private lateinit var videoBaseVm: VideoBaseVm
    /**
     * Read from the TASK_ID extra and attached to reports of load types 51 and 55 when
     * cloudVideoPatrolType is 1; with type 0 those reports carry batchId instead.
     */
    private var trackTaskId: String? = null
    /**
     * Decides the result code passed back when a child screen finishes with 202 under
     * REQ_FINISH_ACTIVITY: 202 itself when true, RESULT_OK otherwise.
     */
    private var fromTaskDetails = false

    /**
     * 云到监控类型 0: 日常巡店 1:跟踪巡店
     */
    private var cloudVideoPatrolType = CLOUD_VIDEO_TYPE_PATROL

    // 整个模板的评分项列表
    internal var patrolScoreList: ArrayList<PatrolScoreListItem> = ArrayList()

    /**
     * A single thread, so picture uploads, preview preparation and report uploads run in the order
     * they were submitted and never overlap; onDestroy calls shutdown, which still lets already
     * queued tasks run.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Every score item keyed by its template node id, including the rule items of DETAIL_RULES_SUM
     * items (see convertRegulation); node selection, template upload mappings, completion state
     * and checkAllNotApply all read from this map.
     */
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()
    //所有模板节点的HashMap
    private var totalNodeMap: HashMap<String, PatrolTemplateNode> = HashMap()

    // 视频播放区
    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    // 默认整改人
    internal var assignRectifiers: ArrayList<String> = ArrayList()

    // 负责整改人
    internal var rectifiers: ArrayList<String> = ArrayList()

    // 本店负责人
    private val dutyPersons: ArrayList<String> = ArrayList()

    /**
     * Built once and used to render currentScore and totalScore in the custom score labels.
     */
    internal val formatter: NumberFormat = FormatUtils.getNumberFormatter(1)

    internal var scoreDetailsMap: HashMap<String, String> = HashMap()

    /**
     * Maps a chosen node id to its node name; filled by the single-person choice (REQ_RECTIFY_PERSON).
     */
    internal val myNameMap: HashMap<String, String> = HashMap()

    /**
     * JSON of the last uploaded draft; checkAutoSaveAble compares a freshly built model against it
     * and skips the auto save when both strings match.
     */
    internal var lastUpload = ""

    /**
     * Replaced on every scroll by hideBtn, so it only ever holds the latest HideBtnAsync run.
     */
    private var bottomControlThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Guards the two notifier widget updates in refreshNotifierView so fixed and chosen persons
     * are set together.
     */
    private val aLock = Any()

    // 当前操作的评分项
    private var selectItemView: PatrolScoreItemV2? = null

    /**
     * Score details popup, created in initView only for template load types; in the other load
     * types it stays null and the detail toggle does nothing.
     */
    private var patrolScorePopup: PatrolScoreIllustrateView? = null

    // Registered as the screen is made: the score-node chooser is opened once the screen runs.
    private val forResult = ResultLauncher(this)

    /**
     * Order matters: the window is kept awake and the layout is set before any view lookup, and
     * the activity registers with EventBus before a selector can answer one of its requests.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
        setContentView(R.layout.video_play_v4)

        videoBaseVm = ViewModelProvider(this).get(VideoBaseVm::class.java)

        EventBus.getDefault().register(this)

        // Published so other screens can post REFRESH to close this one; onDestroy clears it
        // again.
        MyApp.getMContext().videoPlayHandler = handler

        // The video fragment is added before template loading starts; loadTemplateNodes hands the
        // launching intent on to the template loading coroutine.
        initVideoLay()
        loadTemplateNodes(intent)

    }

    /**
     * 模板准备完成后初始化
     */
    internal fun initAfterTemplatePrepare(data: Intent) {
        // initData must run first because it sets loadType, currentTaskId, currentTemplate,
        // patrolScoreList and the person lists that initView reads, and initListener then wires
        // clicks on views that initView has already configured.
        initData(data)
        initView()

        initListener()

        // Posted to the scroll view so it runs after the first layout pass; mOrientation is -1
        // when the intent has no KEY_SCREEN_ORENTATION, which equals
        // SCREEN_ORIENTATION_UNSPECIFIED, and the time ruler stays only in view-only load type 8.
        scroll_lay.post {
            requestedOrientation = mOrientation
            if (loadType != 8) videoPlayCombineFragment?.hideTimeRulerView()
        }

        //检查后向权限数据可见性
        if (!AuthorityHelper.checkAuthority(AuthorityTypes.real_time_passenger_flow) // 实时客流
                && !AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_store)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_group)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.compareGroupPassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.compareStorePassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.standard_real_time_passenger_flow)  //标准
                && !AuthorityHelper.checkAuthority(AuthorityTypes.standard_passenger_flow_detail_store)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.standard_passenger_flow_detail_group)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.standard_compareStorePassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.standard_compareGroupPassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.accurate_real_time_passenger_flow)  //精准
                && !AuthorityHelper.checkAuthority(AuthorityTypes.accurate_passenger_flow_detail_store)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.accurate_passenger_flow_detail_group)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.accurate_compareStorePassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.accurate_compareGroupPassenger)
                && !AuthorityHelper.checkAuthority(AuthorityTypes.batch_flow)) { // 批量客流 无权限统计对应权限集合

            // Reached only when the user holds none of the sixteen passenger-flow and batch-flow
            // authorities checked above; the data strip and its two widgets are then hidden and no
            // traffic or sales query is made.
            top_bar.visibility = View.GONE
            data_today.visibility = View.GONE
            data_last_seven.visibility = View.GONE
        } else {
            //今日 近七天
            data_today.visibility = View.VISIBLE
            data_last_seven.visibility = View.VISIBLE
            top_bar.visibility = View.VISIBLE
            // Holding any one of those authorities shows the strip; each of the two widgets then
            // gets two background queries, customer flow and sales amount, for today or for the
            // past seven days.
            data_today?.apply {
                val today = DateToolModel.getDay(0)
                getCusFlowCount(today, this)
            }

            data_last_seven?.apply {
                val lastSeven = DateToolModel.getPastDay(7)
                getCusFlowCount(lastSeven, this)
            }

            data_today?.apply {
                val today = DateToolModel.getDay(0)
                getSalesAmount(today, this)
            }

            data_last_seven?.apply {
                val lastSeven = DateToolModel.getPastDay(7)
                getSalesAmount(lastSeven, this)
            }
        }

        // Started last, once initData has built the report state that autoSave serializes.
        initAutoSaveHelper()
    }

    /**
     * Called through the base class's auto save helper; the draft upload passes isAutoSave true,
     * so no blocking wait dialog appears, and nothing is sent while enableAutoSave is false.
     */
    override fun autoSave() {
        super.autoSave()
        Log.e("-----", "--------autoSave------" + "ThreadId =" +  Thread.currentThread().id + " enableAutoSave:" + enableAutoSave)

        if (enableAutoSave)
            uploadNewReport(PatrolUploadConstant.UNCOMMITTED, true)
    }

    /**
     * 自动保存条件
     *  无分数的情况下 false
     *  本次提交和上次提交信息一样 false
     *
     */
    internal fun checkAutoSaveAble(): Boolean {
        // An empty score list never auto saves. The model is serialized with duration zeroed,
        // because duration grows with every call and would otherwise make each JSON differ from
        // lastUpload.
        if (patrolScoreList.isEmpty()) return false
        val model = buildUploadModel(PatrolUploadConstant.UNCOMMITTED)
        model.duration = 0
        val new = Gson().toJson(model)
        return lastUpload != new
    }

    /**
     * Runs on the main thread for every ScoreChangeEvent, for example the one posted after store
     * duty persons change, and recomputes the score and the notifier section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChange(ev:ScoreChangeEvent){
        refreshScore()
        refreshNotifierLay()
    }

    /**
     * Any CloseRealtimeActivityEvent closes this screen, whatever its current load type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefreshEvent(event: CloseRealtimeActivityEvent) {
        finish()
    }

    /**
     * Request codes for child screens and selector events, plus media and cloud video type
     * constants.
     */
    companion object {
        const val TAG = "VideoPlayActivityV4"

        /**
         * Several private codes share numbers with later ones: 100, 200, 300, 400, 20002, 20003
         * and 20004 each appear under two names, and onActivityResult switches only on the number.
         */
        private const val REQUEST_PREVIEW = 20002

        const val MEDIA_HUAMAI = 0
        const val MEDIA_CLOUD_VIDEO = 1
        const val CLOUD_VIDEO_TYPE_PATROL = 0
        const val CLOUD_VIDEO_TYPE_TRACK = 1

        private const val PATROL_SCORE_RESULT = 300
        private const val PERSON_SELECTION = 100
        private const val REQUEST_SCREEN_SHARE = 20003

        /**
         * Message code checked by handler; receiving it finishes the activity.
         */
        const val REFRESH = 101

        private const val TEMPLATE_LAST_SECOND_RESULT = 200

        /**
         * 开始巡检
         */
        private const val REQUEST_START_PATROL = 20004

        const val ON_PICEDIT_RESULT = 400

        /**
         * The 50x codes never reach onActivityResult: they travel inside SelectorRequestParam to
         * the selector and come back in UserSelectorResultEvent, where onUserChosen switches on
         * them.
         */
        private const val REQ_RECTIFIER = 501

        private const val REQ_NOTIFIER = 502

        /***
         * 选择负责人
         */
        private const val REQ_DUTY_PERSON = 503

        private const val REQ_ASSIGN_RECTIFIER = 504

        /***
         * 选择整改人
         */
        private const val REQ_RECTIFY_PERSON = 505

        private const val REQ_ASSIGN_DUTY_PERSON = 506

        /**
         * These four names are the ones onActivityResult checks for person selection, node
         * marking, capture scoring and image editing.
         */
        private const val QUEST_SELECTION_PERSON = 100
        private const val REQ_MARK_ITEM_NODE = 200
        private const val REQ_PATROL_SCORE_LIST = 300
        private const val REQ_EDIT_IMAGES = 400

        /**
         * REQ_PICTURE_CAPTURE is used for the screenshot screen opened after a type 1 capture, a
         * result under REQ_FINISH_ACTIVITY closes this screen, and REQ_LOAD_TYPE carries the load
         * type chosen in the inspection-way dialog.
         */
        const val REQ_PICTURE_CAPTURE = 20003
        const val REQ_FINISH_ACTIVITY = 20002
        const val REQ_LOAD_TYPE = 20004

    }

    /**
     * Store looked up from storeId in initData; its id filters the user selectors and its
     * storeManagerId becomes the preselected and default rectifier.
     */
    private var currentStore: StoreModel? = null
    /**
     * Template of the report, or a template rebuilt from draft fields for load types 2, 3 and 53;
     * buildDetail returns an empty Detail while it is null.
     */
    private var currentTemplate: PatrolTemplateModel? = null
    /**
     * Checked by button_poll against the store's service modules and used to look up the process
     * instance of a new report.
     */
    internal var storeId: String? = null
    /**
     * Read from PLAN_ID and set on reports of load types 51 and 55.
     */
    private var planId: String? = null
    private var templateId:String? = null
    private var templateName: String? = null
    /**
     * Its id is attached to the report while process inspection is on, and deleted again when a
     * new non-task report is abandoned on back press.
     */
    internal var processInstance: PatrolProcessInstanceBean? = null
    /**
     * Set on reports of load types 51 and 55 when cloudVideoPatrolType is 0.
     */
    private var batchId: String? = null
    /**
     * When true, gotoPreviewPending rejects an incomplete report with a toast instead of asking
     * for confirmation.
     */
    private var mustPatrolAll = false

    /**
     * 评分结果集
     */
    internal var scoreDetailsModel: PatrolScoreDetailsModel? = null
    //草稿
    internal var draftModel: PatrolReportUploadModel? = null
    /**
     * Only message REFRESH is acted on; every other message is ignored.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH) {
                finish()
            }
        }
    }

    // 上传的总map
    internal var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap()

    /**
     * Requested orientation from the launching intent, applied once in initAfterTemplatePrepare.
     */
    private var mOrientation = -1

    /**
     * 评分计算方式
     */
    private var markStrategy: String = "UN_DEFINE"

    // 默认通知人(巡店任务中的负责人)
    private var handlers: ArrayList<String> = ArrayList()

    // 人员选择
    // 巡店通知人
    private var notifierIdList: ArrayList<String> = ArrayList()

    // 0. 新建检查
    // 1. 从首页阴影  汇报中心
    // 2. 汇报草稿
    // 3. 标准作业流程处
    // 4. 待阅已阅进入
    // 5. 下发给我的整改第一次
    // 6. 我下发的整改第一次
    // 7. 我待阅已阅整改查与巡查一致
    // 8. 全部检查点界面
    // 51  特定店铺巡查从待整改
    // 52 特定店铺巡查中草稿
    // 53. 特定店铺巡查从巡查中心打巡检
    // 54 抽巡店
    //  55  新店巡查中批次
    //  56   //巡店交接
    //  57   //快确
    internal var loadType = 0

    /**
     * Hint popup for the rectifier tip button, created on first click and reused; its text view is
     * rebuilt each time it is shown.
     */
    private var processRectifyPopup: PopupWindow? = null

    private var dialog: CommonListChooseDialog? = null

    // 接受UI 发来的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // The selector result reaches every subscriber, so results requested by other screens are
        // dropped by class name before the request code is checked.
        if (event.param.requestClassName != "VideoPlayActivityV4") {
            return
        }
        var resultParam = event.param.copy()
        when (resultParam.requestCode) {
            // Process-mode rectifier choice: the list becomes exactly the selected leaf ids,
            // replacing earlier ones, and the widget is updated directly.
            REQ_RECTIFIER -> { // 整改人
                rectifiers.clear()
                rectifiers.addAll(resultParam.rootNode.getSelectedLeaveNodeIdList())
                findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
            }
            REQ_NOTIFIER -> { // 通知人员
                // The list is rebuilt with the widget's fixed persons first, then every selected
                // id not yet present; for example fixed [a] and selected [b, a] give [a, b], so
                // the fixed persons are always kept.
                notifierIdList.clear()
                notifierIdList.addAll(findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                for (uuid: String in resultParam.rootNode.getSelectedLeaveNodeIdList()) {
                    if (!notifierIdList.contains(uuid)) {
                        notifierIdList.add(uuid)
                    }
                }
                refreshNotifierView()
            }
            REQ_DUTY_PERSON -> { // 本店负责人

                // Store duty persons are replaced by the selected leaf ids; the ScoreChangeEvent
                // posted at the end makes onScoreChange recompute the score and redraw the
                // notifier section.
                dutyPersons.clear()
                dutyPersons.addAll(resultParam.rootNode.getSelectedLeaveNodeIdList())

                val dutyList = ArrayList<String>()
                for (uuid: String in dutyPersons) {
                    val nickName = DataManager.getInstance().findContactByUUid(uuid).nickname
                    if (!TextUtils.isEmpty(nickName)) {
                        dutyList.add(nickName!!)
                    }
                }
                refreshStoreDutyPersonView()

                EventBus.getDefault().post(ScoreChangeEvent())
            }
            REQ_RECTIFY_PERSON -> {// 负责人人员选择
                // Single-choice rectifier: the list is reduced to the one returned root node id,
                // and the node's name is stored under that id for display.
                rectifiers.clear()
                myNameMap[resultParam.rootNode.nodeId ?: ""] = resultParam.rootNode.nodeName
                        ?: ""
                rectifiers.add(resultParam.rootNode.nodeId ?: "")
                refreshRectifyPersonView()
            }

            REQ_ASSIGN_RECTIFIER -> {// 分配整改负责人
                // A result without a node id leaves the item unchanged; otherwise the row chosen
                // through the menu gets that rectifier, and updateRectifiers rebuilds the distinct
                // assigned list before the widget is redrawn.
                if (!TextUtils.isEmpty(resultParam.rootNode.nodeId)) {
                    selectItemView?.currentItem?.assignRectifyPerson = resultParam.rootNode.nodeId
                    selectItemView?.refreshRectifier()
                    updateRectifiers()
                }
                refreshAssignRectifierView()
            }
            REQ_ASSIGN_DUTY_PERSON -> {// 分配责任人
                // The chosen liable persons are stored on the item as one comma-joined string, for
                // example [u1, u2] becomes "u1,u2" and an empty choice becomes "", then the row
                // and the score are refreshed.
                selectItemView?.currentItem?.let { currentItem ->
                    currentItem.dutyPerson = ArrayList<String>().apply {
                        for (uuid: String in resultParam.rootNode.getSelectedLeaveNodeIdList()) {
                            add(uuid)

                        }
                    }.joinToString(",")

                    selectItemView?.refreshLiablePerson()
                    refreshScore()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Non-task reports may edit notifiers freely; task reports may only add to them, which keeps
     * the task's own handlers in place.
     */
    private fun initView() {
        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).editAble = TextUtils.isEmpty(currentTaskId)
        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).addOnly = !TextUtils.isEmpty(currentTaskId)

        findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE
        // Without process inspection there is at most one default rectifier and no per-item
        // assignment, so the assign row and its tip button are hidden.
        if (!isSupportProcessPatrol()) {
            findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMaxCount(1)
            findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility = View.GONE
            findViewById<ImageButton>(R.id.iv_rectifier_tip).visibility = View.GONE

        } else {
            // In process mode the assigned-rectifier widget can remove people but not add them;
            // new assignments come only from the per-item menu through assignRectifier.
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).editAble = true
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).addable = false
            findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).needUpdate = false

        }

        findViewById<StoreDataWidget>(R.id.data_today).setDescribTxt(getString(R.string.today))
        findViewById<StoreDataWidget>(R.id.data_last_seven).setDescribTxt(getString(R.string.txt_recent_7_day))

        dialog = CommonListChooseDialog(this)

        findViewById<PatrolScoreListV2>(R.id.ps_list_view).processPatrolSupported = isSupportProcessPatrol()

        findViewById<PatrolScoreListV2>(R.id.ps_list_view).pCaptureLis = this
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).menuListener = this
        // Tells the list whether scores are recalculated when liable persons change, as
        // ReportHelper decides from the template's calculation rules; a missing rule list counts
        // as empty.
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).isRefreshScoreByLiablePerson = (ReportHelper.isScoreByResponsiblePerson(currentTemplate?.calculateRule
                ?: emptyList()))
        findViewById<PreferenceTxt2>(R.id.template_widget).setLeftText(currentTemplate?.name)
        findViewById<PreferenceTxt2>(R.id.template_widget).setRightText(resources.getString(R.string.pls_choose))

        // Load types 5, 6, 7, 55, 56 and 57 show items without a template: the detail toggle is
        // disabled, the template row hidden, and the empty background shown only while there are
        // no items.
        if (loadType == 5 || loadType == 6 || loadType == 7 || loadType == 55 || loadType == 56 || loadType == 57) {
            findViewById<TextView>(R.id.tv_show_details).text = ""
            findViewById<TextView>(R.id.tv_show_details).isClickable = false
            findViewById<ImageView>(R.id.iv_drawer_status).visibility = View.GONE
            if (patrolScoreList.size > 0) {
                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.VISIBLE
            }

            findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
            findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)

        } else {
            // Template load types get the details popup, whose dismissal puts the drawer arrow
            // back up, and refreshAllGrade builds patrolScoreList from the template nodes.
            patrolScorePopup = PatrolScoreIllustrateView(this)
            patrolScorePopup?.setOnDismissListener(
                    object : PopupWindow.OnDismissListener {
                        override fun onDismiss() {
                            findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(ContextCompat.getDrawable(this@VideoPlayActivityV4, R.mipmap.ic_drawer_up))
                        }
                    }
            )
            refreshAllGrade()
            findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
        }

        // The notifier section is only offered on reports that are not tied to a task.
        if (TextUtils.isEmpty(currentTaskId)) {
            findViewById<LinearLayout>(R.id.notifier_lay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.notifier_lay).visibility = View.GONE
        }
        // These refreshes rely on the data set above: the duty person row may open a dialog at
        // once, changView applies the current orientation, and the score and person sections are
        // drawn for the first time.
        refreshDutyPersonView()
        changView()
        refreshScore()
        refreshNotifierLay()

        // The listener passes whether oldY is greater than y; for example a scroll position moving
        // from 300 to 200 passes true.
        findViewById<NestedScrollView>(R.id.scroll_lay).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, y: Int, _: Int, oldY: Int ->
            onScrollChanged(oldY - y > 0)
        })
    }

    /**
     * Skipped in view-only load type 8. When any item needs a duty person and none has been chosen
     * for the store yet, the user is asked to pick them right away.
     */
    private fun refreshDutyPersonView() {
        if (loadType == 8) {
            return
        }
        patrolScoreList.forEach {
            if (it.relDutyPerson == true) {
                relDutyPerson = true
            }
        }
        findViewById<PreferenceTxt2>(R.id.duty_person_widget).setGone(relDutyPerson)
        findViewById<View>(R.id.duty_person_divider).setGone(relDutyPerson)
        refreshStoreDutyPersonView()
        if (relDutyPerson && dutyPersons.isEmpty()) {
            showSelectDutyPersonDialog()
        }
    }

    /**
     * Shows the count of chosen duty persons, for example three ids fill str_selected with 3, or
     * the please-choose text when the list is empty.
     */
    private fun refreshStoreDutyPersonView() {
        if (dutyPersons.isNotEmpty()) {
            findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(String.format(getString(R.string.str_selected), dutyPersons.size))
        } else {
            findViewById<PreferenceTxt2>(R.id.duty_person_widget).setRightText(getString(R.string.pls_choose))
        }
    }

    /**
     * A draft keeps the mode it was saved in, judged by whether it carries a process instance id;
     * a new report follows the global process inspection switch.
     */
    internal fun isSupportProcessPatrol(): Boolean {
        return if (draftModel == null) {
            PatrolProcessManager.processInspectionCommon
        } else {
            draftModel?.processInstanceId != null
        }
    }

    /**
     * Portrait only and never in load type 8; each call updates the two jump buttons and restarts
     * the hide task.
     */
    private fun onScrollChanged(topVisibility: Boolean) {
        if (loadType == 8) {
            return
        }
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.go_to_top).setGone(topVisibility)

            findViewById<ImageView>(R.id.go_to_bottom).setGone(!topVisibility)

            hideBtn()
        }

    }

    /**
     * shutdownNow interrupts a still running HideBtnAsync and a fresh single-thread executor runs
     * the new one, so at most one hide task is active after a burst of scroll events.
     */
    private fun hideBtn() {
        bottomControlThread.shutdownNow()
        bottomControlThread = Executors.newSingleThreadExecutor()
        doAsync(null, bottomControlThread, HideBtnAsync(this))
    }

    /**
     * The notifier, rectifier and assignment sections and the save and submit buttons all follow
     * whether the report has any score items; both buttons are disabled while patrolScoreList is
     * empty.
     */
    private fun refreshNotifierLay() {
        findViewById<LinearLayout>(R.id.notifier_lay).setGone(!patrolScoreList.isEmpty())
        findViewById<LinearLayout>(R.id.rectify_person_choose_lay).setGone(!patrolScoreList.isEmpty())
        findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).setGone(patrolScoreList.isEmpty())
        refreshNotifierView()
        refreshRectifyPersonView()
        if (isSupportProcessPatrol()) {
            findViewById<LinearLayout>(R.id.assign_rectifier_lay).setGone(!patrolScoreList.isEmpty())
            refreshAssignRectifierView()
        }

        findViewById<Button>(R.id.save_to_draft)?.isEnabled = !patrolScoreList.isEmpty()
        findViewById<Button>(R.id.upload_btn)?.isEnabled = !patrolScoreList.isEmpty()
    }

    /**
     * Toggles between forced landscape and forced portrait; any requested orientation other than
     * landscape, including unspecified, goes to landscape.
     */
    override fun switchScreenOrientation() {
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * The bottom buttons show only in portrait, outside load type 8, and while the vertical PTZ
     * widget is hidden; any other status hides them.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        if (!vs.showVerPtzWidget && loadType != 8 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
        }
    }

    /**
     * Wires every click handler; it must run after initView because several handlers read widgets
     * and popups that initView sets up.
     */
    private fun initListener() {
        findViewById<PreferenceTxt2>(R.id.duty_person_widget).setOnClickListener { v ->
            selectDutyPerson()
        }

        // The same button both shows and hides the hint popup; the popup object is created once
        // and reused, with outside touches allowed to dismiss it.
        findViewById<ImageButton>(R.id.iv_rectifier_tip).setOnClickListener {
            if (processRectifyPopup?.isShowing == true) {
                processRectifyPopup?.dismiss()
            } else {
                if (processRectifyPopup == null) {
                    processRectifyPopup = PopupWindow(this@VideoPlayActivityV4)
                    processRectifyPopup?.isOutsideTouchable = true
                }
                val contentView = TextView(this@VideoPlayActivityV4).apply {
                    textColor = ContextCompat.getColor(this@VideoPlayActivityV4, R.color.white)
                    horizontalPadding = dip2px(10f)
                    text = getString(R.string.str_process_rectify_tip)
                }
                processRectifyPopup?.contentView = contentView
                PopupWindowCompat.showAsDropDown(processRectifyPopup!!, findViewById<ImageButton>(R.id.iv_rectifier_tip), 0, 0, Gravity.CENTER)
            }
        }
        // Fills the popup with the latest score details, rules and nodes each time it opens and
        // swaps the drawer arrow; the popup's dismiss listener turns the arrow back.
        findViewById<TextView>(R.id.tv_show_details).setOnClickListener { v ->
            if (patrolScorePopup?.isShowing == false) {
                findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_drawer_down))
                patrolScorePopup?.setScoreDetails(scoreDetailsModel, currentTemplate?.calculateRule ?: emptyList(), currentNodeList)
                patrolScorePopup?.showAsDropUp(findViewById<LinearLayout>(R.id.bottom_btn_lay))
            } else {
                patrolScorePopup?.dismiss()
            }
        }

        findViewById<ImageView>(R.id.go_to_top).setOnClickListener { v: View ->
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, 0)
        }

        // Scrolling to the height of the only child reaches the bottom of the content.
        findViewById<ImageView>(R.id.go_to_bottom).setOnClickListener { v: View ->
            findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, findViewById<NestedScrollView>(R.id.scroll_lay).getChildAt(0).height)
        }

        findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                selectPerson()
            }

            // Removal is by position, so the widget's order must match rectifiers.
            override fun onPersonDelet(position: Int, uuid: String) {
                rectifiers.removeAt(position)
                refreshRectifyPersonView()
            }
        })

        findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setMyListener(ActivityPersonChooseListener(this))

        findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                // Only the non-fixed notifiers are passed as preselection; the fixed handlers are
                // added back in onUserChosen, so they cannot be deselected there.
                val uuids = ArrayList<String>()
                uuids.addAll(notifierIdList)
                uuids.removeAll(findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                val intent = Intent(this@VideoPlayActivityV4, UserSelectorActivity::class.java)
                EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(
                        requestClassName = "VideoPlayActivityV4",
                        requestCode = REQ_NOTIFIER,
                        selectNodeIdList = uuids
                )))
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                notifierIdList.removeAt(position)
                refreshNotifierView()
            }
        })
        // Submit goes through SubmitClickListener, while draft saving below uploads directly with
        // status UNCOMMITTED.
        findViewById<Button>(R.id.upload_btn).setOnClickListener(SubmitClickListener(this))
        findViewById<Button>(R.id.save_to_draft).setOnClickListener {
            uploadNewReport(PatrolUploadConstant.UNCOMMITTED)
        }
        // Node completion states are refreshed first so the chooser sees which nodes are done; the
        // node list is posted as a sticky event for it, and its result scrolls the list in
        // onActivityResult.
        findViewById<PreferenceTxt2>(R.id.template_widget).setOnClickListener { v ->
            refreshTemplateState()
            val intent = Intent(this, TemplateChildrenChooseActivityV2::class.java)
            intent.putExtra("KEY_TEMPLATE_NAME", templateName)
            intent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivityV2.CHOOSEN_SECOND_GRADE)
            EventBus.getDefault().postSticky(TemplateNodeEvent(currentNodeList, true))
            startActivityForResult(intent, REQ_MARK_ITEM_NODE)
        }
        findViewById<ClickEffectTextView>(R.id.button_poll).setOnClickListener {
            // Inspection needs super admin or the realtime patrol manager authority, then
            // AuthModulesUtil must accept the store for the two listed modules; only then is the
            // inspection-way dialog opened, and its REQ_LOAD_TYPE result switches this screen's
            // mode.
            if (!LoginHelper.getInstance().getIsSuperAdmin() && !AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                koToast(getString(R.string.str_no_authority_to_inspect))
            } else {
                if (!AuthModulesUtil.hasAuthModulesUnion(storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }
                val intent = Intent(this@VideoPlayActivityV4, InSpectionWayDialogActivitty::class.java)
                intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
                intent.putExtra("choose_type", 2)
                intent.putExtra("KEY_STORE_ID", storeId ?: "")
                intent.putExtra("KEY_DEVICE_ID", currentDeviceId)
                intent.putExtra("KEY_CHANNEL_ID", currentDeviceChannel)
                startActivityForResult(intent, REQ_LOAD_TYPE)
            }
        }
    }

    /**
     * needRectify picks status CORRECTING instead of COMMITTED. A complete report goes straight to
     * preview; an incomplete one is refused when mustPatrolAll is set, otherwise any dialog button
     * other than LEFT continues with the same status.
     */
    internal fun gotoPreviewPending(needRectify: Boolean) {
        val uploadType = if (needRectify) PatrolUploadConstant.CORRECTING else PatrolUploadConstant.COMMITTED
        if (checkPatrolComplete()) {
            goToPreview(uploadType)
        } else {
            if (mustPatrolAll) {
                koToast(resources.getString(R.string.patrol_not_finish))
            } else {
                MyDialog.comfirm(this, getString(R.string.notify), getString(R.string.patrol_not_complete), object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag != MyDialog.LEFT) {
                            goToPreview(uploadType)
                        }
                    }
                })
            }
        }
    }

    /**
     * Works out each item's rectify result from the field matching its mark strategy, DEDUCTION
     * reading deductRectifyResult and any other strategy scoringRectifyResult, and returns the
     * items with problems while clearing assignments that no longer apply.
     */
    internal fun checkRectify(): List<PatrolScoreListItem> {
        val hasProblemItems = ArrayList<PatrolScoreListItem>()
        var deleteAssign = false
        var hasUnassignedProblem = false
        for (item in patrolScoreList) {
            // A DETAIL_RULES_SUM item with rules takes HAS_PROBLEM if any rule has one, else
            // NO_PROBLEM if any rule has that, else NOT_APPLY; for example rules [NOT_APPLY,
            // NO_PROBLEM] give NO_PROBLEM.
            val rectifyResult = if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (item.detailRegulations.isNullOrEmpty()) {
                    if (item.markStrategy == "DEDUCTION") item.deductRectifyResult else item.scoringRectifyResult
                } else {
                    val detailRectifyResults = item.detailRegulations!!.map {
                        if (it.markStrategy == "DEDUCTION") it.deductRectifyResult else it.scoringRectifyResult
                    }
                    when {
                        detailRectifyResults.contains("HAS_PROBLEM") -> "HAS_PROBLEM"
                        detailRectifyResults.contains("NO_PROBLEM") -> "NO_PROBLEM"
                        else -> "NOT_APPLY"
                    }
                }
            } else {
                if (item.markStrategy == "DEDUCTION") item.deductRectifyResult else item.scoringRectifyResult
            }
            if (rectifyResult == "HAS_PROBLEM") {
                hasProblemItems.add(item)
                if (item.assignRectifyPerson == null) {
                    hasUnassignedProblem = true
                }
                continue
            }
            // Items without a problem no longer need an assigned rectifier
            if (item.assignRectifyPerson != null) {
                item.assignRectifyPerson = null
                deleteAssign = true
            }
        }
        if (deleteAssign) {
            koToast(getString(R.string.str_auto_del_assign_rectifier))
        }
        // Default rectifiers are dropped when nothing has a problem or when every problem item
        // already has its own assigned rectifier; for example two problem items, both assigned,
        // clear the list and show the toast, while one unassigned item keeps it.
        if (rectifiers.isNotEmpty()) {
            if (hasProblemItems.isEmpty() || !hasUnassignedProblem) {
                rectifiers.clear()
                refreshRectifyPersonView()
            }
            if (hasProblemItems.isNotEmpty() && !hasUnassignedProblem) {
                koToast(getString(R.string.str_auto_del_default_rectifier))
            }
        }
        // In process mode the distinct assigned list is rebuilt after the clearing above, and the
        // list view then redraws every item.
        if (isSupportProcessPatrol()) {
            updateRectifiers()
            refreshAssignRectifierView()
        }
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
        return hasProblemItems
    }

    /**
     * True as soon as one problem item has no assigned rectifier while no default rectifier is
     * set; an empty input always gives false.
     */
    internal fun checkNoAssignRectifier(problemItemList: List<PatrolScoreListItem>): Boolean {
        problemItemList.forEach {
            if (it.assignRectifyPerson == null && rectifiers.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Opens a single-choice selector limited to the current store with the store manager
     * preselected; the answer comes back under REQ_ASSIGN_RECTIFIER and is applied to
     * selectItemView, which onMenuClick sets before calling this.
     */
    private fun assignRectifier(scoreItem: PatrolScoreItemV2) {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val preIds =
            if (currentStore?.storeManagerId == null) emptyList() else listOf(currentStore?.storeManagerId!!)
        val filterParams = UserSelectorActivity.UserSlectorFilterParam()
        currentStore?.id?.let {
            filterParams.storeIdsToFilterUser = arrayListOf(it)
        }
        filterParams.singleChoose = true
        filterParams.authorityCode = "patrol_report_manager"
        // The selector picks up the sticky request when it starts
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(preIds, filterParams, REQ_ASSIGN_RECTIFIER, requestClassName = "VideoPlayActivityV4")
            )
        )
        startActivity(intent)
    }

    /**
     * Without process inspection the user picks one rectifier with the store manager preselected,
     * answered under REQ_RECTIFY_PERSON; with it, several may be picked starting from the current
     * rectifiers, answered under REQ_RECTIFIER.
     */
    private fun selectPerson() {
        if (!isSupportProcessPatrol()) {
            val intent = Intent(this, UserSelectorActivity::class.java)
            val preIds =
                if (currentStore?.storeManagerId == null) emptyList() else listOf(currentStore?.storeManagerId!!)
            val filterParams = UserSelectorActivity.UserSlectorFilterParam()
            currentStore?.id?.let {
                filterParams.storeIdsToFilterUser = arrayListOf(it)
            }
            filterParams.singleChoose = true
            filterParams.authorityCode = "patrol_report_manager"
            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(preIds, filterParams, REQ_RECTIFY_PERSON, requestClassName = "VideoPlayActivityV4")
                )
            )
            startActivity(intent)
        } else {
            val intent = Intent(this, UserSelectorActivity::class.java)

            val filterParams = UserSelectorActivity.UserSlectorFilterParam()

            filterParams.singleChoose = false
            filterParams.authorityCode = "patrol_report_manager"
            storeId?.let {
                filterParams.storeIdsToFilterUser = arrayListOf(it)
            }

            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(rectifiers, filterParams, REQ_RECTIFIER, requestClassName = "VideoPlayActivityV4")
                )
            )
            startActivity(intent)

        }
    }

    /**
     * Only load types 0 and 51 (TEMPLATE_ID extra) and 1 and 52 (task detail) carry a template id;
     * every other type passes null. Load types 1 and 52 require a TASK_DETAIL extra, since the
     * cast fails without one.
     */
    private fun loadTemplateNodes(data: Intent){
        val loadType = data.getIntExtra("load_type", 0)
        val templateId : String? = when (loadType) {
            0 -> {
                data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
            1 -> {
                val taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                taskDetail.templateId
            }
            52 -> {
                val taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                taskDetail.templateId
            }
            51 -> {
                data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
            else -> {
                null
            }
        }
        // Template loading and the later initialisation run in mainScope with the same intent,
        // which may be the launching intent or a REQ_LOAD_TYPE result.
        mainScope.launch {
            loadTemplateNodesAndInit(templateId, data)
        }
    }

    // Restores the activity's data from the launching intent, branching on the load type
    private fun initData(data: Intent) {
        // fromTaskDetails always comes from the activity's launching intent, while everything else
        // below comes from data, which can be a result intent from the inspection-way dialog.
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)

        mOrientation = data.getIntExtra("KEY_SCREEN_ORENTATION", -1)
        // Reset on every call, so the uploaded duration counts from the last time a mode was
        // loaded.
        patrolStartTime = System.currentTimeMillis()

        loadType = data.getIntExtra("load_type", 0)
        batchId = data.getStringExtra("BATCH_ID")
        planId = data.getStringExtra("PLAN_ID")
        trackTaskId = data.getStringExtra("TASK_ID")
        cloudVideoPatrolType = data.getIntExtra("VIDEO_PATROL_TYPE", 0)

        storeId = data.getStringExtra("KEY_STORE_ID")
        currentStore = DataManager.instance.findStoreById(storeId ?: "")
        // Per-node picture lists filled from draft mappings and later copied into score items.
        val currentPicHashMap = HashMap<String, ArrayList<PatrolReportPicModel>>()

        when (loadType) {
            // 新建报告：从模板列表选择的模板
            0, 51 -> {
                // A failure reading the extras is printed and ignored; a template that is not
                // found leaves currentTemplate null and markStrategy UN_DEFINE, before
                // refreshDataMap converts currentNodeList into score items without pictures.
                try {
                    currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                    templateName = data.getStringExtra(TemplateListActivity.TEMPLATE_NAME)
                    currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
                    templateId = data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
                    currentTemplate = DataManager.instance.findTemplateById(templateId ?: "")
                    markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                refreshDataMap()
            }

            // 任务报告：模板来自任务详情
            1, 52 -> {
                // Task reports: the task's comma-separated handler ids, for example "a,b", become
                // both the fixed handlers and the default notifiers, and the task's name map plus
                // its own id and name are merged into myNameMap.
                taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
                notifierIdList.addAll(handlers) // 默认通知人为任务中自带的handler
                currentTaskId = taskDetail?.id
                templateName = taskDetail?.templateName ?: ""
                val templateId = taskDetail?.templateId ?: ""
                myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())

                taskDetail?.id?.let {
                    taskDetail?.name?.let { it1 ->
                        myNameMap[it] = it1
                    }
                }

                currentTemplate = DataManager.instance.findTemplateById(templateId)
                markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
                refreshDataMap()
            }

            // 模板报告草稿
            2, 3, 53 -> {
                // Template drafts: the template is looked up by the draft's template id or, if
                // absent, created empty, and then overwritten with the fields saved in the draft
                // detail.
                draftModel = data.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                totalDuration = draftModel?.duration ?: 0
                myNameMap.putAll(draftModel?.nameMap ?: emptyMap())
                templateName = draftModel?.detail?.name ?: ""
                markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"
                currentTemplate = DataManager.instance.findTemplateById(draftModel?.detail?.id ?: "") ?: PatrolTemplateModel()
                currentTemplate?.name = draftModel?.detail?.name ?: ""
                currentTemplate?.description = draftModel?.detail?.description ?: ""
                currentTemplate?.id = draftModel?.detail?.id ?: ""
                currentTemplate?.uuid = draftModel?.detail?.uuid ?: ""
                currentTemplate?.modifiedTime = draftModel?.detail?.modifiedTime ?: 0
                currentTemplate?.createdTime = draftModel?.detail?.createdTime ?: 0
                currentTemplate?.aggregateScore = draftModel?.detail?.aggregateScore ?: ""

                currentTaskId = draftModel?.taskId

                // Saved assignments replace the current ones only when the draft has a non-empty
                // list.
                draftModel?.assignRectifyPersons?.let {
                    if (!it.isNullOrEmpty()) {
                        assignRectifiers.clear()
                        assignRectifiers.addAll(it)
                    }
                }

                dutyPersons.clear()
                draftModel?.detail?.allDutyPersons?.let {
                    // allDutyPersons is stored comma-joined by buildDetail, so splitting it
                    // restores the store duty persons.
                    dutyPersons.addAll(it.split(","))
                }
                // The rectify threshold comes from the node template when it can be found;
                // otherwise the rebuilt template keeps its own.
                DataManager.instance.findTemplateById(draftModel?.nodeTemplateId ?: "")?.let {
                    currentTemplate?.rectifyThreshold = it.rectifyThreshold
                }

                // 判断是否为任务报告提交
                if (TextUtils.isEmpty(currentTaskId)) {
                    // Mirrors buildUploadModel: a draft without a task saved its notifiers in
                    // handler, while a task draft saved the task handlers in handler and the
                    // notifiers in notifierDraft, falling back to the handlers when that list is
                    // empty.
                    notifierIdList.addAll(draftModel?.handler?.split(",") ?: emptyList())
                } else {
                    handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
                    if (draftModel?.detail?.notifierDraft.isNullOrEmpty()) {
                        notifierIdList.addAll(handlers)
                    } else {
                        notifierIdList.addAll(draftModel?.detail?.notifierDraft ?: emptyList())
                    }
                }

                // 整改人增加draft缓存
                draftModel?.rectifyPerson?.let {
                    // rectifyPerson was saved comma-joined, so splitting restores the rectifier
                    // ids.
                    rectifiers.addAll(it.split(","))
                }

                // The node list is refilled from the draft's nodes through DataManager before
                // refreshDataMap reads it.
                currentNodeList.clear()
                DataManager.instance.findNodesByTemplateId(currentTemplate?.id ?: "", draftModel?.detail?.nodes ?: emptyList(), currentNodeList)

                // Pictures of items and of rules are parsed into separate per-node maps; both
                // calls also receive picUploadMap, which buildDetail later consults for upload
                // keys.
                ReportHelper.parseUploadPic(draftModel?.detail?.mapping, currentPicHashMap, picUploadMap)

                val regulationMappingMap = HashMap<String /* 点位Id */, ArrayList<PatrolReportPicModel>>()
                ReportHelper.parseUploadPic(draftModel?.detail?.detailRegulationMapping, regulationMappingMap, picUploadMap)
                // isDraft true makes refreshDataMap restore saved scores and use the draft's score
                // habit.
                refreshDataMap(currentPicHashMap, true, regulationMappingMap)
            }

            // Custom report without a task: only the video source is read, and items are created
            // later from captures.
            5 -> {
                currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
            }

            // 任务报告：不带模板
            6, 56 -> {
                // Custom task report: handlers and default notifiers come from the task as in load
                // type 1, but there is no template and no score item yet.
                taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                currentTaskId = taskDetail?.id

                handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
                notifierIdList.addAll(handlers) // 默认通知人为任务中自带的handler
                myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())

                taskDetail?.id?.let {
                    taskDetail?.name?.let { it1 ->
                        myNameMap[it] = it1
                    }
                }
            }

            // 自定义巡查草稿：评分项直接由草稿中的节点生成
            7, 57 -> {
                // Custom drafts: task, notifier, assignment, rectifier and duty person data are
                // restored as for template drafts, but the score items are rebuilt straight from
                // the draft nodes below.
                draftModel = data.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                currentTaskId = draftModel?.taskId
                myNameMap.putAll(draftModel?.nameMap ?: emptyMap())

                // 判断是否为任务报告提交
                if (TextUtils.isEmpty(currentTaskId)) {
                    notifierIdList.addAll(draftModel?.handler?.split(",") ?: emptyList())
                } else {
                    handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
                    if (draftModel?.detail?.notifierDraft.isNullOrEmpty()) {
                        notifierIdList.addAll(handlers)
                    } else {
                        notifierIdList.addAll(draftModel?.detail?.notifierDraft ?: emptyList())
                    }
                }

                draftModel?.assignRectifyPersons?.let {
                    if (!it.isNullOrEmpty()) {
                        assignRectifiers.clear()
                        assignRectifiers.addAll(it)
                    }
                }

                // 整改人增加draft缓存
                draftModel?.rectifyPerson?.let {
                    rectifiers.addAll(it.split(","))
                }

                markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"

                dutyPersons.clear()
                draftModel?.detail?.allDutyPersons?.let {
                    dutyPersons.addAll(it.split(","))
                }

                ReportHelper.parseUploadPic(draftModel?.detail?.mapping, currentPicHashMap, picUploadMap)

                val regulationMappingMap = HashMap<String /* 点位Id */, ArrayList<PatrolReportPicModel>>()
                ReportHelper.parseUploadPic(draftModel?.detail?.detailRegulationMapping, regulationMappingMap, picUploadMap)

                // Each saved node becomes a custom score item with its pictures and rules restored
                // and is registered in totalScoreHashMap under the node's id.
                for (node in draftModel?.detail?.nodes ?: emptyList()) {
                    val item = PatrolScoreListItem()
                    item.parentId = node.context?.parentId
                    item.patrolScoreName = node.context?.name
                    item.rectifyThreshold = node.context?.rectifyThreshold ?: 0.0
                    item.templateNodeId = node.context?.id
                    item.markStrategy = markStrategy
                    item.isCustomePatrol = true
                    item.standardPictures = node.context?.standardPictures
                    item.assignRectifyPerson = node.context?.assignRectifyPerson
                    item.totalScore = (node.context?.score ?: 0.0).toFloat()
                    item.realScore = node.context?.patrolScore ?: 0f
                    // NONE gives hasProblem 0 and realScore -10086f, which marks an unscored item;
                    // NO_PROBLEM and HAS_PROBLEM map to 2 and 1, and any other value leaves
                    // hasProblem at the item's default.
                    when (node.context?.reportRectifyResult) {
                        "NONE" -> {
                            item.hasProblem = 0
                            item.realScore = -10086f
                        }
                        "NO_PROBLEM" -> item.hasProblem = 2
                        "HAS_PROBLEM" -> item.hasProblem = 1
                    }
                    // itemShow 14 is the same value updateCustomScoreItem sets on merged items.
                    item.itemShow = 14
                    if (currentPicHashMap.containsKey(item.templateNodeId)) {
                        item.captureList.clear()
                        item.captureList.addAll(currentPicHashMap[item.templateNodeId] ?: emptyList())
                    }
                    item.comments = node.context?.remark
                    item.patrolStoreImage = item.patrolStoreImage
                    item.nodeScoreType = node.context?.nodeScoreType
                    item.relDutyPerson = node.context?.relDutyPerson
                    item.allowExceedLimit = node.context?.allowExceedLimit
                    item.applyClassificationId = node.context?.applyClassificationId
                    item.scoringRuleApplyScope = node.context?.scoringRuleApplyScope
                    item.dutyPerson = node.context?.dutyPerson
                    item.importance = node.context?.importance
                    totalScoreHashMap[node.id ?: ""] = item
                    item.detailRegulations = ArrayList()
                    // Rules get their pictures from the regulation mapping, and rules of
                    // DETAIL_RULES_SUM items are registered in totalScoreHashMap as well.
                    convertRegulation(node.context?.detailRegulations, item, regulationMappingMap)
                    patrolScoreList.add(item)
                }
            }

            // 仅查看视频：隐藏报告相关的布局
            8 -> {
                // View-only mode: just the video source is read and every report section is
                // hidden; a later type 1 capture switches to custom mode through
                // chaneModeToCustom.
                currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
                findViewById<LinearLayout>(R.id.video_status_lay).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.other_lay).visibility = View.GONE
                findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
            }
        }
        // The process instance lookup is skipped only in load type 8; the REQ_PICTURE_CAPTURE
        // branch runs it when that mode later turns into custom mode.
        if (loadType != 8) {
            getPatrolProcessInstance()
        }
        // Default rectifiers are filled after the mode is known because isSupportProcessPatrol
        // depends on the draftModel set above.
        initRectifyPersonIdFirstIn(loadType)
    }

    private fun initRectifyPersonIdFirstIn(updateType: Int) {

        // Only non-draft load types get a default rectifier: drafts 2, 3, 7, 53 and 57 keep their
        // saved list, and process mode skips it too. The store manager is added once, and only
        // when the contact has a nickname, which is stored for display.
        if (updateType != 2 && updateType != 3 && updateType != 7 && updateType != 53 && updateType != 57) {
            // 首次上来填充可选整治人数据
            // 流程稽查不用默认添加自己
            if (isSupportProcessPatrol()) {
                return
            }
            currentStore?.storeManagerId?.let {
                // 如果整治人里面本身就有相机自己，那么就不重新添加了
                val myUserName = DataManager.getInstance().findContactByUUid(it).nickname ?: ""
                if (!TextUtils.isEmpty(myUserName)) {
                    if (!rectifiers.contains(it)) {
                        rectifiers.add(it)
                    }
                    myNameMap.put(it, myUserName)
                }
            }
        }
    }

    /**
     * 刷新需要被通知的人
     */
    private fun refreshNotifierView() {
        // Fixed handlers are set before the chosen list, and the lock keeps the pair of updates
        // together.
        mainScope.launch {
            synchronized(aLock) {
                (findViewById<PersonChooseWidget>(R.id.notifier_choose_view)).trySetFixedPersons(handlers)
                (findViewById<PersonChooseWidget>(R.id.notifier_choose_view)).setChoosedPersons(
                    notifierIdList
                )
            }
        }
    }

    fun refreshRectifyPersonView() {
        // Posted to the rectifier row so it runs after pending layout; a missing view simply skips
        // the update.
        findViewById<LinearLayout>(R.id.rectify_person_choose_lay)?.post {
            findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
        }
    }

    /**
     * 判断是否启动了流程报备，如果开启了，就需要先报备
     */
    private fun getPatrolProcessInstance() {
        // 流程巡检未支持，直接返回
        if (!PatrolProcessManager.processInspectionCommon) {
            // Does nothing while process inspection is off. A new report looks up the instance by
            // store, a draft by its saved instance id, and a draft without an id looks up nothing.
            return
        }
        if (draftModel == null) {
            // 没有草稿，就按门店调用 patrolProcessInstanceByStore
            storeId?.let {
                lifecycleScope.launch {
                    loadPatrolProcessInstance(it)
                }
            }
        } else {
            draftModel?.let {
                // 有草稿，就按草稿的流程实例 id 获取
                it.processInstanceId?.let {
                    lifecycleScope.launch {
                        queryPatrolProcessInstance(
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * Not cancelable, so the user must choose: LEFT exits the screen, the other button repeats the
     * lookup.
     */
    fun showRetryDialog() {
        MyDialog.comfirm(
            this,
            "",
            getString(R.string.str_start_process_patrol_fail),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    if (tag == LEFT) {
                        finish()
                    } else {
                        getPatrolProcessInstance()
                    }
                }
            }).apply {
            this?.setCancelable(false)
            this?.hideTitle()
            this?.setLeftTxt(getString(R.string.str_exit_patrol))
            this?.setRightTxt(getString(R.string.str_start_process_patrol_retry))
        }
    }

    /**
     * 更新流程整治人员信息
     */
    suspend fun updateProcessRectifiers(processInstanceId: String) {
        // The query runs on the IO dispatcher; on success every returned person with a non-null id
        // is appended to rectifiers and the widget is refreshed through a posted update, while
        // failure or an empty list changes nothing.
        val resultData = withContext(Dispatchers.IO) {
            queryProcessRectifiersCommonRes(processInstanceId)
        }
        if (resultData != null && resultData.isSucceed) {
            resultData.data?.let { list ->
                if (list.isNotEmpty()) {
                    list.forEach {
                        if (it.id != null) {
                            rectifiers.add(it.id!!)
                        }
                    }
                    findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.post {
                        findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
                    }
                }
            }
        }
    }

    /**
     * Follows the first child downward until reaching a node whose first child is an item and
     * returns that node; for root, group, item it returns group. A node without children on the
     * way yields null.
     */
    private fun findSecondRoot(rootNode: PatrolTemplateNode): PatrolTemplateNode? {
        return if ((rootNode.children ?: emptyList()).isNotEmpty()) {
            if (rootNode.children!!.get(0).context?.isItem != true) {
                findSecondRoot(rootNode.children!!.get(0))
            } else {
                rootNode
            }
        } else {
            null
        }
    }

    /**
     * Climbs totalNodeMap from parentId, prefixing each ancestor's name and collecting its id. For
     * an item under B under A, the call with B's id and "" returns "A > B" and adds B and A to
     * ancesIds; the climb stops at the first id missing from the map.
     */
    private fun getAncestorNamesAndIds(
        parentId: String?,
        currentRet: String?,
        ancesIds: HashSet<String>
    ): String {
        var tmpStr = currentRet
        if (totalNodeMap.containsKey(parentId)) {
            ancesIds.add(parentId ?: "")
            val parentNode = totalNodeMap.get(parentId)!!
            tmpStr = if (TextUtils.isEmpty(tmpStr)) {
                getAncestorNamesAndIds(parentNode.parentId, parentNode.context?.name, ancesIds)
            } else {
                getAncestorNamesAndIds(
                    parentNode.parentId,
                    "${parentNode.context?.name} > $tmpStr",
                    ancesIds
                )
            }
        }
        return tmpStr ?: ""
    }

    /**
     * Switches view-only mode to custom inspection (load type 5) after the first capture: the
     * fragment learns the new type, the status bar, detail toggle and template row go away, and in
     * portrait the report sections appear.
     */
    private fun chaneModeToCustom() {
        loadType = 5
        videoPlayCombineFragment?.refreshLoadType(5)
        findViewById<LinearLayout>(R.id.video_status_lay).visibility = View.GONE
        if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            findViewById<LinearLayout>(R.id.other_lay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.VISIBLE
            refreshNotifierLay()
        }
        findViewById<TextView>(R.id.tv_show_details).text = ""
        findViewById<TextView>(R.id.tv_show_details).isClickable = false
        findViewById<ImageView>(R.id.iv_drawer_status).visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_lay).invalidate()
        // 隐藏模版
        findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
        // 隐藏时间轴
        videoPlayCombineFragment?.hideTimeRulerView()
    }

    /**
     * 全局刷新所有等级
     */
    private fun refreshAllGrade() {
        // Groups item nodes by parent in the order each parent is first met, so items of one
        // parent become adjacent: nodes [x1 of P, y1 of Q, x2 of P] become [x1, x2, y1]. Nodes
        // without a parent fall under the key ROOT.
        var sortedList = ArrayList<PatrolTemplateNode>()
        var tmpPair: ArrayList<ArrayList<PatrolTemplateNode>> = ArrayList()
        var gradeMap = HashMap<String, ArrayList<PatrolTemplateNode>>()
        currentNodeList.forEach {
            val parentId = it.context?.parentId ?: "ROOT"
            if (it.context?.isItem == true) {
                if (!gradeMap.containsKey(parentId)) {
                    val gradeList = ArrayList<PatrolTemplateNode>()
                    gradeMap.put(parentId, gradeList)
                    tmpPair.add(gradeList)
                }
                gradeMap.get(parentId)?.add(it)
            }
        }
        tmpPair.forEach {
            // 保持在父节点中的节点顺序
            it.forEach {
                sortedList.add(it)
            }
        }
        //将面板上的根据该列表重新刷新一遍
        patrolScoreList.clear()
        // patrolScoreList is rebuilt only from items already in totalScoreHashMap; each gets its
        // ancestor path and id set, and only the first item of every parent has
        // isFirstOfSameAncestor true.
        var ids = HashSet<String>()
        sortedList.forEach {
            var setIds = HashSet<String>()
            val ancestorStr = getAncestorNamesAndIds(it.parentId, "", setIds)
            setIds.add(it.id ?: "")
            if (totalScoreHashMap.containsKey(it.id)) {
                var patrolScoreItem = totalScoreHashMap.get(it.id)!!
                patrolScoreItem.ancestorsNames = ancestorStr
                patrolScoreItem.ancestorsSet = setIds
                patrolScoreItem.isFirstOfSameAncestor = !ids.contains(it.parentId ?: "")
                ids.add(it.parentId ?: "")
                patrolScoreList.add(patrolScoreItem)
            }
        }
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
    }
    /**
     * 刷新评分项与模板节点的数据集
     */
    private fun refreshDataMap(
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null,
        isDraft: Boolean = false,
        regulationMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null
    ) {
        // Resets every node's handled state, creates a fresh score item for each item node with
        // its pictures, template settings and saved result, and records every node in
        // totalNodeMap; refreshAllGrade reads both maps afterwards.
        val realPicMap = picMap ?: HashMap()
        for (each in currentNodeList) {
            each.handleState = 0
            each.handldeChildrenSet.clear()
            if (each.context?.isItem == true) {
                val currentScoreItem = PatrolScoreListItem()
                if (realPicMap.containsKey(each.id)) {
                    currentScoreItem.captureList.addAll(realPicMap[each.id] ?: emptyList())
                }
                currentScoreItem.parentId = each.parentId
                currentScoreItem.markStrategy = markStrategy
                currentScoreItem.comments = each.context?.remark
                currentScoreItem.templateNodeId = each.id
                currentScoreItem.standardPictures = each.context?.standardPictures
                currentScoreItem.assignRectifyPerson = each.context?.assignRectifyPerson
                currentScoreItem.rectifyThreshold = currentTemplate?.rectifyThreshold ?: 0.0
                currentScoreItem.totalScore = each.context?.score?.toFloat() ?: 0f
                currentScoreItem.relDutyPerson = each.context?.relDutyPerson
                currentScoreItem.scoreHabit =
                    if (isDraft) draftModel?.detail?.scoreHabit else currentTemplate?.scoreHabit
                currentScoreItem.nodeScoreType = each.context?.nodeScoreType
                currentScoreItem.patrolStoreImage = each.context?.patrolStoreImage
                currentScoreItem.importance = each.context?.importance
                currentScoreItem.allowExceedLimit = each.context?.allowExceedLimit
                currentScoreItem.applyClassificationId = each.context?.applyClassificationId
                currentScoreItem.scoringRuleApplyScope = each.context?.scoringRuleApplyScope
                currentScoreItem.dutyPerson = each.context?.dutyPerson
                // Draft scores are restored; under SCORE with the DEDUCT habit realScore is the
                // total minus patrolScore, so a total of 10 with patrolScore 3 gives 7. New
                // reports keep the item's default score.
                if (isDraft) {
                    // -10086f 表示未评分
                    if (each.context?.reportRectifyResult == "NONE") {
                        currentScoreItem.realScore = -10086f
                    } else {
                        currentScoreItem.realScore =
                            if (markStrategy == "SCORE" && currentScoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                                currentScoreItem.totalScore - (each.context?.patrolScore ?: 0f)
                            } else
                                each.context?.patrolScore ?: 0f
                    }
                }
                currentScoreItem.patrolScoreName = each.context?.name
                // hasProblem codes used throughout: 1 has problem, 2 no problem, 3 not applicable,
                // and 0 for NONE or any other value.
                when (each.context?.reportRectifyResult) {
                    "HAS_PROBLEM" -> {
                        currentScoreItem.hasProblem = 1
                    }
                    "NO_PROBLEM" -> {
                        currentScoreItem.hasProblem = 2
                    }
                    "NONE" -> {
                        currentScoreItem.hasProblem = 0
                    }
                    "NOT_APPLY" -> {
                        currentScoreItem.hasProblem = 3
                    }
                    else -> {
                        currentScoreItem.hasProblem = 0
                    }
                }
                //记录当前节点的评分项
                totalScoreHashMap[each.id ?: ""] = currentScoreItem
                // 转换子考核规则，存入当前评分项的 detailRegulations 中
                currentScoreItem.detailRegulations = ArrayList()

                convertRegulation(
                    each.context?.detailRegulations,
                    currentScoreItem, regulationMap
                )
            }
            // Every node goes into the map, not only items, so ancestor lookup and changeState can
            // reach the groups.
            this.totalNodeMap[each.id ?: ""] = each
        }
    }

    /**
     * 转化考核规则
     */
    private fun convertRegulation(
        detailRegulations: List<PatrolScoreRegulation>?,
        currentScoreItem: PatrolScoreListItem,
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null
    ) {
        // Each rule becomes a child score item that inherits habit, exceed-limit flag, image
        // requirement, threshold and strategy from its parent item, with the same DEDUCT
        // conversion and hasProblem codes as refreshDataMap; its pictures come from picMap by rule
        // id.
        val realPicMap = picMap ?: HashMap()
        for (each in detailRegulations ?: emptyList()) {
            val ruleItem = PatrolScoreListItem()
            ruleItem.isRule = true
            ruleItem.scoreHabit = currentScoreItem.scoreHabit
            ruleItem.allowExceedLimit = currentScoreItem.allowExceedLimit
            ruleItem.patrolStoreImage = currentScoreItem.patrolStoreImage
            ruleItem.templateNodeId = each.id
            ruleItem.parentId = each.nodeId
            ruleItem.patrolScoreName = each.name
            ruleItem.comments = each.remark
            ruleItem.totalScore = each.score ?: 0f
            if (each.reportRectifyResult == "NONE") {
                ruleItem.realScore = -10086f
            } else {
                ruleItem.realScore =
                    if (markStrategy == "SCORE" && currentScoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                        ruleItem.totalScore - (each.patrolScore ?: 0f)
                    } else
                        each.patrolScore ?: 0f
            }
            ruleItem.rectifyThreshold = currentScoreItem.rectifyThreshold
            ruleItem.markStrategy = currentScoreItem.markStrategy
            ruleItem.displayMode = 0
            ruleItem.hasProblem = when (each.reportRectifyResult) {
                "HAS_PROBLEM" -> {
                    1
                }
                "NO_PROBLEM" -> {
                    2
                }
                "NOT_APPLY" -> {
                    3
                }
                else -> {
                    0
                }
            }

            if (realPicMap.containsKey(each.id)) {
                ruleItem.captureList.addAll(realPicMap[each.id] ?: emptyList())
            }

            currentScoreItem.detailRegulations?.add(ruleItem)
            // Only rules of DETAIL_RULES_SUM items become keys of totalScoreHashMap; other rules
            // are reachable only through their parent's detailRegulations.
            if (currentScoreItem.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                this.totalScoreHashMap[each.id ?: ""] = ruleItem
            }
        }
    }

    /**
     * 更新模板节点的处理状态
     */
    private fun refreshTemplateState() {
        // Marks every handled score item as done in its parent chain through changeState and sets
        // the item's own node state to 1; items that are not handled are left as they were.
        for (score in totalScoreHashMap.entries) {
            val each = score.value
            if (getItemHandleState(each) != 0) {
                changeState(
                    each.parentId ?: "",
                    each.templateNodeId ?: "",
                    1
                )
                totalNodeMap[each.templateNodeId]?.let { it.handleState = 1 }
            }
        }
    }

    /**
     * SCORE items count as handled once they carry a real score, DEDUCTION items once hasProblem
     * is non-zero; any other strategy, including UN_DEFINE, always returns 0.
     */
    private fun getItemHandleState(each: PatrolScoreListItem): Int {
        when (each.markStrategy) {
            "SCORE" -> {
                if (each.realScore != -10086f) {
                    return 1
                }
            }
            "DEDUCTION" -> {
                if (each.hasProblem != 0) {
                    return 1
                }
            }
        }
        return 0
    }

    // 节点状态：0 未处理，1 已完成，2 处理中；状态变化会逐级向父节点传递
    fun changeState(parentId: String, ChildrenId: String, typeDone: Int) {
        // An unknown parent id ends the climb. For P with children [a, b, c], marking a done gives
        // handled {a}, so P becomes 2 and passes 2 up; once b and c are done, handled size 3
        // equals the child count, so P becomes 1 and passes 1 up. A child reported as 2 stays in
        // currentDoingSet and forces P to 2.
        if (totalNodeMap.containsKey(parentId)) {
            val node = totalNodeMap[parentId]
            if (typeDone == 1) {
                if (node?.currentDoingSet?.contains(ChildrenId) == true) {
                    node.currentDoingSet.remove(ChildrenId)
                }
                node?.handldeChildrenSet?.add(ChildrenId)
            } else {
                node?.currentDoingSet?.add(ChildrenId)
            }

            val handledSize = node?.handldeChildrenSet?.size ?: 0
            if (node?.currentDoingSet?.isEmpty() == false) {
                node.handleState = 2
                changeState(node.parentId ?: "", node.id ?: "", 2)
                node.context?.completionStatus = node.handleState
                return
            }
            if (handledSize == (node?.children?.size ?: 0)) {
                node?.handleState = 1
                changeState(node?.parentId ?: "", node?.id ?: "", 1)
            } else if (handledSize == 0 && node?.currentDoingSet.isNullOrEmpty()) {
                node?.handleState = 0
            } else {
                node?.handleState = 2
                changeState(node?.parentId ?: "", node?.id ?: "", 2)
            }
            if (node != null) {
                node.context?.completionStatus = node.handleState
            }
        }
    }

    /**
     * Asks the video fragment for a capture of type 0 tagged with the score item's id;
     * onPicCaptured uploads type 0 captures immediately.
     */
    override fun doScoreCapture(scoreItemId: String) {
        videoPlayCombineFragment?.doCapture(
            0,
            scoreItemId
        )
    }

    /**
     * Scores are recomputed whenever the list reports a change in an item's handled state.
     */
    override fun onHandleStateChange() {
        refreshScore()
    }

    /**
     * Builds a modal 200 dp list popup anchored to the given view, with one checked-style row per
     * title.
     */
    private fun initPopupMenu(list: List<String>, anchor: View): ListPopupWindow {
        val adapter = ArrayAdapter(
            this, R.layout.simple_list_item_checked,
            R.id.list_item_tv, list
        )
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = anchor
        listPopupWindow.width = dip2px(200f)
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        return listPopupWindow
    }

    /**
     * In process mode the menu always offers rectifier assignment first and, for items needing a
     * duty person, liable persons second, so positions 0 and 1 map to those actions. Without
     * process mode only items needing a duty person get a menu, holding just the liable-person
     * entry.
     */
    override fun onMenuClick(item: PatrolScoreItemV2) {
        if (isSupportProcessPatrol()) {
            val targetView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
            val menuTitle =
                if (item.currentItem?.relDutyPerson == true) arrayListOf(
                    getString(R.string.str_assign_rectifier),
                    getString(R.string.str_select_liable_person)
                ) else arrayListOf(
                    getString(R.string.str_assign_rectifier)
                )
            val tipWindow = initPopupMenu(menuTitle, targetView)
            tipWindow.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, id: Long ->
                selectItemView = item
                when (position) {
                    0 -> {
                        tipWindow.dismiss()
                        // 分配整改人
                        assignRectifier(item)
                    }

                    1 -> {
                        tipWindow.dismiss()
                        // 添加责任人
                        selectLiablePersons(item)
                    }
                }
            }
            tipWindow.show()
        } else {
            val currentItem = item.currentItem
            if (currentItem?.relDutyPerson == true) {
                val targetView = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
                val menuTitle = arrayListOf(
                    getString(R.string.str_select_liable_person)
                )
                val tipWindow = initPopupMenu(menuTitle, targetView)
                tipWindow.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    selectItemView = item
                    when (position) {
                        0 -> {
                            tipWindow.dismiss()
                            // 添加责任人
                            selectLiablePersons(item)
                        }
                    }
                }
                tipWindow.show()
            }
        }
    }

    /**
     * A row dropped its assigned rectifier, so the distinct list and its widget are rebuilt.
     */
    override fun onItemDeleteRectifier() {
        updateRectifiers()
        refreshAssignRectifierView()
    }

    /**
     * Liable persons must be picked from the store duty persons, so the user is told to choose
     * those first when the list is empty; the item's current comma-joined choice, or none, is
     * preselected.
     */
    private fun selectLiablePersons(item: PatrolScoreItemV2) {
        if (dutyPersons.isEmpty()) {
            koToast(
                getString(R.string.str_select_store_duty_person_tip)
            )
            return
        }
        val liablePersons =
            item.currentItem?.dutyPerson?.split(",") ?: emptyList<String>()
        val intent = Intent(this, SimpleUserSelectorActivity::class.java)
        val dutyPersonList =
            SimpleUserSelectorActivity.UserSelectorParams(dutyPersons)
        // The request is posted as sticky before the selector starts, so the selector can read it
        // when it opens. REQ_ASSIGN_DUTY_PERSON marks this as the liable-person request, and
        // REQ_DUTY_PERSON below marks the duty-person one.
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    liablePersons,
                    dutyPersonList,
                    REQ_ASSIGN_DUTY_PERSON,
                    requestClassName = "VideoPlayActivityV4"
                )
            )
        )
        startActivity(intent)
    }

    /**
     * Rebuilds the distinct assigned rectifiers in list order, for example items assigned [u1,
     * none, u2, u1] give [u1, u2]; only top-level items in patrolScoreList are read.
     */
    private fun updateRectifiers() {
        assignRectifiers.clear()
        patrolScoreList.forEach { it ->
            it.assignRectifyPerson?.let { assignRectifyPerson ->
                if (!assignRectifiers.contains(assignRectifyPerson)) {
                    assignRectifiers.add(assignRectifyPerson)
                }
            }
        }
    }

    /**
     * The row is hidden while no item has an assigned rectifier.
     */
    fun refreshAssignRectifierView() {
        findViewById<LinearLayout>(R.id.assign_rectifier_lay).visibility =
            if (assignRectifiers.isEmpty()) View.GONE else View.VISIBLE
        findViewById<PersonChooseWidget>(R.id.assign_rectifier_view).setChoosedPersons(assignRectifiers)
    }

    /**
     * Store duty persons are chosen among users of the current store with the current list
     * preselected; the answer arrives in onUserChosen under REQ_DUTY_PERSON.
     */
    private fun selectDutyPerson() {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val userSlectorFilterParam = UserSelectorActivity.UserSlectorFilterParam()
        currentStore?.id?.let { userSlectorFilterParam.storeIdsToFilterUser = arrayListOf(it) }
        userSlectorFilterParam.authorityCode = "patrol_report_manager"
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    dutyPersons,
                    userSlectorFilterParam,
                    REQ_DUTY_PERSON,
                    requestClassName = "VideoPlayActivityV4"
                )
            )
        )
        startActivity(intent)
    }

    /**
     * Any button other than LEFT opens the duty person selector.
     */
    private fun showSelectDutyPersonDialog() {
        val dialog =
            MyDialog.comfirm(this, "", getString(R.string.str_add_duty_person_tip), MyDialog.SureCallback {
                if (it != MyDialog.SureCallback.LEFT) {
                    // 跳转到联系人页面
                    selectDutyPerson()
                }
            })
        dialog.hideTitle()
        dialog.setRightTxt(getString(R.string.add))
    }

    /**
     * 点击拍照按钮
     * @param capturePath 拍摄的照片在本地的存储路径
     * @param captrueType 目的类型【0-直接上传。1-后续处理】
     */
    override fun onPicCaptured(capturePath: String, captrueType: Int, tempLateId: String) {
        // In view-only mode every capture is also saved in the local capture table. Each capture
        // gets a new UUID; type 0 uploads at once, type 1 opens the screenshot screen whose
        // REQ_PICTURE_CAPTURE result is uploaded as type 1, and other types are ignored.
        if (loadType == 8) {
            insertCapture(capturePath)
        }
        val captureModel = PatrolReportPicModel().apply {
            uuid = UUID.randomUUID().toString()
            imgUrl = capturePath
            nodeId = tempLateId
        }
        when (captrueType) {
            0 -> {
                uploadPic(captureModel, captrueType)
            }

            1 -> {
                val intent = Intent(this, ScreenShotShareActivity::class.java).apply {
                    putExtra(
                        "captureModel",
                        captureModel as Serializable
                    )
                    putExtra(
                        "ACTIVITY_TYPE",
                        1
                    )
                    putExtra("CreateTime", System.currentTimeMillis())
                    putExtra("StoreName", currentStore?.name)
                    putExtra(
                        "deviceName",
                        ""
                    )
                }
                startActivityForResult(intent, REQ_PICTURE_CAPTURE)
            }

            else -> {}
        }

    }

    /**
     * Records the user, time, device, store and file path of the capture; the device name comes
     * from the fragment's realtime device when known.
     */
    private fun insertCapture(filePath: String) {
        val captureEntity = VideoCaptureEntity().apply {
            val userInfo = DataManager.getInstance().mUserInfo
            userId = userInfo?.id ?: ""
            dateLong = System.currentTimeMillis()
            deviceName = videoPlayCombineFragment?.myVideoStatus?.realtimeDevice?.Name ?: ""
            storeName = currentStore?.name ?: ""
            storeId = currentStore?.id
            this.filePath = filePath
        }
        GreenDaoSQLUtils.getInstance().insertVideoCapture(captureEntity)
    }

    /**
     * @param scoreItemId 巡检打分条款的节点id
     * @param scoreList 在其中查找对应节点的打分列表
     * @return 是否找到对应节点并添加了图片
     */
    private fun setUploadImages(
        captureModelList: MutableList<PatrolReportPicModel>,
        scoreList: MutableList<PatrolScoreListItem>?,
        scoreItemId: String?
    ): Boolean {
        // Adds the pictures to the first item whose node id matches and reports whether one was
        // found; a null list finds nothing.
        scoreList?.forEach {
            if (it.templateNodeId == scoreItemId) {
                it.captureList.addAll(captureModelList)
                return true
            }
        }
        return false
    }

    /**
     * Type 0 attaches the picture to the matching top-level item, or else to the first matching
     * rule, then redraws; with no match it is attached nowhere. Type 1 asks the user which items
     * the picture belongs to.
     */
    fun afterCapture(captureItem: PatrolReportPicModel, captrueType: Int) {
        when (captrueType) {
            0 -> {
                setUploadImages(
                    mutableListOf(captureItem),
                    patrolScoreList,
                    captureItem.nodeId
                ).let {
                    if (!it) {
                        patrolScoreList.forEach { item: PatrolScoreListItem ->
                            val resultFlag =
                                setUploadImages(
                                    mutableListOf(captureItem),
                                    item.detailRegulations,
                                    captureItem.nodeId
                                )
                            if (resultFlag) {
                                // Leaves the let block, ending the rule search after the first
                                // hit.
                                return@let
                            }
                        }
                    }
                }
                findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
                refreshNotifierLay()
            }

            1 -> {
                selectPatrolScore(captureItem)
            }

            else -> {}
        }
    }

    /**
     * 0是使用标准模式，1是使用自定义模式
     */
    private fun getPatrolType(): Int {
        // 1 selects the custom behaviour used by the node chooser and the capture score screen for
        // load types 5, 6, 7, 55, 56 and 57.
        return when (loadType) {
            5, 6,
            7, 55,
            56, 57,
            -> {
                1
            }

            else -> {
                0
            }
        }
    }

    /**
     * Opens the node chooser through forResult, asking for last-grade items for templates or root
     * nodes for custom reports, and on RESULT_OK turns the answer into selectedNodeList before
     * opening the capture score screen.
     */
    private fun selectPatrolScore(captureItem: PatrolReportPicModel) {
        val intent = Intent(this, PatrolScoreNodeChooseActivity::class.java)
        val patrolType = getPatrolType()
        if (patrolType == 1) {
            intent.putExtra(
                "CHOOSEN_TYPE",
                PatrolScoreNodeChooseActivity.CHOOSEN_ALL_ROOT
            )
        } else {
            intent.putExtra(
                "CHOOSEN_TYPE",
                PatrolScoreNodeChooseActivity.CHOOSEN_LAST_GRADE
            )
        }
        intent.putExtra("KEY_MARK_STRATEGY", markStrategy)
        intent.putExtra("KEY_PATROL_ITEM_COUNT", patrolScoreList.size)
        intent.putExtra("TEMPLATE_ID", currentTemplate?.id)
        forResult.with(object :
            ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == RESULT_OK) {
                    val selectedNodeList = ArrayList<PatrolScoreListItem>()
                    if (patrolType != 1) {
                        // 标准模式
                        val nodeIdSet = result.data?.getStringArrayListExtra("SELECT_NODE_LIST")
                        // Template mode returns node ids, and ids unknown to totalScoreHashMap are
                        // skipped. A rule id pulls in a clone of its DETAIL_RULES_SUM parent,
                        // whose rules start empty, and adds the rule to it, so choosing rules r1
                        // and r2 of P yields one P clone holding clones of both.
                        nodeIdSet?.forEach { nodeId ->
                            if (totalScoreHashMap.contains(nodeId)) {
                                val item = totalScoreHashMap.get(nodeId)
                                if (item?.isRule == true) {
                                    // 记录打分项的父结点
                                    updatePatrolScoreList(
                                        item.parentId ?: "",
                                        selectedNodeList
                                    ).apply {
                                        updatePatrolScoreList(
                                            nodeId,
                                            detailRegulations!!
                                        )
                                    }
                                } else {
                                    updatePatrolScoreList(
                                        nodeId,
                                        selectedNodeList
                                    )
                                }
                            }
                        }
                    } else {
                        // 自定义模版，打分项也是自定义的
                        markStrategy = result.data?.getStringExtra("KEY_MARK_STRATEGY")
                            ?: "UN_DEFINE"
                        // Custom mode returns node objects, merged as custom items together with
                        // their custom rules; the mark strategy returned by the chooser replaces
                        // the current one.
                        val nodeLevelList =
                            result.data?.getSerializableExtra("SELECT_NODE_LIST")
                                    as? ArrayList<*>
                        if (!nodeLevelList.isNullOrEmpty()) {
                            nodeLevelList.forEach {
                                it as PatrolScoreCustomSimpleNode
                                val item = updateCustomPatrolScoreList(it, selectedNodeList)
                                val rgList = ArrayList<PatrolScoreRegulation>()
                                it.detailRegulations?.let { it1 -> rgList.addAll(it1) }
                                rgList.forEach { customNode ->
                                    updateCustomRegulationList(
                                        item!!,
                                        customNode,
                                        item.detailRegulations!!
                                    )
                                }
                            }
                        }
                    }
                    jumpPatrolPicScore(captureItem, selectedNodeList)
                }
            }

        }).launch(intent)
    }

    /**
     * @param nodeId 巡检打分条款的节点id
     */
    private fun updatePatrolScoreList(
        nodeId: String,
        scoreList: ArrayList<PatrolScoreListItem>
    ): PatrolScoreListItem {
        // Returns the item already in scoreList for nodeId, or adds and returns a deep clone with
        // displayMode 1; the clone of a DETAIL_RULES_SUM item starts with no rules so only chosen
        // rules are added back. nodeId must be a key of totalScoreHashMap.
        val originItem = totalScoreHashMap.get(nodeId).deepClone()
        originItem?.displayMode = 1
        var existsItem: PatrolScoreListItem? = null
        run loop@{
            scoreList.forEach { item: PatrolScoreListItem ->
                if (item.templateNodeId == nodeId) {
                    existsItem = item
                    return@loop
                }
            }
        }
        if (existsItem == null) {
            if (originItem?.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                originItem?.detailRegulations?.clear()
            }
            scoreList.add(originItem!!)
            return originItem!!
        }
        return existsItem as PatrolScoreListItem
    }

    /**
     * A rule known in totalScoreHashMap is cloned and added when missing; an unknown rule is
     * looked up in scoreList and otherwise created as a new custom rule item with the parent's
     * threshold and the current strategy.
     */
    private fun updateCustomRegulationList(parentItem: PatrolScoreListItem, customNodeModel: PatrolScoreRegulation, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem? {
        //当缓存中存在时，直接取缓存中的对象返回
        if (totalScoreHashMap.containsKey(customNodeModel.id)) {
            val cloneDataItem = deepClone(totalScoreHashMap[customNodeModel.id])
            cloneDataItem?.displayMode = 1
            var result = false
            for (item in scoreList) {
                if (item.templateNodeId.equals(customNodeModel.id)) {
                    result = true
                    break
                }
            }
            if (!result) {
                scoreList.add(cloneDataItem!!)
            }
            return cloneDataItem
        } else {
            var result: PatrolScoreListItem? = null
            for (item in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    result = item
                    break
                }
            }
            if (result == null) {
                result = PatrolScoreListItem()
                result.isCustomePatrol = true
                result.templateNodeId = customNodeModel.id
                result.patrolScoreName = customNodeModel.name
                result.parentId = customNodeModel.nodeId
                result.rectifyThreshold = parentItem.rectifyThreshold
                result.markStrategy = markStrategy
                result.totalScore = customNodeModel.score?.toFloat() ?: 0f//巡检项总分
                result.hasProblem = 0
                result.isRule = true
                scoreList.add(result)
            }
            return result
        }
    }

    /**
     * Same pattern for items: a known item is cloned, an unknown one is taken from scoreList or
     * built from the chooser's node with an empty rule list so its rules can be added next.
     */
    private fun updateCustomPatrolScoreList(customNodeModel: PatrolScoreCustomSimpleNode, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem? {
        if (totalScoreHashMap.containsKey(customNodeModel.id)) {
            val cloneDataItem = deepClone(totalScoreHashMap[customNodeModel.id])
            cloneDataItem?.displayMode = 1
            var result = false
            for (item in scoreList) {
                if (item.templateNodeId.equals(customNodeModel.id)) {
                    result = true
                    break
                }
            }
            if (!result) {
                scoreList.add(cloneDataItem!!)
            }
            return cloneDataItem
        } else {
            var result: PatrolScoreListItem? = null
            for (item in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    result = item
                    break
                }
            }
            if (result == null) {
                result = PatrolScoreListItem()
                result.isCustomePatrol = true
                result.templateNodeId = customNodeModel.id
                result.patrolScoreName = customNodeModel.name
                result.parentId = customNodeModel.parentId
                result.rectifyThreshold = customNodeModel.rectifyThreshold
                result.markStrategy = markStrategy
                result.totalScore = customNodeModel.score.toFloat()//巡检项总分
                result.hasProblem = 0
                result.standardPictures=customNodeModel.standardPictures
                result.detailRegulations = ArrayList()
                result.nodeScoreType = customNodeModel.nodeScoreType
                result.patrolStoreImage = customNodeModel.patrolStoreImage
                result.relDutyPerson = customNodeModel.relDutyPerson
                result.importance = customNodeModel.importance
                result.allowExceedLimit = customNodeModel.allowExceedLimit
                result.dutyPerson = customNodeModel.dutyPerson
                scoreList.add(result)
            }
            return result
        }
    }

    /**
     * Every current item is deep-cloned with its pictures removed, from the rules for
     * DETAIL_RULES_SUM items and from the item otherwise, and sent with the new capture in a
     * sticky request; CaptureScoreActivityV2 answers under REQ_PATROL_SCORE_LIST.
     */
    private fun jumpPatrolPicScore(captureItem: PatrolReportPicModel, selectedItems: List<PatrolScoreListItem>? = null) {
        val param = CaptureParam()
        param.dutyPersons = dutyPersons
        val list = ArrayList<PatrolScoreListItem>()
        for (item in patrolScoreList) {
            val clone = deepClone(item)
            if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                clone.detailRegulations?.forEach { regulationItem ->
                    regulationItem.captureList.clear()
                }
            } else {
                clone.captureList.clear()
            }
            list.add(clone)
        }

        param.storeId = currentStore?.id
        param.patrolType = getPatrolType()
        param.patrolItemCount = patrolScoreList.size
        param.markStrategy = markStrategy
        param.captureModel = captureItem
        param.captureModelList=arrayListOf(captureItem)
        param.patrolScoreList = list
        param.templateId = currentTemplate?.id ?: ""
        param.selectedItems = selectedItems
        param.isProcessPatrol = isSupportProcessPatrol()
        EventBus.getDefault().postSticky(CaptureScoreRequestEvent(param))
        //REQ_PATROL_SCORE_LIST为拍照评分页面的请求码
        AnkoInternals.internalStartActivityForResult(this, CaptureScoreActivityV2::class.java, REQ_PATROL_SCORE_LIST, arrayOf())
    }

    /**
     * Both this activity and the control bar listen to the fragment's status, the control bar
     * drives PTZ through the fragment, and the fragment is placed into frag_lay.
     */
    private fun initVideoLay() {
        videoPlayCombineFragment = VideoCombineFragmentV2()
        videoPlayCombineFragment?.myVideoStatus?.registForVideoStatus(this)
        videoPlayCombineFragment?.screenChangeCbk = this//设置视频框全屏回调
        videoPlayCombineFragment?.vpfCaptureLis = this
        videoPlayCombineFragment?.myVideoStatus?.registForVideoStatus(findViewById<VideoControlMain>(R.id.video_control_main))
        findViewById<VideoControlMain>(R.id.video_control_main).setPtzLis(videoPlayCombineFragment!! as PtzInterFace)
        findViewById<VideoControlMain>(R.id.video_control_main).setVideoStatus(videoPlayCombineFragment?.myVideoStatus!!)
        supportFragmentManager.beginTransaction().apply {
            add(com.kunteng.eye.R.id.frag_lay, videoPlayCombineFragment!!)
            commit()
        }
    }

    /**
     * Each rotation reapplies the layout through changView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.e("_______________", "orient = " + newConfig.orientation)
        super.onConfigurationChanged(newConfig)
        changView()
    }

    /**
     * Landscape shows the video alone in full screen and closes the score popup; portrait restores
     * the report sections and their visibility rules.
     */
    private fun changView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true)
            hideOtherView()
            findViewById<ImageView>(R.id.go_to_top).setGone(false)
            findViewById<ImageView>(R.id.go_to_bottom).setGone(false)
            if (patrolScorePopup?.isShowing == true) {
                patrolScorePopup?.dismiss()
            }
            videoPlayCombineFragment?.horMode()
        } else {
            fullscreen(false)
            showOtherView()
            videoPlayCombineFragment?.verMode()
            refreshNotifierLay()
        }
    }

    /**显示其他相关view*/
    private fun showOtherView() {
        // Load type 8 keeps the report sections hidden even in portrait.
        if (loadType == 8) {
            //等同不显示
            findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.GONE
            findViewById<PreferenceTxt2>(R.id.template_widget)?.visibility=View.GONE
        } else {
            findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.VISIBLE
        }

    }

    /**隐藏其他相关view*/
    private fun hideOtherView() {
        findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.GONE
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit, leaving the other window flags unchanged.
     */
    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        } else {
            val lp = window.attributes
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
            //取消全屏设置
        }
    }

    /**全屏下按返回键，需变回半屏，半屏下则finish*/
    override fun onBackPressed() {
        // Landscape first forces portrait and then releases the forced orientation; in portrait a
        // report with items asks before leaving, and leaving may delete the process instance.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED//恢复自动转向
        } else {
            if (patrolScoreList.size > 0) {
                CommonWarningDialog.Builder(this).setStrs(resources.getString(R.string.notify),
                        resources.getString(R.string.is_not_exit_currt_ht),
                        resources.getString(R.string.btn_canel),
                        resources.getString(R.string.btn_confirm)).setLis(object : CommonWarningDialog.CommonWarningClickListener {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        needDeleteProcessInstance()
                        finish()
                    }
                }).create().show()
            } else {
                needDeleteProcessInstance()
                finish()
            }
        }
    }

    /**
     * Only a new report that belongs to no task and no draft deletes its process instance on exit,
     * and only while process inspection is on.
     */
    private fun needDeleteProcessInstance() {
        //进行流程巡检
        if (PatrolProcessManager.processInspectionCommon && draftModel == null && currentTaskId == null) {
            processInstance?.id?.let { PatrolProcessManager.deleteInstanceAsync(it) }
        }
    }

    /**
     * Results other than RESULT_OK are ignored, except code 202 under REQ_FINISH_ACTIVITY, which
     * closes this screen and passes 202 on when opened from task details, RESULT_OK otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_FINISH_ACTIVITY && resultCode == 202) {
                val intent = intent
                if (fromTaskDetails) {
                    setResult(202, intent)
                } else {
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            return
        }
        when (requestCode) {
            // The chosen person is appended to rectifiers with its name stored for display; a
            // missing id only redraws the widget.
            QUEST_SELECTION_PERSON -> {
                // 被选中的整改人
                val personId = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)

                personId?.let {
                    val personName = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_NAME) ?: ""
                    myNameMap[it] = personName
                    rectifiers.add(it)
                }
                refreshRectifyPersonView()
            }
            // Scrolls the list to the position of the node the template chooser returned.
            REQ_MARK_ITEM_NODE -> {
                val lastSecondId = data?.getStringExtra("LAST_SECOND_ID")
                val offset = findViewById<PatrolScoreListV2>(R.id.ps_list_view)
                    .getHeightAt(lastSecondId ?: "")
                findViewById<NestedScrollView>(R.id.scroll_lay).scrollTo(0, offset)
            }
            // Custom modes merge the result: existing items and rules are indexed by node id, each
            // returned item updates its match or is appended, and rules of DETAIL_RULES_SUM
            // results are merged into the matching item's rule list.
            REQ_PATROL_SCORE_LIST -> {
                when (loadType) {
                    5, 6, 7,
                    55, 56, 57 -> {
                        // 合并返回的评分项，新的节点追加到评分列表
                        markStrategy = data?.getStringExtra("KEY_MARK_STRATEGY")
                            ?: "UN_DEFINE"
                        val resultList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        val photoList = data!!.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>

                        resultList.let { list ->
                            val scoreHashMap = HashMap<String, PatrolScoreListItem>()
                            patrolScoreList.forEach {
                                val key = it.templateNodeId ?: ""
                                scoreHashMap[key] = it
                                if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                                    it.detailRegulations?.forEach {
                                        val tempKey = it.templateNodeId ?: ""
                                        scoreHashMap[tempKey] = it
                                    }
                                }
                            }
                            list.forEach {
                                // The whole returned photo list is attached to every returned item
                                // that is not DETAIL_RULES_SUM.
                                val scoreItem = updateCustomScoreItem(patrolScoreList, scoreHashMap, it, photoList)
                                if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                                    && scoreItem != null) {
                                    val tempList = arrayListOf<PatrolScoreListItem>()
                                    tempList.addAll(it.detailRegulations ?: emptyList())
                                    tempList.forEach {
                                        updateCustomScoreItem(scoreItem.detailRegulations!!,
                                            scoreHashMap,
                                            it, photoList)
                                    }
                                }
                            }

                            if (list.isNotEmpty()) {
                                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg)
                                    .visibility = View.GONE
                            }
                            findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
                            refreshDutyPersonView()
                            updateRectifiers()
                            refreshNotifierLay()
                        }
                    }
                    else -> {
                        // 只更新已有的评分项
                        val resultList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        val photoList = data!!.getSerializableExtra("PIC_MODEL_LIST") as List<PatrolReportPicModel>

                        // Template modes only update items already known in totalScoreHashMap; for
                        // DETAIL_RULES_SUM items the returned rules are updated instead of the
                        // item itself.
                        resultList.forEach { item ->
                            if (totalScoreHashMap.containsKey(item.templateNodeId)) {
                                if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                                    item.detailRegulations?.forEach {
                                        updateScoreItem(it, photoList)
                                    }
                                } else {
                                    updateScoreItem(item, photoList)
                                }
                            }
                        }

                        findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                        updateRectifiers()
                        refreshNotifierLay()
                    }
                }
                // Scores are recomputed after either branch.
                refreshScore()
            }
            REQ_EDIT_IMAGES -> {
                // 编辑图片操作
                try {
                    // Edited pictures replace the upload key and path of entries already in
                    // picUploadMap; unknown uuids are ignored, and a result that cannot be read is
                    // printed and skipped.
                    val uuidList = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>

                    uuidList.forEach {
                        if (picUploadMap.containsKey(it.uuid)) {
                            val model = picUploadMap[it.uuid]
                            model?.imgUploadKey = it.imgUploadKey
                            model?.imgUrl = it.imgUrl
                        }
                    }
                    // 图片编辑完成，整体更新一下界面
                    findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
                    refreshNotifierLay()
                }catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            REQ_PICTURE_CAPTURE -> {
                // The edited capture is uploaded as type 1; in view-only mode this first capture
                // also starts a process instance lookup and switches to custom mode.
                val captureModel = data?.getSerializableExtra("KEY_CAPTURE_MODEL") as PatrolReportPicModel
                uploadPic(captureModel, 1)
                if (loadType == 8) {
                    getPatrolProcessInstance()
                    chaneModeToCustom()
                }
            }
            REQ_FINISH_ACTIVITY -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            // The inspection-way dialog returns the new load type, and template loading reruns
            // with this result intent, so initData reads its extras from it.
            REQ_LOAD_TYPE -> {
                if (data != null) {
                    loadType = data.getIntExtra("load_type", 0)
                    videoPlayCombineFragment?.refreshLoadType(loadType)
                    videoPlayCombineFragment?.hideTimeRulerView()
                    findViewById<LinearLayout>(R.id.video_status_lay)
                        .visibility = View.GONE
                    loadTemplateNodes(data)
                }
            }
        }
    }

    /**
     * Copies the returned result onto the cached item with the same node id. Pictures are tagged
     * with the node id and registered in picUploadMap only for items that are not
     * DETAIL_RULES_SUM, and each picture needs a uuid.
     */
    private fun updateScoreItem(item: PatrolScoreListItem, captureModelList: List<PatrolReportPicModel>) {
        val scoreItem = totalScoreHashMap[item.templateNodeId]
        scoreItem?.hasProblem = item.hasProblem
        scoreItem?.comments = item.comments
        scoreItem?.realScore = item.realScore
        scoreItem?.assignRectifyPerson = item.assignRectifyPerson
        // 重新选人的情况
        scoreItem?.dutyPerson = item.dutyPerson

        if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
            captureModelList.forEach {
                it.nodeId = item.templateNodeId
                picUploadMap[it.uuid!!] = it
                scoreItem?.captureList?.add(it)
            }
        }
    }

    /**
     * An existing match is updated in place and returned; otherwise the returned item itself
     * becomes the new entry, marked displayMode 2, registered in totalScoreHashMap and appended to
     * scoreList once.
     */
    private fun updateCustomScoreItem(scoreList: ArrayList<PatrolScoreListItem>, currentNodeSet: HashMap<String, PatrolScoreListItem>, item: PatrolScoreListItem, captureModelList: List<PatrolReportPicModel>) : PatrolScoreListItem? {
        if (currentNodeSet.containsKey(item.templateNodeId)) {
            val scoreItem = currentNodeSet[item.templateNodeId]
            scoreItem?.comments = item.comments
            scoreItem?.itemShow = 14
            scoreItem?.hasProblem = item.hasProblem
            scoreItem?.realScore = item.realScore

            scoreItem?.assignRectifyPerson = item.assignRectifyPerson
            // 重新选人的情况
            scoreItem?.dutyPerson = item.dutyPerson
            if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
                captureModelList.forEach {
                    it.nodeId = item.templateNodeId
                    picUploadMap[it.uuid!!] = it
                    scoreItem?.captureList?.add(it)
                }
            }
            return scoreItem
        }else {
            // 如果是新的
            item.displayMode = 2
            item.itemShow = 14
            if (item.nodeScoreType != NodeScoreType.DETAIL_RULES_SUM.name) {
                captureModelList.forEach {
                    it.nodeId = item.templateNodeId
                    picUploadMap[it.uuid!!] = it
                    item.captureList!!.add(it)
                }
            }
            totalScoreHashMap[item.templateNodeId ?: ""] = item
            if (!scoreList.contains(item)) {
                scoreList.add(item)
            }
            return item
        }
    }

    /**
     * The wait dialog shows before the upload is queued on netWorkThread, where UploadPicTask runs
     * with the capture type.
     */
    private fun uploadPic(captureModel: PatrolReportPicModel, type: Int) {
        showWaitDialog(false)
        doAsync(null, netWorkThread) {
            UploadPicTask(this@VideoPlayActivityV4, captureModel, type).invoke(this)
        }
    }

    /**
     * 是否有评分项被修改
     */
    internal fun checkModify() : Boolean{
        // True as soon as any item, or any rule of a DETAIL_RULES_SUM item, counts as modified.
        patrolScoreList.forEach {
            if (checkItemModify(it)) {
                return true
            }
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                it.detailRegulations?.forEach {
                    if (checkItemModify(it)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * A comment always counts. An unscored item not marked not applicable counts only when it has
     * pictures; a real score or a not-applicable mark always counts, for example realScore 5
     * returns true.
     */
    private fun checkItemModify(item: PatrolScoreListItem) : Boolean {
        // 有问题描述 标记为有修改
        if (!TextUtils.isEmpty(item.comments)) {
            return true
        }
        // 分数是默认值且不是不适用(3)时，有截屏说明有修改
        if (item.realScore == -10086f && item.hasProblem != 3) {
            if (!item.captureList?.isEmpty()!!) {
                return true
            }
            return false
        }else {
            // 分数有改动或标记为不适用 说明有修改
            return true
        }
    }

    /**
     * 校验评分项是否选择完毕
     */
    private fun checkPatrolComplete(): Boolean {
        // A DETAIL_RULES_SUM item with rules is complete when every rule is scored or not
        // applicable, and the item's own score is not checked; all other items are checked
        // directly. An empty list counts as complete.
        patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (it.detailRegulations?.isNotEmpty() == true) {
                    it.detailRegulations?.forEach {
                        if (it.realScore == -10086f && it.hasProblem != 3){
                            return false
                        }
                    }
                    return@forEach
                }
            }
            if (it.realScore == -10086f && it.hasProblem != 3){
                return false
            }
        }
        return true
    }

    /**
     * 是否全部评分项都不适用
     */
    internal fun checkAllNotApply(): Boolean {
        // False for an empty map; otherwise true only if every entry, rules included, has
        // hasProblem 3.
        var result = totalScoreHashMap.size > 0
        totalScoreHashMap.entries.forEach {
            result = result && it.value.hasProblem == 3
        }
        return result
    }

    /**
     * 需要上传图片的评分项是否都已有图片
     */
    internal fun checkUploadImage(): Boolean {
        // Items and rules that require store images must each have at least one picture; for
        // DETAIL_RULES_SUM items with rules only the rules are checked.
        patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                if (it.detailRegulations?.isNotEmpty() == true) {
                    it.detailRegulations?.forEach {
                        if (it.patrolStoreImage == true
                            && it.captureList!!.isEmpty()) {
                            return false
                        }
                    }
                    return@forEach
                }
            }
            if (it.patrolStoreImage == true
                && it.captureList!!.isEmpty()) {
                return false
            }
        }

        return true
    }

    /**
     * 检查是否选择了责任人
     * 存在问题的扣分项必须选择责任人
     */
    internal fun checkDutyPerson(): Boolean {
        // For items needing a duty person, a HAS_PROBLEM result requires the item's own liable
        // persons; any other result is accepted if either the item or the store has duty persons.
        // The first failure shows a toast and returns false.
        patrolScoreList.forEach { item ->
            if (item.relDutyPerson == true) {
                if (item.scoreRectifyResult == "HAS_PROBLEM") {
                    if (TextUtils.isEmpty(item.dutyPerson)) {
                        koToast(this@VideoPlayActivityV4, getString(R.string.str_deduct_duty_person_select_tip))
                        return false
                    }
                } else if (dutyPersons.isEmpty() && TextUtils.isEmpty(item.dutyPerson)) {
                    koToast(this@VideoPlayActivityV4, getString(R.string.str_no_patrol_duty_person_tip))
                    return false
                }
            }
        }
        return true
    }

    /**
     * 跳转到预览界面
     */
    private fun goToPreview(uploadType: String = PatrolUploadConstant.COMMITTED) {
        // The current dialog is closed, then GoToPreviewTask is queued behind any pending upload
        // on netWorkThread.
        cancleDialog()
        doAsync(null, netWorkThread, GoToPreviewTask(this@VideoPlayActivityV4, uploadType))
    }

    /**
     * Supplies auto_save_notice_tv to the base class.
     */
    override fun getAutoSaveTv(): TextView {
        return findViewById<RoundTextView>(R.id.auto_save_notice_tv)
    }

    /**
     * 上传巡检记录 uploadType
     * 1. 提交 PatrolUploadConstant.COMMITTED
     * 2. 草稿 PatrolUploadConstant.UNCOMMITTED
     */
    private fun uploadNewReport(uploadType: String = PatrolUploadConstant.COMMITTED
                                , isAutoSave: Boolean = false) {
        // Manual saves block with a wait dialog while auto saves run silently; UploadNewReportTask
        // runs on netWorkThread after any queued work.
        if(!isAutoSave){
            showWaitDialog(false)
        }

        doAsync(null, netWorkThread
            , UploadNewReportTask(this@VideoPlayActivityV4, isAutoSave, uploadType))
    }
    /**
     * 是否是自定义巡检
     */
    private fun isCustomPatrol():Boolean {
        // Load types scored by summing custom nodes in refreshScore; getPatrolType additionally
        // lists 55.
        return listOf(5,
            6,
            56,
            7,
            57).contains(loadType)
    }

    /**
     * 计算分数
     */
    private fun refreshScore(){
        // View-only mode has no score. Custom types sum patrolScore and score over the nodes from
        // getCustomNodes, so nodes with patrolScore 8 and 5 out of 10 each show 13 of 20; template
        // types hand over to refreshTemplateScore.
        if(loadType == 8) {
            return
        }

        if (isCustomPatrol()) {
            currentScore = 0.0F
            notApplyScore = 0.0F
            totalScore = 0.0F
            finalScore = 0.0F
            getCustomNodes().forEach { node ->
                currentScore += node.context?.patrolScore ?: 0.0F
                totalScore += node.context?.score?.toFloat() ?: 0.0F
            }
            reportScore = currentScore
            findViewById<TextView>(R.id.current_score).text = String.format(getString(R.string.score), formatter.format(currentScore))
            findViewById<TextView>(R.id.full_score_txt).text = String.format(getString(R.string.total_score), formatter.format(totalScore))
        } else {
                refreshTemplateScore()
        }
    }

    /**
     * Nothing is computed for an empty list; the calculation runs in lifecycleScope, so it ends
     * with the activity.
     */
    private fun refreshTemplateScore() {
        if (patrolScoreList.isEmpty()) {
            return
        }

        lifecycleScope.launch {
            refreshTemplateScoreTask()
        }
    }

    /**
     * 构建上报数据，外部用于计算成绩
     */
    fun buildCalcReport(): PatrolReportUploadModel{
        // A light model with the template's rules, score habit and nodes for score calculation;
        // noDutyPersons lists store duty persons that no item chose, for example duty [a, b, c]
        // with items "a" and "c" gives "b".
        val model = PatrolReportUploadModel()
        model.calculateRule = currentTemplate?.calculateRule
        model.scoreHabit = currentTemplate?.scoreHabit

        val list = ArrayList(dutyPersons)
        patrolScoreList.forEach {
            val dutys = it.dutyPerson?.split(",") ?: emptyList()
            list.removeAll(dutys)
        }
        val detail = Detail()
        detail.nodes = getDetailsNodes()
        if(list.isNotEmpty())
            detail.noDutyPersons = list.joinToString(",")
        model.detail = detail
        return model
    }

    /**
     * Sets identity, task and sub type per load type, then the fields common to all. New reports
     * get a fresh random id on every call while drafts keep the draft's id; template types build
     * the detail with buildDetail and custom types with buildCustomDetail.
     */
    internal fun buildUploadModel(uploadType: String = PatrolUploadConstant.COMMITTED): PatrolReportUploadModel {
        var model = PatrolReportUploadModel()
        model.ver = "V3"
        when (loadType) {
            //生成新巡检记录
            0                //开始模版巡检
            -> {
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            1 -> {            //开始任务巡检
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            2, 3 -> {
                model.name = draftModel?.name
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_TEMPLATE"
                model.taskId = draftModel?.taskId
                model.detail = buildDetail(uploadType)
            }
            5 -> {
                model.id = UUID.randomUUID().toString()
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.detail = buildCustomDetail(uploadType)
            }
            6 -> {
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.detail = buildCustomDetail(uploadType)
            }
            7 -> {
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_USER_DEFINED"
                model.taskId = draftModel?.taskId
                model.detail = buildCustomDetail(uploadType)
            }
            51 -> {
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
                // 0 attaches the batch id, 1 the tracking task id.
                when (cloudVideoPatrolType) {
                    0 -> {
                        model.batchId = batchId
                    }
                    1 -> {
                        model.trackTaskId = trackTaskId
                    }
                }
                model.planId = planId
            }
            52 -> {
                model.taskId = taskDetail?.id
                model.id = UUID.randomUUID().toString()
                model.detail = buildDetail(uploadType)
                model.patrolSubType = "PATROL_TEMPLATE"
            }
            53 -> {
                when (cloudVideoPatrolType) {
                    0 -> {
                        model.batchId = draftModel?.batchId
                    }
                    1 -> {
                        model.trackTaskId = draftModel?.taskId
                    }
                }
                model.planId = draftModel?.planId
                model.name = draftModel?.name
                model.id = draftModel?.id ?: ""
                model.patrolSubType = "PATROL_TEMPLATE"
                model.taskId = draftModel?.taskId
                model.detail = buildDetail(uploadType)
            }

            else -> {
                when (loadType) {
                    55 -> {
                        model.id = UUID.randomUUID().toString()
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.detail = buildCustomDetail(uploadType)
                        when (cloudVideoPatrolType) {
                            0 -> {
                                model.batchId = batchId
                            }
                            1 -> {
                                model.trackTaskId = trackTaskId
                            }
                        }
                        model.planId = planId
                    }
                    56 -> {          //开始任务
                        model.taskId = taskDetail?.id
                        model.id = UUID.randomUUID().toString()
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.detail = buildCustomDetail(uploadType)
                    }
                    57 -> {
                        when (cloudVideoPatrolType) {
                            0 -> {
                                model.batchId = draftModel?.batchId
                            }
                            1 -> {
                                model.trackTaskId = draftModel?.taskId
                            }
                        }
                        model.planId = draftModel?.planId
                        model.id = draftModel?.id ?: ""
                        model.patrolSubType = "PATROL_USER_DEFINED"
                        model.taskId = draftModel?.taskId
                        model.detail = buildCustomDetail(uploadType)
                    }
                }
            }
        }
        //遵循巡检流程时关联流程实例
        if(PatrolProcessManager.getProcessInspectionCommon()) {
            // The instance id is added only while process inspection is on and an instance is
            // known.
            processInstance?.id?.let {
                model.processInstanceId = it
            }
        }

        // The score is reportScore passed through kotFloatRound with argument 1.
        model.score = kotFloatRound(reportScore.toDouble(), 1)
        model.markStrategy = markStrategy
        // Milliseconds since patrolStartTime, cut to Int; for example 90 seconds gives 90000.
        model.duration = (System.currentTimeMillis() - patrolStartTime).toInt()
        model.status = uploadType
        when (mediaType) {
            0 -> {
                model.patrolType = PatrolUploadConstant.PATROL_REALTIME
            }
            1 -> {
                model.patrolType = PatrolUploadConstant.PATROL_VIDEO
            }
        }
        model.storeId = currentStore?.id

        // 追踪巡检单独类型
        if(mediaType == 1 && cloudVideoPatrolType == 1){
            model.type = "CUSTOMER_TRACKING"
        }else{
            model.type = "PATROL"
        }

        // uuid always equals the id chosen above.
        model.uuid = model.id
        //支持双人整改 指定整改人
        if (PatrolProcessManager.getProcessInspectionCommon()) {
            model.assignRectifyPersons = assignRectifiers
        }

        // 校验是草稿 id
        if(uploadType == PatrolUploadConstant.UNCOMMITTED && !TextUtils.isEmpty(currentTaskId)) {
            // A task draft keeps task handlers in handler and notifiers in notifierDraft, which
            // initData reads back; every other report sends the notifiers as handler, for example
            // [a, b] becomes "a,b".
            if (handlers.isNotEmpty()){
                model.handler = StringUtil.join(handlers, ",") // 仅草稿单保存 "处罚人"
            }
            if (notifierIdList.isNotEmpty()){
                model.detail?.notifierDraft = notifierIdList  // 仅草稿单保存 "通知人"
            }
        } else if(notifierIdList.isNotEmpty()) {
            model.handler = StringUtil.join(notifierIdList, ",") // "处罚人"和"通知人"合并传
        }

        if(rectifiers.isNotEmpty()) {
            // Rectifiers are sent comma-joined, and only when there is at least one.
            model.rectifyPerson = StringUtil.join(rectifiers, ",")
        }

        return model
    }

    /**
     * 巡店详情
     *
     * @return detail对象
     */
    private fun buildDetail(uploadType: String = PatrolUploadConstant.COMMITTED): Detail {
        // Node states are refreshed first so completionStatus is current in the uploaded nodes.
        // Pictures are mapped only when their uuid is in picUploadMap, rule pictures going to
        // detailRegulationMapping, and noDutyPersons collects store duty persons no non-rule item
        // chose. A draft with an id supplies score habit and calculation rules instead of the
        // template.
        refreshTemplateState()
        val detail = Detail()
        if (this.currentTemplate == null) {
            return Detail()
        }
        val dutysList = mutableListOf<String>()
        this.dutyPersons.forEach {
            dutysList.add(it)
        }
        val mappins = mutableListOf<MappinItem>()
        val ruleMapping = mutableListOf<MappinItem>()
        val allDutyers = hashSetOf<String>()
        this.totalScoreHashMap.forEach {
            val templateNodeId = it.value.templateNodeId
            it.value.captureList.forEach { pic ->
                if (!this.picUploadMap.containsKey(pic.uuid)) {
                    return@forEach
                }

                val prItem = MappinItem()
                prItem.itemId = templateNodeId
                prItem.key = this.picUploadMap[pic.uuid]?.imgUploadKey ?: ""

                if (it.value.isRule) {
                    ruleMapping.add(prItem)
                } else {
                    mappins.add(prItem)
                }
            }
            if (!it.value.isRule) {
                val tempList = it.value.dutyPerson?.split(",") ?: listOf<String>()
                dutysList.removeAll(tempList)
            }
        }
        if (this.dutyPersons.isNotEmpty()) {
            detail.allDutyPersons = this.dutyPersons.joinToString(",")
        }
        if (dutysList.isNotEmpty()) {
            detail.noDutyPersons = dutysList.joinToString(",")
        }

        val nodes = getDetailsNodes(uploadType)
        detail.scoreHabit =
                if (draftModel?.id == null) currentTemplate?.scoreHabit
                else
                    draftModel?.detail?.scoreHabit
        detail.calculateRule =
                if (draftModel?.id == null) currentTemplate?.calculateRule
                else
                    draftModel?.detail?.calculateRule
        detail.mapping = mappins
        detail.detailRegulationMapping = ruleMapping
        detail.nodes = nodes
        detail.name = currentTemplate?.name
        detail.description = currentTemplate?.description
        detail.id = currentTemplate?.id
        detail.createdTime = currentTemplate?.createdTime!!
        detail.modifiedTime = currentTemplate?.modifiedTime!!
        detail.uuid = currentTemplate?.uuid

        detail.aggregateScore = currentTemplate?.aggregateScore
        detail.rectifyThreshold = currentTemplate?.rectifyThreshold
        return detail
    }

    /**
     * 生成detail的节点列表
     *
     * @return detail节点列表
     */
    private fun getDetailsNodes(uploadType: String = PatrolUploadConstant.COMMITTED): List<PatrolTemplateNode> {
        //按上传类型生成打分节点
        if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
            // The score map and node list go to the ReportHelper builder matching the upload type;
            // afterwards only nodes with an empty parentId are returned as roots.
            ReportHelper.buildUncommittedScoreNodes(totalScoreHashMap, currentNodeList)
        } else {
            ReportHelper.buildCommittedScoreNodes(totalScoreHashMap, currentNodeList)
        }
        val nodes = ArrayList<PatrolTemplateNode>()
        currentNodeList.forEach {
            if (TextUtils.isEmpty(it.parentId)) {
                nodes.add(it)
            }
        }
        return nodes
    }

    /**
     * 生成自建项的节点列表
     *
     * @return detail节点列表
     */
    private fun getCustomNodes(uploadType: String = PatrolUploadConstant.COMMITTED): List<PatrolTemplateNode> {
        // Builds one node per score item plus rule stubs carrying only the rule id, and a map from
        // item and rule ids to their score items, then hands both to the ReportHelper builder for
        // the upload type.
        val nodes = ArrayList<PatrolTemplateNode>()
        val tmpMap = HashMap<String, PatrolScoreListItem>()
        patrolScoreList.forEach {
            val templateNode = PatrolTemplateNode().build(it.templateNodeId, it.nodeScoreType)
            nodes.add(templateNode)
            tmpMap[it.templateNodeId ?: ""] = it
            it.detailRegulations?.forEach { detail ->
                tmpMap[detail.templateNodeId ?: ""] = detail
            }

            if (it.detailRegulations?.isNotEmpty() == true) {
                val detailRegulationList = ArrayList<PatrolScoreRegulation>()
                it.detailRegulations?.forEach { detailItem ->
                    val itemNode = PatrolScoreRegulation()
                    itemNode.id = detailItem.templateNodeId
                    detailRegulationList.add(itemNode)
                }
                templateNode.context?.detailRegulations = detailRegulationList
            }
        }

        if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
            ReportHelper.buildUncommittedScoreNodes(tmpMap, nodes)
        } else {
            ReportHelper.buildCommittedScoreNodes(tmpMap, nodes)
        }

        return nodes
    }

    /**
     * Custom counterpart of buildDetail: mappings come from the items' or rules' pictures, duty
     * persons are handled the same way, and the nodes come from getCustomNodes.
     */
    private fun buildCustomDetail(uploadType: String): Detail {
        val detail = Detail()
        val allitemMapping = mutableListOf<MappinItem>()
        val ruleMapping = mutableListOf<MappinItem>()
        val dutysList = mutableListOf<String>()
        dutysList.addAll(this.dutyPersons)
        this.patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                it.detailRegulations?.forEach { item ->
                    buildCustomMapping(ruleMapping, item)
                }
            } else {
                buildCustomMapping(allitemMapping, it)
            }

            val tempList = it.dutyPerson?.split(",") ?: listOf<String>()
            dutysList.removeAll(tempList)
        }
        if (this.dutyPersons.isNotEmpty()) {
            detail.allDutyPersons = this.dutyPersons.joinToString(",")
        }
        if (dutysList.isNotEmpty()) {
            detail.noDutyPersons = dutysList.joinToString(",")
        }
        val nodes = getCustomNodes(uploadType)
        detail.mapping = allitemMapping
        detail.detailRegulationMapping = ruleMapping
        detail.nodes = nodes
        return detail
    }

    /**
     * Pictures without an entry in picUploadMap get no mapping; the rest map the item's node id to
     * their upload key.
     */
    private fun buildCustomMapping(mappinItemList: MutableList<MappinItem>, scoreItem: PatrolScoreListItem) {
        scoreItem.captureList.forEach { it ->
            if (!this.picUploadMap.containsKey(it.uuid)) {
                return@forEach
            }

            val prItem = MappinItem()
            prItem.itemId = scoreItem.templateNodeId
            prItem.key = this.picUploadMap[it.uuid]?.imgUploadKey

            mappinItemList.add(prItem)
        }
    }

    /**
     * Called for today and the past seven days from initAfterTemplatePrepare; the date and the
     * target widget go to CusFlowCountTask.
     */
    private fun getCusFlowCount(queryDate: DateToolModel, dataView: StoreDataWidget) {
        // The task runs on a background thread, and the widget is handed to it.
        doAsync {
            CusFlowCountTask(this@VideoPlayActivityV4, queryDate, dataView).invoke(this)
        }
    }

    /**
     * Sales counterpart of getCusFlowCount, run on a background thread through CusSalesCountTask.
     */
    private fun getSalesAmount(queryDate: DateToolModel, dataView: StoreDataWidget) {
        doAsync {
            CusSalesCountTask(this@VideoPlayActivityV4, queryDate, dataView).invoke(this)
        }
    }

    /**
     * Stops receiving events, clears the global handler only if set, lets queued uploads finish
     * through shutdown, and interrupts the hide task with shutdownNow.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (MyApp.mContext.videoPlayHandler != null) {
            MyApp.mContext.videoPlayHandler = null
        }
        netWorkThread.shutdown()
        bottomControlThread.shutdownNow()
    }

    /**
     * Each touch-down restarts stayStartTime when DataManager reports a positive available
     * duration; the event is always dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (DataManager.getInstance().availableDuration > 0) {
                videoBaseVm.stayStartTime = System.currentTimeMillis()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}

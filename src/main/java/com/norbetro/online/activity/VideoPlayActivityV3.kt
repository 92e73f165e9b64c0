/*
 * Runs the cloud-video patrol screen. A pager fragment plays a list of cloud videos while the user
 * scores patrol items and attaches snapshots to them, then saves a draft, previews or submits a
 * report. The "load_type" extra chooses the entry path. That path decides whether items come from
 * a template tree (currentNodeList, totalNodeMap, totalScoreHashMap) or only from a user-defined
 * patrolScoreList, and how buildUploadModel fills the report. setUpViewAndData only starts the
 * template load; initAfterTemplatePrepare then reads the intent, builds the views and attaches the
 * video fragment. Snapshots travel from the fragment through onPicCaptured and an upload task to
 * afterCapture or the scoring screen, and end in picUploadMap, which every report build reads.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.CheckPeopleActivity
import com.norbetro.online.activity.newactivity.InSpectionWayDialogActivitty
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.CloudVideoCache
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.fragment.CloudVideoPlayPagerFragment
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.CloudVideoModel
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.floatinganima.MyBehavior
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.PatrolScoreList
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.kunteng.eye.R as KunR
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

/*
* 云视频巡检的主界面
* */
class VideoPlayActivityV3 : BaseAppCompatActivity(), CloudVideoPlayPagerFragment.CaptureListener, PatrolScoreListListener, PopupMenu.OnMenuItemClickListener, ChangeScreenOrientationCbk,
        CloudVideoPlayPagerFragment.CloudPagerChangeListener {

    private val DISPLAY_PLAYBACK = 1
    /**
     * Request code for the person selection screen; a RESULT_OK answer uploads the report, as
     * CORRECTING when a person id comes back and as a plain commit when it is empty.
     */
    private val PERSON_SELECTION = 100
    /**
     * The result carries LAST_SECOND_ID, the group whose item children then replace
     * patrolScoreList.
     */
    private val TEMPLATE_LAST_SECOND_RESULT = 200//选择完成第二级结果
    /**
     * Request code for CaptureScoreActivity; its result merges remarks, results and the captured
     * image into the score items.
     */
    private val PATROL_SCORE_RESULT = 300
    /**
     * Passed as the display mode to the fragment's doCapture for every capture the score list asks
     * for.
     */
    private var DISPLAY_REALTIME = 0
    //从任务进入时的任务详情
    private var taskDetail: TaskListModel? = null
    /**
     * Patrol process instance for this report. Its id is copied into the upload model when the
     * process feature is on, and needDeleteProcessInstance deletes an instance started here when
     * the user leaves.
     */
    internal var processInstance: PatrolProcessInstanceBean? = null
    /**
     * Store being patrolled, found by KEY_STORE_ID. The draft branches rebuild it from the draft's
     * store fields when the lookup gives null.
     */
    internal var currentStore: StoreModel? = null
    /**
     * Task id taken from the task or the draft. When empty, the notifier row is shown; when set,
     * the process instance is kept on exit.
     */
    internal var currentTaskId: String? = null
    /**
     * Saved report being edited (load types 2, 3, 7, 53, 57). Its id, taskId, duration and picture
     * mapping seed the new report.
     */
    internal var draftModel: PatrolReportUploadModel? = null
    /**
     * Flat list of every node of the current template tree. Roots have a null parentId, and item
     * nodes have context.isItem true.
     */
    internal var currentNodeList = ArrayList<PatrolTemplateNode>()

    /**
     * Request code for the notifier picker; the result replaces notifierIds and notifierList.
     */
    private val REQUEST_NOTIFIER = 20001
    /**
     * Request code for the preview screen; RESULT_OK or 202 from it closes this screen.
     */
    internal val REQUEST_PREVIEW = 20002
    companion object {
        /**
         * Request code for the picture editor; its PICEDIT_RESULT list updates picUploadMap
         * entries by uuid.
         */
        const val ON_PICEDIT_RESULT = 400

        /**
         * Message code that makes handler finish this activity.
         */
        const val REFRESH = 101
        /**
         * Values of the VIDEO_PATROL_TYPE extra. 0 puts batchId on new reports; 1 puts trackTaskId
         * on them and marks the report as CUSTOMER_TRACKING.
         */
        const val CLOUD_VIDEO_TYPE_PATROL = 0
        const val CLOUD_VIDEO_TYPE_TRACK = 1
        /**
         * Also sent as requestClassName, so onUserChosen can drop selector results meant for other
         * screens.
         */
        const val TAG = "VideoPlayActivityV3"

        //修改巡检整改人的请求码
        private const val REQ_RECTIFY_PERSON = 305
    }

    /**
     * Items the list widget shows. In template modes it holds the same objects stored in
     * totalScoreHashMap, so edits made through the list reach checkPatrolComplete and buildDetail.
     * In custom modes it is the only store of items.
     */
    private var patrolScoreList = ArrayList<PatrolScoreListItem>()

    /**
     * Score sums recomputed by buildDetail; buildUploadModel turns them into scoringRate.
     */
    var currentScore = 0f
    var totalScore = 0f

    var Type_Share: Int = 0

    //保存当前模版所有巡检项
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()
    /**
     * Every template node keyed by id. changeState uses it to walk from a child up through its
     * ancestors.
     */
    private var totalNodeMap: HashMap<String, PatrolTemplateNode> = HashMap()

    /**
     * Every picture that may go into the report, keyed by its random uuid. The report builders
     * only write mapping entries for captures whose uuid is present here.
     */
    internal var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap()
    private var shopPersonModels: ArrayList<SimpleShopModel> = ArrayList()

    private var realtimeDeviceList: ArrayList<DeviceInfo> = ArrayList()
    private var playBackDeviceList: ArrayList<DeviceInfo> = ArrayList()
    private var deviceNewModeList: ArrayList<DeviceModelNew> = ArrayList()

    /**
     * Created by refreshCloudVideoLay. It stays null until initVideoLay runs, so calls made
     * through ?. before then do nothing.
     */
    private var cloudVideoFragment: CloudVideoPlayPagerFragment? = null

    //巡检批次Id
    private var batchId: String? = null

    //计划Id
    private var planId: String? = null

    //起始跟踪任务Id
    private var trackTaskId: String? = null

    //巡检云视频类型:0代表巡检,1代表跟踪
    private var cloudVideoPatrolType: Int = 0
    /**
     * Filled from CloudVideoCache in initData. The fragment pages through it, and the title shows
     * the position out of its size.
     */
    private var cloudVideoList: ArrayList<CloudVideoModel> = ArrayList()

    /**
     * Entry path read from the load_type extra. It chooses the branches in initData, initView,
     * buildUploadModel and the handling of scoring results.
     */
    internal var loadType: Int = 0

    /**
     * When true, a 202 result from preview is passed on as 202 instead of RESULT_OK.
     */
    private var fromTaskDetails = false


    private var storeId: String? = null
    /**
     * Device and channel sent to the patrol-mode picker from button_poll, and used to look up the
     * device name when sharing a screenshot.
     */
    private var currentDeviceId: String? = null
    private var currentDeviceChannel: Int = 0
    private var currentPosi: Int = 0

    //当前模版
    private var currentTemplate: PatrolTemplateModel? = null


    private var templateName: String? = null
    private var templateId: String? = null
    /**
     * When true, an unfinished patrol cannot be handed to a rectifier from the menu. When false,
     * the user may confirm, and the unanswered items are then marked as no problem.
     */
    internal var mustPatrolAll: Boolean = false

    //通知人Id--------巡检任务使用的字段
    private var notifierIds: String? = ""
    /**
     * Chosen notifiers; when built from notifierIds, only groupGuid is set on each model.
     */
    private var notifierList: ArrayList<SimpleShopModel> = ArrayList()

    //巡检开始时间
    private var patrolStartTime: Long = 0L

    private var currentPlayMode : Int  = 0

    /**
     * A SupervisorJob, so one failing child coroutine does not cancel the others launched on
     * mainScope.
     */
    private val mainJob: CompletableJob = SupervisorJob()
    /**
     * Main-thread scope that runs the template load.
     */
    protected var mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + mainJob)

    /**
     * Keeps the screen on and lays the window out behind a transparent status bar. It registers
     * with EventBus so onUserChosen can receive selector results, publishes handler through MyApp
     * and starts the template load. It does not fill the UI; initAfterTemplatePrepare does that.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        //保持屏幕常亮
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.video_pay_v3)
        EventBus.getDefault().register(this)
        // Code holding MyApp's reference can close this screen by sending REFRESH; onDestroy
        // clears the reference.
        MyApp.mContext.videoPlayHandler = handler
        loadTemplateNodes()
    }

    /**
     * 初始化数据成功后，初始化 UI 和数据
     * */
    internal fun initAfterTemplatePrepare() {
        // initData must run first. initView reads loadType, currentTemplate, patrolScoreList and
        // cloudVideoList, which initData fills, and initVideoLay needs cloudVideoList. initView
        // calls changView before the fragment exists, so the fragment's mode calls are skipped at
        // that point.
        initData()
        initView()
        initListener()
        initVideoLay()
        //取消固定的屏幕方向
        findViewById<NestedScrollView>(R.id.scroll_lay).post {
            // Posted to the scroll view so the reset runs after layout; from then on the device
            // orientation decides the screen orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }


    private lateinit var dialog: CommonListChooseDialog
    /**
     * Fills the views from the state initData prepared. Custom load types show their own item list
     * and hide the template selector, with a placeholder while the list is empty. Every other
     * type, load type 8 included, selects the first group through refreshFirstGrade and shows the
     * selector.
     */
    private fun initView() {
        dialog = CommonListChooseDialog(this)

        // Hands the bottom button bar to MyBehavior on scroll; btn_more checks that bar's alpha
        // before opening its menu.
        findViewById<NestedScrollView>(R.id.scroll_lay).setOnScrollChangeListener(MyBehavior(findViewById<LinearLayout>(R.id.bottom_btn_lay)))

        // Lets the score list request captures through doScoreCapture.
        findViewById<PatrolScoreList>(R.id.ps_list_view).pCaptureLis = this
        findViewById<PreferenceTxt2>(R.id.template_widget).setLeftText(currentTemplate?.name)
        findViewById<PreferenceTxt2>(R.id.template_widget).setRightText(resources.getString(R.string.pls_choose))
        when (loadType) {
            5, 6, 7, 55, 56, 57 -> {
                if (patrolScoreList.size > 0) {
                    findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.VISIBLE
                }
                findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
                findViewById<PatrolScoreList>(R.id.ps_list_view).setData(patrolScoreList)
            }
            else -> {
                refreshFirstGrade()
                findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.cloud_title).visibility = View.VISIBLE
        if (cloudVideoList.isNotEmpty()) {
            // The title starts at the first video, e.g. "name (1/4)" for a list of four;
            // onCloudPagerChanged updates it later.
            findViewById<TextView>(R.id.cloud_title)?.text = cloudVideoList[0].videoName + " (1/${cloudVideoList.size})"
        }

        // The notifier picker is only offered when there is no task id; task and draft-task
        // patrols keep the handlers they already carry.
        if (TextUtils.isEmpty(currentTaskId)) {
            findViewById<RelativeLayout>(R.id.notifier_lay).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.notifier_lay).visibility = View.GONE
        }

        changView()
    }

    /**
     * position is zero-based, so position 2 of five videos shows "(3/5)". position must be a valid
     * index into cloudVideoList.
     */
    override fun onCloudPagerChanged(position: Int) {
        findViewById<TextView>(R.id.cloud_title)?.text = cloudVideoList[position].videoName + " (${position + 1}/${cloudVideoList.size})"
    }

    /**
     * Switches landscape to portrait. Any other requested orientation, including the unspecified
     * one set after setup, switches to landscape.
     */
    override fun switchScreenOrientation() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Save stores a draft with status UNCOMMITTED. Handle needs every template item to have a
     * result before a rectifier is chosen. If some items are unanswered, mustPatrolAll blocks the
     * handoff; otherwise a confirmation first marks them as no problem. The method returns false
     * in every case.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            //        保存草稿
            R.id.menu_save -> {
                uploadNewReport(PatrolUploadConstant.UNCOMMITTED)
            }
            R.id.menu_handle -> {
                if (checkPatrolComplete()) {
                    selectPerson()
                } else {
                    if (mustPatrolAll) {
                        koToast(resources.getString(R.string.patrol_not_finish))
                    } else {
                        //1， 如果未巡检完成，给一个确认操作
                        MyDialog.comfirm(this@VideoPlayActivityV3, getString(R.string.notify),
                                getString(R.string.patrol_not_complete), object : MyDialog.SureCallback {
                            override fun onClick(tag: Int) {
                                // Any button but the left one confirms. refreshUnHandle turns
                                // every hasProblem of 0 into 2, so the patrol then counts as
                                // complete.
                                if (tag != MyDialog.LEFT) {
                                    refreshUnHandle()
                                    selectPerson()
                                }
                            }
                        })
                    }
                }
            }
        }
        return false
    }

    private fun initListener() {
        // Opens the notifier picker with the current choices and the store id; the answer arrives
        // under REQUEST_NOTIFIER.
        findViewById<PreferenceTxt>(R.id.patrol_notifier).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@VideoPlayActivityV3, CheckPeopleActivity::class.java)
                intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.CREATASK_TYPE)
                intent.putExtra("CHOOSE_MODEL", notifierList)
                intent.putExtra("KEY_CATEGORY", 65525)
                intent.putExtra("StoreId", currentStore?.id)
                startActivityForResult(intent, REQUEST_NOTIFIER)
            }
        })

        findViewById<ImageView>(R.id.video_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        //        提交按钮
        findViewById<TextView>(R.id.upload_btn).setOnClickListener(PatrolButtonClickListener(this))
        // The menu opens only while the bottom bar is not fully transparent, so a tap on a faded
        // bar does nothing.
        findViewById<TextView>(R.id.btn_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //底部按钮可见时弹出菜单
                if(findViewById<LinearLayout>(R.id.bottom_btn_lay).alpha > 0f) {
                    val popupMenu = PopupMenu(this@VideoPlayActivityV3, findViewById<ImageView>(R.id.popmenu_locatioin))
                    val inflater = popupMenu.menuInflater
                    inflater.inflate(R.menu.menu_realtime, popupMenu.menu)
                    popupMenu.setOnMenuItemClickListener(this@VideoPlayActivityV3)
                    popupMenu.show()
                }
            }
        })
        // refreshTemplateState runs first, so the chooser receives nodes whose handleState and
        // completionStatus reflect the scored items. The chosen group comes back under
        // TEMPLATE_LAST_SECOND_RESULT.
        findViewById<PreferenceTxt2>(R.id.template_widget).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshTemplateState()
                val intent = Intent(this@VideoPlayActivityV3, TemplateChildrenChooseActivity::class.java)
                intent.putExtra("KEY_TEMPLATE_NODE_TREE_LIST", currentNodeList)
                intent.putExtra("CHOOSEN_TYPE", TemplateChildrenChooseActivity.CHOOSEN_SECOND_GRADE)
                startActivityForResult(intent, TEMPLATE_LAST_SECOND_RESULT)
            }
        })

        // Super admins skip the authority check; other users need real_time_patrolstore_manager.
        // Both paths send the same extras with choose_type 2.
        findViewById<ClickEffectTextView>(R.id.button_poll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LoginHelper.getInstance().getIsSuperAdmin()) {
                    var intent = Intent(this@VideoPlayActivityV3, InSpectionWayDialogActivitty::class.java)
                    intent.putExtra("choose_type", 2)
                    intent.putExtra("KEY_STORE_ID", storeId ?: "")
                    intent.putExtra("KEY_DEVICE_ID", currentDeviceId)
                    intent.putExtra("KEY_CHANNEL_ID", currentDeviceChannel)
                    startActivity(intent)
                } else {
                    if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_patrolstore_manager)) {
                        var intent = Intent(this@VideoPlayActivityV3, InSpectionWayDialogActivitty::class.java)
                        intent.putExtra("choose_type", 2)
                        intent.putExtra("KEY_STORE_ID", storeId ?: "")
                        intent.putExtra("KEY_DEVICE_ID", currentDeviceId)
                        intent.putExtra("KEY_CHANNEL_ID", currentDeviceChannel)
                        startActivity(intent)
                    } else {
                        koToast(getString(R.string.str_no_authority_to_inspect))
                    }
                }
            }
        })
    }

    /**
     * Preselects the store manager when the store has one, limits candidates to this store and to
     * users with patrol_report_manager authority, and allows a single choice. The request is
     * posted sticky, so it is still available when UserSelectorActivity starts; the answer returns
     * to onUserChosen with REQ_RECTIFY_PERSON.
     */
    private fun selectPerson() {
        val intent = Intent(this, UserSelectorActivity::class.java)

        val selectGuidList = if (currentStore?.storeManagerId == null) {
            listOf()
        } else {
            listOf(currentStore?.storeManagerId!!)
        }

        val selectorRequestParam = UserSelectorActivity.UserSlectorFilterParam().apply {
            currentStore?.id?.let {
                storeIdsToFilterUser = arrayListOf(it)
            }
            singleChoose = true
            authorityCode = "patrol_report_manager"
        }
        EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(selectGuidList, selectorRequestParam,
                REQ_RECTIFY_PERSON, requestClassName = TAG)))
        startActivity(intent)
    }

    /**
     * Runs on the main thread, and the requestClassName check drops events for other screens. An
     * empty nodeId submits a committed report with no rectifier; otherwise the report goes out as
     * CORRECTING with that id as the rectifier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {

        if(event.param.requestClassName != TAG) return

        val selectorResultParam = event.param.copy()

        when (selectorResultParam.requestCode) {
            //选择整改人成功后，上传巡检记录
            REQ_RECTIFY_PERSON -> {
                val refCode = selectorResultParam.rootNode.nodeId

                if (TextUtils.isEmpty(refCode)) {
                    uploadNewReport()
                } else {
                    uploadNewReport(PatrolUploadConstant.CORRECTING, refCode)
                }
            }
        }
    }

    /**
     * Picks the template id from the extras by entry path. Load types 0 and 51 use TEMPLATE_ID, 1
     * and 52 use the task's templateId, and every other type leaves the id null. The suspending
     * overload that takes the id then runs on mainScope.
     */
    private fun loadTemplateNodes() {
        val loadType = intent.getIntExtra("load_type", 0)
        var currentTemplateId: String? = null
        when (loadType) {
            0 -> {//点击巡检列表开始巡检进入
                currentTemplateId = intent.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
            // 点击任务里的开始巡检进入
            1, 52 -> {
                val task = intent.getSerializableExtra("TASK_DETAIL") as TaskListModel
                currentTemplateId = task.templateId
            }
            51 -> {
                currentTemplateId = intent.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
        }

        mainScope.launch {
            loadTemplateNodes(currentTemplateId)
        }
    }

    /**
     * Finishes the activity when a REFRESH message arrives; any other message is ignored.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH) {
                finish()
            }
        }
    }

    override fun onHandleStateChange() {}

    /**
     * Reads the extras for the entry path, copies the cloud videos from CloudVideoCache and
     * resolves the store. Template paths build their score items through refreshDataMap. Draft
     * paths first turn the saved mapping into picture models grouped by item id, and custom drafts
     * rebuild patrolScoreList directly. After the switch it starts the patrol process (except for
     * load type 8) and expands notifierIds into notifierList.
     */
    private fun initData() {
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)
        // Start of timing; buildUploadModel adds the time since then to any draft duration.
        patrolStartTime = System.currentTimeMillis()
        loadType = intent.getIntExtra("load_type", 0)

        // Copies the cached entries into this screen's own list, so the pager and the title work
        // from that list.
        cloudVideoList.addAll(CloudVideoCache.getInstance().cloudVideoList)
        batchId = intent.getStringExtra("BATCH_ID")
        planId = intent.getStringExtra("PLAN_ID")
        trackTaskId = intent.getStringExtra("TASK_ID")
        cloudVideoPatrolType = intent.getIntExtra("VIDEO_PATROL_TYPE", CLOUD_VIDEO_TYPE_PATROL)

        storeId = intent.getStringExtra("KEY_STORE_ID")
        // Null when the store is not in DataManager's map; the draft branches then build a
        // StoreModel from the draft.
        currentStore = DataManager.getInstance().findStoreInAllStoreMap(storeId ?: "")

        // Draft pictures grouped by item id. They are handed to refreshDataMap, or attached to
        // custom items.
        var nodeMapping = HashMap<String, ArrayList<PatrolReportPicModel>>()

        when (loadType) {
            0, 51 -> {//点击巡检列表开始巡检进入
                // Exceptions while reading these extras are printed, and refreshDataMap still runs
                // afterwards.
                try {
                    currentDeviceId = intent.getStringExtra("KEY_DEVICE_ID")
                    templateName = intent.getStringExtra(TemplateListActivity.TEMPLATE_NAME)
                    this.currentDeviceChannel = intent.getIntExtra("KEY_CHANNEL_ID", 0)
                    templateId = intent.getStringExtra(TemplateListActivity.TEMPLATE_ID)
                    currentTemplate = DataManager.getInstance().findTemplateById(templateId ?: "")

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Builds one score item, with no pictures, for each item node in currentNodeList.
                refreshDataMap()
            }
            // 点击任务里的开始巡检进入
            1, 52 -> {
                // Task patrols take their notifiers from the task's handler string and keep the
                // task id for the report.
                taskDetail = intent.getSerializableExtra("TASK_DETAIL") as TaskListModel
                notifierIds = taskDetail?.handler
                currentTaskId = taskDetail?.id
                templateName = taskDetail?.templateName ?: ""
                currentTemplate = DataManager.getInstance().findTemplateById(taskDetail?.templateId
                        ?: "")
                refreshDataMap()
            }
            // 编辑保存计划入口
            2, 3, 53 -> {
                draftModel = intent.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel

                // Runs only when the store lookup failed: id, group and name are rebuilt from the
                // draft's storeId, groupId and nameMap.
                if(currentStore == null) {
                    storeId = draftModel?.storeId
                    currentStore = StoreModel()
                    currentStore?.id = storeId
                    currentStore?.groupId = draftModel?.groupId

                    if(draftModel?.nameMap != null && currentStore != null && currentStore?.nameMap != null)
                        currentStore?.nameMap?.putAll(draftModel?.nameMap!!)
                    currentStore?.name = draftModel?.nameMap?.get(storeId ?: "") ?: ""
                }

                // The template is rebuilt from the draft's detail rather than from DataManager, so
                // buildDetail later writes back the same id, name, times and aggregate score.
                currentTemplate = PatrolTemplateModel()
                currentTemplate?.name = draftModel?.detail?.name ?: ""
                currentTemplate?.description = draftModel?.detail?.description ?: ""
                currentTemplate?.id = draftModel?.detail?.id ?: ""
                currentTemplate?.uuid = draftModel?.detail?.uuid ?: ""
                currentTemplate?.modifiedTime = draftModel?.detail?.modifiedTime ?: 0L
                currentTemplate?.createdTime = draftModel?.detail?.createdTime ?: 0L
                currentTemplate?.aggregateScore = draftModel?.detail?.aggregateScore ?: ""

                currentTaskId = draftModel?.taskId
                notifierIds = draftModel?.handler ?: null

                // Cleared first so that findNodesByTemplateId fills currentNodeList from empty,
                // using the template id and the draft's saved nodes.
                currentNodeList?.clear()
                DataManager.getInstance().findNodesByTemplateId(currentTemplate?.id
                        ?: "", draftModel?.detail?.nodes
                        ?: listOf(), currentNodeList)
                // Each saved mapping becomes a picture with a fresh uuid registered in
                // picUploadMap, so the next report writes it again with its saved key. Two
                // mappings for item A give nodeMapping["A"] a list of two pictures.
                for (mpin in draftModel?.detail?.mapping ?: listOf()) {
                    if (!nodeMapping.containsKey(mpin.itemId)) {
                        nodeMapping[mpin.itemId ?: ""] = ArrayList()
                    }
                    val picModel = PatrolReportPicModel()
                    picModel.uuid = UUID.randomUUID().toString()
                    picModel.imgUrl = mpin.imagePath ?: ""
                    picModel.nodeId = mpin.itemId
                    picModel.imgUploadKey = mpin.key ?: ""
                    picUploadMap[picModel.uuid] = picModel
                    nodeMapping[mpin.itemId]?.add(picModel)
                }
                refreshDataMap(nodeMapping)
            }
            // 自定义巡检入口
            5 -> {
                currentDeviceId = intent.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = intent.getIntExtra("KEY_CHANNEL_ID", 0)
            }
            // 自定义计划任务中进入
            6, 56 -> {
                taskDetail = intent.getSerializableExtra("TASK_DETAIL") as TaskListModel
                currentTaskId = taskDetail?.id
                notifierIds = taskDetail?.handler ?: null
            }
            // 编辑自定义保存计划入口
            7, 57 -> {
                draftModel = intent.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel

                if (currentStore == null) {
                    storeId = draftModel?.storeId
                    currentStore = StoreModel()
                    currentStore?.id = storeId
                    currentStore?.groupId = draftModel?.groupId

                    if (draftModel?.nameMap != null && currentStore?.nameMap != null)
                        currentStore?.nameMap?.putAll(draftModel?.nameMap!!)
                    currentStore?.name = draftModel?.nameMap?.get(storeId ?: "") ?: ""
                }

                currentTaskId = draftModel?.taskId
                notifierIds = draftModel?.handler ?: null

                for (mpin in draftModel?.detail?.mapping ?: listOf()) {
                    if (!nodeMapping.containsKey(mpin.itemId)) {
                        nodeMapping[mpin.itemId ?: ""] = ArrayList()
                    }
                    val picModel = PatrolReportPicModel()
                    picModel.uuid = UUID.randomUUID().toString()
                    picModel.imgUrl = mpin.imagePath ?: ""
                    picModel.nodeId = mpin.itemId
                    picModel.imgUploadKey = mpin.key ?: ""
                    picUploadMap[picModel.uuid] = picModel
                    nodeMapping[mpin.itemId]?.add(picModel)
                }
                // Custom drafts rebuild the list from the saved nodes. Every item is marked as a
                // problem (1) with itemShow 14, matching how buildCustomDetail saves them, and
                // gets back its saved pictures and remark.
                for (node in draftModel?.detail?.nodes ?: listOf()) {
                    var item = PatrolScoreListItem()
                    item.parentId = node?.context?.parentId
                    item.patrolScoreName = node?.context?.name
                    item.templateNodeId = node?.context?.id
                    item.hasProblem = 1
                    item.itemShow = 14
                    if (nodeMapping.containsKey(item.templateNodeId)) {
                        item.captureList?.clear()
                        item.captureList?.addAll(nodeMapping[item.templateNodeId] ?: listOf())
                    }
                    item.comments = node?.context?.remark
                    patrolScoreList.add(item)
                }
            }
            // Load type 8 shows only the video and the patrol-mode button. It uses no template or
            // item list, and its captures go to the share screen.
            8 -> {
                currentDeviceId = intent.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = intent.getIntExtra("KEY_CHANNEL_ID", 0)

                /*无模式布局*/
                findViewById<ClickEffectTextView>(R.id.button_poll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.other_lay).visibility = View.GONE
                findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
                findViewById<NestedScrollView>(R.id.scroll_lay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
            }
        }

        // Load type 8 never builds a report, so no patrol process is started for it.
        if (loadType != 8) {
            getPatrolProcessInstance()
        }

        // A comma-separated id string such as "a,b,c" gives three notifier models, and the label
        // shows the count 3.
        if (!TextUtils.isEmpty(notifierIds)) {
            val ids = notifierIds!!.split(",")
            notifierList.clear()
            for (id in ids) {
                val model = SimpleShopModel()
                model.groupGuid = id
                notifierList.add(model)
            }
            findViewById<PreferenceTxt>(R.id.patrol_notifier)
                    .setRightText(String.format(getString(R.string.str_count_of_person), notifierList.size.toString()))
        }
    }

    /*巡检流程开启时，按店铺启动巡检流程，或使用草稿中已有的巡检流程*/
    private fun getPatrolProcessInstance() {
        // With the process feature off, no instance is started or loaded. A new patrol starts an
        // instance for storeId; a draft loads the instance it saved. Nothing is launched when the
        // needed id is null.
        if (!PatrolProcessManager.processInspectionCommon) return

        when {
            draftModel == null -> storeId?.let { lifecycleScope.launch { startPatrolProcess(it) } }
            else -> draftModel?.processInstanceId?.let { lifecycleScope.launch { queryPatrolProcess(it) } }
        }
    }

    /**
     * The dialog cannot be cancelled. The left button leaves the patrol; the right one runs
     * getPatrolProcessInstance again.
     */
    internal fun showRetryDialog() {
        val dialog = MyDialog.comfirm(this@VideoPlayActivityV3, "", getString(R.string.str_start_process_patrol_fail), object : MyDialog.SureCallback {
            override fun onClick(tag: Int) {
                if (tag == MyDialog.LEFT) {
                    finish()
                } else {
                    getPatrolProcessInstance()
                }
            }
        })
        dialog?.setCancelable(false)
        dialog?.hideTitle()
        dialog?.setLeftTxt(getString(R.string.str_exit_patrol))
        dialog?.setRightTxt(getString(R.string.str_start_process_patrol_retry))
    }

    /**
     * Follows the first child down the tree until it reaches a node whose first child is an item,
     * and returns that node. For root -> A -> B with items under B, it returns B. It returns null
     * when a node on the way has no children. Only the first child is inspected at each level.
     */
    private fun findSecondRoot(secondRoot: PatrolTemplateNode): PatrolTemplateNode? {
        secondRoot.children?.run {
            if (this@run.isNullOrEmpty()) return null
        } ?: return null

        if (secondRoot.children!![0].context?.isItem == true) {
            return secondRoot
        } else {
            return findSecondRoot(secondRoot.children!![0])
        }
    }

    /**
     * Takes the first root (parentId null) and walks to its first item group with findSecondRoot.
     * It shows that group's name on the selector and fills the list with the score items under it.
     * When currentNodeList has no root, it returns early and leaves the list unchanged.
     */
    private fun refreshFirstGrade() {
        var firstChild: PatrolTemplateNode? = null
        for (root in currentNodeList) {
            if (root.parentId == null) {
                firstChild = root
                break
            }
        }
        if (firstChild == null) {
            return
        }

        val secondRoot = findSecondRoot(firstChild)
        var currentChooseId = secondRoot?.id
        val currentSecondList = ArrayList<PatrolTemplateNode>()
        for (l in currentNodeList) {
            if (currentChooseId == l.id) {
                findViewById<PreferenceTxt2>(R.id.template_widget).setRightText(l.context?.name)
            }
            if (l.parentId == currentChooseId) {
                currentSecondList.add(l)
            }
        }

        // Entries are taken from totalScoreHashMap, not copied, so the list and the map share each
        // item.
        patrolScoreList.clear()
        for (l in currentSecondList) {
            if (totalScoreHashMap.containsKey(l.id)) {
                patrolScoreList.add(totalScoreHashMap[l.id]!!)
            }
        }
        findViewById<PatrolScoreList>(R.id.ps_list_view).setData(patrolScoreList)
    }

    /**
     * Resets each node's handled state, then creates one PatrolScoreListItem per item node in
     * totalScoreHashMap and records every node in totalNodeMap. The saved reportRectifyResult maps
     * to hasProblem: NONE or any unknown value gives 0, HAS_PROBLEM gives 1 and NO_PROBLEM gives
     * 2. Pictures for a node come from nodeMapping when it is given. An existing entry with the
     * same id is replaced.
     */
    private fun refreshDataMap(nodeMapping: HashMap<String, ArrayList<PatrolReportPicModel>>? = null) {
        val picMap = nodeMapping ?: emptyMap<String, ArrayList<PatrolReportPicModel>>()
        for (node in currentNodeList) {
            node.handleState = 0
            node.handldeChildrenSet.clear()
            if (node.context?.isItem == true) {
                var item = PatrolScoreListItem()
                if (picMap.containsKey(node.id)) {
                    item.captureList?.addAll(picMap[node.id] ?: listOf())
                }
                item.parentId = node.parentId
                item.templateNodeId = node.id
                item.patrolScoreName = node?.context?.name
                item.patrolScoreName = node?.context?.name
                item.hasProblem = when (node?.context?.reportRectifyResult) {
                    "NONE" -> 0
                    "HAS_PROBLEM" -> 1
                    "NO_PROBLEM" -> 2
                    else -> 0
                }
                totalScoreHashMap[node.id ?: ""] = item
            }
            totalNodeMap[node.id ?: ""] = node
        }
    }

    /**
     * Reports every item with a result (hasProblem not 0) to its parent as done, which pushes
     * states up the tree. handldeChildrenSet is a set, so running this again does not count a
     * child twice.
     */
    private fun refreshTemplateState() {
        for (node in totalScoreHashMap.entries) {
            if (node.value.hasProblem != 0) {
                changeState(node.value.parentId ?: "", node.value.templateNodeId
                        ?: "", 1)
            }
        }
    }

    /*第一个参数为父级节点的id，第二个参数为本次需要操作的id为上一级子节点id集合中的id*/
    fun changeState(parentId: String, ChildrenId: String, typeDone: Int) {
        // Recursive. It stops when the parent id is not a known node, which is how the walk ends
        // above a root, whose null parentId arrives here as "".
        if (!totalNodeMap.containsKey(parentId)) {
            return
        } else {
            val firstRootNode = totalNodeMap[parentId]
            //根据当前的操作动作。移动本次操作的子节点id
            if (typeDone == 1) {
                if (firstRootNode?.currentDoingSet?.contains(ChildrenId) ?: false) {
                    firstRootNode?.currentDoingSet?.remove(ChildrenId)
                }
                firstRootNode?.handldeChildrenSet?.add(ChildrenId)
            } else {
                firstRootNode?.currentDoingSet?.add(ChildrenId)
            }

            val handledSize = firstRootNode?.handldeChildrenSet?.size ?: 0

//            1，如果有处理中的子节点，节点改为处理中状态，并通知给父节点
//            2，如果已处理的子节点数=子节点列表的长度，节点改为完成状态，并通知给父节点完成了一个子节点的任务
//            3，如果没有已处理和处理中的子节点，设置状态为未开始；否则为处理中，并通知给父节点
            if (firstRootNode != null && firstRootNode.currentDoingSet?.isNotEmpty() == true) {
                firstRootNode.handleState = 2
                changeState(firstRootNode.parentId ?: "", firstRootNode.id
                        ?: "", 2)
                firstRootNode.context?.completionStatus = firstRootNode.handleState
                return
            }

            // Example: a group with 3 children, 2 of them handled, gets state 2 and reports itself
            // in progress to its parent. When the third is handled, it gets state 1 and reports
            // done. With no handled or in-progress children it returns to 0 without telling its
            // parent. A node without a children list counts as having 0 children, so it is done
            // when nothing is handled.
            if (handledSize == (firstRootNode?.children?.size ?: 0)) {
                firstRootNode?.handleState = 1
                changeState(firstRootNode?.parentId ?: "", firstRootNode?.id
                        ?: "", 1)
            } else if (handledSize == 0 && (firstRootNode?.currentDoingSet?.isEmpty() ?: true)) {
                firstRootNode?.handleState = 0
            } else {
                firstRootNode?.handleState = 2
                changeState(firstRootNode?.parentId ?: "", firstRootNode?.id
                        ?: "", 2)
            }

            if (firstRootNode != null) {
                firstRootNode.context?.completionStatus = firstRootNode.handleState
            }

            return
        }
    }

    /**
     * Asks the fragment to capture for the given item; onPicCaptured is the CaptureListener
     * callback that receives the capture.
     */
    override fun doScoreCapture(scoreItemId: String) {
        cloudVideoFragment?.doCapture(DISPLAY_REALTIME, scoreItemId)
    }

    /**
     * For every load type except 8, the capture gets a fresh uuid and goes to uploadPic with its
     * type. Load type 8 has no items, so the picture opens in ScreenShotShareActivity with the
     * store name. It also sends a device name, taken from the last deviceNewModeList entry whose
     * id matches currentDeviceId, or null when none matches.
     */
    override fun onPicCaptured(capturePath: String, captrueType: Int, nodeId: String) {
        if (loadType != 8) {
            val captureModel = PatrolReportPicModel()
            captureModel.uuid = UUID.randomUUID().toString()
            captureModel.imgUrl = capturePath
            captureModel.nodeId = nodeId
            uploadPic(captureModel, captrueType)
        } else {
            var screenCapture = PatrolReportPicModel()
            screenCapture.uuid = UUID.randomUUID().toString()
            screenCapture.imgUrl = capturePath
            screenCapture.nodeId = nodeId
            var deviceName: String? = null
            if (deviceNewModeList.size > 0) {
                for (dmn in deviceNewModeList) {
                    if (dmn.id == currentDeviceId) {
                        deviceName = dmn.name
                    }
                }
            }
            var intent = Intent(this, ScreenShotShareActivity::class.java)
            intent.putExtra("captureModel", (screenCapture))
            intent.putExtra("CreateTime", System.currentTimeMillis())
            intent.putExtra("StoreName", currentStore?.name)
            intent.putExtra("deviceName", deviceName)
            startActivity(intent)
        }
    }

    /**
     * Type 0 attaches the picture to the first listed item with the same node id and refreshes the
     * list; if no listed item matches, the picture is not attached. Type 1 opens the scoring
     * screen for the picture. Other types do nothing.
     */
    internal fun afterCapture(captureItem: PatrolReportPicModel, captrueType: Int) {
        if (captrueType == 0) {
            for (item in patrolScoreList) {
                if (item.templateNodeId == captureItem.nodeId) {
                    item.captureList?.add(captureItem)
                    findViewById<PatrolScoreList>(R.id.ps_list_view).setData(patrolScoreList)
                    return
                }
            }
        } else if (captrueType == 1) {
            jumpPatrolPicScore(captureItem)
        }
    }

    /**
     * Sends deep copies of every template item with their pictures removed, so the scoring screen
     * cannot change the live items and does not receive their images. In custom modes
     * totalScoreHashMap is empty, so an empty list is sent along with PATROL_TYPE 1. The answer
     * arrives as PATROL_SCORE_RESULT.
     */
    private fun jumpPatrolPicScore(captureItem: PatrolReportPicModel) {
        //跳转到编辑抓拍图片页面
        val checkList = ArrayList<PatrolScoreListItem>()
        for (item in totalScoreHashMap.entries) {
            var newItem = deepClone(item.value)
            newItem.captureList?.clear()
            checkList.add(newItem)
        }

        var intent = Intent(this, CaptureScoreActivity::class.java)
        when (loadType) {
            5, 6, 7, 55,
                56, 57 -> {
                intent.putExtra("PATROL_TYPE", 1)
            }
        }
        intent.putExtra("UPLOAD_KEY", captureItem.imgUploadKey)
        intent.putExtra("CAPTURE_IMAGE_NAME", captureItem.imgUrl)
        intent.putExtra("PATROL_SCORE_LIST", checkList)
        intent.putExtra("TEMPLATE_ID", currentTemplate?.id ?: "")

        startActivityForResult(intent, PATROL_SCORE_RESULT)
    }

    private fun initVideoLay() {
        refreshCloudVideoLay()
    }

    /**
     * Builds a new pager fragment on every call, starting at the video chosen in CloudVideoCache.
     * It sets this activity as the fragment's capture, orientation and page listener, and replaces
     * whatever is in frag_lay.
     */
    private fun refreshCloudVideoLay() {
        val ft = supportFragmentManager.beginTransaction()
        cloudVideoFragment = CloudVideoPlayPagerFragment()
        cloudVideoFragment!!.setVideoList(cloudVideoList)
        cloudVideoFragment!!.setCurrentPosition(CloudVideoCache.getInstance().currentSelectionVideo)
        cloudVideoFragment!!.setCloudCpListener(this)
        cloudVideoFragment!!.setScreenChangeCbk(this)
        cloudVideoFragment!!.setCloudVpListener(this@VideoPlayActivityV3)
        ft.replace(KunR.id.frag_lay, cloudVideoFragment!!)
        ft.commit()
    }

    /**
     * Re-applies the layout for the new orientation through changView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.e("_______________", "orient = " + newConfig.orientation)
        super.onConfigurationChanged(newConfig)

        changView()
    }

    /**
     * Landscape gives a fullscreen window showing only the video, in horizontal mode. Portrait
     * restores the window flags, the other panels and the vertical mode.
     */
    private fun changView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(true)
            hideOtherView()
            cloudVideoFragment?.horMode()
        } else {
            setFullscreen(false)
            showOtherView()
            cloudVideoFragment?.verMode()
        }
    }

    /**
     * For load type 8 this keeps the list, the bottom buttons and the template selector hidden,
     * although initView's default branch had made the selector visible.
     */
    private fun showOtherView() {
        if (loadType == 8) {
            findViewById<LinearLayout>(R.id.other_lay).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.action_lay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
            findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.other_lay).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.action_lay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.VISIBLE
        }
    }

    private fun hideOtherView() {
        findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_lay).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.action_lay).visibility = View.GONE
    }

    /**
     * Sets or clears the FLAG_FULLSCREEN bit with or / and-not, so the other window flags are
     * kept, and adds or clears FLAG_LAYOUT_NO_LIMITS to match.
     */
    private fun setFullscreen(enable: Boolean) {
        if (enable) {
            val params = this.window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            this.window.attributes = params

            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            val params = this.window.attributes
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            this.window.attributes = params
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * In landscape, back requests portrait and then unspecified instead of leaving. With items in
     * the list it asks for confirmation first. Leaving deletes a process instance started here and
     * finishes.
     */
    override fun onBackPressed() {
        when {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            patrolScoreList.size > 0 -> CommonWarningDialog.Builder(this@VideoPlayActivityV3)
                    .setStrs(resources.getString(R.string.notify),
                            resources.getString(R.string.is_not_exit_currt_ht),
                            resources.getString(R.string.btn_canel),
                            resources.getString(R.string.btn_confirm))
                    .setLis(object : CommonWarningDialog.CommonWarningClickListener {
                        override fun onRightClick() {
                            needDeleteProcessInstance()
                            finish()
                        }

                        override fun onLeftClick() {
                        }
                    }).create().show()
            else -> {
                needDeleteProcessInstance()
                finish()
            }
        }
    }

    /**
     * Only a patrol started here, with the process feature on and with neither a draft nor a task,
     * owns its instance. That instance is deleted asynchronously when the user leaves; a null
     * instance id skips the deletion.
     */
    private fun needDeleteProcessInstance() {
        if (PatrolProcessManager.processInspectionCommon && draftModel == null && currentTaskId == null) {
            processInstance?.let {
                PatrolProcessManager.deleteInstanceAsync(it.id ?: return@let)
            }
        }
    }

    /**
     * Dispatches on the result code first, then on the request code. Only RESULT_OK and 202 are
     * handled; any other result, including cancel, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == REQUEST_PREVIEW) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (requestCode == REQUEST_NOTIFIER) {
                    // CHOOSE_ID becomes the handler string. An empty value clears the label, but
                    // the list is still replaced.
                    notifierIds = data?.getStringExtra("CHOOSE_ID")
                    val list = data?.getSerializableExtra("CHOOSE_MODEL") as ArrayList<SimpleShopModel>
                    if (!TextUtils.isEmpty(notifierIds)) {
                        findViewById<PreferenceTxt>(R.id.patrol_notifier)
                                .setRightText(String.format(getString(R.string.str_count_of_person), list.size.toString()))
                    } else {
                        findViewById<PreferenceTxt>(R.id.patrol_notifier).setRightText("")
                    }
                    notifierList.clear()
                    notifierList.addAll(list)
                } else if (requestCode == PERSON_SELECTION) {
                    val id = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)
                    if (TextUtils.isEmpty(id)) {
                        uploadNewReport()
                    } else {
                        uploadNewReport(PatrolUploadConstant.CORRECTING, id)
                    }
                } else if (requestCode == PATROL_SCORE_RESULT) {
                    // Custom modes merge each returned item into patrolScoreList by
                    // templateNodeId: a known item gets its remark and result updated, and an
                    // unknown one is appended. Each returned item also gets its own picture record
                    // with the same path and key, so three returned items add three records.
                    if (loadType == 5 || loadType == 6 || loadType == 7 || loadType == 55 || loadType == 56 || loadType == 57) {
                        //checkList
                        val customList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        //result path
                        val customAfterPic = data?.getStringExtra("PATRO_PIC")
                        //upload key
                        val customuploadKey = data?.getStringExtra("UPLOAD_KEY")
                        val map = HashMap<String, PatrolScoreListItem>()
                        for (mList in patrolScoreList) {
                            map.put(mList.templateNodeId ?: "", mList)
                        }
                        for (result in customList) {
                            if (map.containsKey(result.templateNodeId)) {
                                map[result.templateNodeId]?.comments = result.comments                              //添加评论
                                map[result.templateNodeId]?.itemShow = 14
                                map[result.templateNodeId]?.hasProblem = result.hasProblem                        //添加成功或失败的状态
                                val capture = PatrolReportPicModel()                                              //添加图片到map中去
                                capture.uuid = UUID.randomUUID().toString()
                                capture.imgUrl = customAfterPic
                                capture.imgUploadKey = customuploadKey ?: ""
                                capture.nodeId = result.templateNodeId
                                picUploadMap[capture.uuid] = capture
                                map[result.templateNodeId]?.captureList?.add(capture)
                            } else {
                                result.itemShow = 14
                                val capture = PatrolReportPicModel()
                                capture.uuid = UUID.randomUUID().toString()
                                capture.imgUrl = customAfterPic
                                capture.nodeId = result.templateNodeId
                                capture.imgUploadKey = customuploadKey ?: ""
                                picUploadMap[capture.uuid] = capture
                                result.captureList?.add(capture)
                                patrolScoreList?.add(result)
                            }
                        }
                        if (customList.size > 0) {
                            findViewById<RelativeLayout>(R.id.custom_patrol_default_bg).visibility = View.GONE
                        }
                        findViewById<PatrolScoreList>(R.id.ps_list_view).setData(patrolScoreList)
                    } else {
                        // Template modes only update items already in totalScoreHashMap, and
                        // unknown ids are skipped. The list shares these objects, so
                        // refreshContent is enough to show the changes.
                        val currentresultList = data?.getSerializableExtra("PATRO_SCORE_RESULT") as List<PatrolScoreListItem>
                        val currentResultImage = data?.getStringExtra("PATRO_PIC")
                        val currentResultUpload = data?.getStringExtra("UPLOAD_KEY")
                        for (result in currentresultList) {
                            if (totalScoreHashMap.containsKey(result.templateNodeId)) {
                                //添加评论
                                totalScoreHashMap[result.templateNodeId]?.comments = result.comments
                                //添加成功或失败的状态
                                totalScoreHashMap[result.templateNodeId]?.hasProblem = result.hasProblem
                                val capture = PatrolReportPicModel()
                                capture.uuid = UUID.randomUUID().toString()
                                capture.imgUrl = currentResultImage
                                capture.nodeId = result.templateNodeId
                                capture.imgUploadKey = currentResultUpload ?: ""
                                picUploadMap[capture.uuid] = capture
                                totalScoreHashMap[result.templateNodeId]?.captureList?.add(capture)
                            }
                        }
                        findViewById<PatrolScoreList>(R.id.ps_list_view).refreshContent()
                    }
                } else if (requestCode == TEMPLATE_LAST_SECOND_RESULT) {
                    // Shows the chosen group's name and fills the list with the items whose parent
                    // is that group, as refreshFirstGrade does for the first group.
                    val secondRootId = data?.getStringExtra("LAST_SECOND_ID")
                    val secondList = ArrayList<PatrolTemplateNode>()
                    for (mList in currentNodeList) {
                        if (secondRootId == mList.id) {
                            findViewById<PreferenceTxt2>(R.id.template_widget).setRightText(mList.context?.name)
                        }
                        if (mList.parentId == secondRootId) {
                            secondList.add(mList)
                        }
                    }
                    patrolScoreList?.clear()
                    for (mList in secondList) {
                        if (totalScoreHashMap.containsKey(mList.id)) {
                            patrolScoreList.add(totalScoreHashMap[mList.id]!!)
                        }
                    }
                    findViewById<PatrolScoreList>(R.id.ps_list_view).setData(patrolScoreList)
                } else if (requestCode == ON_PICEDIT_RESULT) {
                    try {
                        // Updates the url and upload key of known pictures by uuid. Unknown uuids
                        // are ignored, and exceptions, for example a missing list, are only
                        // printed.
                        val resultPic = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>
                        for (nodeItem in resultPic) {
                            if (picUploadMap.containsKey(nodeItem.uuid)) {
                                picUploadMap[nodeItem.uuid]?.imgUploadKey = nodeItem.imgUploadKey
                                picUploadMap[nodeItem.uuid]?.imgUrl = nodeItem.imgUrl
                            }
                        }
                        findViewById<PatrolScoreList>(R.id.ps_list_view).refreshContent()
                    } catch (ep: Exception) {
                        ep.printStackTrace()
                    }
                }
            }
                //从预览返回
            202 -> {
                // A 202 from preview is passed to the caller as 202 when this screen was opened
                // from task details, otherwise as RESULT_OK. This activity's own intent is sent
                // back as the data.
                if (requestCode == REQUEST_PREVIEW) {
                    val intent = intent
                    if (fromTaskDetails) {
                        setResult(202, intent)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            }
        }
    }

    /**
     * A single thread, so picture and report uploads run one at a time in the order they are
     * called; onDestroy shuts it down.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Shows a wait dialog (passing false), then runs UploadPicTask with the picture and its
     * capture type on netWorkThread.
     */
    private fun uploadPic(captureModel: PatrolReportPicModel, type: Int) {
        showWaitDialog(false)

        doAsync(executorService = netWorkThread) {
            UploadPicTask(this@VideoPlayActivityV3, captureModel, type).invoke(this)
        }
    }

    /**
     * True when no template item still has hasProblem 0. With an empty map, as in custom modes, it
     * returns true.
     */
    internal fun checkPatrolComplete(): Boolean {
        for (item in totalScoreHashMap.entries) {
            if (item.value.hasProblem == 0) {
                return false
            }
        }
        return true
    }

    /**
     * Marks every unanswered template item as no problem (2).
     */
    internal fun refreshUnHandle() {
        for (item in totalScoreHashMap.entries) {
            if (item.value.hasProblem == 0) {
                item.value.hasProblem = 2
            }
        }
    }

    /**
     * Runs PreviewUploadAction on doAsync's default executor, not on netWorkThread, so it does not
     * wait behind queued uploads.
     */
    internal fun goToPreview(uploadType: String = PatrolUploadConstant.COMMITTED,
                            rectifyPersonId: String? = null) {
        showWaitDialog()
        doAsync {
            PreviewUploadAction(this@VideoPlayActivityV3, uploadType, rectifyPersonId).invoke(this)
        }
    }

    /**
     * Used for drafts, submissions and rectifier handoffs. UploadNewReportTask runs on
     * netWorkThread after any picture upload already queued there.
     */
    private fun uploadNewReport(uploadType: String = PatrolUploadConstant.COMMITTED,
                                rectifyPersonId: String? = null) {
        showWaitDialog(false)
        doAsync(executorService = netWorkThread) {
            UploadNewReportTask(this@VideoPlayActivityV3, uploadType, rectifyPersonId).invoke(this)
        }
    }

    /**
     * Builds the report for the current entry path. New patrols get a random id, drafts keep their
     * id, name and taskId, and task patrols take the task id. Types 51 and 55 add batch or track
     * ids and the plan id from the extras; types 53 and 57 take them from the draft. Template
     * types use buildDetail and custom types use buildCustomDetail; the shared fields are filled
     * after that.
     */
    internal fun buildUploadModel(uploadType: String = PatrolUploadConstant.COMMITTED,
                                  rectifyPersonId: String? = null): PatrolReportUploadModel {
        val uploadModel = PatrolReportUploadModel()

        if (PatrolProcessManager.processInspectionCommon) {
            processInstance?.id?.run { uploadModel.processInstanceId = this@run }
        }

        when (loadType) {
            0 -> {//点击巡检列表开始巡检进入
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.detail = buildDetail()
                uploadModel.patrolSubType = "PATROL_TEMPLATE"
            }
            1 -> {//点击任务里的开始巡检进入
                uploadModel.taskId = taskDetail?.id
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.detail = buildDetail()
                uploadModel.patrolSubType = "PATROL_TEMPLATE"
            }
            2, 3 -> {// 编辑保存计划入口
                uploadModel.name = draftModel?.name
                uploadModel.id = draftModel?.id ?: ""
                uploadModel.patrolSubType = "PATROL_TEMPLATE"
                uploadModel.taskId = draftModel?.taskId ?: ""
                uploadModel.detail = buildDetail()
            }
            5 -> {// 自定义巡检入口
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.detail = buildCustomDetail()
            }
            6 -> {//自定义者计划任务中进入
                uploadModel.taskId = taskDetail?.id
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.detail = buildCustomDetail()
            }
            7 -> {//编辑自定义保存计划入口
                uploadModel.id = draftModel?.id ?: ""
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.taskId = draftModel?.taskId ?: ""
                uploadModel.detail = buildCustomDetail()
            }
            51 -> {//点击巡检列表开始巡检进入
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.detail = buildDetail()
                uploadModel.patrolSubType = "PATROL_TEMPLATE"

                when (cloudVideoPatrolType) {
                    CLOUD_VIDEO_TYPE_PATROL -> uploadModel.batchId = batchId
                    CLOUD_VIDEO_TYPE_TRACK -> uploadModel.trackTaskId = trackTaskId
                }
                uploadModel.planId = planId
            }
            52 -> {
                uploadModel.taskId = taskDetail?.id
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.detail = buildDetail()
                uploadModel.patrolSubType = "PATROL_TEMPLATE"
            }
            55 -> {// 自定义巡检入口
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.detail = buildCustomDetail()
                when (cloudVideoPatrolType) {
                    CLOUD_VIDEO_TYPE_PATROL -> uploadModel.batchId = batchId
                    CLOUD_VIDEO_TYPE_TRACK -> uploadModel.trackTaskId = trackTaskId
                }
                uploadModel.planId = planId
            }
            56 -> {//自定义者计划任务中进入
                uploadModel.taskId = taskDetail?.id
                uploadModel.id = UUID.randomUUID().toString()
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.detail = buildCustomDetail()
            }
            57 -> {//编辑自定义保存计划入口
                when (cloudVideoPatrolType) {
                    CLOUD_VIDEO_TYPE_PATROL -> uploadModel.batchId = draftModel?.batchId
                    CLOUD_VIDEO_TYPE_TRACK -> uploadModel.trackTaskId = draftModel?.taskId
                }
                uploadModel.planId = draftModel?.planId
                uploadModel.id = draftModel?.id ?: ""
                uploadModel.patrolSubType = "PATROL_USER_DEFINED"
                uploadModel.taskId = draftModel?.taskId ?: ""
                uploadModel.detail = buildCustomDetail()
            }
            53 -> {// 编辑保存计划入口
                when (cloudVideoPatrolType) {
                    CLOUD_VIDEO_TYPE_PATROL -> uploadModel.batchId = draftModel?.batchId
                    CLOUD_VIDEO_TYPE_TRACK -> uploadModel.trackTaskId = draftModel?.taskId
                }
                uploadModel.planId = draftModel?.planId
                uploadModel.name = draftModel?.name
                uploadModel.id = draftModel?.id ?: ""
                uploadModel.patrolSubType = "PATROL_TEMPLATE"
                uploadModel.taskId = draftModel?.taskId ?: ""
                uploadModel.detail = buildDetail()
            }
        }

        // Computed after the detail is built, so buildDetail's fresh sums are used: 10 of 20
        // points gives 10 * 100 / 20 = 50. With a total of 0 the rate is 0. buildCustomDetail
        // leaves the sums unchanged.
        uploadModel.scoringRate = if (totalScore > 0) currentScore * 100 / totalScore else 0F

        //巡检总时长等于， 提交时间-巡检开始时间+保存草稿时记录的巡检时间
        uploadModel.duration = (System.currentTimeMillis() - patrolStartTime).toInt() + (draftModel?.duration
                ?: 0)
        uploadModel.status = uploadType
        uploadModel.patrolType = PatrolUploadConstant.PATROL_VIDEO
        uploadModel.storeId = currentStore?.id

        // Track patrols are typed CUSTOMER_TRACKING; other reports leave type unset here.
        if (cloudVideoPatrolType == CLOUD_VIDEO_TYPE_TRACK) {
            uploadModel.type = "CUSTOMER_TRACKING"
        }

        uploadModel.handler = notifierIds
        // uuid always equals id, for new and edited reports alike.
        uploadModel.uuid = uploadModel.id
        uploadModel.rectifyPerson = rectifyPersonId

        return uploadModel
    }

    /**
     * Refreshes the tree states, then builds the report detail. Each picture of a template item
     * that is in picUploadMap becomes a mapping entry with the item id and the upload key, and
     * that item's node is flagged selected. Remarks and results go into each node context and the
     * score sums are recomputed: NO_PROBLEM earns its score, HAS_PROBLEM earns 0, and NONE only
     * adds to the total. Only root nodes go into nodes.
     */
    private fun buildDetail(): Detail {
        refreshTemplateState()
        val detail = Detail()
        // Without a template an empty detail is returned; the tree states have already been
        // refreshed by then.
        if (currentTemplate == null) {
            return Detail()
        }
        //mapping
        val mappinList = ArrayList<MappinItem>()
        val mappingSet = HashSet<String>()
        for (picList in totalScoreHashMap.entries) {
            val templateId = picList.value.templateNodeId
            for (node in picList.value.captureList) {
                if (picUploadMap.containsKey(node.uuid)) {
                    val mappingItem = MappinItem()
                    mappingItem.itemId = templateId
                    mappingItem.key = picUploadMap[node.uuid]?.imgUploadKey ?: ""
                    mappinList.add(mappingItem)
                    mappingSet.add(templateId ?: "")
                }
            }
        }

        //nodes
        currentScore = 0F
        totalScore = 0f
        val resultNames = arrayListOf("NONE", "HAS_PROBLEM", "NO_PROBLEM")
        for (node in currentNodeList) {
            if (totalScoreHashMap.containsKey(node.id)) {
                val treeRec = totalScoreHashMap[node.id]
                node.context?.remark = treeRec?.comments
                // hasProblem indexes resultNames, so 0, 1 and 2 become NONE, HAS_PROBLEM and
                // NO_PROBLEM.
                node.context?.reportRectifyResult = resultNames[treeRec?.hasProblem ?: 0]
                if (node.context?.reportRectifyResult == "HAS_PROBLEM") {
                    node.context?.patrolScore = 0F
                } else if (node.context?.reportRectifyResult == "NO_PROBLEM") {
                    node.context?.patrolScore = node.context?.score?.toFloat() ?: 0f
                    currentScore += node.context?.score?.toFloat() ?: 0f
                }
                totalScore += node.context?.score?.toFloat() ?: 0f
            }
        }
        val contexList = ArrayList<PatrolTemplateNode>()
        for (node in currentNodeList) {
            if (TextUtils.isEmpty(node.parentId)) {
                contexList.add(node)
            }
            if (mappingSet.contains(node.id)) {
                node?.context?.selected = true
            }
        }
        detail.mapping = mappinList
        detail.nodes = contexList

        //detail其他基本信息
        detail.name = currentTemplate?.name
        detail.description = currentTemplate?.description
        detail.id = currentTemplate?.id
        // Not null here, since a null template returned earlier.
        detail.createdTime = currentTemplate?.createdTime!!
        detail.modifiedTime = currentTemplate?.modifiedTime!!
        detail.uuid = currentTemplate?.uuid
        detail.aggregateScore = currentTemplate?.aggregateScore

        return detail
    }

    /**
     * Builds the detail from patrolScoreList alone. It writes a mapping for each picture found in
     * picUploadMap and one flat node per item, each marked as an item with HAS_PROBLEM and
     * carrying its name, parent and remark. The score sums are not touched.
     */
    private fun buildCustomDetail(): Detail {
        val detail = Detail()

        //各巡检项的图片
        val picList = ArrayList<MappinItem>()
        for (item in patrolScoreList) {
            if (item.captureList.isNotEmpty()) {
                for (picNode in item.captureList) {
                    if (picUploadMap.containsKey(picNode.uuid)) {
                        val mappinItem = MappinItem()
                        mappinItem.itemId = item.templateNodeId
                        mappinItem.key = picUploadMap[picNode.uuid ?: ""]?.imgUploadKey
                        picList.add(mappinItem)
                    }
                }
            }
        }

        val nodeList = ArrayList<PatrolTemplateNode>()
        for (item in patrolScoreList) {
            var node = PatrolTemplateNode()
            var context = PatrolTemplateNode.ContextBean()
            node.id = item.templateNodeId
            context.id = item.templateNodeId
            context.name = item.patrolScoreName
            context.isItem = true
            context.parentId = item.parentId
            context.remark = item.comments
            context.reportRectifyResult = "HAS_PROBLEM"
            node.context = context
            nodeList.add(node)
        }
        detail.mapping = picList
        detail.nodes = nodeList

        return detail
    }


    /**
     * Unregisters from EventBus, stops netWorkThread from accepting new uploads (queued ones still
     * run) and clears MyApp's handler reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        netWorkThread.shutdown()
        if (MyApp.mContext.videoPlayHandler != null) {
            MyApp.mContext.videoPlayHandler = null
        }
    }
}

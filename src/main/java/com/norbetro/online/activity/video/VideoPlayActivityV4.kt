package com.norbetro.online.activity.video

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.event.CloseRealtimeActivityEvent
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.StatusBarUtil
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.video_play_v4.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    private var taskDetail: TaskListModel? = null

    internal var currentNodeList: ArrayList<PatrolTemplateNode> = ArrayList()

    internal var currentTaskId: String? = null

    private var relDutyPerson = false

    var currentScore = 0f

    var finalScore = 0f

    var notApplyScore = 0f

    var totalScore = 0f

    internal var reportScore = 0f

    /**
    long 开始巡店时间
     */
    internal var patrolStartTime: Long = 0

    /**
    int 巡检时长
     */
    internal var totalDuration: Int = 0


    private var currentDeviceId: String? = null
    private var currentDeviceChannel = 0

    /**
     * 监控类型
     * 0:华脉
     * 1:云到
     */
    private var mediaType = 0

    private var videoBaseVm: VideoBaseVm? = null
    private var trackTaskId: String? = null
    private var fromTaskDetails = false

    /**
     * 云到监控类型 0: 日常巡店 1:跟踪巡店
     */
    private var cloudVideoPatrolType = CLOUD_VIDEO_TYPE_PATROL

    internal var patrolScoreList: ArrayList<PatrolScoreListItem> = ArrayList()

    /**
     * Single-thread executors run their submitted tasks one at a time, in submission order.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Lookup maps of score items and template nodes, keyed by String.
     */
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()
    private var totalNodeMap: HashMap<String, PatrolTemplateNode> = HashMap()

    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    internal var assignRectifiers: ArrayList<String> = ArrayList()

    internal var rectifiers: ArrayList<String> = ArrayList()

    private val dutyPersons: ArrayList<String> = ArrayList()

    internal val formatter: NumberFormat = FormatUtils.getNumberFormatter(1)

    internal var scoreDetailsMap: HashMap<String, String> = HashMap()

    internal val myNameMap: HashMap<String, String> = HashMap()

    /**
     * Holds the JSON of the last upload, which checkAutoSaveAble compares against to skip
     * identical autosaves.
     */
    internal var lastUpload = ""

    private var bottomControlThread: ExecutorService = Executors.newSingleThreadExecutor()

    private val aLock = Any()

    private var selectItemView: PatrolScoreItemV2? = null

    private var patrolScorePopup: PatrolScoreIllustrateView? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Keeps the screen awake while video is playing.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
        setContentView(R.layout.video_play_v4)

        videoBaseVm = ViewModelProvider(this).get(VideoBaseVm::class.java)

        // Subscribers below run on the main thread because they touch views or finish the
        // activity.
        EventBus.getDefault().register(this)

        // Publishes this activity's handler app-wide, so other screens can close it by sending
        // REFRESH.
        MyApp.getMContext().videoPlayHandler = handler

        initVideoLay()
        loadTemplateNodes(intent)

    }

    /**
     * 模板准备完成后初始化
     */
    internal fun initAfterTemplatePrepare(data: Intent) {
        // initData must come before initView, because the views are built from the data it loads.
        initData(data)
        initView()

        initListener()

        // Posted so it runs after the layout pass, once the fragment views exist. The ruler stays
        // visible only when loadType is 8.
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

            // The top bar and both data panels are hidden only when the user holds none of the
            // listed passenger-flow or batch-flow authorities.
            top_bar.visibility = View.GONE
            data_today.visibility = View.GONE
            data_last_seven.visibility = View.GONE
        } else {
            //今日 近七天
            data_today.visibility = View.VISIBLE
            data_last_seven.visibility = View.VISIBLE
            top_bar.visibility = View.VISIBLE
            data_today?.apply {
                // Each panel gets two requests, customer flow count and sales amount, for the same
                // range: today or the past 7 days.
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

        // Started last, after data, views and listeners are set up, so autosave never builds a
        // model from an uninitialised screen.
        initAutoSaveHelper()
    }

    override fun autoSave() {
        super.autoSave()
        Log.e("-----", "--------autoSave------" + "ThreadId =" +  Thread.currentThread().id + " enableAutoSave:" + enableAutoSave)

        // Autosave only ever uploads an uncommitted draft, and only while enableAutoSave is set.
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
        // With no scores there is nothing worth saving as a draft.
        if (patrolScoreList.isEmpty()) return false
        val model = buildUploadModel(PatrolUploadConstant.UNCOMMITTED)
        // Zeroed because the duration changes on every tick; without this the JSON would never
        // match lastUpload and every autosave would upload, even when no score changed.
        model.duration = 0
        val new = Gson().toJson(model)
        // Plain string comparison, so any change in field order or value in the serialized model
        // counts as a change.
        return lastUpload != new
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChange(ev:ScoreChangeEvent){
        refreshScore()
        refreshNotifierLay()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefreshEvent(event: CloseRealtimeActivityEvent) {
        finish()
    }

    companion object {
        const val TAG = "VideoPlayActivityV4"

        /**
         * Request codes share one namespace in onActivityResult, so every value here must stay
         * distinct.
         */
        private const val REQUEST_PREVIEW = 20002

        /**
         * Values for mediaType.
         */
        const val MEDIA_HUAMAI = 0
        const val MEDIA_CLOUD_VIDEO = 1
        /**
         * Values for cloudVideoPatrolType.
         */
        const val CLOUD_VIDEO_TYPE_PATROL = 0
        const val CLOUD_VIDEO_TYPE_TRACK = 1

        private const val PATROL_SCORE_RESULT = 300
        private const val PERSON_SELECTION = 100
        private const val REQUEST_SCREEN_SHARE = 20003

        const val REFRESH = 101

        private const val TEMPLATE_LAST_SECOND_RESULT = 200

        /**
         * 开始巡检
         */
        private const val REQUEST_START_PATROL = 20004

        const val ON_PICEDIT_RESULT = 400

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

    }


    private var currentStore: StoreModel? = null
    private var currentTemplate: PatrolTemplateModel? = null
    internal var storeId: String? = null
    private var planId: String? = null
    private var templateId:String? = null
    private var templateName: String? = null
    internal var processInstance: PatrolProcessInstanceBean? = null
    private var batchId: String? = null
    private var mustPatrolAll = false


    /**
     * 评分结果集
     */
    internal var scoreDetailsModel: PatrolScoreDetailsModel? = null
    internal var draftModel: PatrolReportUploadModel? = null
    /**
     * Only REFRESH is handled and it finishes the activity; every other message is ignored.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH) {
                finish()
            }
        }
    }

    internal var picUploadMap: HashMap<String, PatrolReportPicModel> = HashMap()

    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED, so the system picks the orientation unless this is
     * changed before the post in initAfterTemplatePrepare.
     */
    private var mOrientation = -1

    /**
     * 评分计算方式
     */
    private var markStrategy: String = "UN_DEFINE"

    private var handlers: ArrayList<String> = ArrayList()

    private var notifierIdList: ArrayList<String> = ArrayList()


    internal var loadType = 0

    private var processRectifyPopup: PopupWindow? = null

    private var dialog: CommonListChooseDialog? = null

}

/*
 * Runs the on-site store inspection and self-check report screen. The load type and extras from
 * the starting intent decide three things: the source of the data (a task, a saved draft or
 * neither), whether template or custom score fragments are shown, and the patrol type.
 * PatrolDetailsVm holds the scores, people and on-site flag that the fragments, buttons and report
 * builders all read. Drafts, auto-saves and the preview build all run on one single-thread
 * executor. A submit first passes location, completeness and rectifier checks, then opens a
 * preview whose result comes back through onActivityResult and closes the screen.
 */
package com.norbetro.online.activity.newactivity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.config.AppConfig
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.fragment.patrol.CategoryPatrolScoreFragment
import com.norbetro.online.fragment.patrol.CustomPatrolScoreFragment
import com.norbetro.online.fragment.patrol.PatrolScoreSummaryFragment
import com.norbetro.online.fragment.patrol.TemplatePatrolScoreFragment
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.viewmodel.PatrolDetailsVm
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.roundview.RoundTextView
import java.io.Serializable
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class NewSpotShopActivity : PatrolAutoSaveBaseActivity(), TakePhotoListener,
    PopupMenu.OnMenuItemClickListener, BaiduLBSManager.OnLocationChangedListener {
    /**
     * Created in setUpViewAndData with the activity as owner, so it lives as long as this screen,
     * including across configuration changes. It must exist before any init step runs.
     */
    internal lateinit var patrolDetailsVm: PatrolDetailsVm
    private var photoType = 0
    /**
     * Runs draft saves, auto-saves and preview builds one at a time, in the order they were
     * queued. Because of this, a report never overtakes an earlier save of the same data. It is
     * shut down in onDestroy.
     */
    private val netWorkThread = Executors.newSingleThreadExecutor()
    private var scoreItemId: String? = null
    private var currentFragment: BaseFragment? = null
    private var scoreSummaryFrag: PatrolScoreSummaryFragment? = null
    private var customPatrolScoreFragment: CustomPatrolScoreFragment? = null
    private var templateScoreFrag: TemplatePatrolScoreFragment? = null
    private var categoryScoreFrag: CategoryPatrolScoreFragment? = null
    private var mustPatrolAll = false
    internal var scoreDetailsMap = hashMapOf<String, String>()
    private var patrolScorePopup: PatrolScoreIllustrateView? = null
    /**
     * Handed to the score popup when the customized config is off.
     */
    internal var scoreDetailsModel: PatrolScoreDetailsModel? = null
    /**
     * Set only for task load types (1, 6, 52, 56). It is still null when draftModel is null, and
     * that marks a fresh patrol.
     */
    internal var currentTaskId: String? = null
    private var fromTaskDetails = false
    /**
     * Read from the "load_type" extra. 1, 6, 52 and 56 load a task, while 2, 3, 7, 53 and 57 load
     * a draft. 0, 1, 2, 3, 51, 52 and 53 show template scoring, and 5, 6, 7, 56 and 57 show custom
     * scoring. Any other value shows no score fragment.
     */
    internal var loadType = 0
    /**
     * refreshLocationView counts the device as on site when BaiduLBSManager.getDistance to the
     * store is at most this value.
     */
    private var locationFilterDistance = 500
    internal val formatter = FormatUtils.getNumberFormatter(1)
    internal var patrolType: String? = null
    internal var processInstance: PatrolProcessInstanceBean? = null
    /**
     * Set by refreshScore. buildUploadModel rounds it to one decimal and sends it as the report
     * score, but only when the customized config is not on.
     */
    internal var reportScore: Float = 0.0F
    /**
     * Non-null only for draft load types. buildUploadModel falls back to its customizedDetail and
     * additionInfo when the view model has none.
     */
    internal var draftModel: PatrolReportUploadModel? = null//草稿上报
    /**
     * JSON of the last report saved, built with duration 0 (UploadNewReportAction sets it after a
     * successful save). checkAutoSaveAble compares against it.
     */
    internal var lastUpload = ""

    //数据类
    data class MediaInfo(
        var mediaType: MediaType = MediaType.IMAGE,
        var imgPath: String = "",
        var thumbnail: String? = null,    //视频缩略图
        var videoPath: String? = null     //视频文件地址
    )

    //默认构造函数使参数拥有默认值。
    data class GallerySelectInfo(
        var mediaType: MediaType = MediaType.IMAGE,
        var imgPathList: ArrayList<String>? = null,
        var fileKeyList: ArrayList<String>? = null
    )

    /**
     * Records which score item the next photo belongs to.
     */
    override fun doScoreCapture(scoreItemId: String) {
        this.scoreItemId = scoreItemId
        photoType = TYPE_SCORE_ITEM
    }

    companion object {
        const val STORE_RESULT_CODE = 100
        const val TEMPLATE_RESULT_CODE = 101
        const val PERSON_RESULT_CODE = 105
        const val PATROL_SCORE_RESULT = 300

        const val categoryScoreFragTag = "categoryScoreFrag"
        const val customScoreFragTag = "customScoreFrag"
        const val scoreSummaryFragTag = "scoreSummaryFrag"
        const val templateScoreFragTag = "templateScoreFrag"

        const val TYPE_SCORE_ITEM = 0
        /**
         * Request code for the report preview. Its RESULT_OK or 202 result ends this screen.
         */
        const val REQUEST_PREVIEW = 0x4e22
    }

    /**
     * Keeps the screen on for the whole patrol. EventBus is registered before any score can
     * change, so onScoreChange is never missed, and it is unregistered in onDestroy.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_newspotshop)
        EventBus.getDefault().register(this)
        patrolDetailsVm = ViewModelProvider(this).get(PatrolDetailsVm::class.java)
        initAfterTemplatePrepare()
    }

    /**
     * The order matters. initDataV2 sets loadType, patrolType and draftModel, and initView and
     * getPatrolProcessInstance both depend on those. initAutoSaveHelper runs last, after every
     * field that autoSave reads has been set.
     */
    private fun initAfterTemplatePrepare() {
        initDataV2()
        initView()
        initListener()
        //设置位置信息
        setLocation()
        observeData()
        getPatrolProcessInstance()
        doAsync {
        }
        initAutoSaveHelper()
    }

    override fun getAutoSaveTv(): TextView {
        return findViewById<RoundTextView>(R.id.auto_save_notice_tv)
    }

    /**
     * A self-check is kept as SELF_CHECKING and any other patrol as UNCOMMITTED. Passing
     * isAutoSave as true shows no wait dialog and lets an unchanged report be skipped.
     */
    override fun autoSave() {
        super.autoSave()
        if (enableAutoSave) {
            if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                uploadNewReport(PatrolUploadConstant.SELF_CHECKING, true)
            } else {
                uploadNewReport(PatrolUploadConstant.UNCOMMITTED, true)
            }
        }
    }

    /**
     * Returns false when there are no score items, or when the report is identical to the last
     * save. Duration is zeroed before the JSON is built, so time passing alone does not count as a
     * change. For example, if nothing was edited after a save, the JSON equals lastUpload and the
     * result is false.
     */
    internal fun checkAutoSaveAble(): Boolean {
        if (patrolDetailsVm.patrolScoreModel?.patrolScoreList.isNullOrEmpty()) {
            return false
        }
        val uploadModel = buildUploadModel(PatrolUploadConstant.UNCOMMITTED)
        uploadModel.duration = 0
        val fileJson = Gson().toJson(uploadModel)
        if (lastUpload == fileJson) {
            return false
        }
        return true
    }

    /**
     * True only for a patrol that came from neither a draft nor a task.
     */
    private fun needDeleteProcessInstance(): Boolean {
        return draftModel == null && currentTaskId == null
    }

    /**
     * In process-inspection mode, leaving a fresh patrol deletes the process instance it started.
     * Drafts and tasks keep their instance.
     */
    override fun onBackPressed() {
        if (PatrolProcessManager.processInspectionCommon && needDeleteProcessInstance()) {
            processInstance?.id?.let { id ->
                PatrolProcessManager.deleteInstanceAsync(id)
            }
        }
        super.onBackPressed()
    }

    /**
     * Location is tracked only while the screen is in the foreground. startLocationService does
     * nothing if tracking is already running.
     */
    override fun onResume() {
        super.onResume()
        startLocationService()
    }

    override fun onPause() {
        super.onPause()
        stopLocationService()
    }

    /**
     * shutdown stops new work on the executor, but saves already queued still run to the end.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        netWorkThread.shutdown()
        stopLocationService()
        super.onDestroy()
    }


    /**
     * The tag in currentFragData picks the step to show. Both scoring steps put "next" on the
     * upload button, and the summary step reloads its rectifiers. Every change ends with
     * refreshScore, so the score bar matches the new step.
     */
    private fun observeData() {
        patrolDetailsVm.currentFragData.observe(this, Observer {
            when (it) {
                templateScoreFragTag -> {
                    findViewById<Button>(R.id.upload_btn).text =
                        getString(R.string.txt_btn_next)
                    switchFragment(templateScoreFrag, templateScoreFragTag)
                    templateScoreFrag?.refreshScoreItems()
                }
                categoryScoreFragTag -> {
                    findViewById<Button>(R.id.upload_btn).text =
                        getString(R.string.txt_btn_next)
                    switchFragment(categoryScoreFrag, categoryScoreFragTag)
                    categoryScoreFrag?.refreshScoreItems()
                }
                scoreSummaryFragTag -> {
                    switchFragment(scoreSummaryFrag, scoreSummaryFragTag)
                    scoreSummaryFrag?.refreshRectifiers()
                }
            }
            refreshScore()
        })
        // Enables or disables both the draft button and the upload button together.
        patrolDetailsVm.commitEnabled.observe(this, Observer {
            setCommitStatus(it)
        })
    }

    /**
     * Gives self-checks and spot-shop patrols different page names.
     */
    override fun getPageName(): String {
        return if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            "${javaClass.simpleName}_selfCheck"
        } else {
            "${javaClass.simpleName}_spotShop"
        }
    }

    /**
     * Location starts here only once permission has been granted. If the user refuses, no location
     * arrives, inLocation stays false and a submit is blocked.
     */
    private fun setLocation() {
        PermissionManager.with(this)
            .permission(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
            .callback(object : PermissionManager.PermissionCallback() {
                override fun onPermissionGranted() {
                    refreshLocation()
                }
            }).request()
    }

    /**
     * Must run before initView, because loadType and patrolType are decided here. For a
     * self-check, TASK_DETAIL must be a TaskModel. For any other task it must be a TaskListModel,
     * and that task's sub type replaces the PATROL_TYPE extra. A draft brings its own patrol type
     * and its elapsed duration, so timing continues from where it stopped.
     */
    private fun initDataV2() {
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)
        loadType = intent.getIntExtra("load_type", 0)
        patrolDetailsVm.patrolStartTime = System.currentTimeMillis()
        patrolDetailsVm.storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""
        patrolDetailsVm.currentStore =
            DataManager.getInstance().findStoreAuto(patrolDetailsVm.storeId)
        when (loadType) {
            1, 6, 52, 56 -> {
                patrolType = intent?.getStringExtra("PATROL_TYPE")
                if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                    currentTaskId =
                        (intent.getSerializableExtra("TASK_DETAIL") as TaskModel).id
                } else {
                    val taskListModel = intent.getSerializableExtra("TASK_DETAIL") as TaskListModel
                    currentTaskId = taskListModel.id
                    patrolType = taskListModel.taskSubType
                }
            }
            2, 3, 7, 53, 57 -> {
                draftModel =
                    intent.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel//草稿上报
                patrolType = draftModel?.patrolType
                patrolDetailsVm.totalDuration = draftModel?.duration ?: 0
            }
            else -> {
                patrolType = intent.getStringExtra("PATROL_TYPE")
            }

        }
    }

    /**
     * 初始化UI
     */
    private fun initView() {
        // All four fragments are created here, but only the template or custom one is attached
        // now. The store name is used as the title, with a generic title when the store is
        // unknown.
        customPatrolScoreFragment = CustomPatrolScoreFragment()
        templateScoreFrag = TemplatePatrolScoreFragment()
        categoryScoreFrag = CategoryPatrolScoreFragment()
        scoreSummaryFrag = PatrolScoreSummaryFragment()
        findViewById<TopActionBar>(R.id.tv_title).setTitle(
            patrolDetailsVm.currentStore?.name ?: resources.getString(R.string.str_on_site_inspection)
        )
        when {
            // Only template patrols get the score popup, and dismissing it turns the drawer arrow
            // back up. Custom patrols clear and disable the details link and hide the arrow.
            isTemplatePatrol(loadType) -> {
                patrolScorePopup = PatrolScoreIllustrateView(this)
                patrolScorePopup?.setOnDismissListener(PopupWindow.OnDismissListener {
                    findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(
                        ContextCompat.getDrawable(
                            this@NewSpotShopActivity,
                            R.mipmap.ic_drawer_up
                        )
                    )
                })
            }
            isCustomPatrol(loadType) -> {
                findViewById<TextView>(R.id.tv_show_details).apply {
                    text = ""
                    isClickable = false
                }
                findViewById<ImageView>(R.id.iv_drawer_status).visibility =
                    View.GONE
            }
        }
        // The scoring fragment receives the intent extras as its arguments, so it can load the
        // same task or draft.
        when (loadType) {
            0, 51, 1, 52, 2, 53, 3 -> {
                templateScoreFrag?.arguments = intent.extras
                switchFragment(templateScoreFrag, templateScoreFragTag)
            }
            5, 6, 7, 56, 57 -> {
                customPatrolScoreFragment?.arguments = intent.extras
                switchFragment(customPatrolScoreFragment, customScoreFragTag)
            }
        }
    }

    private fun initListener() {
        // Toggles the score popup. For custom patrols the popup is null, so isShowing == false is
        // false and dismiss does nothing. With the customized config on, the popup gets the totals
        // from the view model, using "SCORE" when there is no mark strategy. Otherwise it gets the
        // template's calculation rules and nodes.
        findViewById<TextView>(R.id.tv_show_details).setOnClickListener {
            if (patrolScorePopup?.isShowing == false) {
                findViewById<ImageView>(R.id.iv_drawer_status).setImageDrawable(
                    ContextCompat.getDrawable(
                        this@NewSpotShopActivity,
                        R.mipmap.ic_drawer_down
                    )
                )
                if (patrolDetailsVm.customizedConfig.value == true) {
                    //报告详情信息
                    patrolScorePopup?.setData(
                        patrolDetailsVm.totalScore,
                        patrolDetailsVm.currentScore,
                        patrolDetailsVm.notApplyScore,
                        patrolDetailsVm.customizedScore,
                        isCustomizedConfig(),
                        patrolDetailsVm.patrolScoreModel?.markStrategy ?: "SCORE"
                    )

                } else {
                    // The non-customized branch assumes a template model. That holds because only
                    // template patrols create the popup.
                    val templatePatrolScoreModel =
                        patrolDetailsVm.patrolScoreModel as TemplatePatrolScoreModel
                    patrolScorePopup?.setScoreDetails(
                        scoreDetailsModel,
                        templatePatrolScoreModel.currentTemplate?.calculateRule ?: emptyList(),
                        templatePatrolScoreModel.currentNodeList
                    )
                }
                patrolScorePopup?.showAsDropUp(findViewById<LinearLayout>(R.id.bottom_btn_lay))
            } else {
                patrolScorePopup?.dismiss()
            }
        }
        findViewById<Button>(R.id.save_to_draft).setOnClickListener {
            uploadNewReport(PatrolUploadConstant.UNCOMMITTED)
        }
        // With the customized config, each press moves one step: template to category, then
        // category to summary with the label changed to upload, then the summary runs the
        // required-field check. A custom fragment and the non-customized case go straight to the
        // submit checks.
        findViewById<Button>(R.id.upload_btn).setOnClickListener {
            if (isCustomizedConfig()) {
                when (currentFragment) {
                    is TemplatePatrolScoreFragment -> {
                        categoryScoreFrag?.arguments = intent.extras
                        switchFragment(categoryScoreFrag, categoryScoreFragTag)
                        refreshScore()
                    }
                    is CategoryPatrolScoreFragment -> {
                        scoreSummaryFrag?.arguments = intent.extras
                        switchFragment(scoreSummaryFrag, scoreSummaryFragTag)
                        //改变按钮文字
                        findViewById<Button>(R.id.upload_btn).setText(R.string.upload_at_once)
                        refreshScore()
                    }
                    is PatrolScoreSummaryFragment -> {
                        //检查必填选项
                        checkMustInputOptions()
                    }
                    is CustomPatrolScoreFragment -> {
                        commitPatrolScorePending()
                    }
                }
            } else {
                commitPatrolScorePending()
            }
        }
        findViewById<ImageView>(R.id.call_leader_iv).setOnClickListener { callShopLeader() }
    }

    private fun isCustomPatrol(loadType: Int): Boolean {
        return arrayListOf(5, 6, 56, 7, 57).contains(loadType)
    }

    private fun isTemplatePatrol(loadType: Int): Boolean {
        return arrayListOf(0, 51, 1, 52, 2, 3, 53).contains(loadType)
    }

    /**
     * True in two cases. The first is outside process mode, when the app config is customized and
     * the patrol is not a self-check. The second is in process mode, when the next step's form
     * type is "PATROL_STORE_GTDX". For example, with process mode off, the config on and a
     * self-check, the result is false.
     */
    internal fun isCustomizedConfig(): Boolean {
        return (!PatrolProcessManager.processInspectionCommon && (AppConfig.customizedConfig && patrolType != PatrolTaskSubType.SELF_CHECK.name)
                || PatrolProcessManager.processInspectionCommon && processInstance?.nextStep?.form?.type == "PATROL_STORE_GTDX")
    }

    /**
     * A null fragment is ignored. The current fragment is hidden instead of removed, so its state
     * is kept. The new fragment is added under its tag the first time and shown after that.
     * currentFragment is updated at once, so type checks made right after this call already see
     * the new step.
     */
    private fun switchFragment(fragment: BaseFragment?, tag: String) {
        fragment ?: return
        val ft = supportFragmentManager.beginTransaction()

        currentFragment?.apply {
            if (isAdded) {
                ft.hide(this)
            }
        }

        if (!fragment.isAdded) {
            ft.add(com.kunteng.eye.R.id.frag_lay, fragment, tag)
        } else {
            ft.show(fragment)
        }
        currentFragment = fragment
        ft.commit()
    }

    private fun refreshLocation() {
        startLocationService()
    }

    private fun startLocationService() {
        if (!BaiduLBSManager.getInstance().isStarted) {
            BaiduLBSManager.getInstance().setOnLocationChangedListener(this)
            BaiduLBSManager.getInstance().start()
        }
    }

    /**
     * Clearing the listener before stopping keeps late callbacks away from this activity.
     */
    private fun stopLocationService() {
        if (BaiduLBSManager.getInstance().isStarted) {
            BaiduLBSManager.getInstance().setOnLocationChangedListener(null)
            BaiduLBSManager.getInstance().stop()
        }
    }

    override fun onLocationChanged() {
        refreshLocationView()
    }

    /**
     * Not on site when the address is empty or the text "null", when there is no position, or when
     * the store is not found. Otherwise the device is on site within locationFilterDistance of the
     * store. If the result has not changed and an address is already showing, nothing is redrawn,
     * so a new address alone does not replace the shown one.
     */
    fun refreshLocationView() {
        val currentLatLng = BaiduLBSManager.getInstance().latLng
        val locationDO = BaiduLBSManager.getInstance().location
        val storeModel = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)
        val inLocation:Boolean
        if (TextUtils.isEmpty(locationDO.strAddr) || "null" == locationDO.strAddr || currentLatLng == null || storeModel == null)
            inLocation = false
        else {
            val storeLatLng = LatLng(storeModel.latitude, storeModel.longitude)
            inLocation = BaiduLBSManager.getDistance(
                currentLatLng,
                storeLatLng
            ) <= locationFilterDistance
        }

        if (inLocation == patrolDetailsVm.inLocation && !TextUtils.isEmpty(
                findViewById<TextView>(R.id.tv_location).text
            )
        ) {
            return
        }

        patrolDetailsVm.inLocation = inLocation
        findViewById<TextView>(R.id.tv_location).text = locationDO.strAddr
        // On site shows the address in the theme color with the normal pin. Off site shows it in
        // red with the red pin.
        if (inLocation) {
            findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.theme_color))
            findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this@NewSpotShopActivity, R.mipmap.map_location),
                null,
                null,
                null
            )
        } else {
            findViewById<TextView>(R.id.tv_location).setTextColor(findColorByColorId(R.color.red_color_1))
            findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this@NewSpotShopActivity, R.mipmap.map_location_red),
                null,
                null,
                null
            )
        }
        findViewById<TextView>(R.id.tv_location).compoundDrawablePadding = dip2px(this, 5f)

    }

    /**
     * A RESULT_OK from the preview returns OK and finishes this screen. Every RESULT_OK, including
     * that one, is also passed on to the current fragment. A 202 from the preview is passed on as
     * 202 only when the screen was opened from task details, and becomes OK otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PREVIEW) {
                setResult(RESULT_OK, intent)
                finish()
            }
            if (currentFragment != null) {
                currentFragment!!.onActivityResult(requestCode, resultCode, data)
            }
        } else if (resultCode == 202 && requestCode == REQUEST_PREVIEW) {
            if (fromTaskDetails) {
                setResult(202, intent)
            } else {
                setResult(RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * 构造上报类
     */
    internal fun buildUploadModel(uploadType: String): PatrolReportUploadModel {
        val data = PatrolReportUploadModel()
        if (patrolDetailsVm.customizedConfig.value != true) {
            data.score = reportScore.toDouble().kotFloatRound(1)
        }
        patrolDetailsVm.buildDraft(uploadType, data)
        if (PatrolProcessManager.processInspectionCommon) {
            processInstance?.id?.let {
                data.processInstanceId = it
            }
        }
        if (isCustomizedConfig()) {
            data.customizedReport = true
            if (patrolDetailsVm.patrolScoreVmList.isEmpty() && loadType in arrayOf(2, 3, 53)) {
                data.customizedDetail = draftModel?.customizedDetail//草稿上报取原值
            } else {
                patrolDetailsVm.buildcustomizedDetail(uploadType, data)
            }
            if (patrolDetailsVm.additionInfoItemMap.isEmpty() && loadType in arrayOf(2, 3, 53)) {
                data.additionInfo = draftModel?.additionInfo//草稿上报取原值
            } else {
                patrolDetailsVm.buildAdditionInfo(data)
            }
        }
        return data
    }

    /*
    * 上报数据
    * */
    private fun uploadNewReport(
        uploadType: String = PatrolUploadConstant.COMMITTED,
        isAutoSave: Boolean = false
    ) {
        // 开始上传
        if (!isAutoSave) {
            // Only a manual save or submit blocks the screen with a wait dialog.
            showWaitDialog()
        }
        // UploadNewReportAction skips an auto-save with nothing changed, checks the location for a
        // submit, uploads the report and then updates this screen with the result.
        doAsync(null, netWorkThread, UploadNewReportAction(this, isAutoSave, uploadType))
    }

    /**
     * Saving from the menu uses the same statuses as auto-save. It returns false, so the event is
     * not marked as consumed.
     */
    override fun onMenuItemClick(p0: MenuItem?): Boolean {
        when (p0?.itemId) {
            R.id.menu_save -> {
                if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {//自查
                    uploadNewReport(PatrolUploadConstant.SELF_CHECKING)
                } else {
                    uploadNewReport(PatrolUploadConstant.UNCOMMITTED)
                }

            }

            R.id.menu_handle -> {

            }

            R.id.menu_call -> {
                callShopLeader()
            }
        }
        return false
    }

    //直接呼叫门店电话
    private fun callShopLeader() {
        // ACTION_DIAL only opens the dialer with the number filled in. Nothing is called until the
        // user confirms.
        if (!TextUtils.isEmpty(patrolDetailsVm.currentStore?.storeManagerMobile)) {
            val dialIntent = Intent()
            dialIntent.action = Intent.ACTION_DIAL
            dialIntent.data = Uri.parse("tel:" + patrolDetailsVm.currentStore?.storeManagerMobile)
            startActivity(dialIntent)
        } else {
            koToast(this, resources.getString(R.string.no_phone_number))
        }

    }

    /**
     * Delivered on the main thread, so the views can be touched directly. Both buttons are enabled
     * only when score items exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChange(ev: ScoreChangeEvent) {
        refreshScore()
        setCommitStatus(
            patrolDetailsVm.patrolScoreModel != null && !patrolDetailsVm.patrolScoreModel?.patrolScoreList.isNullOrEmpty()
        )
    }

    /**
     * 必填选项
     */
    private fun checkMustInputOptions() {
        var tipText: String? = null
        patrolDetailsVm.getIncompleteAdditionInfo()?.let {
            tipText = getString(R.string.txt_please_input_hint) + it
        } ?: run {
            if (patrolDetailsVm.notifiers.isEmpty()) {
                tipText =
                    getString(R.string.txt_please_choose_hint) + getString(R.string.str_notify_person)
            } else if (patrolDetailsVm.rectifiers.isEmpty()) {
                tipText =
                    getString(R.string.txt_please_choose_hint) + getString(R.string.str_rectify_person)
            }
        }
        if (tipText != null) {
            MyDialog.comfirm(
                this,
                getString(R.string.notify),
                tipText,
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                    }
                },
                true,
                false,
                true
            )
        } else {
            commitPatrolScorePending()
        }
    }

    /**
     * 确认提交
     */
    private fun commitPatrolScorePending() {
        if (!patrolDetailsVm.inLocation) {
            MyDialog.comfirm(
                this,
                getString(R.string.str_out_of_region),
                getString(R.string.str_onsite_commit_report),
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                    }
                },
                true,
                false,
                true
            )
            return
        }
        //检查全部不适用
        if (patrolDetailsVm.checkAllNotApply()) {
            koToast(this, getString(R.string.str_all_not_apply_tip))
            return
        }
        //检查是否有未修改的项目
        if (!isCustomizedConfig()) {//自定义配置不需要
            if (!patrolDetailsVm.checkModify()) {
                koToast(this, getString(R.string.str_patrol_cannot_commit_tip))
                return
            }
        }
        //检查照片是否全部上传
        if (!isCustomizedConfig()) {//自定义配置不需要
            if (!patrolDetailsVm.checkUploadImage()) {
                koToast(this, getString(R.string.str_no_patrol_image_tip))
                return
            }
        }
        //检查责任人是否存在，不存在则不允许上报
        if (!isCustomizedConfig()) {//自定义配置不需要
            if (!patrolDetailsVm.checkDutyPerson(this)) {
                return
            }
        }
        /*
        * 检查整改项
        * */
        val problemItemList = patrolDetailsVm.checkRectify(this)

        //刷新UI界面
        when (currentFragment) {
            is TemplatePatrolScoreFragment -> {
                templateScoreFrag?.refreshScoreItems()
                templateScoreFrag?.refreshRectifiers()
            }
            is CategoryPatrolScoreFragment -> {
                categoryScoreFrag?.refreshScoreItems()
            }
            is PatrolScoreSummaryFragment -> {
                scoreSummaryFrag?.refreshRectifiers()
            }
            is CustomPatrolScoreFragment ->{
                customPatrolScoreFragment?.refreshScoreItems()
                customPatrolScoreFragment?.refreshRectifiers()
            }
        }

        //检查是否分配了整改人
        if (patrolDetailsVm.isProcessPatrol && patrolDetailsVm.checkNoAssignRectifier(problemItemList)) {
            MyDialog.comfirm(
                this,
                getString(R.string.notify),
                getString(R.string.str_no_assign_rectifier_tip),
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag != MyDialog.SureCallback.LEFT) {
                            var needRectify = false
                            problemItemList.forEach {
                                if (it.assignRectifyPerson != null) {
                                    needRectify = true
                                }
                            }
                            gotoPreviewPending(needRectify)
                        }
                    }
                })
        } else {
            gotoPreviewPending(
                problemItemList.isNotEmpty()
                        && (patrolDetailsVm.isProcessPatrol || patrolDetailsVm.rectifiers.isNotEmpty())
            )
        }
    }

    /**
     * The status is CORRECTING when rectification is needed and COMMITTED otherwise, with a toast
     * in the second case. An incomplete patrol is blocked when mustPatrolAll is set, and otherwise
     * needs the user's confirmation.
     */
    private fun gotoPreviewPending(needRectify: Boolean) {
        var uploadType = PatrolUploadConstant.COMMITTED //直接上报
        if (needRectify) {
            uploadType = PatrolUploadConstant.CORRECTING //整改中
        } else {
            koToast(this, "不需要整改，已自动去掉整改人")
        }
        if (patrolDetailsVm.checkPatrolComplete()) {
            goToPreview(uploadType)
        } else {
            //巡检未完成
            if (mustPatrolAll) {
                koToast(
                    this@NewSpotShopActivity,
                    resources.getString(R.string.patrol_not_finish)
                )
            } else {
                MyDialog.comfirm(
                    this@NewSpotShopActivity,
                    getString(R.string.notify),
                    getString(R.string.patrol_not_complete),
                    object : MyDialog.SureCallback {
                        override fun onClick(tag: Int) {
                            if (tag != MyDialog.SureCallback.LEFT) {
                                goToPreview(uploadType)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Collects a template name, empty when missing, and a current score for each scored template,
     * in the view model's map order.
     */
    private fun goToPreview(uploadType: String = PatrolUploadConstant.COMMITTED) {
        val patrolScoreList = ArrayList<Pair<String, Float>>()
        patrolDetailsVm.patrolScoreVmList.forEach { entry ->
            val patrolScoreModel = entry.value
            val patrolScore = Pair(
                patrolScoreModel.templateName ?: "",
                patrolScoreModel.currentScore
            )
            patrolScoreList.add(patrolScore)
        }
        // Built on netWorkThread so it runs after any pending auto-save of the same data.
        // GoToPreviewTask builds the report and hands it to ReportPreviewActivity, whose result
        // comes back with REQUEST_PREVIEW.
        val upType = Ref.ObjectRef<String>()
        upType.element = uploadType
        doAsync(null, netWorkThread, GoToPreviewTask(this, upType, patrolScoreList))
    }

    /**
     * Outside process mode, the customized flag comes straight from the app config. In process
     * mode without a draft, a new instance is started. A draft with a stored instance id reloads
     * that instance. A process-mode draft without an id does nothing here. showRetryDialog calls
     * this method again.
     */
    private fun getPatrolProcessInstance() {
        if (!PatrolProcessManager.processInspectionCommon) {
            patrolDetailsVm.customizedConfig.value = AppConfig.customizedConfig
            if (patrolDetailsVm.customizedConfig.value == true) {
                findViewById<Button>(R.id.upload_btn).text =
                    getString(R.string.txt_btn_next)
            }
            return
        } else if (draftModel == null) {
            patrolDetailsVm.isProcessPatrol = PatrolProcessManager.processInspectionCommon
            //根据巡检状态,通过接口分配巡检流程
            // GetPatrolProcessInstanceTask starts the instance, sets the customized config and the
            // rectifiers, and offers a retry when no instance could be started.
            lifecycleScope.launch { GetPatrolProcessInstanceTask(this@NewSpotShopActivity).run() }
            return
        }
        draftModel?.processInstanceId?.let {
            patrolDetailsVm.isProcessPatrol = true
            // PatrolInstanceQuery reloads the draft's instance and sets the customized config from it.
            lifecycleScope.launch { PatrolInstanceQuery(it, this@NewSpotShopActivity).run() }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either leave the patrol with the left
     * button or retry starting the process.
     */
    internal fun showRetryDialog() {
        val dialog =
            MyDialog.comfirm(this, "", getString(R.string.str_start_process_patrol_fail),
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag == MyDialog.SureCallback.LEFT) {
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

    private fun isCustomPatrol(): Boolean {
        return listOf(5, 6, 56, 7, 57).contains(loadType)
    }

    /**
     * The view model refreshes its scores first. With the customized config on, the scoring steps
     * show current and total, and the category and summary steps show the final score and store it
     * in reportScore. With the config off, a custom patrol adds up its committed nodes. For
     * example, nodes scored 3 of 5 and 4.5 of 5 show 7.5 of 10, and reportScore becomes 7.5.
     */
    private fun refreshScore() {
        patrolDetailsVm.refreshScore()
        if (patrolDetailsVm.customizedConfig.value == true) {
            if (currentFragment is TemplatePatrolScoreFragment || currentFragment is CustomPatrolScoreFragment) {
                if (patrolDetailsVm.patrolScoreModel != null) {
                    findViewById<TextView>(R.id.tv_score_label).text = getString(R.string.score_)
                    findViewById<TextView>(R.id.full_score_txt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.current_score).text =
                        String.format(
                            getString(R.string.score),
                            formatter.format(patrolDetailsVm.finalScore.toDouble())
                        )
                    if (isCustomizedConfig()) {
                        findViewById<TextView>(R.id.full_score_txt).text =
                            String.format(
                                getString(R.string.total_score_2),
                                formatter.format(patrolDetailsVm.totalScore.toDouble())
                            )
                    } else {
                        findViewById<TextView>(R.id.full_score_txt).text =
                            String.format(
                                getString(R.string.total_score),
                                formatter.format(patrolDetailsVm.totalScore.toDouble())
                            )
                    }
                }
            } else {
                reportScore = patrolDetailsVm.finalScore
                findViewById<TextView>(R.id.current_score).text =
                    String.format(getString(R.string.score), formatter.format(reportScore.toDouble()))
                findViewById<TextView>(R.id.full_score_txt).visibility = View.GONE
                findViewById<TextView>(R.id.tv_score_label).text =
                    getString(R.string.label_final_score)
            }
        } else {
            if (isCustomPatrol()) {
                val patrolScoreModel = patrolDetailsVm.patrolScoreModel
                val detailNodes =
                    patrolScoreModel?.getDetailNodes(PatrolUploadConstant.COMMITTED)
                        ?: emptyList()
                var currentScore = 0.0F
                var fullScore = 0.0F
                detailNodes.forEach {
                    currentScore += it.context?.patrolScore ?: 0.0F
                    fullScore += it.context?.score?.toFloat() ?: 0.0F
                }
                reportScore = currentScore
                findViewById<TextView>(R.id.tv_score_label).text = getString(R.string.score_)
                findViewById<TextView>(R.id.full_score_txt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.current_score).text =
                    String.format(getString(R.string.score), formatter.format(currentScore.toDouble()))
                findViewById<TextView>(R.id.full_score_txt).text =
                    String.format(getString(R.string.total_score), formatter.format(fullScore.toDouble()))
            } else {
                // A template patrol's score is calculated by the server (RefreshTemplateScore.kt).
                lifecycleScope.launch { refreshTemplateScore() }
            }
        }
    }

    /**
     * Builds the data used to calculate a template patrol's score. For any other model, the report
     * comes back empty. The calculation rule falls back to ReportHelper's default, and the score
     * habit falls back to the model's mark strategy.
     */
    fun buildCalcReport() :PatrolReportUploadModel{
        val patrolScoreModel = patrolDetailsVm.patrolScoreModel
        val templatePatrolScoreModel = patrolScoreModel as? TemplatePatrolScoreModel
        val data = PatrolReportUploadModel()
        if (templatePatrolScoreModel != null) {
            //区域计算规则
            val noDutyPerson = arrayListOf<String>()
            noDutyPerson.addAll(patrolDetailsVm.dutyPersons)
            patrolDetailsVm.patrolScoreModel?.patrolScoreList?.forEach {
                noDutyPerson.removeAll(it.dutyPerson?.split(",") ?: emptyList())
            }
            data.calculateRule =
                templatePatrolScoreModel.currentTemplate?.calculateRule
                    ?: ReportHelper.defaultCalcRule //计算规则
            data.scoreHabit =
                templatePatrolScoreModel.currentTemplate?.scoreHabit
                    ?: patrolDetailsVm.patrolScoreModel?.markStrategy
            data.detail = Detail().apply {
                nodes = templatePatrolScoreModel.getDetailNodes(PatrolUploadConstant.COMMITTED)
                if (noDutyPerson.isNotEmpty()) {
                    noDutyPersons = noDutyPerson.joinToString(",")
                }
            }
        }
        return data
    }

    /**
     * The query runs on the IO dispatcher and the LiveData is set back on the caller's context,
     * which must be the main thread for value to be set. The list is replaced only on success with
     * a non-empty result, skipping ids that are null. Otherwise the previous rectifiers are kept.
     */
    internal suspend fun updateProcessRectifiers(processInstanceId: String) {
        val resp = withContext(Dispatchers.IO) {
            return@withContext PatrolProcessManager.queryProcessRectifiers(processInstanceId)
        }
        if (resp?.isSucceed() == true) {
            val data = resp.data
            if (data?.isNotEmpty() == true) {
                patrolDetailsVm.processRectifiers.value = mutableListOf<String>().apply {
                    resp.data?.forEach {
                        if (it.id != null) {
                            add(it.id!!)
                        }
                    }
                }
            }
        }
    }


    /**
     * Called both by the commitEnabled observer and by onScoreChange, so whichever runs last
     * decides the button state.
     */
    fun setCommitStatus(enable: Boolean) {
        findViewById<Button>(R.id.save_to_draft).isEnabled = enable
        findViewById<Button>(R.id.upload_btn).isEnabled = enable
    }
}

/*
 * Shows one patrol or store self-check task. It reads the task id and type from the launching
 * intent, and coroutine helpers load the task through the blocking Retrofit methods defined here;
 * refreshTaskModel then normalizes the model and refreshView renders it. A TaskRouter chosen from
 * the task subtype decides whether the submit button is shown and enabled. On click, the router
 * runs permission, location and template checks, then opens the self-check, patrol, video or
 * spot-shop screen through forResult. Loaders share refreshCount, so the loading dialog is
 * cancelled only once every pending request has reported back through checkRefreshComplete.
 */
package com.norbetro.online.activity.task

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.patrol.SelfCheckingActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TaskCommentType
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.constant.TaskType
import com.norbetro.online.constant.TemplateRule
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.RefreshDataEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.model.CustomizedConfig
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.task.PreviewExecutor
import com.norbetro.online.model.tasklist.PatrolExecutor
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.ResultLauncher
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.TaskCommentModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.TaskStatisticsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.patrol.PatrolReportDetailItemView.PatrolReportDetailItem
import com.norbetro.online.widget.patrolstatistics.StatisticsListView
import java.io.Serializable
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_taskdetails.*
import com.norbetro.online.activity.task.startPatrol as startPatrolSuspend
import com.norbetro.online.activity.task.checkPatrolVideo as checkPatrolVideoSuspend
import com.norbetro.online.activity.task.checkCustomizedConfigAndGo as checkCustomizedConfigAndGoSuspend
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor
import org.jsoup.helper.StringUtil
import kotlinx.coroutines.launch

class TaskDetailsActivity : BaseAppCompatActivity() {
    companion object {
        const val TAG = "TaskDetailsActivity"
        const val EXTRA_TASK_ID = "TASK_ID"
        const val EXTRA_TASK_TYPE = "TASK_TYPE"
        const val EXTRA_CREATE_TYPE = "create_type"
        const val EXTRA_FROM_TASK = "fromTaskDetails"
        const val RESULT_TASK_DELETE = 202

        /**
         * View types returned by RecAdapter.getItemViewType. onCreateViewHolder tests for the
         * literal 1 rather than this constant, so TYPE_COMMENT must stay 1 or comment rows would
         * be built as statistics rows.
         */
        const val TYPE_COMMENT = 1
        const val TYPE_STATISTICS = 2

        /**
         * Upper bound on the BaiduLBSManager.getDistance result between the device and the store
         * in checkDistance. The test is strictly greater than, so a distance of exactly 500 still
         * passes.
         */
        const val locationFilterDistance = 500
    }
    /**
     * Filled from the intent in initData: a missing id becomes an empty string and a missing type
     * becomes PATROL. Both are used as-is in the detail, comment and statistics requests.
     */
    lateinit var taskId:String
    lateinit var taskType:String
    lateinit var taskModel: TaskModel
    lateinit var executeRule: TaskModel.ExecuteRule
    lateinit var storeCheckUsers:List<TaskModel.StoreCheckUser>
    lateinit var patrolExecutors:List<PatrolExecutor>
    /**
     * Rebuilt in refreshTaskModel with one entry per assigned store, taken from storeCheckUsers
     * for self-check tasks and from patrolExecutors otherwise. Its size is shown both as the store
     * count in the info list and in each statistics row.
     */
    lateinit var storeIds:ArrayList<String>
    lateinit var notifiers:List<String>
    /**
     * Both rule lists are fresh copies made in refreshTaskModel. A list stays empty unless the
     * cycle type matches it, and the copies are written back into executeRule so later reads never
     * see null.
     */
    lateinit var monthlyRule:MutableList<Int>
    lateinit var weeklyRule:MutableList<Int>

    lateinit var adapter: RecAdapter
    /**
     * Comment rows and statistics rows are kept apart so that either can be reloaded alone.
     * dynamicList is rebuilt from both in order, comments first. The adapter receives this same
     * dynamicList instance, so clearing and refilling it followed by notifyDataSetChanged is
     * enough to update the list on screen.
     */
    var commentsData = ArrayList<TaskCommentModel>()
    var statisticsData = ArrayList<TaskStatisticsModel>()
    var dynamicList = ArrayList<Any>()
    /**
     * Zero-based page index for the statistics request. onRefresh resets it to 0 and onLoadMore
     * increments it before fetching.
     */
    var dynamicPage = 0
    var mainTask = false
    /**
     * Set when the activity was opened with the create_type extra, or when a not-yet-PROCESSING
     * task is started. onDestroy then posts a refresh event to the matching list fragment.
     */
    var taskUpdated = false
    /**
     * Set before launching any child screen, so that onResume reloads the task once when the user
     * comes back, then clears the flag.
     */
    var statusChanged = false
    lateinit var taskRouter:TaskRouter
    /**
     * Draft report fetched by getShopReportRemote; null when there is none or the fetch failed. A
     * non-empty id on it makes the start paths resume the draft instead of starting from the task,
     * and makes checkTemplate skip template selection.
     */
    var shopGatherReport:PatrolReportUploadModel? = null
    /**
     * Launches child screens and routes their results to the callback objects passed to with() in
     * the router methods.
     */
    internal val forResult = ResultLauncher(this)
    //周期选项
    lateinit var cycleRuleOptions:Array<String>
    //周选项
    lateinit var dayOfWeekOptions:Array<String>
    //评论类型
    lateinit var commentOptions:Map<String, String>

    lateinit var taskStatus:Array<String>
    //巡查子类型
    private lateinit var patrolTypeMap: Map<String, String>

    //模板类型
    private lateinit var templateRuleOptions: Array<String>
    /**
     * Count of loads still in flight. Each getX loader increments it and each completion calls
     * checkRefreshComplete, which decrements it.
     */
    private var refreshCount = 0

    /**
     * Registers with EventBus here so that template-selection results reach onSelectTemplateEvent;
     * onDestroy unregisters. initData also starts the first task load.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_taskdetails)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    /**
     * Location updates are only needed while this screen is visible. refreshLocation starts them
     * again after the permission check, and stopLocate is a no-op if they are not running.
     */
    override fun onPause() {
        stopLocate()
        super.onPause()
    }

    override fun onDestroy() {
        // The refresh event is addressed to a fragment by name with code 501:
        // StoreSelfInsTaskFragment for store self-check tasks and ShopTourTaskFragmentV2 for
        // everything else. It is only posted when taskUpdated is set.
        if(taskUpdated) {
            if (taskType == TaskType.STORE_SELF_CHECK.name) {
                EventBus.getDefault().post(RefreshDataEvent(501, "StoreSelfInsTaskFragment"))
            } else {
                EventBus.getDefault().post(RefreshDataEvent(501, "ShopTourTaskFragmentV2"))
            }
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    private fun initData(){
        taskId = intent.getStringExtra(EXTRA_TASK_ID) ?: ""
        taskType = intent.getStringExtra(EXTRA_TASK_TYPE) ?: TaskType.PATROL.name
        // Only the presence of the create_type extra matters, not its value. A freshly created
        // task therefore always triggers the list refresh on destroy.
        taskUpdated = intent.hasExtra(EXTRA_CREATE_TYPE)
        // All label tables must be filled before getTaskDetails runs at the end of this method,
        // because rendering the loaded task indexes into them.
        templateRuleOptions = arrayOf(
            getString(R.string.str_template_common),
            getString(R.string.str_template_customize)
        )

        // refreshView picks a label by the position of a TaskCycleRule constant in
        // TaskCycleRule.values(). This array must therefore list labels in the same order as that
        // enum's constants.
        cycleRuleOptions = arrayOf(
            getString(R.string.str_no_cycle),
            getString(R.string.str_cycle_of_day),
            getString(R.string.str_cycle_of_week),
            getString(R.string.str_cycle_of_month)
        )
        // Monday-first. refreshView maps each stored weekday number with (n + 5) % 7: for example
        // 2 gives index 0 (Monday), 1 gives index 6 (Sunday) and 7 gives index 5 (Saturday).
        dayOfWeekOptions = arrayOf(
            getString(R.string.str_monday),
            getString(R.string.str_tuesday),
            getString(R.string.str_wednesday),
            getString(R.string.str_thursday),
            getString(R.string.str_friday),
            getString(R.string.str_saturday),
            getString(R.string.str_sunday)
        )
        // Keyed by TaskCommentType names; a comment whose type is missing here shows "--" in
        // RecAdapter.
        commentOptions = mapOf(
            TaskCommentType.CREATE_TASK.name to getString(R.string.create_task),
            TaskCommentType.WAIT_TASK.name to getString(R.string.str_wait_task),
            TaskCommentType.FINISH_TASK.name to getString(R.string.str_finished_task),
            TaskCommentType.CREATE_SELF_CHECK_TASK.name to getString(R.string.str_self_check_create),
            TaskCommentType.WAIT_SELF_CHECK_TASK.name to getString(R.string.str_self_check_todo),
            TaskCommentType.FINISH_SELF_CHECK_TASK.name to getString(R.string.str_self_check_finish),
            TaskCommentType.WAIT_PATROL_STORE_TASK.name to getString(R.string.str_patrol_score_todo),
            TaskCommentType.FINISH_PATROL_STORE_TASK.name to getString(R.string.str_patrol_score_finish)
        )
        taskStatus = arrayOf(
            getString(R.string.pending_xml),
            getString(R.string.underway_xml),
            getString(R.string.txt_done)
        )
        // Labels for the patrol method row; a subtype not in this map leaves that row's value
        // null.
        patrolTypeMap = mapOf(
            PatrolTaskSubType.PATROL_REALTIME.name to getString(R.string.str_live_tour),
            PatrolTaskSubType.PATROL_LIVE.name to getString(R.string.str_on_site_inspection),
            PatrolTaskSubType.PATROL_VIDEO.name to getString(R.string.str_video_inspection),
            PatrolTaskSubType.SELF_CHECK.name to getString(R.string.str_store_self_inspection)
        )

        getTaskDetails()
    }

    private fun initView() {
        // Pull-to-refresh and load-more stay disabled until refreshView finds that the task is a
        // main task, because only main tasks page through cycle statistics.
        rv_dynamic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RecAdapter(dynamicList)
        rv_dynamic.adapter = adapter

        sr_dynamic.setEnableRefresh(false)
        sr_dynamic.setEnableLoadMore(false)
    }

    private fun initListener() {
        btn_edit_task.setOnClickListener(InitListenerClickListener(this))
        btn_execute_submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // taskRouter is lateinit and only assigned in refreshTaskModel, so this click
                // relies on the task details having been loaded.
                taskRouter.startRoute()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads the task after returning from a child screen that may have changed its status.
        // The flag is cleared first, so it reloads only once per launch.
        if (statusChanged) {
            statusChanged = false
            getTaskDetails()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        // TemplateSelectorResultEvent may be meant for other screens; only results requested under
        // this class's simple name, as posted by checkTemplate, are handled.
        if (event.param.requestClassName != TaskDetailsActivity::class.java.simpleName) {
            return
        }
        val sendParam = event.param.copy()
        // Once templateId is set, checkTemplate returns true, so the re-run of startRoute proceeds
        // past template selection into the actual start flow.
        taskModel.templateId = sendParam.rootNode.nodeId
        taskRouter.startRoute()
    }

    /**
     * Normalizes the freshly loaded taskModel: null collections become empty lists, the cycle type
     * and start time get defaults, and the router is chosen. It must run after taskModel is
     * assigned and before refreshView, which reads every lateinit field set here.
     */
    internal fun refreshTaskModel(){
        mainTask = if(taskModel.mainTask == null){
            false
        } else{
            taskModel.mainTask!!
        }
        storeCheckUsers = if(taskModel.storeCheckUser == null){
            ArrayList()
        } else{
            taskModel.storeCheckUser!!
        }
        patrolExecutors = if(taskModel.patrolExecutors == null){
            ArrayList()
        } else{
            taskModel.patrolExecutors!!
        }
        storeIds = ArrayList()
        // A task opened as STORE_SELF_CHECK is always treated as a SELF_CHECK subtype, whatever
        // the server returned. The router choice below depends on this.
        if(taskType == TaskType.STORE_SELF_CHECK.name){
            taskModel.taskSubType = PatrolTaskSubType.SELF_CHECK.name
        }
        if(taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name){   //自检任务
            for(item in storeCheckUsers){
                // A self-check store without an id still adds an empty string, so the store count
                // equals the number of storeCheckUsers entries.
                val storeId = if(item.storeId == null){
                    ""
                } else{
                    item.storeId!!
                }
                storeIds.add(storeId)
            }
        } else{
            for(item in patrolExecutors){
                storeIds.add(item.storeId)
            }
        }
        // A missing rule is replaced with a new ExecuteRule instance. This object becomes the
        // field, while taskModel.executeRule may remain null; refreshView reads both.
        executeRule = if(taskModel.executeRule == null){
            TaskModel.ExecuteRule()
        } else{
            taskModel.executeRule!!
        }

        if(executeRule.cycleType == null){
            // With no cycle type, the task is treated as NO_REPEAT, which hides the repeat rows in
            // refreshView.
            executeRule.cycleType = TaskCycleRule.NO_REPEAT.name
        }
        weeklyRule = ArrayList()
        if(executeRule.cycleType == TaskCycleRule.WEEKLY.name){      //星期几重复
            if(executeRule.weeklyRule != null){
                weeklyRule.addAll(executeRule.weeklyRule!!)
            }
        }
        monthlyRule = ArrayList()
        if(executeRule.cycleType == TaskCycleRule.MONTHLY.name){     //每月几号重复
            if(executeRule.monthlyRule != null){
                monthlyRule.addAll(executeRule.monthlyRule!!)
            }
        }
        executeRule.weeklyRule = weeklyRule
        executeRule.monthlyRule = monthlyRule

        // Defaulting to midnight keeps the "yyyy-MM-dd HH:mm:ss" string built in
        // canCommitImmediate complete when no start time is set.
        if(taskModel.executeTimeStart == null){
            taskModel.executeTimeStart = "00:00:00"
        }
        notifiers = if(taskModel.notifier == null){
            ArrayList()
        } else{
            taskModel.notifier!!
        }

        // SELF_CHECK tasks use SelfCheckRouter, and every other subtype, including null, uses
        // PatrolRouter.
        taskRouter = if(taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name){
            SelfCheckRouter()
        } else{
            PatrolRouter()
        }
    }

    internal fun refreshView(){
        // The refresh listener is set on every call. Refresh restarts statistics at page 0, and
        // load-more fetches the next page using the incremented dynamicPage.
        if(mainTask){
            sr_dynamic.setEnableRefresh(true)
            sr_dynamic.setEnableLoadMore(true)
            sr_dynamic.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    dynamicPage = 0
                    getStatisticsData(dynamicPage)
                }
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    dynamicPage++
                    getStatisticsData(dynamicPage)
                }
            })
        }

        tv_name.text = taskModel.name ?: "--"

        // Dates are shown with dots instead of dashes, for example a start and an end of the form
        // yyyy-MM-dd become yyyy.MM.dd - yyyy.MM.dd. "--" is shown unless both dates are present.
        if(taskModel.executeDateStart != null && taskModel.executeDateEnd != null)
            tv_time.text = "${taskModel.executeDateStart!!.replace("-", ".")} - ${taskModel.executeDateEnd!!.replace("-", ".")}"
        else
            tv_time.text = "--"

        refreshTaskStatus()

        val infoList = ArrayList<PatrolReportDetailItem>()

        // A main task shows a clickable store-count row that opens StoreStatisticsActivity with
        // the executor list from getPreviewExecutors. A sub-task instead shows its single store's
        // name, looked up by storeId.
        if(mainTask) {
            val title = getString(R.string.str_store_executor)
            val value = String.format(getString(R.string.str_x_store_count), "${storeIds.size}")
            infoList.add(
                PatrolReportDetailItem(
                    R.mipmap.shop_store_area_icon,
                    title,
                    value,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(this@TaskDetailsActivity, StoreStatisticsActivity::class.java)
                            intent.putExtra("task_type", "TASK_TYPE_SHOP_TOUR_DETAIL")
                            intent.putExtra("TASK_STORE_EXECUTORS", getPreviewExecutors())
                            startActivity(intent)
                        }

                    })
            )
        } else{
            val storeModel = DataManager.instance.findStoreInAllStoreMap(taskModel.storeId ?: "")
            val storeName = storeModel?.name ?: "--"
            infoList.add(PatrolReportDetailItem(R.mipmap.shop_store_area_icon, getString(R.string.passenger_store), storeName))
        }

        // Person rows only exist for sub-tasks. Self-check tasks show both the self-checker and
        // the patrol executor, while other tasks show only the executor. Names come from nameMap,
        // with "--" when missing.
        if(!mainTask) {
            if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                infoList.add(
                    PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.str_self_check_staff),
                        taskModel.nameMap?.get(taskModel.selfCheckUser) ?: "--"
                    )
                )
            }

            if(taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name){
                infoList.add(PatrolReportDetailItem(R.mipmap.ic_some_person, getString(R.string.str_inspector), taskModel.nameMap?.get(taskModel.patrolExecutor) ?: "--"))
            } else {
                infoList.add(PatrolReportDetailItem(R.mipmap.ic_some_person, getString(R.string.str_inspector), taskModel.nameMap?.get(taskModel.executor) ?: "--"))
            }
        }

        // This local reads the raw taskModel.executeRule, which may be null, and shadows the
        // normalized field. That is why the repeat checks below use this.executeRule.
        val executeRule = taskModel.executeRule
        val time = if(executeRule != null){
            if(executeRule.executeTimeStart != null && executeRule.executeTimeEnd != null){
                "${executeRule.executeTimeStart}~${executeRule.executeTimeEnd}"
            } else{
                "--"
            }
        } else{
            "--"
        }

        //视频巡查任务 隐藏重复
        if(!(taskModel.taskSubType.equals(PatrolTaskSubType.PATROL_VIDEO.name) || this.executeRule.cycleType.equals(TaskCycleRule.NO_REPEAT.name))){
            // The repeat row is skipped for video patrols, for NO_REPEAT and for DAILY, so in
            // practice it appears for weekly and monthly cycles.
            if(this.executeRule.cycleType != TaskCycleRule.DAILY.name) {
                infoList.add(
                    PatrolReportDetailItem(
                        R.mipmap.ic_repeat,
                        getString(R.string.str_is_repeat),
                        if (taskModel.executeRule != null) taskModel.executeRule!!.cycleType?.let {
                            // TaskCycleRule.valueOf throws IllegalArgumentException for a cycle
                            // type string that is not one of its constants. The label index is the
                            // constant's position in the enum.
                            cycleRuleOptions[TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(it))]
                        } ?: "--" else "--"
                    )
                )
            }
        }

        // Weekly rules list weekday names and monthly rules list day numbers, both joined with
        // "、". These rows may wrap, and an empty rule shows "--".
        if(this.executeRule.cycleType == TaskCycleRule.WEEKLY.name){        //星期几重复
            val days = ArrayList<String>()
            for (item in weeklyRule) {
                days.add(dayOfWeekOptions[(item + 5) % 7])
            }
            val value = if(days.isEmpty()) "--" else StringUtil.join(days.toTypedArray(), "、")
            val item = PatrolReportDetailItem(R.mipmap.ic_timer, getString(R.string.str_repeat_the_date), value)
            item.singleLine = false
            infoList.add(item)
        } else if(this.executeRule.cycleType == TaskCycleRule.MONTHLY.name){ //每月几号重复
            val days = ArrayList<String>()
            for(item in monthlyRule){
                days.add(item.toString())
            }
            val value = if(days.isEmpty()) "--" else StringUtil.join(days.toTypedArray(), "、")
            val item = PatrolReportDetailItem(R.mipmap.ic_timer, getString(R.string.str_repeat_the_date), value)
            item.singleLine = false
            infoList.add(item)
        }
        infoList.add(PatrolReportDetailItem(R.mipmap.ic_timer, getString(R.string.str_exec_time), time))
        // The patrol method row comes from patrolTypeMap keyed by subtype.
        infoList.add(PatrolReportDetailItem(R.mipmap.shop_way_icon, getString(R.string.cruise_shop_way_xml), patrolTypeMap[taskModel.taskSubType]))

        // The resolved template name is stored back on taskModel, so that formatTaskModel can pass
        // it to the patrol screens.
        val templateModel = DataManager.instance.findTemplateById(taskModel.templateId ?: "")
        val templateName = templateModel?.name ?: "--"
        taskModel.templateName = templateName
        infoList.add(PatrolReportDetailItem(R.mipmap.shop_template_icon, getString(R.string.task_txt_shoptemplate), templateName))

        // Notifiers without an entry in nameMap add an empty name instead of being skipped, so
        // separators still appear for them.
        val names = ArrayList<String>()
        for(item in notifiers){
            val name = taskModel.nameMap?.get(item) ?: ""
            names.add(name)
        }
        val value = if(names.isEmpty()) "--" else StringUtil.join(names.toTypedArray(), "、")
        infoList.add(PatrolReportDetailItem(R.mipmap.report_recive_icon, getString(R.string.report_receiver_xml), value))
        // Style settings are applied before setContentList, so the list is laid out with them.
        task_info_lv.setContentSize(18f, 14f)
        task_info_lv.setItemPadding(8f, 8f)
        task_info_lv.setContentColor(R.color.black_333333,R.color.black_666666)
        task_info_lv.setContentList(infoList)

        tv_remark.text = "${getString(R.string.str_remarks)} ${taskModel.remark ?: "--"}"

        // Buttons depend on the router chosen in refreshTaskModel, so this runs last.
        refreshBtn()
    }

    private fun refreshTaskStatus(){
        if(taskModel.status == "TODO" || taskModel.status == "PROCESSING"){
            when(taskModel.expiredStatus){
                "NOT_EXPIRED" -> {
                    tv_state?.visibility = View.GONE
                }
                "ABOUT_TO_EXPIRE" -> {
                    tv_state?.visibility = View.VISIBLE
                    tv_state?.textColor = ContextCompat.getColor(this@TaskDetailsActivity, R.color.txt_color_ffaa06)
                    tv_state?.text = resources.getString(R.string.state_about_expire)
                }
                "IS_EXPIRED" -> {
                    tv_state?.visibility = View.VISIBLE
                    tv_state?.textColor = ContextCompat.getColor(this@TaskDetailsActivity, R.color.txt_color_f15252)
                    tv_state?.text = resources.getString(R.string.state_have_expired)
                }
            }
        }else if(taskModel.status == "FINISH"){
            tv_state?.visibility = View.VISIBLE
            tv_state?.textColor = ContextCompat.getColor(this@TaskDetailsActivity, R.color.txt_color_45b428)
            tv_state?.text = resources.getString(R.string.txt_done)
        }
    }

    private fun refreshBtn(){
        when(taskModel.status){
            "TODO" -> {
                btn_edit_task.visibility = if(mainTask) View.VISIBLE else View.GONE
                setSubmitBtnStatus()
                btn_check_report.visibility = View.GONE
            }
            "PROCESSING" ->{
                btn_edit_task.visibility = View.GONE
                setSubmitBtnStatus()
                btn_check_report.visibility = View.GONE
            }
            "FINISH" -> {                       //已完成状态没有按钮
                btn_edit_task.visibility = View.GONE
                btn_execute_submit.visibility = View.GONE
                btn_check_report.visibility = View.GONE
            }
            else -> {
                btn_edit_task.visibility = View.GONE
                btn_execute_submit.visibility = View.GONE
                btn_check_report.visibility = View.GONE
            }
        }
    }

    private fun setSubmitBtnStatus(){
        // The button is hidden when the current user may not submit at all. It is shown but
        // disabled when they may submit later, for example before the start time.
        if(taskRouter.isCommitEnabled()){
            btn_execute_submit.visibility = View.VISIBLE
            btn_execute_submit.isEnabled = taskRouter.canCommitImmediate()
        } else{
            btn_execute_submit.visibility = View.GONE
        }
    }


    /**
     * Per-subtype strategy set by refreshTaskModel. isCommitEnabled controls visibility,
     * canCommitImmediate controls enabled state, and startRoute runs the checks and opens the next
     * screen.
     */
    interface TaskRouter{
        fun isCommitEnabled():Boolean
        fun canCommitImmediate():Boolean
        fun startRoute()
    }

    inner class SelfCheckRouter:TaskRouter{
        internal val activity get() = this@TaskDetailsActivity

        /**
         * Never for a main task or a FINISH task. Otherwise true when the user is the self-checker
         * and selfCheckTime is null, or is the patrol executor and patrolScoreTime is null.
         */
        override fun isCommitEnabled(): Boolean {
            val uid = DataManager.instance.mUserInfo?.id
            return (!mainTask) && (taskModel.selfCheckUser == uid && taskModel.selfCheckTime == null ||
                    taskModel.patrolExecutor == uid && taskModel.patrolScoreTime == null) &&
                    (taskModel.status != "FINISH")
        }

        /**
         * Requires the start moment (executeDateStart plus executeTimeStart) to be in the past.
         * The self-checker can act while selfCheckTime is null; the patrol executor can act only
         * after selfCheckTime is set and while patrolScoreTime is null.
         */
        override fun canCommitImmediate(): Boolean {
            val uid = DataManager.instance.mUserInfo?.id
            val c = Calendar.getInstance()
            c.time = DateUtils.stringToDate("${taskModel.executeDateStart} ${taskModel.executeTimeStart}", "yyyy-MM-dd HH:mm:ss")
            val timeStarted = c.timeInMillis < System.currentTimeMillis()
            val selfCheckAvailable = taskModel.selfCheckTime == null && taskModel.selfCheckUser == uid
            val patrolScoreAvailable = taskModel.selfCheckTime != null && taskModel.patrolScoreTime == null && taskModel.patrolExecutor == uid
            return timeStarted && (selfCheckAvailable || patrolScoreAvailable)
        }

        override fun startRoute() {

            // Either of the two modules is enough for the store; without both, a message is shown
            // and nothing starts.
            if(!(AuthModulesUtil.hasAuthModulesUnion(
                taskModel.storeId,
                AuthModules.INSPECTION_MANAGEMENT.name,
                AuthModules.PROCESS_INSPECTION_COMMON.name))) {
                this@TaskDetailsActivity.koToast(getString(R.string.str_no_service_store))
                return
            }

            // Steps run in order: self-check first, which needs the device near the store and a
            // template, then patrol scoring once selfCheckTime exists. When both times are set
            // nothing happens.
            if(taskModel.selfCheckTime == null) {
                if(checkDistance(taskModel.storeId) && checkTemplate())
                    startSelfCheck(taskModel)
            }
            else if(taskModel.patrolScoreTime == null)
                startPatrolScore()
        }

        private fun startSelfCheck(taskModel: TaskModel){
            // The start logic runs inside SelfCheckStarter on lifecycleScope, so it is cancelled
            // if the activity is destroyed.
            lifecycleScope.launch { SelfCheckStarter(this@SelfCheckRouter, taskModel).run() }
        }

        internal fun startSelfCheckByTask(){
            // Reload on return. A task already PROCESSING does not mark taskUpdated, because the
            // list state has not changed.
            statusChanged = true
            if(taskModel.status != "PROCESSING")
                taskUpdated = true
            // Adds the task's own id-to-name pair to nameMap before the model is passed on. The
            // cast assumes the map instance is mutable.
            if(taskModel.id != null && taskModel.name != null) {
                val nameMap = (taskModel.nameMap ?: HashMap<String, String>()) as MutableMap<String, String>
                nameMap[taskModel.id!!] = taskModel.name!!
                taskModel.nameMap = nameMap
            }
            val tempModel = DataManager.instance.findTemplateById(taskModel.templateId?:"")
            val tempName = tempModel?.name
            val intent = Intent(this@TaskDetailsActivity, SelfCheckingActivity::class.java).apply {
                putExtra("KEY_STORE_ID", taskModel.storeId)
                putExtra("KEY_STORE_NAME", taskModel.nameMap?.get(taskModel.storeId))
                putExtra("KEY_TEMPLATE_ID", taskModel.templateId)
                putExtra("KEY_TEMPLATE_NAME", tempName)
                // A load_type of 1 sends the task itself and its template; startSelfCheckByDraft
                // sends 2 with the draft report instead.
                putExtra("load_type", 1)
                putExtra("TASK_DETAIL", taskModel)
                putExtra("fromTaskDetails", true)
                putExtra("PATROL_TYPE", PatrolTaskSubType.SELF_CHECK.name)
            }
            // The result goes to SelfCheckTaskResultCallback, which receives this router.
            forResult.with(SelfCheckTaskResultCallback(this)
            ).launch(intent)
        }

        internal fun startSelfCheckByDraft(){
            statusChanged = true
            // Only a draft with a non-empty id gets the task's id-to-name pair merged into a new
            // copy of its nameMap.
            if(!TextUtils.isEmpty(shopGatherReport?.id)) {
                val nameMap = HashMap<String, String>().apply {
                    putAll(shopGatherReport?.nameMap ?: emptyMap())
                    if(taskModel.id != null && taskModel.name != null)
                        put(taskModel.id!!, taskModel.name!!)
                }
                shopGatherReport?.nameMap = nameMap
            }
            val intent = Intent(this@TaskDetailsActivity, SelfCheckingActivity::class.java).apply {
                putExtra("KEY_STORE_ID", taskModel.storeId)
                putExtra("KEY_STORE_NAME", taskModel.nameMap?.get(taskModel.storeId))
                putExtra("load_type", 2)
                putExtra("KEY_PATROL_REPORT_DRAFT", shopGatherReport)
                putExtra("fromTaskDetails", true)
                putExtra("PATROL_TYPE", PatrolTaskSubType.SELF_CHECK.name)
            }
            forResult.with(SelfCheckDraftResultCallback(this)
            ).launch(intent)
        }

        /**
         * The flag picks which of the two status arguments receives PROCESSING: the second for
         * self-check, the third otherwise. execute() is a synchronous Retrofit call, so callers
         * must be off the main thread.
         */
        internal fun changeTaskStatus(isSelfCheck:Boolean):CommonResp<String>?{
            var body:CommonResp<String>? = null
            val call = if(isSelfCheck)
                RetrofitManager.getRetrofitService().changeSelfCheckTaskStatus(taskModel.id, "PROCESSING", null)
            else
                RetrofitManager.getRetrofitService().changeSelfCheckTaskStatus(taskModel.id, null, "PROCESSING")
            try{
                // Any network or conversion exception is printed and leaves the result null, which
                // callers must treat as failure.
                body = RetrofitManager.transFormer(call.execute())
            } catch(e:Exception){
                e.printStackTrace()
            }
            return body
        }

        /**
         * Patrol scoring needs the draft report. When shopGatherReport is null, nothing happens.
         */
        private fun startPatrolScore(){
            if(shopGatherReport != null){
                lifecycleScope.launch { PatrolScoreSubmitter(this@SelfCheckRouter).submit() }
            }
        }
    }

    inner class PatrolRouter:TaskRouter {
        internal val activity get() = this@TaskDetailsActivity

        /**
         * Visible only to the task's executor, on a sub-task that is not FINISH.
         */
        override fun isCommitEnabled(): Boolean {
            val uid = DataManager.instance.mUserInfo?.id
            return !mainTask && (taskModel.executor == uid) && (taskModel.status != "FINISH")
        }

        /**
         * Unlike the self-check router, this checks only that the start moment has passed.
         */
        override fun canCommitImmediate(): Boolean {
            val c = Calendar.getInstance()
            c.time = DateUtils.stringToDate("${taskModel.executeDateStart} ${taskModel.executeTimeStart}", "yyyy-MM-dd HH:mm:ss")
            return c.timeInMillis < System.currentTimeMillis()
        }

        override fun startRoute() {
            // A null subtype is handled as a realtime patrol, which needs neither location nor a
            // distance check.
            val patrolType = if(taskModel.taskSubType != null) taskModel.taskSubType!! else PatrolTaskSubType.PATROL_REALTIME.name
            // The user must hold the authority for this patrol method before any store-level
            // module check.
            if(!AuthorityHelper.checkPatrolAuthorityByType(patrolType)){         //无该巡查方式的权限
                this@TaskDetailsActivity.koToast(getString(R.string.str_no_authority_to_inspect))
                return
            }
            // Realtime and video patrols check store modules and the template. Live patrols also
            // require checkDistance to pass, and any other subtype does nothing.
            if(patrolType == PatrolTaskSubType.PATROL_REALTIME.name) {
                if (!(AuthModulesUtil.hasAuthModulesUnion(
                    taskModel.storeId,
                    AuthModules.INSPECTION_MANAGEMENT.name,
                    AuthModules.PROCESS_INSPECTION_COMMON.name))) {
                    this@TaskDetailsActivity.koToast(getString(R.string.str_no_service_store))
                    return
                }

                //实时巡查无位置信息限制
                if (checkTemplate()) {
                    startPatrol()
                }
            }else if(patrolType == PatrolTaskSubType.PATROL_LIVE.name){
                if(!(AuthModulesUtil.hasAuthModulesUnion(taskModel.storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name))){
                    this@TaskDetailsActivity.koToast(getString(R.string.str_no_service_store))
                    return
                }

                if(checkDistance(taskModel.storeId)) {
                    if (checkTemplate()) {
                        startPatrol()
                    }
                }
            }else if(patrolType == PatrolTaskSubType.PATROL_VIDEO.name){
                if(!(AuthModulesUtil.hasAuthModulesUnion(taskModel.storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name))){
                    this@TaskDetailsActivity.koToast(getString(R.string.str_no_service_store))
                    return
                }
                if(checkTemplate()) {
                    startPatrol()
                }
            }
        }

        /**
         * Converts taskModel into the TaskListModel that the patrol screens take. Here a null
         * subtype defaults to PATROL_LIVE.
         */
        internal fun formatTaskModel():TaskListModel{
            return TaskListModel().apply {
                id = taskModel.id
                uuid = taskModel.uuid
                name = taskModel.name
                taskType = taskModel.taskType
                taskSubType = taskModel.taskSubType ?: PatrolTaskSubType.PATROL_LIVE.name
                templateId = taskModel.templateId
                templateName = taskModel.templateName
                creator = taskModel.creator
                val notifiers = taskModel.notifier ?: emptyList()
                if (notifiers.isNotEmpty())
                    // Notifier ids are joined with commas into handler; with no notifiers, handler
                    // is left unset.
                    handler = StringUtil.join(notifiers.toTypedArray(), ",")
                storeId = taskModel.storeId
                // As in startSelfCheckByTask, the task's own id-to-name pair is written into
                // nameMap, and the cast assumes a mutable map.
                val nameMap = (taskModel.nameMap ?: HashMap<String, String>()) as MutableMap<String, String>
                if (taskModel.id != null && taskModel.name != null)
                    nameMap[taskModel.id!!] = taskModel.name!!
                this.nameMap = nameMap
                status = taskModel.status
                // USER_DEFINED is chosen only when the rule is not CUSTOMIZE and templateId is
                // empty. A CUSTOMIZE task without a template, or any task with a template id,
                // becomes PATROL_TEMPLATE.
                patrolSubType = if (taskModel.templateRule != TemplateRule.CUSTOMIZE.name && TextUtils.isEmpty(taskModel.templateId))
                    PatrolSubType.PATROL_USER_DEFINED.name
                else
                    PatrolSubType.PATROL_TEMPLATE.name
                videoStartTime = taskModel.videoStartTime
                videoEndTime = taskModel.videoEndTime
            }
        }

        /**
         * Marks a patrol task PROCESSING. This is a blocking call and returns null if it throws.
         */
        internal fun changeTaskStatus():CommonResp<String>?{
            var body:CommonResp<String>? = null
            val call = RetrofitManager.getRetrofitService().changePatrolTaskStatus(taskModel.id, "PROCESSING")
            try{
                body = RetrofitManager.transFormer(call.execute())
            } catch(e:Exception){
                e.printStackTrace()
            }
            return body
        }

        private fun startPatrol(){
            // Runs the imported startPatrol suspend extension on lifecycleScope; its result
            // reaches startPatrolInternal.
            lifecycleScope.launch { startPatrolSuspend() }
        }

        /**
         * Dispatches by subtype: realtime opens VideoPlayActivityV4 here, live goes through
         * checkCustomizedConfigAndGo and video through checkPatrolVideo. Other subtypes do
         * nothing.
         */
        internal fun startPatrolInternal(taskDetails:TaskListModel){
            if(taskDetails.taskSubType == PatrolTaskSubType.PATROL_REALTIME.name){
                statusChanged = true
                if(taskModel.status != "PROCESSING")
                    taskUpdated = true

                val intent = Intent(this@TaskDetailsActivity, VideoPlayActivityV4::class.java)
                // For templates, a PROCESSING task with a draft sends load_type 2 and the draft;
                // otherwise it sends 1 and the task. User-defined points use 7 and 6 in the same
                // way. Any other patrolSubType sets no load_type.
                when (taskDetails.patrolSubType) {
                    PatrolSubType.PATROL_TEMPLATE.name -> {          //模版点位
                        if (taskDetails.status == "PROCESSING") {
                            if(!TextUtils.isEmpty(shopGatherReport?.id)) {
                                intent.putExtra(
                                    "load_type",
                                    2
                                )
                                intent.putExtra(
                                    "KEY_PATROL_REPORT_DRAFT",
                                    shopGatherReport
                                )
                            } else{
                                intent.putExtra(
                                    "load_type",
                                    1
                                )
                                intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                            }
                        } else {
                            intent.putExtra(
                                "load_type",
                                1
                            )
                            intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                        }
                    }
                    PatrolSubType.PATROL_USER_DEFINED.name -> {      //自定义点位
                        if (taskDetails.status == "PROCESSING") {
                            if(!TextUtils.isEmpty(shopGatherReport?.id)) {
                                intent.putExtra(
                                    "load_type",
                                    7
                                )
                                intent.putExtra(
                                    "KEY_PATROL_REPORT_DRAFT",
                                    shopGatherReport
                                )
                            }else{
                                intent.putExtra(
                                    "load_type",
                                    6
                                )
                                intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                            }
                        } else {
                            intent.putExtra(
                                "load_type",
                                6
                            )
                            intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                        }
                    }
                }
                // These extras are added on every path, with a null store id sent as an empty
                // string.
                intent.putExtra("fromTaskDetails", true)
                intent.putExtra("KEY_STORE_ID", if (taskDetails.storeId == null) "" else taskDetails.storeId!!)
                forResult.with(StartPatrolInternalResultCallback(this)).launch(intent)
            } else if(taskDetails.taskSubType == PatrolTaskSubType.PATROL_LIVE.name) {
                    // Both helpers launch suspend functions on lifecycleScope rather than blocking
                    // here.
                    checkCustomizedConfigAndGo(taskDetails)
            } else if(taskDetails.taskSubType == PatrolTaskSubType.PATROL_VIDEO.name) {
                    checkPatrolVideo(taskDetails)
            }
        }

        private fun checkPatrolVideo(taskDetails: TaskListModel){
            lifecycleScope.launch { checkPatrolVideoSuspend(taskDetails) }
        }

        private fun checkCustomizedConfigAndGo(taskDetails:TaskListModel){
            lifecycleScope.launch { checkCustomizedConfigAndGoSuspend(taskDetails) }
        }

        /**
         * Fetches the customized config synchronously; any exception is swallowed and gives null.
         */
        internal fun getCustomizedConfig():CommonResp<CustomizedConfig>?{
            var body:CommonResp<CustomizedConfig>? = null
            val call = RetrofitManager.getRetrofitService().getCustomizedConfig()
            try{
                body = RetrofitManager.transFormer(call.execute())
            } catch(e:Exception){

            }
            return body
        }

        /**
         * Same load_type and extras table as the realtime branch of startPatrolInternal, but it
         * opens NewSpotShopActivity and reports to GotoNewSpotShopResultCallback.
         */
        internal fun gotoNewSpotShop(taskDetails:TaskListModel){
            statusChanged = true
            if(taskModel.status != "PROCESSING")
                taskUpdated = true

            val intent = Intent(this@TaskDetailsActivity, NewSpotShopActivity::class.java)
            when (taskDetails.patrolSubType) {
                PatrolSubType.PATROL_TEMPLATE.name -> {          //模版点位
                    if (taskDetails.status == "PROCESSING") {
                        if(!TextUtils.isEmpty(shopGatherReport?.id)) {
                            intent.putExtra(
                                "load_type",
                                2
                            )
                            intent.putExtra(
                                "KEY_PATROL_REPORT_DRAFT",
                                shopGatherReport
                            )
                        } else{
                            intent.putExtra(
                                "load_type",
                                1
                            )
                            intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                        }
                    } else {
                        intent.putExtra(
                            "load_type",
                            1
                        )
                        intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                    }
                }
                PatrolSubType.PATROL_USER_DEFINED.name -> {      //自定义点位
                    if (taskDetails.status == "PROCESSING") {
                        if(!TextUtils.isEmpty(shopGatherReport?.id)) {
                            intent.putExtra(
                                "load_type",
                                7
                            )
                            intent.putExtra(
                                "KEY_PATROL_REPORT_DRAFT",
                                shopGatherReport
                            )
                        }else{
                            intent.putExtra(
                                "load_type",
                                6
                            )
                            intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                        }
                    } else {
                        intent.putExtra(
                            "load_type",
                            6
                        )
                        intent.putExtra("TASK_DETAIL", taskDetails as Serializable)
                    }
                }
            }
            intent.putExtra("fromTaskDetails", true)
            intent.putExtra("KEY_STORE_ID", if (taskDetails.storeId == null) "" else taskDetails.storeId!!)
            forResult.with(GotoNewSpotShopResultCallback(this)).launch(intent)
        }
    }

    /**
     * Returns false only for a CUSTOMIZE task with no templateId and no draft. In that case it
     * posts a sticky selector request tagged with this class's name and opens
     * TemplateSelectorActivity, and onSelectTemplateEvent later resumes the route.
     */
    private fun checkTemplate():Boolean{
        if(taskModel.templateRule == TemplateRule.CUSTOMIZE.name){
            if(TextUtils.isEmpty(taskModel.templateId)){
                if(TextUtils.isEmpty(shopGatherReport?.id)) {
                    // Posted as sticky so that the selector can pick up the request after it
                    // starts.
                    EventBus.getDefault().postSticky(
                        SelectorRequestEvent(
                            SelectorRequestParam(
                                emptyList(),
                                TemplateSelectorActivity.TemplateFilterParam(true, true),
                                requestClassName = TaskDetailsActivity::class.java.simpleName
                            )
                        )
                    )
                    startActivity(Intent(this@TaskDetailsActivity, TemplateSelectorActivity::class.java))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Each failure shows a location message and returns false, except when the store is not in the
     * store map, which returns false without a message.
     */
    private fun checkDistance(storeId:String?):Boolean{
        if(storeId == null){
            koToast(resources.getString(R.string.cant_get_location))
            return false
        }
        val latLng = BaiduLBSManager.instance.latLng
        val location = BaiduLBSManager.instance.location
        // An address that is empty or the literal text "null" counts as no location fix.
        if(TextUtils.isEmpty(location.strAddr) || location.strAddr == "null"){
            koToast(resources.getString(R.string.cant_get_location))
            return false
        }
        if(latLng == null){
            koToast(resources.getString(R.string.cant_get_location))
            return false
        } else{
            val storeModel = DataManager.instance.findStoreInAllStoreMap(storeId) ?: return false
            val storeLatLng = LatLng(storeModel.latitude, storeModel.longitude)
            // For example, a computed distance of 620 is above 500 and refuses; 480 passes.
            val distance = BaiduLBSManager.getDistance(latLng, storeLatLng)
            if(distance > locationFilterDistance){
                koToast(resources.getString(R.string.far_way_from_shop))
                return false
            }
        }
        return true
    }

    /**
     * Both fine and coarse location are requested, and locating starts only in
     * onPermissionGranted.
     */
    internal fun refreshLocation(){
        PermissionManager.with(this)
            .permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).callback(object : PermissionManager.PermissionCallback(){
                override fun onPermissionGranted() {
                    startLocate()
                }
            }).request()
    }

    private fun startLocate(){
        // The isStarted checks make start and stop idempotent across repeated calls.
        if(!BaiduLBSManager.instance.isStarted){
            BaiduLBSManager.instance.start()
        }
    }

    private fun stopLocate(){
        if(BaiduLBSManager.instance.isStarted){
            BaiduLBSManager.instance.stop()
        }
    }

    /**
     * Pre-decrement: with two loads pending the count goes 2 to 1 and the dialog stays, then 1 to
     * 0 and cancleDialog runs. Using <= 0 also handles extra calls.
     */
    internal fun checkRefreshComplete(){
        if(--refreshCount <= 0){
            cancleDialog()
        }
    }

    /**
     * Builds the executor list for StoreStatisticsActivity. For self-check tasks each store gives
     * two entries, the self-checker with type 0 and the patrol executor with type 1, so three
     * stores give six. Other tasks give one type-1 entry per executor in each store.
     */
    private fun getPreviewExecutors(): ArrayList<PreviewExecutor> {
        val res = ArrayList<PreviewExecutor>()
        if(taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
            taskModel.storeCheckUser?.forEach {
                val selfCheckPreview = PreviewExecutor().apply {
                    storeId = it.storeId ?: ""
                    storeName = it.storeName ?: ""
                    userId = it.selfCheckUser ?: ""
                    userName = it.selfCheckUserName ?: ""
                    type = 0
                }
                val patrolExecutor = PreviewExecutor().apply {
                    storeId = it.storeId ?: ""
                    storeName = it.storeName ?: ""
                    userId = it.patrolExecutor ?: ""
                    userName = it.patrolExecutorName ?: ""
                    type = 1
                }
                res.add(selfCheckPreview)
                res.add(patrolExecutor)
            }
        } else{

            taskModel.patrolExecutors?.forEach {
                it.executors.forEach {Ext->
                    val executor = PreviewExecutor().apply {
                        storeId = it.storeId
                        storeName = it.storeName
                        userId = Ext.executor
                        userName = Ext.executorName
                        type = 1
                        selectOption = 0
                    }
                    res.add(executor)
                }
            }
        }
        return res
    }

    internal fun getTaskDetails(){
        // Counted before launch so the dialog's pending total already includes this load when it
        // completes.
        refreshCount++
        lifecycleScope.launch { TaskDetailsCoroutine(this@TaskDetailsActivity)() }
    }
    /**
     * The two detail fetches differ only in endpoint, by task kind. Both are blocking, and a
     * failure gives null.
     */
    internal fun getPatrolTaskDetails():CommonResp<TaskModel>?{
        var body:CommonResp<TaskModel>? = null
        val call = RetrofitManager.getRetrofitService().getPatrolTaskDetails(taskId)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }
    internal fun getSelfCheckTaskDetails():CommonResp<TaskModel>?{
        var body:CommonResp<TaskModel>? = null
        val call = RetrofitManager.getRetrofitService().getSelfCheckTaskDetails(taskId)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }

    /**
     * Blocking. On an exception the previous shopGatherReport stays in place, so an older draft
     * may still be used.
     */
    internal fun getShopReportRemote(){
        val call = RetrofitManager.getRetrofitService().getShopGatherReport(taskModel.id, taskModel.taskType)
        try{
            shopGatherReport = RetrofitManager.transFormer(call.execute()).data
        } catch(e:Exception){
            e.printStackTrace()
        }
    }

    internal fun getShopGatherReport(){
        refreshCount++
        lifecycleScope.launch { GetShopGatherReportCoroutine(this@TaskDetailsActivity)() }
    }
    /**
     * Builds one synthetic creation comment from the creator's contact instead of fetching
     * comments. It replaces commentsData and rebuilds dynamicList with comments followed by the
     * current statistics.
     */
    internal fun getMainTaskComments(){
            val contactModel = DataManager.instance.findContactByUUid(taskModel.creator ?: "")
            val commentModel = TaskCommentModel()
            if(taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name)
                commentModel.commentType = TaskCommentType.CREATE_SELF_CHECK_TASK.name
            else
                commentModel.commentType = TaskCommentType.CREATE_TASK.name
            commentModel.favicon = contactModel.faviconUrl
            commentModel.createdTime = taskModel.createdTime
            commentModel.creator = contactModel.id
            // The creator id is the nameMap key, so the adapter's nameMap lookup by creator finds
            // the nickname, or "--" when it is null.
            commentModel.nameMap = mapOf(
                Pair<String,String>(contactModel.id.toString(), contactModel.nickname ?: "--")
            )
            commentsData.clear()
            commentsData.add(commentModel)
            dynamicList.clear()
            dynamicList.addAll(commentsData)
            dynamicList.addAll(statisticsData)
            adapter.notifyDataSetChanged()
    }
    internal fun getPatrolComments():CommonResp<List<TaskCommentModel>>?{
        var body:CommonResp<List<TaskCommentModel>>? = null
        val call = RetrofitManager.getRetrofitService().getPatrolComments(taskId)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }
    internal fun getSelfCheckComments():CommonResp<List<TaskCommentModel>>?{
        var body:CommonResp<List<TaskCommentModel>>? = null
        // Every TaskCommentType name is sent as a filter, so all comment types are requested.
        val statuses = ArrayList<String>()
        for(item in TaskCommentType.values()){
            statuses.add(item.name)
        }
        val call = RetrofitManager.getRetrofitService().getSelfCheckComments(statuses.toTypedArray(), taskId)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }
    internal fun getCommentsData(){
        refreshCount++
        lifecycleScope.launch { CommentsLoader(this@TaskDetailsActivity).load() }
    }

    /**
     * Pages of 10, keyed by taskModel.taskId rather than id; index is the page number passed from
     * getStatisticsData.
     */
    internal fun getSelfCheckTaskCycleStatistics(index:Int):CommonResp<PageListContainer<TaskStatisticsModel>>?{
        var body:CommonResp<PageListContainer<TaskStatisticsModel>>? = null
        val call = RetrofitManager.getRetrofitService().getSelfCheckTaskCycleStatistics(taskModel.taskId, index, 10)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }
    internal fun getPatrolTaskCycleStatistics(index:Int):CommonResp<PageListContainer<TaskStatisticsModel>>?{
        var body:CommonResp<PageListContainer<TaskStatisticsModel>>? = null
        val call = RetrofitManager.getRetrofitService().getPatrolTaskCycleStatistics(taskModel.taskId, index, 10)
        try{
            body = RetrofitManager.transFormer(call.execute())
        } catch(e:Exception){
            e.printStackTrace()
        }
        return body
    }

    /**
     * Defaults to page 0. Refresh and load-more pass dynamicPage explicitly.
     */
    internal fun getStatisticsData(index:Int = 0){
        refreshCount++
        lifecycleScope.launch { StatisticsDataCoroutine(this@TaskDetailsActivity, index)() }
    }

    /**
     * Comment row holder; its views are looked up once when the holder is created.
     */
    class TaskDynamicHolder(var container: View) : RecyclerView.ViewHolder(container) {
        var ivHead: ImageView = container.findViewById(com.kunteng.eye.R.id.iv_head)
        var tvTitle: TextView = container.findViewById(com.kunteng.eye.R.id.tv_title)
        var tvTime: TextView = container.findViewById(com.kunteng.eye.R.id.tv_time)
        var tvType: TextView = container.findViewById(R.id.tv_type)
    }

    /**
     * Statistics row holder; the view itself is a StatisticsListView created in code.
     */
    class StaticsDynamicHolder(var container: StatisticsListView) :
        RecyclerView.ViewHolder(container)

    /**
     * Displays a mixed list of TaskCommentModel and TaskStatisticsModel, choosing the row kind by
     * the runtime class of each element.
     */
    inner class RecAdapter(var dynamicList: List<Any>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal val activity get() = this@TaskDetailsActivity

        /**
         * A formatter built with argument 2, used for both rate values of each statistics row.
         */
        private val formatter = FormatUtils.getNumberFormatter(2)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1)
                TaskDynamicHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_newtaskdetails, parent, false).apply {
                        // Main tasks show a divider under each comment row.
                        if (mainTask) {
                            val dividerLine = findViewById<View>(com.kunteng.eye.R.id.divider_line)
                            dividerLine.visibility = View.VISIBLE
                        }
                    }
                )
            else
                StaticsDynamicHolder(
                    StatisticsListView(parent.context).apply {
                        setTitleStyle(0)
                        // Explicit layout params are needed because this view is created in code,
                        // not inflated with a parent.
                        layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TaskDynamicHolder) {
                // The cast is safe only because getItemViewType gives TaskDynamicHolder to
                // TaskCommentModel elements alone.
                val dynamic = dynamicList[position] as TaskCommentModel
                this@TaskDetailsActivity.commonImgLoad(
                    holder.ivHead,
                    dynamic.favicon,
                    noCrop = true,
                    defaultRes = R.mipmap.defalut_p_icon
                )
                holder.tvTitle.text = dynamic.nameMap?.get(dynamic.creator)
                holder.tvTime.text =
                    dynamic.createdTime?.let { DateUtils.longToString(it, "yyyy-MM-dd HH:mm:ss") } ?: "--"
                // Unknown comment types fall back to "--" through commentOptions.
                holder.tvType.text = commentOptions[dynamic.commentType] ?: "--"
            } else if (holder is StaticsDynamicHolder) {
                val dynamic = dynamicList[position] as TaskStatisticsModel
                // Weekly and monthly cycles prefix the date range with the period label, for
                // example "label start~end" with dots in the dates. A null date is appended as the
                // text null.
                val cycleType = taskModel.executeRule?.cycleType
                val timeStamp = StringBuilder().apply {
                    if (cycleType == TaskCycleRule.WEEKLY.name || cycleType == TaskCycleRule.MONTHLY.name)
                        append(getString(R.string.str_period)).append(' ')
                    append(dynamic.executeDateStart?.replace("-", ".")).append('~')
                        .append(dynamic.executeDateEnd?.replace("-", "."))
                }.toString()
                // StatisticsDetailsListener receives the row's model, this adapter and the holder.
                holder.container.setType(
                    timeStamp,
                    StatisticsDetailsListener(dynamic, this@RecAdapter, holder)
                )

                // Store count comes from the activity's storeIds for every row, while the two
                // rates are specific to each cycle and get a percent sign.
                val map = mapOf(
                    getString(R.string.str_store_num) to storeIds.size.toString(),
                    getString(R.string.str_task_rate) to "${formatter.format(dynamic.finishRate)}%",
                    getString(R.string.str_finish_rate_of_plan) to "${formatter.format(dynamic.onScheduleDoneRate)}%"
                )
                holder.container.setData(map)
            }
        }

        override fun getItemCount(): Int = dynamicList.size

        /**
         * Anything that is not a TaskCommentModel is treated as a statistics row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (dynamicList[position] is TaskCommentModel)
                TYPE_COMMENT
            else
                TYPE_STATISTICS
        }
    }
}

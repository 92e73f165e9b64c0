/*
 * Runs a form for creating or editing a store task of one of four kinds: realtime, live or video
 * patrol, or store self-check. Each kind has its own TaskModel and its own map of TaskInputItem
 * rows keyed by the TYPE_ constants. refreshView builds a kind once, copies its rows into the list
 * the RecAdapter shows, and drops the rows the current settings hide. Row clicks go through
 * doAction to input handlers. These write straight into the shared TaskModel from picker
 * callbacks, activity results or EventBus result events, and they re-insert or remove dependent
 * rows next to the row that controls them. previewTask checks the model step by step, then hands
 * it to a preview screen whose result either goes back to the caller or opens the new task's
 * details.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.util.ResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.task.TaskDetailsActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.constant.TaskType
import com.norbetro.online.constant.TemplateRule
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.PairModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.tasklist.Executor
import com.norbetro.online.model.tasklist.PatrolExecutor
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.date.DayOfMonthPicker
import com.norbetro.online.widget.date.DayOfWeekPicker
import com.norbetro.online.widget.date.TimeQuantumPicker
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jsoup.helper.StringUtil

/**
 * Keeps one model and one row map per task kind, so switching tabs keeps what the user already
 * typed for each kind. After any refreshView call, taskModel and curInputData point at the kind
 * being shown.
 */
class TaskCreateActivity : BaseAppCompatActivity() {
    /**
     * Shows taskData, and is created in initView before any refreshView call needs to notify it.
     */
    private lateinit var adapter: RecAdapter
    private lateinit var templateRuleOptions: Array<String>   //自检模版规则
    private lateinit var patrolTemplateRuleOptions: Array<String>  //巡店模版规则
    private lateinit var cycleRuleOptions: Array<String>    //执行周期
    private lateinit var dayOfWeekOptions: Array<String>    //周期规则 日期范围选择
    private lateinit var parolSubTypeOptions: Array<String> //巡店模式
    /**
     * Set only by refreshView, so reading it before the first refreshView (for example while the
     * default record is still loading) throws UninitializedPropertyAccessException.
     */
    private lateinit var taskModel: TaskModel //当前显示的任务数据
    /**
     * Points at one of the four maps below, not a copy, so a lookup by TYPE_ key still finds a row
     * while that row is hidden from taskData.
     */
    private lateinit var curInputData: LinkedHashMap<Int, TaskInputItem> //当前显示的任务数据列表
    /**
     * Keys are TYPE_ constants. LinkedHashMap keeps insertion order, and that order becomes the
     * default row order when refreshView copies the values into taskData.
     */
    private val realtimePatrolData = LinkedHashMap<Int, TaskInputItem>()   //生成实时巡店任务数据列表
    private val spotPatrolData = LinkedHashMap<Int, TaskInputItem>()  //生成抽点巡店任务数据列表
    private val videoPatrolData = LinkedHashMap<Int, TaskInputItem>()  //生成视频巡店任务数据列表
    private val selfCheckData = LinkedHashMap<Int, TaskInputItem>()  //生成自检任务数据列表
    /**
     * The RecAdapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned; rows are shown or hidden by inserting into or removing from this list.
     */
    private var taskData = arrayListOf<TaskInputItem>()   //显示用的列表
    /**
     * True when the intent carried an existing task; it changes the button label, the page name
     * from getPageName and what previewTask does with the preview result.
     */
    private var isEditTask = false
    /**
     * Tab that is highlighted now; setSelectTaskTypeView restores its plain style before styling
     * the next one.
     */
    internal var selectedView: TextView? = null
    /**
     * Per-kind models stay null until that kind is first shown. Once a model is set, the matching
     * build* method returns early and the same object, with any edits already made, is reused.
     */
    internal var realtimeModel: TaskModel? = null
    internal var spotModel: TaskModel? = null
    internal var videoModel: TaskModel? = null
    internal var selfCheckModel: TaskModel? = null
    /**
     * Shared launcher for every activity started for a result on this screen; each call pairs one
     * callback with one launch.
     */
    private val forResult = ResultLauncher(this)

    /**
     * initData must run before any TaskInputItem is built, because refreshContent indexes the
     * option arrays. initView must run before refreshView, which notifies the lateinit adapter.
     * The EventBus registration comes first so the selector result events below can reach this
     * screen.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_task_create)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
        // A task in the intent means edit mode. Otherwise, when both the store and sub type extras
        // are present, they seed a new task for that store; failing that, the realtime default is
        // loaded from the server.
        val task = intent.getSerializableExtra(EXTRA_TASK) as? TaskModel
        if (task == null) {
            isEditTask = false
            //带门店参数新增任务
            val storeId = intent.getSerializableExtra(EXTRA_STORE) as? String
            val taskSubType = intent.getSerializableExtra(EXTRA_TASK_SUB_TYPE) as? String
            Log.i("PatrolApp", "$TAG-setUpViewAndData: $storeId $taskSubType")
            if (storeId != null && taskSubType != null) {
                val defaultTaskModel = TaskModel()
                defaultTaskModel.apply {
                    storeIds = this.storeIds ?: arrayListOf()
                    // The store is kept only if the user holds one of the two inspection modules
                    // for it. Otherwise storeIds stays empty and the store row starts blank.
                    val pairAuthModule = AuthModulesUtil.hasAuthModulesUnion(
                        storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                    if (pairAuthModule) {
                        storeIds!!.add(storeId)
                    }
                    this.taskSubType = taskSubType
                    // Template mode is set with no templateId; the build* methods keep a stored
                    // patrolSubType, so this survives into the form.
                    patrolSubType = PatrolSubType.PATROL_TEMPLATE.name
                }
                // Must run before refreshView. The TYPE_STORE row's refreshContent clears storeIds
                // and rebuilds it from patrolExecutors for patrol kinds, so without one executor
                // entry per store the store added above would be dropped.
                refreshPatrolExecutors(defaultTaskModel.storeIds!!, defaultTaskModel)
                refreshView(defaultTaskModel)
            } else {
                //默认实时巡店
                getDefaultTaskRecord(PatrolTaskSubType.PATROL_REALTIME.name)
            }

        } else {
            //编辑任务
            isEditTask = true
            // The submit button reads as an edit action in edit mode; its click handler stays
            // previewTask either way.
            findViewById<Button>(R.id.btn_submit).apply {
                text = getString(R.string.str_edit_task)
            }
            // The passed task becomes the model of its kind as it is, so the user's changes go
            // into that deserialized object directly.
            refreshView(task)
            // Locks the form to the edited task's kind by disabling the other tabs.
            refreshTitleView(task.taskSubType)
        }
    }

    /**
     * Separate page names let edit and create sessions be told apart by whatever consumes
     * getPageName.
     */
    override fun getPageName(): String = if (isEditTask) "TaskCreateActivity_edit" else "TaskCreateActivity"

    override fun onDestroy() {
        // Unregistering before super pairs with the register call in setUpViewAndData, so EventBus
        // holds no reference to the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        // The picked position in each picker indexes one of these arrays and also the values() of
        // the matching enum. The code therefore relies on the array order matching the declaration
        // order of TemplateRule, TaskCycleRule and PatrolSubType.
        templateRuleOptions = arrayOf(
            getString(R.string.str_template_common),
            getString(R.string.str_template_customize)
        )
        patrolTemplateRuleOptions = arrayOf(
            getString(R.string.str_template_common),
            getString(R.string.str_patrol_template_customize)
        )
        // Four entries, indexed by TaskCycleRule ordinal both in inputCycleType and in
        // refreshContent for TYPE_CYCLE_TYPE.
        cycleRuleOptions = arrayOf(
            getString(R.string.str_no_cycle),
            getString(R.string.str_cycle_of_day),
            getString(R.string.str_cycle_of_week),
            getString(R.string.str_cycle_of_month)
        )
        // Monday comes first: index 0 is Monday and index 6 is Sunday. The weekly conversions in
        // inputCycleDate and getWeeklyCycleStr depend on this order.
        dayOfWeekOptions = arrayOf(
            getString(R.string.str_monday),
            getString(R.string.str_tuesday),
            getString(R.string.str_wednesday),
            getString(R.string.str_thursday),
            getString(R.string.str_friday),
            getString(R.string.str_saturday),
            getString(R.string.str_sunday)
        )
        // Template mode first, then custom patrol, matching PatrolSubType.values() as used by
        // inputPatrolMode and TYPE_PATROL_MODE.
        parolSubTypeOptions = arrayOf(
            getString(R.string.inspection_with_template),
            getString(R.string.str_custom_patrol)
        )
    }

    private fun initView() {
        adapter = RecAdapter(taskData)
        findViewById<RecyclerView>(R.id.rv_content).apply {
            // A vertical layout manager that refuses vertical scrolling, so the list never scrolls
            // by itself and drags are not consumed by it.
            layoutManager = object : LinearLayoutManager(context, VERTICAL, false) {
                override fun canScrollVertically() = false
            }
            adapter = this@TaskCreateActivity.adapter
            // Not focusable, so the list does not take focus when rows are added or removed.
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    private fun initListener() {
        // Each tab reuses the cached model of its kind if that kind was built before; otherwise it
        // asks the server for a default record. Switching back and forth therefore keeps unsaved
        // edits.
        findViewById<TextView>(R.id.tv_task_realtime).setOnClickListener {
            if (realtimeModel != null) {
                refreshView(realtimeModel)
            } else {
                getDefaultTaskRecord(PatrolTaskSubType.PATROL_REALTIME.name)
            }
        }
        findViewById<TextView>(R.id.tv_task_spot).setOnClickListener {
            if (spotModel != null) {
                refreshView(spotModel)
            } else {
                getDefaultTaskRecord(PatrolTaskSubType.PATROL_LIVE.name)
            }
        }
        findViewById<TextView>(R.id.tv_task_video).setOnClickListener {
            if (videoModel != null) {
                refreshView(videoModel)
            } else {
                getDefaultTaskRecord(PatrolTaskSubType.PATROL_VIDEO.name)
            }
        }
        findViewById<TextView>(R.id.tv_task_self_check).setOnClickListener {
            if (selfCheckModel != null) {
                refreshView(selfCheckModel)
            } else {
                getDefaultTaskRecord(PatrolTaskSubType.SELF_CHECK.name)
            }
        }
        // Submitting never saves directly; it validates and opens the preview screen, which
        // handles the result.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            //预览页展示
            previewTask()
        }
    }

    /**
     * Relies on task_type_lay's children being in the same order as taskTypes: realtime, live,
     * video, self check. Every tab whose type differs from editType is greyed and disabled, so a
     * null editType disables all four.
     */
    private fun refreshTitleView(editType: String?) {
        val taskTypes = listOf(
            PatrolTaskSubType.PATROL_REALTIME.name,
            PatrolTaskSubType.PATROL_LIVE.name,
            PatrolTaskSubType.PATROL_VIDEO.name,
            PatrolTaskSubType.SELF_CHECK.name
        )
        val viewGroup = findViewById<LinearLayout>(R.id.task_type_lay)
        val children = viewGroup.children.toList()
        taskTypes.forEachIndexed { index, type ->
            if (type != editType) {
                (children[index] as TextView).apply {
                    setTextColor(ContextCompat.getColor(this@TaskCreateActivity, R.color.grey_99))
                    isEnabled = false
                }
            }
        }
    }

    fun refreshView(taskModel: TaskModel? = null) {
        // Every branch follows the same steps: build the kind once, make it current, reset
        // taskData to all of its rows in map order, hide rows through refreshTaskData, redraw, and
        // highlight the tab. A sub type other than the three named ones, including null, falls to
        // the realtime branch. If the kind is already built, the argument is ignored and the
        // cached model is shown.
        when (taskModel?.taskSubType) {
            PatrolTaskSubType.SELF_CHECK.name -> {
                buildSelfCheckTaskData(taskModel)
                this.taskModel = selfCheckModel!!
                curInputData = selfCheckData
                taskData.apply {
                    // Clear and addAll instead of a new list, because the adapter keeps this
                    // instance.
                    clear()
                    addAll(selfCheckData.values)
                }
                // Has to follow the addAll, so the removals apply to the freshly filled list
                // before the adapter redraws.
                refreshTaskData()
                adapter.notifyDataSetChanged()
                setSelectTaskTypeView(findViewById(R.id.tv_task_self_check))
            }
            PatrolTaskSubType.PATROL_LIVE.name -> {
                buildSpotTaskData(taskModel)
                this.taskModel = spotModel!!
                curInputData = spotPatrolData
                taskData.apply {
                    clear()
                    addAll(spotPatrolData.values)
                }
                refreshTaskData()
                adapter.notifyDataSetChanged()
                setSelectTaskTypeView(findViewById(R.id.tv_task_spot))
            }
            PatrolTaskSubType.PATROL_VIDEO.name -> {
                buildVideoTaskData(taskModel)
                this.taskModel = videoModel!!
                curInputData = videoPatrolData
                taskData.apply {
                    clear()
                    addAll(videoPatrolData.values)
                }
                refreshTaskData()
                adapter.notifyDataSetChanged()
                setSelectTaskTypeView(findViewById(R.id.tv_task_video))
            }
            else -> {
                buildRealtimeTaskData(taskModel)
                this.taskModel = realtimeModel!!
                curInputData = realtimePatrolData
                taskData.apply {
                    clear()
                    addAll(realtimePatrolData.values)
                }
                refreshTaskData()
                adapter.notifyDataSetChanged()
                setSelectTaskTypeView(findViewById(R.id.tv_task_realtime))
            }
        }
    }

    /**
     * Rows are removed only from taskData; they stay in curInputData so the input handlers can put
     * them back later. Example: a model with cycle type DAILY and templateRule CUSTOMIZE loses the
     * cycle date and template rows but keeps the template rule row.
     */
    private fun refreshTaskData() {
        // A null executeRule or cycleType counts as neither weekly nor monthly, so the cycle date
        // row is hidden.
        val cycleType = taskModel.executeRule?.cycleType
        //不为每周 &每月
        if (cycleType != TaskCycleRule.WEEKLY.name && cycleType != TaskCycleRule.MONTHLY.name) {
            curInputData[TYPE_CYCLE_DATE]?.apply {
                taskData.remove(this)
            }
        }
        //自定义巡店模式
        if (taskModel.patrolSubType == PatrolSubType.PATROL_USER_DEFINED.name) {
            // User-defined patrols need no template, so both the rule row and the template row go.
            // The ?. handles kinds whose map has no such row.
            curInputData[TYPE_TEMPLATE_RULE]?.apply {
                taskData.remove(this)
            }
            curInputData[TYPE_TEMPLATE]?.apply {
                taskData.remove(this)
            }
        }
        //自定义模版
        if (taskModel.templateRule == TemplateRule.CUSTOMIZE.name) {
            // A customized template rule keeps the rule row visible but has no template to pick.
            curInputData[TYPE_TEMPLATE]?.apply {
                taskData.remove(this)
            }
        }
    }

    /**
     * Only one tab is highlighted at a time; a null view just clears the old highlight and leaves
     * selectedView null.
     */
    private fun setSelectTaskTypeView(view: TextView?) {
        selectedView?.apply {
            setBackgroundResource(R.drawable.rectangle_white_gray)
            setTextColor(ContextCompat.getColor(this@TaskCreateActivity, R.color.black_666666))
        }
        selectedView = view?.apply {
            setBackgroundResource(R.drawable.rectangle_blue_bg)
            setTextColor(ContextCompat.getColor(this@TaskCreateActivity, R.color.window_bg_color))
        }
    }

    /**
     * Adopts the given model itself rather than a copy, then fills in the name, task type, sub
     * type and patrol mode defaults before creating rows. The order matters: each TaskInputItem
     * runs refreshContent on construction, and the TYPE_PATROL_MODE row dereferences patrolSubType
     * with !!.
     */
    private fun buildRealtimeTaskData(taskModel: TaskModel? = null) {
        if (realtimeModel != null) {
            return
        }
        realtimeModel = taskModel ?: TaskModel()
        realtimeModel!!.apply {
            // Keeps a stored name; a new task gets the patrol-task label plus the current time.
            name = taskModel?.name ?: getDefaultTaskName(false)
            this.taskType = taskModel?.taskType ?: TaskType.PATROL.name
            this.taskSubType = taskModel?.taskSubType ?: PatrolTaskSubType.PATROL_REALTIME.name
            // A stored patrolSubType always wins. Without one, a model with no templateId defaults
            // to user-defined and a model with a templateId defaults to template mode.
            patrolSubType = if (taskModel?.templateId == null) {
                taskModel?.patrolSubType ?: PatrolSubType.PATROL_USER_DEFINED.name   //默认自定义巡店
            } else {
                taskModel.patrolSubType ?: PatrolSubType.PATROL_TEMPLATE.name        //默认按模版巡店
            }
        }
        // Insertion order here is the default on-screen order: name, cycle, cycle date, date,
        // time, mode, template rule, template, store, inspector, notifier, remark.
        realtimePatrolData[TYPE_TASK_NAME] =
            TaskInputItem(realtimeModel!!, TYPE_TASK_NAME, getString(R.string.task_txt_name))
        realtimePatrolData[TYPE_CYCLE_TYPE] =
            TaskInputItem(realtimeModel!!, TYPE_CYCLE_TYPE, getString(R.string.str_cycle))
        realtimePatrolData[TYPE_CYCLE_DATE] =
            TaskInputItem(
                realtimeModel!!,
                TYPE_CYCLE_DATE,
                getString(R.string.str_cycle_date),
                hint = getString(R.string.str_task_cycle_hint)
            )
        realtimePatrolData[TYPE_DATE] =
            TaskInputItem(realtimeModel!!, TYPE_DATE, getString(R.string.str_exec_date))
        realtimePatrolData[TYPE_TIME] =
            TaskInputItem(realtimeModel!!, TYPE_TIME, getString(R.string.str_exec_time))
        realtimePatrolData[TYPE_PATROL_MODE] =
            TaskInputItem(realtimeModel!!, TYPE_PATROL_MODE, getString(R.string.str_patrol_mode))
        realtimePatrolData[TYPE_TEMPLATE_RULE] =
            TaskInputItem(
                realtimeModel!!,
                TYPE_TEMPLATE_RULE,
                getString(R.string.str_patrol_template_rule)
            )
        realtimePatrolData[TYPE_TEMPLATE] =
            TaskInputItem(realtimeModel!!, TYPE_TEMPLATE, getString(R.string.str_patrol_template))
        // Constructing this row rebuilds storeIds from patrolExecutors, so the model's store list
        // is whatever its executors list says.
        realtimePatrolData[TYPE_STORE] =
            TaskInputItem(realtimeModel!!, TYPE_STORE, getString(R.string.str_store))
        realtimePatrolData[TYPE_PERSON_PATROL] =
            TaskInputItem(realtimeModel!!, TYPE_PERSON_PATROL, getString(R.string.str_inspector))
        realtimePatrolData[TYPE_NOTIFIER] =
            TaskInputItem(realtimeModel!!, TYPE_NOTIFIER, getString(R.string.txt_notifier))
        realtimePatrolData[TYPE_REMARK] =
            TaskInputItem(realtimeModel!!, TYPE_REMARK, getString(R.string.remark))
    }

    /**
     * Same steps as buildRealtimeTaskData, for live patrol; PATROL_LIVE is the default sub type
     * and the rows are the same.
     */
    private fun buildSpotTaskData(taskModel: TaskModel? = null) {
        if (spotModel != null) {
            return
        }
        spotModel = taskModel ?: TaskModel()
        spotModel!!.apply {
            name = taskModel?.name ?: getDefaultTaskName(false)
            this.taskType = taskModel?.taskType ?: TaskType.PATROL.name
            this.taskSubType = taskModel?.taskSubType ?: PatrolTaskSubType.PATROL_LIVE.name
            patrolSubType = if (taskModel?.templateId == null) {
                taskModel?.patrolSubType ?: PatrolSubType.PATROL_USER_DEFINED.name   //默认自定义巡店
            } else {
                taskModel.patrolSubType ?: PatrolSubType.PATROL_TEMPLATE.name        //默认按模版巡店
            }
        }
        spotPatrolData[TYPE_TASK_NAME] =
            TaskInputItem(spotModel!!, TYPE_TASK_NAME, getString(R.string.task_txt_name))
        spotPatrolData[TYPE_CYCLE_TYPE] =
            TaskInputItem(spotModel!!, TYPE_CYCLE_TYPE, getString(R.string.str_cycle))
        spotPatrolData[TYPE_CYCLE_DATE] =
            TaskInputItem(
                spotModel!!,
                TYPE_CYCLE_DATE,
                getString(R.string.str_cycle_date),
                hint = getString(R.string.str_task_cycle_hint)
            )
        spotPatrolData[TYPE_DATE] =
            TaskInputItem(spotModel!!, TYPE_DATE, getString(R.string.str_exec_date))
        spotPatrolData[TYPE_TIME] =
            TaskInputItem(spotModel!!, TYPE_TIME, getString(R.string.str_exec_time))
        spotPatrolData[TYPE_PATROL_MODE] =
            TaskInputItem(spotModel!!, TYPE_PATROL_MODE, getString(R.string.str_patrol_mode))
        spotPatrolData[TYPE_TEMPLATE_RULE] =
            TaskInputItem(
                spotModel!!,
                TYPE_TEMPLATE_RULE,
                getString(R.string.str_patrol_template_rule)
            )
        spotPatrolData[TYPE_TEMPLATE] =
            TaskInputItem(spotModel!!, TYPE_TEMPLATE, getString(R.string.str_patrol_template))
        spotPatrolData[TYPE_STORE] =
            TaskInputItem(spotModel!!, TYPE_STORE, getString(R.string.str_store))
        spotPatrolData[TYPE_PERSON_PATROL] =
            TaskInputItem(spotModel!!, TYPE_PERSON_PATROL, getString(R.string.str_inspector))
        spotPatrolData[TYPE_NOTIFIER] =
            TaskInputItem(spotModel!!, TYPE_NOTIFIER, getString(R.string.txt_notifier))
        spotPatrolData[TYPE_REMARK] =
            TaskInputItem(spotModel!!, TYPE_REMARK, getString(R.string.remark))
    }

    /**
     * Video tasks have no cycle rows. The cycle type is set to NO_REPEAT even when an edited model
     * arrives with another cycle, and a missing executeRule is created first so the date row has
     * something to write to.
     */
    private fun buildVideoTaskData(taskModel: TaskModel? = null) {
        if (videoModel != null) {
            return
        }
        videoModel = taskModel ?: TaskModel()
        videoModel!!.apply {
            name = taskModel?.name ?: getDefaultTaskName(false)
            this.taskType = taskModel?.taskType ?: TaskType.PATROL.name
            this.taskSubType = taskModel?.taskSubType ?: PatrolTaskSubType.PATROL_VIDEO.name
            patrolSubType = if (taskModel?.templateId == null) {
                taskModel?.patrolSubType ?: PatrolSubType.PATROL_USER_DEFINED.name   //默认自定义巡店
            } else {
                taskModel.patrolSubType ?: PatrolSubType.PATROL_TEMPLATE.name        //默认按模版巡店
            }
            // The execution date range still lives in executeRule, which previewTask checks for
            // video tasks as well.
            executeRule = taskModel?.executeRule ?: TaskModel.ExecuteRule()
            executeRule?.apply {
                cycleType = TaskCycleRule.NO_REPEAT.name
            }
        }
        videoPatrolData[TYPE_TASK_NAME] =
            TaskInputItem(videoModel!!, TYPE_TASK_NAME, getString(R.string.task_txt_name))
        videoPatrolData[TYPE_VIDEO_DATE] =
            TaskInputItem(videoModel!!, TYPE_DATE, getString(R.string.str_exec_date))
        videoPatrolData[TYPE_TIME] =
            TaskInputItem(videoModel!!, TYPE_VIDEO_DATE, getString(R.string.video_period_xml))
        videoPatrolData[TYPE_PATROL_MODE] =
            TaskInputItem(videoModel!!, TYPE_PATROL_MODE, getString(R.string.str_patrol_mode))
        videoPatrolData[TYPE_TEMPLATE_RULE] =
            TaskInputItem(
                videoModel!!,
                TYPE_TEMPLATE_RULE,
                getString(R.string.str_patrol_template_rule)
            )
        videoPatrolData[TYPE_TEMPLATE] =
            TaskInputItem(videoModel!!, TYPE_TEMPLATE, getString(R.string.str_patrol_template))
        videoPatrolData[TYPE_STORE] =
            TaskInputItem(videoModel!!, TYPE_STORE, getString(R.string.str_store))
        videoPatrolData[TYPE_PERSON_PATROL] =
            TaskInputItem(videoModel!!, TYPE_PERSON_PATROL, getString(R.string.str_inspector))
        videoPatrolData[TYPE_NOTIFIER] =
            TaskInputItem(videoModel!!, TYPE_NOTIFIER, getString(R.string.txt_notifier))
        videoPatrolData[TYPE_REMARK] =
            TaskInputItem(videoModel!!, TYPE_REMARK, getString(R.string.remark))
    }

    /**
     * Self-check uses the store self-check task type and has no patrol mode row. Its patrolSubType
     * defaults to template mode, so refreshTaskData never hides its template rows as user-defined.
     * Its people rows are backed by storeCheckUser instead of patrolExecutors.
     */
    private fun buildSelfCheckTaskData(taskModel: TaskModel? = null) {
        if (selfCheckModel != null) {
            return
        }
        selfCheckModel = taskModel ?: TaskModel()
        selfCheckModel!!.apply {
            // The default name uses the self-inspection label, unlike the three patrol kinds.
            this.name = taskModel?.name ?: getDefaultTaskName(true)
            this.taskType = taskModel?.taskType ?: TaskType.STORE_SELF_CHECK.name
            this.taskSubType = taskModel?.taskSubType ?: PatrolTaskSubType.SELF_CHECK.name
            this.patrolSubType = taskModel?.patrolSubType ?: PatrolSubType.PATROL_TEMPLATE.name
        }
        selfCheckData[TYPE_TASK_NAME] =
            TaskInputItem(selfCheckModel!!, TYPE_TASK_NAME, getString(R.string.task_txt_name))
        selfCheckData[TYPE_CYCLE_TYPE] =
            TaskInputItem(selfCheckModel!!, TYPE_CYCLE_TYPE, getString(R.string.str_cycle))
        selfCheckData[TYPE_CYCLE_DATE] =
            TaskInputItem(
                selfCheckModel!!,
                TYPE_CYCLE_DATE,
                getString(R.string.str_cycle_date),
                hint = getString(R.string.str_task_cycle_hint)
            )
        selfCheckData[TYPE_DATE] =
            TaskInputItem(selfCheckModel!!, TYPE_DATE, getString(R.string.str_exec_date))
        selfCheckData[TYPE_TIME] =
            TaskInputItem(selfCheckModel!!, TYPE_TIME, getString(R.string.str_exec_time))
        selfCheckData[TYPE_TEMPLATE_RULE] =
            TaskInputItem(
                selfCheckModel!!,
                TYPE_TEMPLATE_RULE,
                getString(R.string.str_self_check_template_rule)
            )
        selfCheckData[TYPE_TEMPLATE] =
            TaskInputItem(selfCheckModel!!, TYPE_TEMPLATE, getString(R.string.str_self_check_template))
        selfCheckData[TYPE_STORE] =
            TaskInputItem(selfCheckModel!!, TYPE_STORE, getString(R.string.str_store))
        // The scoring row must stay directly after this one, because onSelectStoreEvent refreshes
        // both with a single notifyItemRangeChanged of length 2 starting here.
        selfCheckData[TYPE_PERSON_SELF_CHECK] =
            TaskInputItem(
                selfCheckModel!!,
                TYPE_PERSON_SELF_CHECK,
                getString(R.string.str_self_check_staff),
                hint = getString(R.string.str_default_self_check_person)
            )
        selfCheckData[TYPE_PERSON_SCORING] =
            TaskInputItem(selfCheckModel!!, TYPE_PERSON_SCORING, getString(R.string.str_inspector))
        selfCheckData[TYPE_NOTIFIER] =
            TaskInputItem(selfCheckModel!!, TYPE_NOTIFIER, getString(R.string.txt_notifier))
        selfCheckData[TYPE_REMARK] =
            TaskInputItem(selfCheckModel!!, TYPE_REMARK, getString(R.string.remark))
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast. The returns inside
     * apply leave previewTask itself, because apply is inline.
     */
    private fun previewTask() {
        taskModel.apply {
            if (TextUtils.isEmpty(name)) {
                koToast(getString(R.string.toast_edit_task_name))
                return
            }
            val rule = executeRule
            // Both ends of the execution date range are required for every kind, video included.
            if (rule == null || rule.executeDateStart == null || rule.executeDateEnd == null) {
                koToast(getString(R.string.pls_choose) + getString(R.string.str_exec_date))
                return
            }
            when (taskSubType) {
                PatrolTaskSubType.PATROL_VIDEO.name -> {
                    // Zero in either field means the video period was never picked.
                    if (videoStartTime == 0L || videoEndTime == 0L) {
                        val videoPeriod = getString(R.string.video_period_xml)
                        koToast(getString(R.string.pls_choose) + videoPeriod)
                        return
                    }
                }
                else -> {
                    // Non-video kinds need execution times instead; new rows already default them
                    // to 00:00:00 and 23:59:00, so this mainly catches models whose time row was
                    // never built.
                    if (rule.executeTimeStart == null || rule.executeTimeEnd == null) {
                        koToast(getString(R.string.pls_choose) + getString(R.string.str_exec_time))
                        return
                    }
                }
            }
            // A template id is required only under the common rule, in template mode or for
            // self-check. The customize rule needs no id.
            if (patrolSubType == PatrolSubType.PATROL_TEMPLATE.name || taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                if (templateRule == TemplateRule.COMMON.name && TextUtils.isEmpty(templateId)) {
                    if (taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                        koToast(getString(R.string.pls_choose) + getString(R.string.str_self_check_template))
                    } else {
                        koToast(getString(R.string.pls_choose) + getString(R.string.str_patrol_template))
                    }
                    return
                }
            }
            // Null and empty store lists are both rejected.
            if (storeIds.isNullOrEmpty()) {
                koToast(getString(R.string.toast_choose_task_shop))
                return
            }
            if (taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                // Every store must have both a self-check person and a scorer. With 3
                // storeCheckUser entries and only 2 carrying selfCheckUser, 2 < 3 and the toast
                // fires.
                val storeCheckUserNum = storeCheckUser?.size ?: 0
                if (getSelfCheckPersonCount(this) < storeCheckUserNum) {
                    koToast(getString(R.string.pls_choose) + getString(R.string.str_self_check_staff))
                    return
                }
                if (getScoringPersonCount(this) < storeCheckUserNum) {
                    koToast(getString(R.string.pls_choose) + getString(R.string.str_inspector))
                    return
                }
            } else {
                // A store counts as covered when it has executors, a role or a department, as
                // counted by getPatrolPersonCount.
                val patrolExecutorNum = patrolExecutors?.size ?: 0
                if (getPatrolPersonCount(this) < patrolExecutorNum) {
                    koToast(getString(R.string.pls_choose) + getString(R.string.str_inspector))
                    return
                }
            }
            // The model travels as an extra, so the preview screen works on its own marshalled
            // copy. Changes made there do not flow back into taskModel.
            val intent = Intent(this@TaskCreateActivity, TaskPreviewActivity::class.java).apply {
                putExtra("EXTRA_IS_EDIT", isEditTask)
                putExtra("EXTRA_TASK_MODEL", this@TaskCreateActivity.taskModel)
            }
            // On RESULT_OK, an edit passes the preview's result data back to the caller, and a new
            // task opens its details when the result carries a TaskId. The form finishes in both
            // cases. Any other result code leaves it open for more changes.
            forResult.with {
                if (it.resultCode == RESULT_OK) {
                    if (isEditTask) {
                        setResult(RESULT_OK, it.data)
                    } else {
                        it.data?.getStringExtra("TaskId")?.let { taskId ->
                            val intent2 = Intent(this@TaskCreateActivity, TaskDetailsActivity::class.java).apply {
                                putExtra("TASK_ID", taskId)
                                putExtra("TASK_TYPE", this@TaskCreateActivity.taskModel.taskType)
                                // create_type 0 is what this screen sends to TaskDetailsActivity
                                // for a newly created task.
                                putExtra("create_type", 0)
                            }
                            startActivity(intent2)
                        }
                    }
                    finish()
                }
            }.launch(intent)
        }
    }

    /**
     * Dispatches on the item's own type field, not the key it is stored under. A type with no
     * branch does nothing.
     */
    fun doAction(item: TaskInputItem) {
        when (item.type) {
            TYPE_TASK_NAME -> inputTaskName(item)
            TYPE_CYCLE_TYPE -> inputCycleType(item)
            TYPE_CYCLE_DATE -> inputCycleDate(item)
            TYPE_DATE -> inputDate(item)
            TYPE_TIME -> inputTime(item)
            TYPE_VIDEO_DATE -> inputVideoDate(item)
            TYPE_PATROL_MODE -> inputPatrolMode(item)
            TYPE_TEMPLATE_RULE -> inputTemplateRule(item)
            TYPE_TEMPLATE -> inputTemplate(item)
            TYPE_STORE -> inputStore(item)
            TYPE_PERSON_SELF_CHECK -> inputSelfCheckPerson(item)
            TYPE_PERSON_SCORING -> inputCScoringPerson(item)
            TYPE_PERSON_PATROL -> inputPatrolPerson(item)
            TYPE_NOTIFIER -> inputNotifier(item)
            TYPE_REMARK -> inputRemark(item)
        }
    }

    /**
     * The current text seeds the name screen. The result goes into both the row and the model, and
     * a missing extra stores an empty string, which previewTask then rejects.
     */
    private fun inputTaskName(item: TaskInputItem) {
        val intent = Intent(this, InPutTaskNameActivity::class.java).apply {
            putExtra("EXTRA_DEFAULT_NAME", item.content)
        }
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                item.content = it.data?.getStringExtra("taskName") ?: ""
                item.taskModel.name = item.content
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        }.launch(intent)
    }

    /**
     * The picker position i indexes both TaskCycleRule.values() and cycleRuleOptions. Weekly
     * clears the monthly days, monthly clears the weekly days, and anything else clears both, so
     * only the list matching cycleType keeps data.
     */
    private fun inputCycleType(item: TaskInputItem) {
        // Creates and attaches an ExecuteRule if missing, so the callback below always writes into
        // the model's own rule.
        val executeRule = item.taskModel.executeRule ?: TaskModel.ExecuteRule().also {
            item.taskModel.executeRule = it
        }
        val pickerView = PickerViewHelper.buildPicker(this) { i, _, _, _ ->
            executeRule.apply {
                cycleType = TaskCycleRule.values()[i].name
                item.content = cycleRuleOptions[i]
                when (cycleType) {
                    TaskCycleRule.WEEKLY.name -> {
                        monthlyRule?.clear()
                    }
                    TaskCycleRule.MONTHLY.name -> {
                        weeklyRule?.clear()
                    }
                    else -> {
                        weeklyRule?.clear()
                        monthlyRule?.clear()
                    }
                }
            }
            //更新周期日期
            val indexOf = taskData.indexOf(item)
            // Inserts or removes the cycle date row just after this row and refreshes its text.
            // notifyDataSetChanged is used because positions below may have shifted.
            setCycleDateView(curInputData[TYPE_CYCLE_DATE]!!, indexOf, executeRule)
            adapter.notifyDataSetChanged()
            // The picker callback expects Unit as its last expression.
            Unit
        }
        pickerView.setPicker(cycleRuleOptions.asList())
        // Preselects the stored cycle. valueOf throws IllegalArgumentException if the stored
        // string names no TaskCycleRule constant.
        executeRule.cycleType?.apply {
            pickerView.setSelectOptions(TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(this)))
        }
        pickerView.show()
    }

    /**
     * weeklyRule stores days as 1 = Sunday through 7 = Saturday, the Calendar.DAY_OF_WEEK
     * numbering, while DayOfWeekPicker works with 1 = Monday through 7 = Sunday, matching
     * dayOfWeekOptions. The monthly branch needs no conversion. Other cycle types open nothing.
     */
    private fun inputCycleDate(item: TaskInputItem) {
        val executeRule = item.taskModel.executeRule ?: TaskModel.ExecuteRule().also {
            item.taskModel.executeRule = it
        }
        when (executeRule.cycleType) {
            TaskCycleRule.WEEKLY.name -> {
                val weeklyRule =
                    executeRule.weeklyRule ?: arrayListOf<Int>().also { executeRule.weeklyRule = it }
                val checkedDays = arrayListOf<Int>()
                // Stored day to picker day: 2 gives (2 + 5) % 7 + 1 = 1, Monday, and 1 gives (1 +
                // 5) % 7 + 1 = 7, Sunday.
                weeklyRule.map {
                    //设置选中天数
                    checkedDays.add(((it + 5) % 7 + 1))
                }
                val selectedDaysCallback = object : DayOfWeekPicker.OnDaySelectedListener {
                    override fun onDaySelected(days: List<Int>) {
                        // Cleared and refilled in place, so the list already attached to
                        // executeRule is the one updated.
                        weeklyRule.clear()
                        val selectDays = arrayListOf<String>()
                        for (day in days) {
                            // Picker day to stored day: Monday 1 % 7 + 1 = 2, Sunday 7 % 7 + 1 =
                            // 1. The label comes from the picker's own number minus one.
                            val index = day % 7 + 1
                            weeklyRule.add(index)
                            selectDays.add(dayOfWeekOptions[day - 1])
                        }
                        // Labels are joined with 、 in the order the picker returns the days.
                        item.content = StringUtil.join(selectDays.toTypedArray(), "、")
                        adapter.notifyItemChanged(taskData.indexOf(item))
                    }
                }
                DayOfWeekPicker.Builder(this, selectedDaysCallback)
                    .setDays(checkedDays, emptyList())
                    .build()
                    .show()
            }
            TaskCycleRule.MONTHLY.name -> {
                // Creates and attaches the list if missing, so the callback's edits land in
                // executeRule.
                val monthlyRule =
                    executeRule.monthlyRule ?: arrayListOf<Int>().also { executeRule.monthlyRule = it }
                val selectedDaysCallback2 = object : DayOfMonthPicker.OnDaySelectedListener {
                    override fun onDaySelected(days: List<Int>) {
                        monthlyRule.clear()
                        val selectDays = arrayListOf<String>()
                        for (day in days) {
                            // Monthly days are stored unchanged; picking 1 and 15 stores [1, 15]
                            // and shows 1、15.
                            val index = day
                            monthlyRule.add(index)
                            selectDays.add(index.toString())
                        }
                        item.content = StringUtil.join(selectDays.toTypedArray(), "、")
                        adapter.notifyItemChanged(taskData.indexOf(item))
                    }
                }
                DayOfMonthPicker.Builder(this, selectedDaysCallback2)
                    .setCheckedDays(monthlyRule)
                    .build()
                    .show()
            }
        }
    }

    /**
     * The range is stored as yyyy-MM-dd strings but exchanged with SelectTimeActivity as epoch
     * millis. With no stored range, both ends start at the current time. TIME_TYPE is 1 here and 2
     * in inputVideoDate.
     */
    private fun inputDate(item: TaskInputItem) {
        val executeRule = item.taskModel.executeRule ?: TaskModel.ExecuteRule().also {
            item.taskModel.executeRule = it
        }
        val intent = Intent(this, SelectTimeActivity::class.java)
        // Both ends must be set to reuse them; a half-set range is treated like none.
        if (executeRule.executeDateStart != null && executeRule.executeDateEnd != null) {
            val startTime: Long = DateUtils.stringToLong(executeRule.executeDateStart!!, "yyyy-MM-dd")
            val endTime: Long = DateUtils.stringToLong(executeRule.executeDateEnd!!, "yyyy-MM-dd")
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
        } else {
            intent.apply {
                putExtra("startTime", System.currentTimeMillis())
                putExtra("endTime", System.currentTimeMillis())
            }
        }
        intent.putExtra(SelectTimeActivity.TIME_TYPE, 1)
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                // A missing extra falls back to 0 before formatting.
                val startTime = it.data?.getLongExtra("startTime", 0L) ?: 0L
                val endTime = it.data?.getLongExtra("endTime", 0L) ?: 0L
                executeRule.executeDateStart = DateUtils.longToStringNew(startTime, "yyyy-MM-dd")
                executeRule.executeDateEnd = DateUtils.longToStringNew(endTime, "yyyy-MM-dd")
                // Dashes become dots only in the row text; the model keeps the dashed form that
                // the picker parsing above expects.
                item.content =
                    "${executeRule.executeDateStart?.replace("-", ".")}~${executeRule.executeDateEnd?.replace("-", ".")}"
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        }.launch(intent)
    }

    /**
     * The picker starts at today's 00:00 to 23:59 unless the rule already holds times, which are
     * parsed with the HH:mm pattern. Picks are written back as HH:mm:ss, for example
     * 08:30:00~18:00:00, matching the defaults refreshContent puts into a new rule.
     */
    private fun inputTime(item: TaskInputItem) {
        val executeRule = item.taskModel.executeRule ?: TaskModel.ExecuteRule().also {
            item.taskModel.executeRule = it
        }
        // Seconds are zeroed so the default start is exactly midnight.
        val startDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        executeRule.executeTimeStart?.apply {
            startDate.time = DateUtils.stringToDate(this, "HH:mm")
        }
        val endDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 0)
        }
        executeRule.executeTimeEnd?.apply {
            endDate.time = DateUtils.stringToDate(this, "HH:mm")
        }
        TimeQuantumPicker.Builder(this, object : TimeQuantumPicker.OnTimeSelectListener {
            override fun onTimeSelect(start: Calendar, end: Calendar) {
                executeRule.executeTimeStart = DateUtils.dateToString(start.time, "HH:mm:ss")
                executeRule.executeTimeEnd = DateUtils.dateToString(end.time, "HH:mm:ss")
                item.content = "${executeRule.executeTimeStart}~${executeRule.executeTimeEnd}"
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        })
            .setRange(startDate, endDate)
            .build()
            .show()
    }

    /**
     * The rule choice also resets templateId, so a template picked under the previous rule never
     * carries over.
     */
    private fun inputTemplateRule(item: TaskInputItem) {
        //巡店时模版规则：通用，默认（自定义）   自检时模版规则：通用，自定义
        val ruleOptions =
            if (item.taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) templateRuleOptions else patrolTemplateRuleOptions
        val pickerView =
            PickerViewHelper.buildPicker(this) { i, _, _, _ ->
                item.taskModel.apply {
                    // TemplateRule.values()[i] assumes the two-entry option arrays follow the
                    // enum's order.
                    templateRule = TemplateRule.values()[i].name
                    templateId = null
                }
                item.content = ruleOptions[i]
                //刷新模版名称
                var indexOf = taskData.indexOf(item)
                val templateNameItem = curInputData[TYPE_TEMPLATE]!!
                if (item.taskModel.templateRule == TemplateRule.COMMON.name) {
                    //通用
                    if (!taskData.contains(templateNameItem)) {
                        taskData.add(++indexOf, templateNameItem)
                    }
                    // The text is blanked and the template selector opens at once, so choosing the
                    // common rule leads straight into picking a template.
                    templateNameItem.content = ""
                    //点击选择模板
                    inputTemplate(templateNameItem)
                } else {
                    //默认
                    item.taskModel.templateId = null
                    // refreshContent finds no templateId and blanks the text, so the row is empty
                    // if it is shown again later.
                    templateNameItem.refreshContent()
                    taskData.remove(templateNameItem)
                }
                // A full refresh, since a row may have been inserted or removed.
                adapter.notifyDataSetChanged()
                Unit
            }
        pickerView.setPicker(ruleOptions.asList())
        item.taskModel.templateRule?.apply {
            pickerView.setSelectOptions(TemplateRule.values().indexOf(TemplateRule.valueOf(this)))
        }
        pickerView.show()
    }

    private fun inputTemplate(item: TaskInputItem) {
        // The request goes out as a sticky event, so TemplateSelectorActivity can read it after it
        // starts. The choice comes back through onSelectTemplateEvent, matched by requestClassName
        // TAG, not as an activity result.
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    emptyList(),
                    TemplateSelectorActivity.TemplateFilterParam(true, true),
                    REQUEST_TEMPLATE,
                    requestClassName = TAG
                )
            )
        )
        val intent = Intent(this, TemplateSelectorActivity::class.java)
        startActivity(intent)
    }

    /**
     * The current store ids preselect the selector. The result arrives through onSelectStoreEvent,
     * which then rebuilds the people assignments.
     */
    private fun inputStore(item: TaskInputItem) {
        val intent = Intent(this, StoreSelectorActivity::class.java)
        val param = SelectorRequestParam(item.taskModel.storeIds ?: emptyList())
        param.requestClassName = TAG
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            singleChoose = false
            //筛选没关联门店的组
            filterNoStore = true
            //实时巡店只能选择有设备的门店
            if (item.taskModel.taskSubType == PatrolTaskSubType.PATROL_REALTIME.name) {
                // Realtime patrol hides stores without devices and filters out groups without
                // devices.
                showNoDeviceStore = false
                filterNoDeviceGroup = true
            }
            // The same two modules as the permission check in setUpViewAndData.
            authModules = listOf(
                AuthModules.INSPECTION_MANAGEMENT.name,
                AuthModules.PROCESS_INSPECTION_COMMON.name
            )
        }
        param.filterParam = filterParam
        EventBus.getDefault().postSticky(SelectorRequestEvent(param))
        startActivity(intent)
    }

    /**
     * Builds a map from store id to its current self-check person (zero or one entry per store)
     * and hands it to BatchUserSelectorActivity in a sticky event. The result callback reads that
     * same map back, so the selector's picks are expected to be written into those lists. Only the
     * first pick per store is kept, and a store with no pick keeps its previous person.
     */
    private fun inputSelfCheckPerson(item: TaskInputItem) {
        // People are assigned per store, so stores must be chosen first.
        if (item.taskModel.storeIds.isNullOrEmpty()) {
            koToast(getString(R.string.pls_choose_query_store))
            return
        }

        val users = LinkedHashMap<String, ArrayList<PairModel>>()

        item.taskModel.storeCheckUser?.apply {
            for (user in this) {
                // Entries without a storeId are skipped. A store with no person yet still gets an
                // empty list, so the selector sees every store.
                val storeId = user.storeId ?: continue
                val list = users[storeId] ?: arrayListOf()
                users[storeId] = list
                if (user.selfCheckUser != null && user.selfCheckUserName != null) {
                    list.add(PairModel(user.selfCheckUser!!, user.selfCheckUserName!!))
                }
            }
        }

        val intent = Intent(this, BatchUserSelectorActivity::class.java)
        val eventBus = EventBus.getDefault()
        eventBus.postSticky(
            BatchUserSelectorActivity.ParamsEvent(
                0,
                getString(R.string.str_self_check_staff),
                users
            )
        )
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                item.taskModel.storeCheckUser?.apply {
                    for (storeCheckUser in this) {
                        val selectUsers = users[storeCheckUser.storeId]!!
                        if (selectUsers.isNotEmpty()) {
                            storeCheckUser.selfCheckUser = selectUsers[0].id
                            // The display name comes from the contact directory rather than the
                            // selector, and falls back to an empty string.
                            storeCheckUser.selfCheckUserName =
                                DataManager.instance.findContactByUUid(storeCheckUser.selfCheckUser ?: "").nickname
                                    ?: ""
                        }
                    }
                }
                // Recounts the covered stores for the row text.
                setSelfCheckUsersView(item)
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        }.launch(intent)
    }

    /**
     * Same flow as inputSelfCheckPerson, but it reads and writes the scorer per store, the
     * patrolExecutor and patrolExecutorName of each storeCheckUser, under the inspector title.
     */
    private fun inputCScoringPerson(item: TaskInputItem) {
        if (item.taskModel.storeIds.isNullOrEmpty()) {
            koToast(getString(R.string.pls_choose_query_store))
            return
        }

        val users = linkedMapOf<String, ArrayList<PairModel>>()
        item.taskModel.storeCheckUser?.apply {
            for (user in this) {
                val storeId = user.storeId ?: continue
                val list = users[storeId] ?: arrayListOf()
                users[storeId] = list
                if (user.patrolExecutor != null && user.patrolExecutorName != null) {
                    list.add(PairModel(user.patrolExecutor!!, user.patrolExecutorName!!))
                }
            }
        }

        val intent = Intent(this, BatchUserSelectorActivity::class.java)
        val eventBus = EventBus.getDefault()
        eventBus.postSticky(
            BatchUserSelectorActivity.ParamsEvent(
                0,
                getString(R.string.str_inspector),
                users
            )
        )
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                item.taskModel.storeCheckUser?.apply {
                    for (storeCheckUser in this) {
                        val selectUsers = users[storeCheckUser.storeId]!!
                        if (selectUsers.isNotEmpty()) {
                            storeCheckUser.patrolExecutor = selectUsers[0].id
                            storeCheckUser.patrolExecutorName =
                                DataManager.instance.findContactByUUid(storeCheckUser.patrolExecutor ?: "").nickname
                                    ?: ""
                        }
                    }
                }
                setScoringUsersView(item)
                adapter.notifyItemChanged(taskData.indexOf(item))
            }

        }.launch(intent)
    }

    /**
     * Each store's inspectors are one of three kinds, recorded per store in optionTypeMap: 1 for a
     * role, 2 for a department, 0 for individual executors. When more than one is present, roleId
     * is checked before departmentId.
     */
    private fun inputPatrolPerson(item: TaskInputItem) {
        if (item.taskModel.storeIds.isNullOrEmpty()) {
            koToast(getString(R.string.pls_choose_query_store))
            return
        }

        val users = linkedMapOf<String, ArrayList<PairModel>>()
        val optionTypeMap = hashMapOf<String, Int>()

        item.taskModel.patrolExecutors?.apply {
            for (user in this) {
                // Keyed by storeId, so two PatrolExecutor entries for the same store share one
                // list and the last one sets the kind.
                val list = users[user.storeId] ?: arrayListOf()
                users[user.storeId] = list
                when {
                    user.roleId != null -> {
                        optionTypeMap[user.storeId] = 1
                        list.add(PairModel(user.roleId!!, user.roleName ?: ""))
                    }
                    user.departmentId != null -> {
                        optionTypeMap[user.storeId] = 2
                        list.add(PairModel(user.departmentId!!, user.departmentName ?: ""))
                    }
                    else -> {
                        optionTypeMap[user.storeId] = 0
                        for (executor in user.executors) {
                            list.add(PairModel(executor.executor, executor.executorName))
                        }
                    }
                }
            }
        }

        val intent = Intent(this, BatchUserSelectorActivity::class.java)
        val eventBus = EventBus.getDefault()
        // Mode 1, the kind map and the true flag let the selector switch the kind per store. The
        // callback reads optionTypeMap after the screen returns to learn the chosen kind.
        eventBus.postSticky(
            BatchUserSelectorActivity.ParamsEvent(
                1,
                getString(R.string.str_inspector),
                users,
                optionTypeMap,
                true
            )
        )
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                item.taskModel.patrolExecutors?.apply {
                    for (user in this) {
                        val selectUsers = users[user.storeId]!!
                        // All three kinds are cleared first, so a store ends up holding only the
                        // kind chosen now.
                        user.apply {
                            executors.clear()
                            departmentId = null
                            departmentName = null
                            roleId = null
                            roleName = null
                        }
                        // A store missing from optionTypeMap falls to the individual-executors
                        // branch.
                        when (optionTypeMap[user.storeId]) {
                            // Role and department keep only the first pick, while individual
                            // executors keep every pick. A store of kind 0 with picks A and B ends
                            // with two Executor entries and no role or department.
                            1 -> {
                                if (selectUsers.isNotEmpty()) {
                                    user.apply {
                                        roleId = selectUsers[0].id
                                        roleName = selectUsers[0].content
                                    }
                                }
                            }
                            2 -> {
                                if (selectUsers.isNotEmpty()) {
                                    user.apply {
                                        departmentId = selectUsers[0].id
                                        departmentName = selectUsers[0].content
                                    }
                                }
                            }
                            else -> {
                                for (selectUser in selectUsers) {
                                    user.executors.add(Executor(selectUser.id, selectUser.content))
                                }
                            }
                        }
                    }
                }
                setPatrolUsersView(item)
                adapter.notifyItemChanged(taskData.indexOf(item))
            }

        }.launch(intent)
    }

    /**
     * Video periods are stored as epoch millis in the model, not as strings, and zero means unset.
     * With no stored period, both ends start at the current time.
     */
    private fun inputVideoDate(item: TaskInputItem) {
        val intent = Intent(this, SelectTimeActivity::class.java).apply {
            if (item.taskModel.videoStartTime != 0L && item.taskModel.videoEndTime != 0L) {
                putExtra("startTime", item.taskModel.videoStartTime)
                putExtra("endTime", item.taskModel.videoEndTime)
            } else {
                putExtra("startTime", System.currentTimeMillis())
                putExtra("endTime", System.currentTimeMillis())
            }
            putExtra(SelectTimeActivity.TIME_TYPE, 2)
        }
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                val startTime = it.data?.getLongExtra("startTime", 0L) ?: 0L
                val endTime = it.data?.getLongExtra("endTime", 0L) ?: 0L
                item.taskModel.apply {
                    videoStartTime = startTime
                    videoEndTime = endTime
                }
                // The row shows days only, in yyyy.MM.dd form, while the millis keep the full
                // pick.
                item.content =
                    "${DateUtils.longToStringNew(startTime, "yyyy.MM.dd")}~${DateUtils.longToStringNew(endTime, "yyyy.MM.dd")}"
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        }.launch(intent)
    }

    /**
     * The picked position indexes both PatrolSubType.values() and parolSubTypeOptions.
     * User-defined mode clears the template fields and hides both template rows; template mode
     * shows them again and resets them.
     */
    private fun inputPatrolMode(item: TaskInputItem) {
        val pickerView = PickerViewHelper.buildPicker(this) { i, _, _, _ ->
            item.taskModel.patrolSubType = PatrolSubType.values()[i].name
            item.content = parolSubTypeOptions[i]
            val indexOf = taskData.indexOf(item)
            when (PatrolSubType.values()[i]) {
                //自定义巡查
                PatrolSubType.PATROL_USER_DEFINED -> {
                    // Clearing the rule and id means a user-defined task carries no template into
                    // the preview.
                    item.taskModel.templateRule = null
                    item.taskModel.templateId = null
                    curInputData[TYPE_TEMPLATE_RULE]?.apply {
                        taskData.remove(this)
                    }
                    curInputData[TYPE_TEMPLATE]?.apply {
                        taskData.remove(this)
                    }
                }
                //按模版巡查
                else -> {
                    val nameItem = curInputData[TYPE_TEMPLATE]!!
                    if (!taskData.contains(nameItem)) {
                        // Both rows are inserted at indexOf + 1, the template row first, so the
                        // rule row lands before it: a mode row at 5 gives the rule at 6 and the
                        // template at 7.
                        taskData.add(indexOf + 1, nameItem)
                    }
                    val ruleItem = curInputData[TYPE_TEMPLATE_RULE]!!
                    if (!taskData.contains(ruleItem)) {
                        taskData.add(indexOf + 1, ruleItem)
                    }
                    // Entering template mode always resets to the common rule with no template, so
                    // a template must be picked again before previewTask passes.
                    item.taskModel.apply {
                        templateRule = TemplateRule.COMMON.name
                        templateId = null
                    }
                    curInputData[TYPE_TEMPLATE_RULE]?.refreshContent()
                    curInputData[TYPE_TEMPLATE]?.refreshContent()
                }
            }
            adapter.notifyDataSetChanged()
            Unit
        }
        pickerView.setPicker(parolSubTypeOptions.asList())
        // Preselects the stored mode; valueOf throws if the string names no PatrolSubType
        // constant.
        item.taskModel.patrolSubType?.apply {
            pickerView.setSelectOptions(PatrolSubType.values().indexOf(PatrolSubType.valueOf(this)))
        }
        pickerView.show()
    }

    /**
     * Current notifiers preselect the user selector through a sticky request. The picks come back
     * through onUserSelector, not as an activity result.
     */
    private fun inputNotifier(item: TaskInputItem) {
        val intent = Intent(this, UserSelectorActivity::class.java)
        val eventBus = EventBus.getDefault()
        val user = SelectorRequestParam(
            item.taskModel.notifier ?: emptyList(),
            requestCode = REQUEST_NOTIFIERS,
            requestClassName = TAG
        )
        eventBus.postSticky(SelectorRequestEvent(user))
        startActivity(intent)
    }

    /**
     * The stored remark seeds the editor, and RESULT_CODE_ADDIDEA goes in the index extra. On
     * RESULT_OK the returned remark, or an empty string, replaces both the model's remark and the
     * row text.
     */
    private fun inputRemark(item: TaskInputItem) {
        val intent = Intent(this, AddRemarkActivity::class.java).apply {
            putExtra("index", RESULT_CODE_ADDIDEA)
            putExtra("remarkinfo", item.taskModel.remark ?: "")
        }
        forResult.with {
            if (it.resultCode == RESULT_OK) {
                item.taskModel.remark = it.data?.getStringExtra("remark") ?: ""
                item.content = item.taskModel.remark ?: ""
                adapter.notifyItemChanged(taskData.indexOf(item))
            }
        }.launch(intent)
    }

    /**
     * position is the cycle type row's index, so the date row is placed right after it. Weekly and
     * monthly cycles show it with freshly formatted days; any other cycle removes it. Removing a
     * row that is not shown does nothing.
     */
    private fun setCycleDateView(item: TaskInputItem, position: Int, executeRule: TaskModel.ExecuteRule) {
        when (executeRule.cycleType) {
            TaskCycleRule.WEEKLY.name -> {
                if (!taskData.contains(item)) {
                    taskData.add(position + 1, item)
                }
                item.content = getWeeklyCycleStr(executeRule.weeklyRule ?: emptyList())
            }
            TaskCycleRule.MONTHLY.name -> {
                if (!taskData.contains(item)) {
                    taskData.add(position + 1, item)
                }
                item.content = getMonthlyCycleStr(executeRule.monthlyRule ?: emptyList())

            }
            else -> {
                taskData.remove(item)
            }
        }
    }

    /**
     * The row shows how many stores have a self-check person, through the fmt_selected_for_stores
     * format. Zero leaves it blank, so the placeholder hint appears.
     */
    private fun setSelfCheckUsersView(item: TaskInputItem) {
        val count = getSelfCheckPersonCount(item.taskModel)
        item.content =
            if (count > 0) String.format(getString(R.string.fmt_selected_for_stores), count)
            else ""
    }

    /**
     * The same as setSelfCheckUsersView, for the per-store scorer count.
     */
    private fun setScoringUsersView(item: TaskInputItem) {
        val count = getScoringPersonCount(item.taskModel)
        item.content =
            if (count > 0) String.format(getString(R.string.fmt_selected_for_stores), count)
            else ""
    }

    /**
     * The same pattern for patrol inspectors, counting stores with any kind of assignment.
     */
    private fun setPatrolUsersView(item: TaskInputItem) {
        val count = getPatrolPersonCount(item.taskModel)
        item.content =
            if (count > 0) String.format(getString(R.string.fmt_selected_for_stores), count)
            else ""
    }

    //自检人员数
    private fun getSelfCheckPersonCount(model: TaskModel): Int {
        // Counts stores, not people: each storeCheckUser with a non-null selfCheckUser adds one,
        // and a null list gives 0.
        var personCount = 0
        model.storeCheckUser?.apply {
            for (user in this) {
                if (user.selfCheckUser != null) {
                    personCount++
                }
            }
        }
        return personCount
    }

    //评分人人员数
    private fun getScoringPersonCount(model: TaskModel): Int {
        // One count per storeCheckUser whose scorer, patrolExecutor, is set.
        var personCount = 0
        model.storeCheckUser?.apply {
            for (user in this) {
                if (user.patrolExecutor != null) {
                    personCount++
                }
            }
        }
        return personCount
    }

    //巡店人员数
    private fun getPatrolPersonCount(model: TaskModel): Int {
        // A store counts once if it has any executor, a role or a department; two executors in one
        // store still add only one.
        var personCount = 0
        model.patrolExecutors?.apply {
            for (user in this) {
                if (user.executors.isNotEmpty() || user.roleId != null || user.departmentId != null) {
                    personCount++
                }
            }
        }
        return personCount
    }

    private fun getDefaultTaskName(isSelfCheck: Boolean): String {
        // The current time in yyyy-MM-dd HH:mm is appended directly to the kind's label, so each
        // new form gets a time-stamped default name.
        val date: String = DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        return if (isSelfCheck) "${getString(R.string.str_store_self_inspection_task)}$date" else "${getString(R.string.str_shop_tour_task)}$date"
    }

    /**
     * Converts stored days, 1 = Sunday to 7 = Saturday, into labels joined with 、. An empty list
     * gives an empty string, which lets the row show its placeholder.
     */
    private fun getWeeklyCycleStr(weeklyRule: List<Int>): String {
        if (weeklyRule.isEmpty()) {
            return ""
        }
        val daysOfWeek = arrayListOf<String>()
        weeklyRule.map {
            // (it + 5) % 7 maps a stored day to a dayOfWeekOptions index: 2 (Monday) gives 0, 1
            // (Sunday) gives 6, 7 (Saturday) gives 5.
            daysOfWeek.add(dayOfWeekOptions[(it + 5) % 7])
        }
        return StringUtil.join(daysOfWeek.toTypedArray(), "、")
    }

    /**
     * Numbers are shown as stored, joined with 、; an empty list gives an empty string.
     */
    private fun getMonthlyCycleStr(monthlyRule: List<Int>): String {
        if (monthlyRule.isEmpty()) {
            return ""
        }
        val monthly = arrayListOf<String>()
        monthlyRule.map {
            monthly.add(it.toString())
        }
        return StringUtil.join(monthly.toTypedArray(), "、")
    }

    /**
     * Replaces the executor list with one blank PatrolExecutor per store id, in store order, named
     * from the cached store map. This discards every earlier inspector choice, so a store change
     * means picking inspectors again.
     */
    private fun refreshPatrolExecutors(storeIds: List<String>, taskModel: TaskModel) {
        val patrolExecutors =
            taskModel.patrolExecutors ?: arrayListOf<PatrolExecutor>().also { taskModel.patrolExecutors = it }
        patrolExecutors.clear()
        for (id in storeIds) {
            val store = DataManager.instance.findStoreInAllStoreMap(id)
            val patrolExecutor = PatrolExecutor(
                arrayListOf(),
                id,
                store?.name ?: ""
            )
            patrolExecutors.add(patrolExecutor)
        }
    }

    /**
     * Runs on the main thread because it touches the adapter. Events meant for other screens are
     * ignored through requestClassName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val param = event.param.copy()
        // Always applies to the kind currently shown, whatever kind opened the selector.
        val item = curInputData[TYPE_STORE]!!
        item.taskModel.storeIds = item.taskModel.storeIds ?: arrayListOf()
        // The selected leaf ids replace the list in place rather than being merged into it.
        item.taskModel.storeIds!!.apply {
            clear()
            addAll(param.rootNode.selectedLeaveNodeIdList)
        }
        val storeIds = item.taskModel.storeIds!!
        // Self-check rebuilds storeCheckUser with one entry per store; patrol kinds rebuild
        // patrolExecutors. Either way, earlier people choices are dropped.
        if (item.taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
            item.taskModel.storeCheckUser = item.taskModel.storeCheckUser ?: arrayListOf()
            item.taskModel.storeCheckUser!!.apply {
                clear()
                for (id in storeIds) {
                    val store = DataManager.instance.findStoreInAllStoreMap(id)
                    val storeCheckUser = TaskModel.StoreCheckUser().apply {
                        this.storeId = id
                        this.storeName = store?.name
                        // A store's manager becomes its default self-check person, but only if a
                        // non-empty contact name is found for the manager id. The scorer starts
                        // unset.
                        if (store != null && store.storeManagerId != null) {
                            val name = DataManager.instance.findContactByUUid(store.storeManagerId!!).nickname ?: ""
                            if (!TextUtils.isEmpty(name)) {
                                this.selfCheckUser = store.storeManagerId
                                this.selfCheckUserName = name
                            }
                        }
                    }
                    add(storeCheckUser)
                }
            }
            val selfCheckItem = curInputData[TYPE_PERSON_SELF_CHECK]!!
            setSelfCheckUsersView(selfCheckItem)
            val scoringItem = curInputData[TYPE_PERSON_SCORING]!!
            setScoringUsersView(scoringItem)
            // Refreshes the self-check row and the scoring row that follows it with a single range
            // of two.
            adapter.notifyItemRangeChanged(taskData.indexOf(selfCheckItem), 2)
        } else {
            refreshPatrolExecutors(storeIds, item.taskModel)
            val itemPatrol = curInputData[TYPE_PERSON_PATROL]!!
            setPatrolUsersView(itemPatrol)
            adapter.notifyItemChanged(taskData.indexOf(itemPatrol))
        }
        // The row shows the store count through have_choosen_stores, including when the count is
        // zero.
        item.content = String.format(getString(R.string.have_choosen_stores), storeIds.size)
        adapter.notifyItemChanged(taskData.indexOf(item))
    }

    /**
     * The picked template's name and id come from the selector's root node; a missing id becomes
     * an empty string, which previewTask treats as not chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val paramCopy = event.param.copy()
        val item = curInputData[TYPE_TEMPLATE]
        item?.content = paramCopy.rootNode.nodeName ?: ""
        item?.taskModel?.templateId = paramCopy.rootNode.nodeId ?: ""
        adapter.notifyItemChanged(taskData.indexOf(item))
    }

    /**
     * The selected user ids replace the notifier list in place. Zero selections blank the row,
     * otherwise it shows the count through str_count_of_person.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val paramCopy = event.param.copy()
        val item = curInputData[TYPE_NOTIFIER]!!
        item.taskModel.notifier = item.taskModel.notifier ?: arrayListOf()
        item.taskModel.notifier!!.apply {
            clear()
            addAll(paramCopy.rootNode.selectedLeaveNodeIdList)
        }
        val count = item.taskModel.notifier!!.size
        item.content = if (count == 0) "" else String.format(getString(R.string.str_count_of_person), count)
        adapter.notifyItemChanged(taskData.indexOf(item))
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled when the activity is destroyed.
     */
    private fun getDefaultTaskRecord(taskSubType: String) {
        //读取最近一次同类任务作为默认数据
        lifecycleScope.launch { loadDefaultTaskRecord(taskSubType) }
    }

    /**
     * execute() is a synchronous Retrofit call that blocks the calling thread, so this must run
     * off the main thread. Any exception, network failures included, is printed and yields null;
     * otherwise the response goes through RetrofitManager.transFormer.
     */
    fun getSelfCheckTaskRecord(): CommonResp<TaskModel>? {
        var result: CommonResp<TaskModel>? = null
        val latelySelfCheckRecord = RetrofitManager.retrofitService.getLatelySelfCheckRecord()
        try {
            result = RetrofitManager.transFormer(latelySelfCheckRecord.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The same blocking pattern as getSelfCheckTaskRecord, asking the server for the latest patrol
     * task of the given sub type.
     */
    fun getPatrolTaskRecord(taskSubType: String): CommonResp<TaskModel>? {
        var result: CommonResp<TaskModel>? = null
        val latelyPatrolTaskRecord = RetrofitManager.retrofitService.getLatelyPatrolTaskRecord(taskSubType)
        try {
            result = RetrofitManager.transFormer(latelyPatrolTaskRecord.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * An inner class so convert can reach the activity's strings and doAction.
     */
    inner class RecAdapter(data: ArrayList<TaskInputItem>) :
        BaseQuickAdapter<TaskInputItem, BaseViewHolder>(R.layout.item_input_view, data) {

        /**
         * Binds one row: title, an optional hint line, a placeholder and the current content. A
         * row click goes to doAction with the bound item.
         */
        override fun convert(helper: BaseViewHolder, item: TaskInputItem) {
            val itemLay = helper.getView<View>(R.id.item_lay)
            val nameTv = helper.getView<TextView>(com.kunteng.eye.R.id.tv_title)
            val hintTv = helper.getView<TextView>(R.id.tv_hint)
            val contentTv: TextView = helper.getView(com.kunteng.eye.R.id.tv_content)
            nameTv?.text = item.title
            // The hint line is removed from layout when empty, so rows without a hint take no
            // extra height.
            if (TextUtils.isEmpty(item.hint)) {
                hintTv?.visibility = View.GONE
            } else {
                hintTv?.visibility = View.VISIBLE
                hintTv?.text = item.hint
            }
            // The name and remark rows ask the user to type; every other row asks the user to
            // choose.
            if (item.type == TYPE_TASK_NAME || item.type == TYPE_REMARK) {
                contentTv.hint = getString(R.string.txt_please_input_hint)
            } else {
                contentTv.hint = getString(R.string.txt_please_choose_hint)
            }
            contentTv.text = item.content
            //点击事件
            itemLay?.setOnClickListener { doAction(item) }
        }

        // the screen the rows belong to (ConvertClickListener hands clicks to it)
        val activity: TaskCreateActivity get() = this@TaskCreateActivity
    }

    /**
     * An inner class so refreshContent can use the activity's option arrays, string resources and
     * count helpers. content is the text shown on the right of the row, and type decides both how
     * it is derived and what doAction opens.
     */
    inner class TaskInputItem(
        var taskModel: TaskModel,
        var type: Int,
        var title: String = "",
        var content: String = "",
        var hint: String = ""
    ) {
        init {
            // Content is computed at construction, which can also write defaults into taskModel,
            // so the model's fields must be set before the item is built.
            refreshContent()
        }

        /**
         * Recomputes content from the model and fills some gaps in the model as it goes: cycle
         * type defaults to NO_REPEAT, time to 00:00:00~23:59:00, template rule to COMMON, and the
         * notifier list is created. For stores, storeIds is rebuilt from the people lists.
         */
        fun refreshContent() {
            when (type) {
                TYPE_TASK_NAME -> {
                    content = taskModel.name ?: ""
                }
                TYPE_CYCLE_TYPE -> {
                    val executeRule = taskModel.executeRule ?: TaskModel.ExecuteRule().also {
                        taskModel.executeRule = it
                    }
                    // A missing cycle type is written back as NO_REPEAT, so later code can rely on
                    // it being set.
                    executeRule.cycleType = executeRule.cycleType ?: TaskCycleRule.NO_REPEAT.name
                    val indexOf =
                        TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(executeRule.cycleType!!))
                    content = cycleRuleOptions[indexOf]
                }
                // No else branch: for other cycle types, content keeps its previous value.
                TYPE_CYCLE_DATE -> {
                    val executeRule = taskModel.executeRule
                    when (executeRule?.cycleType) {
                        TaskCycleRule.WEEKLY.name -> {
                            content = getWeeklyCycleStr(executeRule.weeklyRule ?: emptyList())
                        }
                        TaskCycleRule.MONTHLY.name -> {
                            content = getMonthlyCycleStr(executeRule.monthlyRule ?: emptyList())
                        }
                    }
                }
                // Content stays as it was unless both ends of the date range exist.
                TYPE_DATE -> {
                    taskModel.executeRule?.apply {
                        if (executeDateStart != null && executeDateEnd != null) {
                            content =
                                "${executeDateStart?.replace("-", ".")}~${executeDateEnd?.replace("-", ".")}"
                        }
                    }
                }
                TYPE_TIME -> {
                    // A full-day window is stored as the default, so a new form passes the time
                    // check in previewTask without the user opening the picker.
                    taskModel.executeRule = taskModel.executeRule ?: TaskModel.ExecuteRule()
                    taskModel.executeRule!!.apply {
                        if (executeTimeStart == null || executeTimeEnd == null) {
                            executeTimeStart = "00:00:00"
                            executeTimeEnd = "23:59:00"
                        }
                        content = "${executeTimeStart}~${executeTimeEnd}"
                    }
                }
                // Zero in either field means the video period is unset, and content is left
                // unchanged.
                TYPE_VIDEO_DATE -> {
                    if (taskModel.videoStartTime != 0L && taskModel.videoEndTime != 0L) {
                        content =
                            "${
                                DateUtils.longToStringNew(
                                    taskModel.videoStartTime,
                                    "yyyy.MM.dd"
                                )
                            }~${
                                DateUtils.longToStringNew(
                                    taskModel.videoEndTime,
                                    "yyyy.MM.dd"
                                )
                            }"
                    }
                }
                TYPE_PATROL_MODE -> {
                    // patrolSubType must already be set, as the build* methods ensure, because of
                    // the !!.
                    content =
                        parolSubTypeOptions[PatrolSubType.values()
                            .indexOf(PatrolSubType.valueOf(taskModel.patrolSubType!!))]
                }
                TYPE_TEMPLATE_RULE -> {
                    // Defaults the rule to COMMON in the model and picks the label set by kind, so
                    // self-check and patrol tasks show different names for the same rule.
                    taskModel.templateRule = taskModel.templateRule ?: TemplateRule.COMMON.name
                    content =
                        if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name)
                            templateRuleOptions[TemplateRule.values()
                                .indexOf(TemplateRule.valueOf(taskModel.templateRule!!))]
                        else patrolTemplateRuleOptions[TemplateRule.values()
                            .indexOf(TemplateRule.valueOf(taskModel.templateRule!!))]
                }
                // Blank unless the id matches a template in DataManager's cache; an unknown id
                // also shows blank.
                TYPE_TEMPLATE -> {
                    content = ""
                    taskModel.templateId?.apply {
                        content = DataManager.instance.findTemplateById(this)?.name ?: ""
                    }
                }
                TYPE_STORE -> {
                    // storeIds is derived rather than trusted: self-check takes the ids from
                    // storeCheckUser, patrol kinds from patrolExecutors. A model with neither ends
                    // with an empty list and a blank row.
                    taskModel.storeIds = taskModel.storeIds ?: arrayListOf()
                    taskModel.storeIds!!.clear()
                    if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                        //自检任务
                        taskModel.storeCheckUser?.apply {
                            for (user in this) {
                                user.storeId?.apply {
                                    taskModel.storeIds!!.add(this)
                                }
                            }
                        }
                    } else {
                        taskModel.patrolExecutors?.apply {
                            for (patrolExecutor in this) {
                                taskModel.storeIds!!.add(patrolExecutor.storeId)
                            }
                        }
                    }
                    content =
                        if (taskModel.storeIds!!.isNotEmpty())
                            String.format(getString(R.string.have_choosen_stores), taskModel.storeIds!!.size)
                        else ""
                }
                TYPE_PERSON_SELF_CHECK -> {
                    setSelfCheckUsersView(this)
                }
                TYPE_PERSON_SCORING -> {
                    setScoringUsersView(this)
                }
                TYPE_PERSON_PATROL -> {
                    setPatrolUsersView(this)
                }
                TYPE_NOTIFIER -> {
                    // Creates the notifier list if missing, so onUserSelector and the preview
                    // always find a list.
                    val notifier = taskModel.notifier ?: arrayListOf<String>().also { taskModel.notifier = it }
                    content =
                        if (notifier.isNotEmpty()) String.format(
                            getString(R.string.str_count_of_person),
                            notifier.size
                        ) else ""
                }
                TYPE_REMARK -> {
                    content = taskModel.remark ?: ""
                }
            }
        }
    }

    companion object {
        const val TAG = "TaskCreateActivity"
        /**
         * The sender must use this constant, since the key string is matched exactly.
         */
        const val EXTRA_TASK = "EXTRA_TASk" //EDIT TASK
        const val EXTRA_STORE = "EXTRA_STORE"
        const val EXTRA_TASK_SUB_TYPE = "EXTRA_TASK_SUB_TYPE"
        /**
         * Request codes travel inside SelectorRequestParam; results are matched by
         * requestClassName, as the result handlers here show.
         */
        const val REQUEST_TEMPLATE = 301
        const val REQUEST_STORES = 304
        const val REQUEST_NOTIFIERS = 305
        /**
         * Sent to AddRemarkActivity as its index extra.
         */
        const val RESULT_CODE_ADDIDEA = 0x7
        /**
         * Row types serve as keys in the per-kind maps and as the dispatch value in doAction and
         * refreshContent.
         */
        const val TYPE_TASK_NAME = 101 //任务名称
        const val TYPE_CYCLE_TYPE = 102 //巡店周期类型
        const val TYPE_CYCLE_DATE = 103 //巡店周期日期
        const val TYPE_DATE = 104 //巡店日期
        const val TYPE_TIME = 105 //巡店时间
        const val TYPE_VIDEO_DATE = 106 //视频巡店日期
        const val TYPE_PATROL_MODE = 107 //巡店模式
        const val TYPE_TEMPLATE_RULE = 108 //模版规则
        const val TYPE_TEMPLATE = 109 //模版
        const val TYPE_STORE = 110 //巡店门店
        const val TYPE_PERSON_SELF_CHECK = 111 //自检人
        const val TYPE_PERSON_SCORING = 112 //评分人
        const val TYPE_PERSON_PATROL = 113 //巡查人
        const val TYPE_NOTIFIER = 114 //任务通知人
        const val TYPE_REMARK = 115 //任务备注
    }
}

/*
 * Shows a read-only summary of a task assembled on an earlier screen and submits it to the server
 * as a new task or as an edit. setUpViewAndData runs initData, initView and initListener in that
 * order, and the order matters because the later two read the lateinit fields that initData sets.
 * initData reads the TaskModel and edit flag from the starting intent, builds the display strings
 * and a flat list of PreviewExecutor rows, and creates two list fragments. initView fills the
 * labels and hides rows by task subtype. initListener wires the submit button and keeps a two-page
 * ViewPager2 in step with a radio group. Submitting runs one of four blocking Retrofit calls on
 * the IO dispatcher and, on success, returns the task id to the caller and finishes.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.norbetro.online.R
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.constant.TemplateRule
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.task.TaskPreviewListFragment
import com.norbetro.online.model.task.PreviewExecutor
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskPreviewActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * Intent extra keys the starting screen must use: a boolean that selects the edit
         * endpoints, and the Serializable TaskModel to preview.
         */
        const val EXTRA_IS_EDIT = "EXTRA_IS_EDIT"
        const val EXTRA_TASK_MODEL = "EXTRA_TASK_MODEL"
    }

    /**
     * Holds exactly two pages, the store list and the personnel list, in the order that ViewPager
     * positions 0 and 1 and the radio buttons rb_store and rb_staff rely on.
     */
    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var taskModel: TaskModel

    /**
     * Chooses between the create endpoints (false, the default when the extra is absent) and the
     * edit endpoints, which also send taskModel.taskId.
     */
    private var isEditTask = false

    /**
     * Each option array is indexed by the ordinal of an enum value, so its order must follow that
     * enum's declaration order.
     */
    private lateinit var templateRuleOptions: Array<String>
    private lateinit var patrolTemplateRuleOptions: Array<String>
    private lateinit var cycleRuleOptions: Array<String>
    private lateinit var dayOfWeekOptions: Array<String>

    /**
     * Maps enum names, as stored in the task's string fields, to localized labels; a name that is
     * not a key yields null and leaves the label blank.
     */
    private lateinit var patrolTypeMap: Map<String, String>
    private lateinit var patrolModeMap: Map<String, String>

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_taskpreview)
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        isEditTask = intent.getBooleanExtra(EXTRA_IS_EDIT, false)
        // The caller must supply a TaskModel under EXTRA_TASK_MODEL, because the cast to a
        // non-null type throws if the extra is missing.
        taskModel = intent.getSerializableExtra(EXTRA_TASK_MODEL) as TaskModel

        templateRuleOptions = arrayOf(getString(R.string.str_template_common), getString(R.string.str_template_customize))
        patrolTemplateRuleOptions = arrayOf(getString(R.string.str_template_common), getString(R.string.str_patrol_template_customize))

        cycleRuleOptions = arrayOf(getString(R.string.str_no_cycle), getString(R.string.str_cycle_of_day), getString(R.string.str_cycle_of_week), getString(R.string.str_cycle_of_month))
        dayOfWeekOptions = arrayOf(getString(R.string.str_monday), getString(R.string.str_tuesday), getString(R.string.str_wednesday), getString(R.string.str_thursday), getString(R.string.str_friday), getString(R.string.str_saturday), getString(R.string.str_sunday))

        patrolTypeMap = mapOf(
                PatrolTaskSubType.PATROL_REALTIME.name to getString(R.string.str_live_tour),
                PatrolTaskSubType.PATROL_LIVE.name to getString(R.string.str_on_site_inspection),
                PatrolTaskSubType.PATROL_VIDEO.name to getString(R.string.str_video_inspection),
                PatrolTaskSubType.SELF_CHECK.name to getString(R.string.str_store_self_inspection)
        )

        patrolModeMap = mapOf(
                PatrolSubType.PATROL_TEMPLATE.name to getString(R.string.inspection_with_template),
                PatrolSubType.PATROL_USER_DEFINED.name to getString(R.string.str_custom_patrol)
        )

        // Flattens the task's assignees into one PreviewExecutor list, shaped differently for
        // self-check tasks and for the other subtypes.
        val list = ArrayList<PreviewExecutor>()
        // A self-check task gives two rows per store entry: the self-check user with type 0, then
        // the patrol executor with type 1. Null fields become empty strings, so a store with three
        // entries yields six rows.
        if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
            taskModel.storeCheckUser?.forEach {
                val owner = PreviewExecutor().apply {
                    this.storeId = it.storeId ?: ""
                    this.storeName = it.storeName ?: ""
                    this.userId = it.selfCheckUser ?: ""
                    this.userName = it.selfCheckUserName ?: ""
                    this.type = 0
                }

                val executor = PreviewExecutor().apply {
                    this.storeId = it.storeId ?: ""
                    this.storeName = it.storeName ?: ""
                    this.userId = it.patrolExecutor ?: ""
                    this.userName = it.patrolExecutorName ?: ""
                    this.type = 1
                }
                list.add(owner)
                list.add(executor)
            }
        } else {
            // For other subtypes, each entry contributes either one row for a role, or else one
            // row for a department, or else one row per individual executor. selectOption records
            // which case applied: 1 for a role, 2 for a department, 0 for individuals.
            taskModel.patrolExecutors?.forEach {
                if (it.roleId != null) {
                    list.add(PreviewExecutor().apply {
                        this.storeId = it.storeId
                        this.storeName = it.storeName
                        // userId carries the role id, not a person id, so readers must check
                        // selectOption before treating it as a user.
                        this.userId = it.roleId!!
                        this.userName = it.roleName ?: ""
                        this.type = 1
                        this.selectOption = 1
                    })
                } else if (it.departmentId != null) {
                    list.add(PreviewExecutor().apply {
                        this.storeId = it.storeId
                        this.storeName = it.storeName
                        this.userId = it.departmentId!!
                        this.userName = it.departmentName ?: ""
                        this.type = 1
                        this.selectOption = 2
                    })
                } else {
                    it.executors.forEach { execute ->
                        list.add(PreviewExecutor().apply {
                            this.storeId = it.storeId
                            this.storeName = it.storeName
                            this.userId = execute.executor
                            this.userName = execute.executorName
                            this.type = 1
                            this.selectOption = 0
                        })
                    }
                }
            }
        }


        // Replaces the activity's intent with a fresh one that carries only the executor list, so
        // anything that reads getIntent afterwards no longer sees the two starting extras. Those
        // extras were read above, before this replacement.
        intent = Intent()
        intent.putExtra("TASK_STORE_EXECUTORS", list)

        // The string arguments distinguish the two pages; their order fixes which page sits at
        // position 0 and which at position 1.
        fragments = arrayListOf(TaskPreviewListFragment("Store_list"), TaskPreviewListFragment("personnel_list"))
    }

    private fun initView() {
        val taskNameTv = findViewById<TextView>(R.id.tv_task_Name)
        taskNameTv.text = taskModel.name ?: ""


        // Video patrols have no repeat cycle, so the cycle row is hidden for them instead of being
        // filled.
        if (taskModel.taskSubType != PatrolTaskSubType.PATROL_VIDEO.name) {
            taskModel.executeRule?.cycleType?.let {
                val cycleRuleTv = findViewById<TextView>(R.id.tv_task_cycle)
                // Maps the cycle type name to its label through the enum ordinal, for example the
                // second declared TaskCycleRule gives the second string. An unrecognized name
                // makes valueOf throw IllegalArgumentException.
                cycleRuleTv.text = cycleRuleOptions[TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(it))]
            }
        } else {
            val re_Task_cycle = findViewById<RelativeLayout>(R.id.re_Task_cycle)
            re_Task_cycle.visibility = View.GONE
        }


        // The date range is shown for every subtype that has an execute rule, but the daily time
        // window only for non-video tasks.
        taskModel.executeRule?.let { ruleModel ->
            buildDateView(ruleModel)

            if (taskModel.taskSubType != PatrolTaskSubType.PATROL_VIDEO.name) {
                if (ruleModel.executeTimeStart != null && ruleModel.executeTimeEnd != null) {
                    val tv_task_time = findViewById<TextView>(R.id.tv_task_time)
                    tv_task_time.text = "${ruleModel.executeTimeStart}~${ruleModel.executeTimeEnd}"
                }
            } else {
                val re_Task_time = findViewById<RelativeLayout>(R.id.re_Task_time)
                re_Task_time.visibility = View.GONE
            }
        }

        // For video patrols the date row is made visible. It shows a start~end range only when
        // both timestamps are non-zero; otherwise it shows "--".
        if (taskModel.taskSubType == PatrolTaskSubType.PATROL_VIDEO.name) {
            val re_Task_video_date = findViewById<RelativeLayout>(R.id.re_Task_video_date)
            re_Task_video_date.visibility = View.VISIBLE
            if (taskModel.videoStartTime != 0L){
                if (taskModel.videoEndTime != 0L){
                    val tv_task_video_date = findViewById<TextView>(R.id.tv_task_video_date)
                    tv_task_video_date.text = DateUtils.longToStringNew(taskModel.videoStartTime,"yyyy.MM.dd")+"~"+DateUtils.longToStringNew(taskModel.videoEndTime,"yyyy.MM.dd")
                }else{
                    val tv_task_video_date = findViewById<TextView>(R.id.tv_task_video_date)
                    tv_task_video_date.text = "--"
                }
            }else{
                val tv_task_video_date = findViewById<TextView>(R.id.tv_task_video_date)
                tv_task_video_date.text = "--"
            }
        }

        // 巡检方式
        val tv_task_shop_way = findViewById<TextView>(R.id.tv_task_shop_way)
        tv_task_shop_way.text = patrolTypeMap[taskModel.taskSubType]

        // 巡检模式
        val tv_task_patrol_mode = findViewById<TextView>(R.id.tv_task_patrol_mode)
        tv_task_patrol_mode.text = patrolModeMap[taskModel.patrolSubType]

        val tv_notifier = findViewById<TextView>(R.id.tv_notifier)
        // Formats the notifier count into the localized template, counting a null list as 0.
        tv_notifier.text = String.format(getString(R.string.str_count_of_person), taskModel.notifier?.size ?: 0)

        val tv_remark = findViewById<TextView>(R.id.tv_remark)
        tv_remark.text = taskModel.remark ?: "--"


        // User-defined patrol mode skips the template rule text and the template name below.
        if (taskModel.patrolSubType == PatrolSubType.PATROL_USER_DEFINED.name) {
            findViewById<RelativeLayout>(R.id.re_Task_template_rule).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.re_Task_template).visibility = View.GONE
        } else {

        // Only the row captions change by subtype here; the values for those rows are set below.
        if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
            val tv_template_rule = findViewById<TextView>(R.id.tv_template_rule)
            tv_template_rule.text = getString(R.string.str_self_check_template_rule)

            val tv_template = findViewById<TextView>(R.id.tv_template)
            tv_template.text = getString(R.string.str_self_check_template)
        } else {
            val tv_template_rule = findViewById<TextView>(R.id.tv_template_rule)
            tv_template_rule.text = getString(R.string.str_patrol_template_rule)

            val tv_template = findViewById<TextView>(R.id.tv_template)
            tv_template.text = getString(R.string.str_patrol_template)
        }


        // Picks the option array by subtype and indexes it by the TemplateRule ordinal, so both
        // arrays must list their entries in the enum's declaration order.
        taskModel.templateRule?.let { templateRoule ->
            if (taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name) {
                val tv_task_template_rule = findViewById<TextView>(R.id.tv_task_template_rule)
                tv_task_template_rule.text = templateRuleOptions[TemplateRule.values().indexOf(TemplateRule.valueOf(templateRoule))]
            } else {
                val tv_task_template_rule = findViewById<TextView>(R.id.tv_task_template_rule)
                tv_task_template_rule.text = patrolTemplateRuleOptions[TemplateRule.values().indexOf(TemplateRule.valueOf(templateRoule))]
            }

        }
        // The template row is made visible only for the COMMON rule. Its name comes from
        // DataManager's lookup, and an unknown id leaves the text blank.
        taskModel.templateId?.let {
            if (taskModel.templateRule == TemplateRule.COMMON.name) {
                val re_Task_template = findViewById<RelativeLayout>(R.id.re_Task_template)
                re_Task_template.visibility = View.VISIBLE
                val tv_task_template = findViewById<TextView>(R.id.tv_task_template)
                tv_task_template.text = DataManager.instance.findTemplateById(it)?.name
            }
        }

        }

        // Fills the cycle-date row, revealing it only for weekly and monthly cycles. Any other
        // cycle type sets empty text and leaves the row's layout visibility unchanged.
        taskModel.executeRule?.let { ruleModel ->
            val textView = findViewById<TextView>(R.id.tv_task_cycle_date)
            textView.text = when (ruleModel.cycleType) {
                TaskCycleRule.WEEKLY.name -> {
                    val re_task_cycle_date = findViewById<RelativeLayout>(R.id.re_task_cycle_date)
                    re_task_cycle_date.visibility = View.VISIBLE
                    val list = ArrayList<String>()
                    ruleModel.weeklyRule?.forEach {
                        // Shifts each weekly value onto the Monday-first array: 2 maps to
                        // (2+5)%7=0 (Monday), 1 maps to 6 (Sunday), and 7 maps to 5 (Saturday).
                        list.add(dayOfWeekOptions[(it + 5) % 7])
                    }
                    // Days keep the order of weeklyRule, joined with the ideographic comma; an
                    // empty or null rule shows "--".
                    if (list.isNotEmpty()) list.joinToString("、") else "--"
                }
                TaskCycleRule.MONTHLY.name -> {
                    val re_task_cycle_date = findViewById<RelativeLayout>(R.id.re_task_cycle_date)
                    re_task_cycle_date.visibility = View.VISIBLE
                    ruleModel.monthlyRule?.let {
                       // Monthly values are joined as they are, with no sorting or label lookup,
                       // and a null or empty list shows "--".
                       if (it.isEmpty()) "--" else it.joinToString("、")
                    } ?: "--"
                }
                else -> ""
            }
        }
    }


    private fun initListener() {
        val btn_commit_task = findViewById<TextView>(R.id.btn_commit_task)
        // The one button serves both flows; isEditTask, fixed in initData, decides which request
        // is sent.
        btn_commit_task.setOnClickListener {
            if (isEditTask) {
                submitEditTask()
            } else {
                submitTask()
            }
        }

        val radio_group = findViewById<RadioGroup>(R.id.radio_group)

        // Tapping a radio button moves the pager. The page callback below then checks that same
        // button, which is already checked, so nothing changes and the round trip stops there.
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_store -> {
                    findViewById<ViewPager2>(R.id.vp_executor).run {
                        currentItem = 0
                    }
                }
                R.id.rb_staff -> {
                    findViewById<ViewPager2>(R.id.vp_executor).run {
                        currentItem = 1
                    }
                }
            }
        }
        val vp_executor = findViewById<ViewPager2>(R.id.vp_executor)
        vp_executor.apply {
            // With only two pages, a limit of 1 keeps both fragments alive while the user switches
            // between them.
            offscreenPageLimit = 1
            adapter = PagerAdapter(this@TaskPreviewActivity as FragmentActivity, fragments)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Swiping the pager updates the radio group, so the selected tab always matches
                // the visible page.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    when (position) {
                        0 -> {
                            val rb_store = this@TaskPreviewActivity.findViewById<RadioButton>(R.id.rb_store)
                            rb_store.isChecked = true
                        }
                        1 -> {
                            val rb_staff = this@TaskPreviewActivity.findViewById<RadioButton>(R.id.rb_staff)
                            rb_staff.isChecked = true
                        }
                    }
                }
            })
        }

    }

    /**
     * Shows the execute date range with dashes replaced by dots, so yyyy-MM-dd becomes yyyy.MM.dd.
     * If either end is null, it shows "--" instead.
     */
    private fun buildDateView(ruleModel: TaskModel.ExecuteRule) {
        if (ruleModel.executeDateStart != null && ruleModel.executeDateEnd != null) {
            val tv_task_date = findViewById<TextView>(R.id.tv_task_date)
            tv_task_date.text = (ruleModel.executeDateStart?.replace("-", ".")
                    ?: "") + "~" + (ruleModel.executeDateEnd?.replace("-", ".")
                    ?: "")
        } else {
            val tv_task_date = findViewById<TextView>(R.id.tv_task_date)
            tv_task_date.text = "--"
        }
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled if the activity is destroyed. The
     * network call runs on Dispatchers.IO, and the code after withContext runs back on the main
     * thread.
     */
    private fun submitTask() {
        lifecycleScope.launch {
            showWaitDialog()

            val resp = withContext(Dispatchers.IO) {
                // Self-check tasks and all other subtypes are sent to different create endpoints.
                when (taskModel.taskSubType) {
                    PatrolTaskSubType.SELF_CHECK.name -> {
                        // 创建并发布自检任务
                        createSelfCheckTask()
                    }
                    else -> {
                        // 创建并发布巡检任务
                        createPatrolTask()
                    }
                }

            }

            // The dialog is dismissed before the result is handled, whether the request succeeded,
            // failed or returned null.
            cancleDialog()

            // 判断提交结果，成功后返回任务列表
            if (resp?.isSucceed == true) {
                koToast(getString(R.string.submit_sucessful_title))
                val data = Intent()
                // Passes the main sub-task id back to the caller as "TaskId" with RESULT_OK; the
                // id is null if the response has no data.
                data.putExtra("TaskId", resp.data?.mainSubTaskId)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                // A null response, from a caught exception, or an empty or literal "null" error
                // description falls back to the generic failure text.
                var message = resp?.errorDescription
                if ("null" == message || TextUtils.isEmpty(message)) {
                    message = resources.getString(R.string.txt_submit_filad)
                }
                koToast(message.toString());
            }
        }
    }

    /**
     * Mirrors submitTask step for step but calls the edit endpoints, which also take the existing
     * taskId.
     */
    @MainThread
    private fun submitEditTask() {
        lifecycleScope.launch {
            showWaitDialog()

            val resp = withContext(Dispatchers.IO) {
                when (taskModel.taskSubType) {
                    PatrolTaskSubType.SELF_CHECK.name -> {
                        // 编辑并发布自检任务
                        editSelfCheckTask()

                    }
                    else -> {
                        // 编辑并发布巡检任务
                        editPatrolTask()
                    }
                }

            }

            cancleDialog()

            // 判断提交结果，成功后返回任务列表
            if (resp?.isSucceed == true) {
                koToast(getString(R.string.submit_sucessful_title))
                val data = Intent()
                data.putExtra("TaskId", resp.data?.mainSubTaskId)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                var message = resp?.errorDescription
                if ("null" == message || TextUtils.isEmpty(message)) {
                    message = resources.getString(R.string.txt_submit_filad)
                }
                koToast(message.toString());
            }
        }
    }


    // 自检提交任务
    @WorkerThread
    fun createSelfCheckTask(): CommonResp<TaskModel>? {
        // Blocks on call.execute(), so it must run off the main thread; submitTask calls it inside
        // withContext(Dispatchers.IO).
        val call = RetrofitManager.getRetrofitService().createSelfCheckTask(RetrofitManager.switchModelToBody(taskModel))
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    //编辑自检任务
    @WorkerThread
    fun editSelfCheckTask(): CommonResp<TaskModel>? {
        // Sends the whole current taskModel as the body, keyed by taskModel.taskId, and blocks
        // until the response arrives.
        val call = RetrofitManager.getRetrofitService().editSelfCheckTask(taskModel.taskId, RetrofitManager.switchModelToBody(taskModel))
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    //提交门店/栏目巡检任务
    @WorkerThread
    fun createPatrolTask(): CommonResp<TaskModel>? {
        // The endpoint for every non-self-check subtype. It is blocking, and a failure returns
        // null in the same way as above.
        val call = RetrofitManager.getRetrofitService().createPatrolTask(RetrofitManager.switchModelToBody(taskModel))
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    //编辑门店/栏目巡检任务
    @WorkerThread
    fun editPatrolTask(): CommonResp<TaskModel>? {
        // Edits a non-self-check task by taskId. It is blocking and must run on a worker thread,
        // and any exception yields null.
        val call = RetrofitManager.getRetrofitService().editPatrolTask(taskModel.taskId, RetrofitManager.switchModelToBody(taskModel))
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }
}

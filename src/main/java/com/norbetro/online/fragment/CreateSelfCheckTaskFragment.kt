/*
 * Builds the form for creating or editing a store self-check task. A TaskModel is filled either
 * from the intent extra or from defaults, and each field is shown in the form. Pickers and
 * selector screens let the user change the fields. Store, template and notifier selectors are
 * opened after posting a sticky EventBus request tagged with TAG, and their answers come back as
 * EventBus result events that are accepted only when they carry that tag. Date range, self-check
 * staff and preview screens answer through Activity Result launchers instead. initData must run
 * before initView and initListener, because both read its lateinit fields. The user counts must be
 * recomputed after every change to storeCheckUsers, because previewTask validates against them.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.MultiUserSelectorActivity
import com.norbetro.online.activity.newactivity.TaskPreviewActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.task.TaskDetailsActivity
import com.norbetro.online.base.BaseFragment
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
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.TaskModel.ExecuteRule
import com.norbetro.online.retrofit.model.TaskModel.StoreCheckUser
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.date.DayOfMonthPicker
import com.norbetro.online.widget.date.DayOfWeekPicker
import com.norbetro.online.widget.date.TimeQuantumPicker

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jsoup.helper.StringUtil

/**
 * 创建巡查任务（自检任务）
 */
class CreateSelfCheckTaskFragment : BaseFragment() {

    /**
     * TAG is written into every selector request as requestClassName, and each result handler
     * ignores events whose requestClassName differs. REQUEST_TEMPLATE is sent as the template
     * request code. REQUEST_NOTIFIERS is sent as the notifier request's requestUid string.
     */
    companion object {
        const val TAG = "CreateSelfCheckTaskFragment"
        /**
         * Intent key for the Serializable TaskModel. A usable value here switches the fragment
         * into edit mode.
         */
        const val EXTRA_TASK = "EXTRA_TASk"

        const val RESULT_CODE_STORESHOP = 1
        const val RESULT_CODE_SHOPTEMPLATE = 2
        const val RESULT_CODE_TIME = 5
        const val RESULT_CODE_REMINDREUL = 6
        const val RESULT_CODE_ADDIDEA = 7
        const val RESULT_CODE_RECEIVEREPORT = 8
        const val REQUEST_TEMPLATE = 301 // 选择模板请求码
        const val REQUEST_STORES = 304
        const val REQUEST_NOTIFIERS = "305"
    }

    /**
     * Display labels are matched by position. templateRuleOptions follows TemplateRule.values(),
     * cycleRuleOptions follows TaskCycleRule.values(), and dayOfWeekOptions starts at Monday.
     */
    lateinit var dayOfWeekOptions: Array<out String>
    lateinit var templateRuleOptions: Array<out String>
    lateinit var cycleRuleOptions: Array<out String>

    /**
     * After initData, executeRule is the same object assigned to taskModel.executeRule, so edits
     * to it are carried into the model sent to the preview.
     */
    lateinit var taskModel: TaskModel
    lateinit var executeRule: ExecuteRule

    /**
     * Chosen in onViewCreated from whether the intent carried a task. It changes the submit label
     * and what happens on an OK preview result.
     */
    private var isEditTask = false

    /**
     * weeklyRule holds Calendar day-of-week values, where Sunday is 1 and Saturday is 7.
     * monthlyRule holds day-of-month numbers. resetCycleDate empties whichever list does not
     * belong to the current cycle type.
     */
    lateinit var weeklyRule:MutableList<Int>
    private lateinit var monthlyRule:MutableList<Int>
    /**
     * Kept parallel: one StoreCheckUser per selected store id. initData and onSelectStoreEvent
     * always rebuild both lists together.
     */
    lateinit var storeIds:ArrayList<String>
    private lateinit var notifiers:ArrayList<String>
    lateinit var storeCheckUsers:ArrayList<StoreCheckUser>

    /**
     * Number of storeCheckUsers entries with a self-check user or patrol executor set. They are
     * recomputed only by setSelectedUsersView and read by previewTask.
     */
    private var selfCheckUserCount = 0
    private var patrolExecutorCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_createselfchecktask, container,false)
    }

    /**
     * Picks the create or edit path. In edit mode the form is built at once. In create mode it is
     * built only after getDefaultTaskRecord finishes, so rows have no click listeners until then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before any selector can be opened so that result events are received. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        // The safe cast gives null both when the extra is absent and when it is not a TaskModel,
        // and either case takes the create path.
        val task = activity?.intent?.getSerializableExtra(EXTRA_TASK) as? TaskModel
        if (task == null) {
            this.isEditTask = false
            // Shows the loading spinner while the default record request runs.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            getDefaultTaskRecord()
        } else {
            // Edit mode has nothing to reload, so pull-to-refresh is turned off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
            this.isEditTask = true
            initData(task)
            initView()
            initListener()
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Prepares the labels and the model for initView and initListener. Each list field gets a new
     * list, which is then assigned onto taskModel or executeRule. The handlers later clear and
     * refill these same lists rather than replacing them.
     */
    fun initData(task:TaskModel?=null) {
        this.templateRuleOptions = arrayOf(getString(R.string.str_template_common),getString(
            R.string.str_template_customize))
        this.cycleRuleOptions = arrayOf(getString(R.string.str_no_cycle),getString(R.string.str_cycle_of_day),getString(
            R.string.str_cycle_of_week),getString(R.string.str_cycle_of_month))
        this.dayOfWeekOptions = arrayOf(getString(R.string.str_monday),getString(R.string.str_tuesday),getString(
            R.string.str_wednesday),getString(R.string.str_thursday),getString(R.string.str_friday),getString(
            R.string.str_saturday),getString(R.string.str_sunday))
        
        // In edit mode taskModel is the passed object itself, so every later change is made
        // directly on it.
        this.taskModel = task ?: TaskModel()
        this.taskModel.name = task?.name ?: getDefaultTaskName()


        this.executeRule = task?.executeRule ?: ExecuteRule()
        // A missing cycle type becomes NO_REPEAT, so initView always has a name to look up.
        this.executeRule.cycleType = this.executeRule.cycleType ?: TaskCycleRule.NO_REPEAT.name
        this.taskModel.executeRule = this.executeRule
        
        // Rule days are copied only when they match the cycle type. For example, a MONTHLY task
        // that also carries weeklyRule [2, 3] starts here with an empty weeklyRule.
        this.weeklyRule = ArrayList<Int>()
        if (this.executeRule.cycleType == TaskCycleRule.WEEKLY.name && this.executeRule.weeklyRule != null)
            this.weeklyRule.addAll(this.executeRule.weeklyRule!!)

        this.monthlyRule = ArrayList<Int>()
        if (this.executeRule.cycleType == TaskCycleRule.MONTHLY.name && this.executeRule.monthlyRule != null)
            this.monthlyRule.addAll(this.executeRule.monthlyRule!!)

        this.executeRule.weeklyRule = this.weeklyRule
        this.executeRule.monthlyRule = this.monthlyRule
        
        // A task without a template rule defaults to COMMON, which makes previewTask require a
        // template id.
        this.taskModel.templateRule = this.taskModel.templateRule ?: TemplateRule.COMMON.name
        this.notifiers = ArrayList<String>()
        task?.notifier?.let {
            this.notifiers.addAll(it)
        }
        this.taskModel.notifier = this.notifiers
         
        this.storeIds = ArrayList<String>()
        this.storeCheckUsers = ArrayList<StoreCheckUser>()
        // Names are resolved from the cached store and contact data for display. Stores no longer
        // found in the store map are left out of both lists, which keeps storeIds and
        // storeCheckUsers parallel.
        task?.storeCheckUser?.forEach {
            it.storeName = DataManager.instance.findStoreInAllStoreMap(it.storeId?:"")?.name ?: ""
            it.selfCheckUserName = DataManager.instance.findContactByUUid(it.selfCheckUser ?: "").nickname ?: ""
            it.patrolExecutorName = DataManager.instance.findContactByUUid(it.patrolExecutor ?: "").nickname ?: ""
            // 如果门店已经不存在的话，不放入选择结果中
            val storeId = it.storeId
            if (storeId != null && DataManager.instance.findStoreInAllStoreMap(storeId) != null) {
                this.storeIds.add(storeId)
                this.storeCheckUsers.add(it)
            }
        }
        this.taskModel.storeCheckUser = this.storeCheckUsers
        this.taskModel.storeIds = this.storeIds
        this.taskModel.remark = task?.remark ?: ""
    }

    /**
     * Writes the current model into the views. It reads the lateinit fields, so it must run after
     * initData.
     */
    fun initView() {
        if (isEditTask) {
            this.requireView().findViewById<Button>(R.id.btn_submit).text = getString(R.string.str_edit_task)
        }
        this.requireView().findViewById<TextView>(R.id.tv_task_Name).text = this.taskModel.name ?: ""
        this.executeRule.cycleType?.let{
            // The label is picked by the enum constant's position. valueOf throws
            // IllegalArgumentException for a name that is not a TaskCycleRule constant.
            this.requireView().findViewById<TextView>(R.id.tv_task_cycle).text = cycleRuleOptions[TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(it))]
        }
        setCycleDateView()

        if (this.executeRule.executeDateStart != null && this.executeRule.executeDateEnd != null) {
            // Dates are shown only when both ends are set, with dashes turned into dots, in the
            // form yyyy.MM.dd~yyyy.MM.dd.
            this.requireView().findViewById<TextView>(R.id.tv_task_date).text = "${this.executeRule.executeDateStart?.replace("-",".")}~${this.executeRule.executeDateEnd?.replace("-",".")}"
        }
        if (this.executeRule.executeTimeStart != null && this.executeRule.executeTimeEnd != null) {
            this.requireView().findViewById<TextView>(R.id.tv_task_time).text = "${this.executeRule.executeTimeStart}~${this.executeRule.executeTimeEnd}"
        }
        taskModel.templateRule?.let{
            // A CUSTOMIZE rule hides the template row, and previewTask checks the template only
            // for COMMON.
            this.requireView().findViewById<TextView>(R.id.tv_task_template_rule).text = templateRuleOptions[TemplateRule.values().indexOf(TemplateRule.valueOf(it))]
            if (it == TemplateRule.CUSTOMIZE.name) {
                requireView().findViewById<RelativeLayout>(R.id.re_Task_template).visibility = View.GONE
            }
        }
        taskModel.templateId?.let {
            val t = DataManager.instance.findTemplateById(it)
            // The template name comes from the cached templates. An id not found there leaves the
            // text empty.
            this.requireView().findViewById<TextView>(R.id.tv_task_template).text = t?.name ?: null
        }

        // An empty selection shows nothing. Otherwise the count is formatted in, for example 3 for
        // three stores.
        this.requireView().findViewById<TextView>(R.id.tv_task_store).text = if (this.storeIds.isEmpty()) { "" } else { String.format(getString(R.string.have_choosen_stores),this.storeIds.size) }
        setSelectedUsersView()
        this.requireView().findViewById<TextView>(R.id.tv_task_notifier).text = if(this.notifiers.isEmpty()) { "" } else { String.format(getString(R.string.str_count_of_person),this.notifiers.size) }
        this.requireView().findViewById<TextView>(R.id.tv_task_remark).text = this.taskModel.remark ?: ""
    }

    /**
     * Wires every row to its picker or selector. It is called once per path, after initView.
     */
    fun initListener() {
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_Name).setOnClickListener(TaskNameClickListener(this@CreateSelfCheckTaskFragment))
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_cycle).setOnClickListener(CycleRuleClickListener(this@CreateSelfCheckTaskFragment))
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_cycle_date).setOnClickListener(WeekOrMonthClickListener())
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_date).setOnClickListener(DateRangeClickListener())
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_time).setOnClickListener(TimeRangeClickListener())
        // The sticky request carries the current storeIds so the selector can preselect them,
        // allows multiple choice and sets filterNoStore. The answer arrives in onSelectStoreEvent.
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_store).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(this@CreateSelfCheckTaskFragment.context,StoreSelectorActivity::class.java)
                val param = SelectorRequestParam(storeIds)
                param.requestClassName = TAG
                param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply{
                    singleChoose = false
                    filterNoStore = true
                }
                EventBus.getDefault().postSticky(SelectorRequestEvent(param))
                this@CreateSelfCheckTaskFragment.startActivity(intent)
            }
        })
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_template_rule).setOnClickListener(TemplateRuleClickListener())
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_template).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@CreateSelfCheckTaskFragment.selectTemplate()
            }
        })
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_self_check_staff).setOnClickListener(
            StoreUserClickListener())
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_inspector).setOnClickListener(
            MultiUserClickListener(
                this@CreateSelfCheckTaskFragment
            ))
        // The click target is the notifier TextView rather than its row. The current notifiers are
        // sent for preselection, and the answer arrives in onUserSelector.
        this.requireView().findViewById<TextView>(R.id.tv_task_notifier).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(this@CreateSelfCheckTaskFragment.activity,UserSelectorActivity::class.java)
                 EventBus.getDefault().postSticky(
                     SelectorRequestEvent(SelectorRequestParam(this@CreateSelfCheckTaskFragment.notifiers,
                         requestUid = REQUEST_NOTIFIERS, requestClassName = TAG))
                 )
                this@CreateSelfCheckTaskFragment.startActivity(intent)
            }
        })
        this.requireView().findViewById<RelativeLayout>(R.id.re_Task_remark).setOnClickListener(RemarkClickListener(this@CreateSelfCheckTaskFragment))
        this.requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                previewTask()
            }
        })
    }

    /**
     * Drops rule days that do not belong to the current cycle type. Switching to WEEKLY empties
     * monthlyRule, switching to MONTHLY empties weeklyRule, and any other type empties both.
     */
    fun resetCycleDate() {
        val cycleType = this.executeRule.cycleType
        if (cycleType == TaskCycleRule.WEEKLY.name) {
            this.monthlyRule.clear()
        } else if (cycleType == TaskCycleRule.MONTHLY.name)  {
            this.weeklyRule.clear()
        } else {
            this.weeklyRule.clear()
            this.monthlyRule.clear()
        }
    }

    /**
     * The cycle-date row is shown only for WEEKLY and MONTHLY, with the matching day list as text.
     * Every other type hides it.
     */
    fun setCycleDateView() {
        val cycleType = this.executeRule.cycleType
        if (cycleType == TaskCycleRule.WEEKLY.name) {
            requireView().findViewById<RelativeLayout>(R.id.re_Task_cycle_date).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_task_cycle_date).text = getWeeklyCycleStr()

        } else if (cycleType == TaskCycleRule.MONTHLY.name) {
            requireView().findViewById<RelativeLayout>(R.id.re_Task_cycle_date).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_task_cycle_date).text = getMonthlyCycleStr()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.re_Task_cycle_date).visibility = View.GONE
        }
    }

    /**
     * Recounts the users and refreshes both labels. For example, with three stores of which two
     * have a self-check user, selfCheckUserCount becomes 2, and previewTask then rejects the form
     * because 2 < 3.
     */
    fun setSelectedUsersView() {
        this.selfCheckUserCount = 0
        this.patrolExecutorCount = 0
        this.storeCheckUsers.forEach {
            if (it.selfCheckUser != null) {
                this.selfCheckUserCount += 1
            }
            if (it.patrolExecutor != null) {
                this.patrolExecutorCount += 1
            }
        }
        requireView().findViewById<TextView>(R.id.tv_task_self_check_staff).text = if (this.selfCheckUserCount > 0) { String.format(getString(R.string.fmt_selected_for_stores), this.selfCheckUserCount) } else { "" }
        requireView().findViewById<TextView>(R.id.tv_task_inspector).text = if (this.patrolExecutorCount > 0) { String.format(getString(R.string.fmt_selected_for_stores), this.patrolExecutorCount) } else { "" }
    }

    /**
     * The default name is the self-inspection label followed by the current time in yyyy-MM-dd
     * HH:mm.
     */
    private fun getDefaultTaskName(): String {
        val str = DateUtils.longToString(System.currentTimeMillis(),"yyyy-MM-dd HH:mm")
        return "${getString(R.string.str_store_self_inspection_task)}${str}"
    }

    /**
     * (item + 5) % 7 turns a Calendar value into a Monday-first index: Monday 2 gives 0, Saturday
     * 7 gives 5 and Sunday 1 gives 6. Names are joined with "、" in list order.
     */
    private fun getWeeklyCycleStr(): String {
        if (this.weeklyRule.isNullOrEmpty()) {
            return ""
        } else {
            val arrays = ArrayList<String>()
            for (item in this.weeklyRule) {
                arrays.add(this.dayOfWeekOptions[(item + 5) % 7])
            }
            return StringUtil.join(arrays.toTypedArray(),"、")
        }
    }

    /**
     * Days are joined in list order, so [1, 15, 28] becomes "1、15、28". An empty list gives "".
     */
    private fun getMonthlyCycleStr(): String {
        if (this.monthlyRule.isNullOrEmpty()) {
            return ""
        } else {
            val arrays = ArrayList<String>()
            for (item in this.monthlyRule) {
                arrays.add("${item}")
            }
            return StringUtil.join(arrays.toTypedArray(),"、")
        }
    }

    /**
     * Posts a single-choice template request with no preselection, the shop template type and
     * REQUEST_TEMPLATE, then opens the selector. The choice comes back in onSelectTemplateEvent.
     */
    fun selectTemplate() {
        // 发送模板选择事件
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    listOf(),
                    TemplateSelectorActivity.TemplateFilterParam(
                        isSingleChoose = true,
                        templateType = RESULT_CODE_SHOPTEMPLATE
                    ),
                    REQUEST_TEMPLATE,
                    requestClassName = TAG
                )
            )
        )

        // 启动模板选择界面
        Intent(activity, TemplateSelectorActivity::class.java).apply {
            this@CreateSelfCheckTaskFragment.startActivity(this)
        }
    }

    
    /**
     * Runs on the main thread. It rebuilds every StoreCheckUser from the new store list, so patrol
     * executors chosen earlier are dropped. The self-check user is prefilled with the store
     * manager only when that contact has a non-empty nickname.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        // 检查请求来源
        if (event.param.requestClassName != TAG) {
            return
        }

        // Reads the event through a copy of its param.
        val param = event.param.copy()
        // 获取选中的门店列表
        this.storeIds.clear()
        // clear plus addAll keeps the same list object that initData gave to taskModel.
        this.storeIds.addAll(param.rootNode.selectedLeaveNodeIdList)
        this.storeCheckUsers.clear()
        this.storeIds.forEach{
            val s = DataManager.instance.findStoreInAllStoreMap(it)
            val item = StoreCheckUser()
            item.storeId = it
            item.storeName = s?.name
            s?.storeManagerId?.let {
                val name = DataManager.instance.findContactByUUid(it).nickname
                if (!TextUtils.isEmpty(name)) {
                    item.selfCheckUser = it
                    item.selfCheckUserName = name
                }
            }
            this.storeCheckUsers.add(item)
        }
        // 更新UI显示
        requireView().findViewById<TextView>(R.id.tv_task_store).text = String.format(getString(R.string.have_choosen_stores), this.storeIds.size)
        // Required after rebuilding storeCheckUsers, because previewTask compares these counts
        // with the new list size.
        setSelectedUsersView()
    }

    /**
     * Stores the chosen template id. A null nodeId becomes an empty string, which
     * TextUtils.isEmpty still treats as unset, so previewTask keeps asking for a template under
     * COMMON.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        // 检查请求来源
        if (event.param.requestClassName != TAG) {
            return
        }
        val param = event.param.copy()

        // 更新UI显示
        requireView().findViewById<TextView>(R.id.tv_task_template).text = param.rootNode.nodeName ?: ""
        this.taskModel.templateId = param.rootNode.nodeId ?: ""
    }

    /**
     * Replaces the notifier list in place and shows the count, or nothing when the selection is
     * empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        val param = event.param.copy()
        this.notifiers.clear()
        this.notifiers.addAll(param.rootNode.selectedLeaveNodeIdList)
        requireView().findViewById<TextView>(R.id.tv_task_notifier).text = if(this.notifiers.isEmpty()) { "" } else { String.format(getString(R.string.str_count_of_person),this.notifiers.size) }
    }

    // Handles the result of the execution date range screen
    private val dateRangeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DateRangeClickListener().DateRangeResultCallback())

    // Map posted with the last self-check staff request, read back by its result callback
    private var storeUserSelectedData = LinkedHashMap<String, ArrayList<PairModel>>()
    /**
     * Launchers are registered as property initializers, before the fragment is created, as the
     * Activity Result API requires. The lambda reads storeUserSelectedData when the result
     * arrives, so it sees the map last posted by StoreUserClickListener.
     */
    private val storeUserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        StoreUserClickListener().StoreUserResultCallback(storeUserSelectedData).onActivityResult(result)
    }

    // Handles the result of the task preview screen
    private val previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),object : ActivityResultCallback<ActivityResult>{
        // Only an OK result acts. Any other result leaves the form open for further edits.
        override fun onActivityResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                if (this@CreateSelfCheckTaskFragment.isEditTask) {
                    // Edit mode hands the preview's result data back to whoever opened the host
                    // activity.
                    this@CreateSelfCheckTaskFragment.activity?.setResult(Activity.RESULT_OK,result.data)
                } else {
                    val data = result.data
                    // Create mode opens the new task's details only when the preview returned a
                    // "TaskId" extra. The host is finished in both modes.
                    val taskId = data?.getStringExtra("TaskId")
                    taskId?.let {
                        val intent = Intent(this@CreateSelfCheckTaskFragment.requireContext(), TaskDetailsActivity::class.java)
                        intent.putExtra("TASK_ID", taskId)
                        intent.putExtra("TASK_TYPE", TaskType.STORE_SELF_CHECK.name)
                        intent.putExtra("create_type", 0)
                        this@CreateSelfCheckTaskFragment.startActivity(intent)
                    }
                }
                this@CreateSelfCheckTaskFragment.activity?.finish()
            }
        }
    })

    /**
     * Checks the fields in a fixed order: name, date range, time range, template (COMMON only),
     * stores, a self-check user for every store, and an inspector for every store. The first
     * failure shows a toast and stops.
     */
    private fun previewTask() {
        if (TextUtils.isEmpty(this.taskModel.name)) {
            koToast(getString(R.string.toast_edit_task_name))
            return
        }

        if (this.executeRule.executeDateStart == null || this.executeRule.executeDateEnd == null) {
            koToast(getString(R.string.pls_choose) + getString(R.string.str_exec_date))
            return
        }
        if (this.executeRule.executeTimeStart == null || this.executeRule.executeTimeEnd == null) {
            koToast(getString(R.string.pls_choose) + getString(R.string.str_exec_time))
            return
        }
        if (this.taskModel.templateRule == TemplateRule.COMMON.name) {
            if (TextUtils.isEmpty(this.taskModel.templateId)) {
                koToast(getString(R.string.pls_choose) + getString(R.string.str_self_check_template))
                return
            }

        }

        if(this.storeIds.isEmpty()) {
            koToast(getString(R.string.toast_choose_task_shop))
            return
        }

        // A count below the number of stores means at least one store still lacks that user. This
        // is only valid if setSelectedUsersView ran after the last change.
        if (this.selfCheckUserCount < this.storeCheckUsers.size) {
            koToast(getString(R.string.pls_choose) + getString(R.string.str_self_check_staff))
            return
        }

        if (this.patrolExecutorCount < this.storeCheckUsers.size) {
            koToast(getString(R.string.pls_choose) + getString(R.string.str_inspector))
            return
        }

        var intent = Intent(activity,TaskPreviewActivity::class.java)
        intent.putExtra("EXTRA_IS_EDIT",isEditTask)
        intent.putExtra("EXTRA_TASK_MODEL",this.taskModel)

        // Launches only while the fragment is attached to an activity.
        if (activity != null) {
            previewLauncher.launch(intent)
        }
    }

    /**
     * Makes a blocking Retrofit execute call, so it must run off the main thread. It returns null
     * when the call throws, and otherwise whatever transFormer produces.
     */
    fun getDefaultTaskRecordRemote() : CommonResp<TaskModel>?{
        var result : CommonResp<TaskModel>? = null
        val rs = RetrofitManager.retrofitService.getLatelySelfCheckRecord()
        try {
            val res = rs.execute()
            result = RetrofitManager.transFormer(res)
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The coroutine is tied to the fragment's lifecycle. The request runs on Dispatchers.IO, and
     * the rest resumes on the main thread, where it stops and disables the spinner and then builds
     * the form from a new default model through initData().
     */
    private fun getDefaultTaskRecord() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                this@CreateSelfCheckTaskFragment.getDefaultTaskRecordRemote()
            }
            val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = false
            initData()
            initView()
            initListener()
        }
    }

    /**
     * Opens SelectTimeActivity with the current range converted to millis, or with now for both
     * ends when no range is set. TIME_TYPE 1 is passed through as is.
     */
    inner class DateRangeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(activity, SelectTimeActivity::class.java)
            if (executeRule.executeDateStart != null && executeRule.executeDateEnd != null) {
                val startMills =
                    DateUtils.stringToLong(executeRule.executeDateStart!!, "yyyy-MM-dd")
                val endMills = DateUtils.stringToLong(executeRule.executeDateEnd!!, "yyyy-MM-dd")
                intent.putExtra("startTime", startMills)
                intent.putExtra("endTime", endMills)
            } else {
                intent.putExtra("startTime", System.currentTimeMillis())
                intent.putExtra("endTime", System.currentTimeMillis())
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 1)

            dateRangeLauncher.launch(intent)
        }

        /**
         * On OK the returned millis are formatted as yyyy-MM-dd and shown with dots. A missing
         * extra falls back to 0L before formatting.
         */
        inner class DateRangeResultCallback : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    val startTime = result.data?.getLongExtra("startTime", 0L) ?: 0L
                    val endTime = result.data?.getLongExtra("endTime", 0L) ?: 0L

                    executeRule.executeDateStart = DateUtils.longToStringNew(startTime, "yyyy-MM-dd")
                    executeRule.executeDateEnd = DateUtils.longToStringNew(endTime, "yyyy-MM-dd")
                    requireView().findViewById<TextView>(R.id.tv_task_date).text =
                        executeRule.executeDateStart?.replace("-", ".") + "~" + executeRule.executeDateEnd?.replace(
                            "-",
                            "."
                        )
                }
            }
        }
    }

    /**
     * 时间段
     */
    inner class TimeRangeClickListener : View.OnClickListener {
        /**
         * Without a stored time, the picker range defaults to 00:00 through 23:59 of today. Stored
         * times are parsed with the HH:mm pattern.
         */
        override fun onClick(v: View) {
            val startCalendar = Calendar.getInstance()
            startCalendar[Calendar.HOUR_OF_DAY] = 0
            startCalendar[Calendar.MINUTE] = 0
            startCalendar[Calendar.SECOND] = 0
            executeRule.executeTimeStart?.let {
                startCalendar.time = DateUtils.stringToDate(it, "HH:mm")
            }

            val endCalendar = Calendar.getInstance()
            endCalendar[Calendar.HOUR_OF_DAY] = 23
            endCalendar[Calendar.MINUTE] = 59
            endCalendar[Calendar.SECOND] = 0
            executeRule.executeTimeEnd?.let {
                endCalendar.time = DateUtils.stringToDate(it, "HH:mm")
            }

            TimeQuantumPicker.Builder(requireActivity(), TimeRangeSelectListener())
                .setRange(startCalendar, endCalendar)
                .build()
                .show()
        }

        /**
         * 选择时间段
         */
        inner class TimeRangeSelectListener : TimeQuantumPicker.OnTimeSelectListener {
            /**
             * Times are stored with seconds, so a pick of 09:00 becomes "09:00:00", and the label
             * shows that text unchanged.
             */
            override fun onTimeSelect(startTime: Calendar, endTime: Calendar) {
                executeRule.executeTimeStart = DateUtils.dateToString(startTime.time, "HH:mm:ss")
                executeRule.executeTimeEnd = DateUtils.dateToString(endTime.time, "HH:mm:ss")
                requireView().findViewById<TextView>(R.id.tv_task_time).text =
                    executeRule.executeTimeStart + "~" + executeRule.executeTimeEnd
            }
        }
    }

    /**
     * 模板规则
     */
    inner class TemplateRuleClickListener : View.OnClickListener {
        /**
         * The picker preselects the option at the current rule's enum position.
         */
        override fun onClick(v: View?) {
            PickerViewHelper.buildPicker(requireContext(), TemplateRuleSelectListener())
                .apply {
                    setPicker(templateRuleOptions.asList())
                    taskModel.templateRule?.let { setSelectOptions(TemplateRule.values().indexOf(TemplateRule.valueOf(it))) }
                }
                .show()
        }

        /**
         * 选择模板规则
         */
        inner class TemplateRuleSelectListener : OptionsPickerView.OnOptionsSelectListener {
            /**
             * options1 indexes TemplateRule.values(). Any change clears templateId. Choosing
             * COMMON blanks the template label and opens the template selector at once.
             */
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                taskModel.templateRule = TemplateRule.values()[options1].name
                taskModel.templateId = null
                requireView().findViewById<TextView>(R.id.tv_task_template_rule).text = templateRuleOptions[options1]
                // 模板规则为公共时，显示模板并选择
                if(taskModel.templateRule.equals(TemplateRule.COMMON.name)){
                    requireView().findViewById<RelativeLayout>(R.id.re_Task_template).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_task_template).text = ""

                    selectTemplate()
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.re_Task_template).visibility = View.GONE
                }
            }
        }
    }

    /**
     * 选择 周/月
     */
    inner class WeekOrMonthClickListener : View.OnClickListener {
        /**
         * Only WEEKLY and MONTHLY open a picker, and any other cycle type ignores the tap. The
         * monthly picker is given monthlyRule for preselection.
         */
        override fun onClick(v: View?) {
            if (executeRule.cycleType == TaskCycleRule.WEEKLY.name) {
                val checkedDays: ArrayList<Int> = ArrayList()
                weeklyRule.forEach {
                    // Calendar 星期值（周日为 1）转为周一为 1 的序号
                    val week = (it + 5) % 7 + 1
                    checkedDays.add(week)
                }

                DayOfWeekPicker.Builder(requireActivity(), WeekDaySelectedListener())
                    .setDays(checkedDays, emptyList())
                    .build()
                    .show()
            } else if (executeRule.cycleType == TaskCycleRule.MONTHLY.name) {
                DayOfMonthPicker.Builder(requireActivity(), MonthDaySelectedListener())
                    .setCheckedDays(monthlyRule)
                    .build()
                    .show()
            }
        }

        /**
         * 选择周
         */
        inner class WeekDaySelectedListener : DayOfWeekPicker.OnDaySelectedListener {
            /**
             * Refills weeklyRule in place, so executeRule keeps the same list.
             */
            override fun onDaySelected(days: List<Int>) {
                weeklyRule.clear()
                // Worked values: 1 (Monday) gives 2, and 7 (Sunday) gives 0 + 1 = 1. Order follows
                // the picker's list.
                days.forEach {
                    // 周一为 1 的序号转回 Calendar 星期值（周日为 1）
                    weeklyRule.add(it % 7 + 1)
                }
                requireView().findViewById<TextView>(R.id.tv_task_cycle_date).text = getWeeklyCycleStr()
            }
        }

        /**
         * 选择月
         */
        inner class MonthDaySelectedListener : DayOfMonthPicker.OnDaySelectedListener {
            /**
             * Refills monthlyRule in place and shows the days joined with "、" in picker order.
             */
            override fun onDaySelected(days: List<Int>) {
                monthlyRule.clear()
                val dayTexts = mutableListOf<String>()
                days.forEach {
                    monthlyRule.add(it)
                    dayTexts.add(it.toString())
                }
                requireView().findViewById<TextView>(R.id.tv_task_cycle_date).text =
                    dayTexts.joinToString("、", "", "")
            }
        }
    }


    /**
     * 门店巡查人员
     */
    inner class StoreUserClickListener : View.OnClickListener {
        /**
         * Needs at least one store. It builds a map from store id to a list holding that store's
         * current self-check user as a PairModel, using empty strings when none is set. The map is
         * posted with a sticky event and saved in storeUserSelectedData before launching, so the
         * result callback reads that same map.
         */
        override fun onClick(v: View?) {
            if (storeIds.isEmpty()) {
                koToast(getString(R.string.pls_choose_query_store))
                return
            }
            val selectedData = LinkedHashMap<String, ArrayList<PairModel>>()
            storeCheckUsers.forEach {
                it.storeId?.let { storeId ->
                    val id = it.selfCheckUser ?: ""
                    val name = it.selfCheckUserName ?: ""
                    val data = PairModel(id, name)
                    // Reuses the store's list when one exists, so a store id repeated in
                    // storeCheckUsers adds a second pair to the same list.
                    var userList: ArrayList<PairModel> =
                        selectedData[storeId] ?: ArrayList()
                    selectedData[storeId] = userList
                    userList.add(data)
                }

            }

            val intent = Intent(activity, MultiUserSelectorActivity::class.java)
            EventBus.getDefault().postSticky(
                MultiUserSelectorActivity.ParamsEvent(
                    0,
                    getString(R.string.str_self_check_staff),
                    selectedData
                )
            )

            storeUserSelectedData = selectedData
            storeUserLauncher.launch(intent)

        }

        /**
         * On OK, each store takes the first pair of its list as the self-check user, with the name
         * looked up again from contacts. An empty list leaves the store unchanged. Every store in
         * storeCheckUsers must have a map entry, which onClick creates for each non-null storeId.
         * The counts are refreshed afterwards.
         */
        inner class StoreUserResultCallback(
            private var selectedData: LinkedHashMap<String, ArrayList<PairModel>>
        ) : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    storeCheckUsers.forEach {
                        val userList = selectedData[it.storeId]!!
                        if (userList.isNotEmpty()) {
                            it.selfCheckUser = userList[0].id
                            it.selfCheckUserName =
                                DataManager.getInstance().findContactByUUid(it.selfCheckUser ?: "")
                                    .nickname ?: ""
                        }
                    }

                    setSelectedUsersView()
                }
            }
        }
    }
}

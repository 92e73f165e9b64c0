/*
 * Home-page module that shows to-do counts in up to three groups (tasks, patrol reports, POS
 * reports) and opens the matching list screen when a cell is tapped. Each group appears only if
 * the user holds its authority. Counts start as "--" and are filled from two network requests that
 * run in the host activity's lifecycleScope. Each result updates a LinkedHashMap, which
 * inflateAdapter turns into one weighted cell per entry. Each cell's tag is its group code plus
 * its position, and onClick uses that tag to choose the screen to open.
 */
package com.norbetro.online.widget.homemodule

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.activity.filter.CashierInspectionReportFilterActivity
import com.norbetro.online.activity.newactivity.NewShopReportActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportListActivity
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.model.filter.CashierReportFilterParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes

import kotlinx.android.synthetic.main.home_module_patrol_todo.view.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 首页 - 巡店相关数据
 */

class HomeModuleCruiseShopTODOView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), HomeModuleBase, View.OnClickListener {

    /**
     * Titles whose order matters: indexes 0–1 are tasks, 2–4 are patrol reports and 5 is POS.
     * onClick maps a tag back to an index here, and the titles also serve as map keys.
     */
    private lateinit var keyList: List<String>
    /**
     * LinkedHashMap keeps insertion order, so entry i always lands in cell i and gets tag code +
     * i.
     */
    private lateinit var taskMap: LinkedHashMap<String, String>
    private lateinit var inspectionMap: LinkedHashMap<String, String>
    private lateinit var cashierMap: LinkedHashMap<String, String>

    /**
     * Null until setModuleBean is called; getModuleType then returns "".
     */
    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    private var detach: Boolean = false

    /**
     * Order matters: the layout must be inflated before initView touches its views, and initData
     * must fill the maps that initView passes to inflateAdapter.
     */
    init {
        widgetInflate(R.layout.home_module_patrol_todo)
        initData()
        initView()
    }

    private fun initData() {
        keyList = listOf(context.getString(R.string.str_shop_tour_task),
                context.getString(R.string.str_store_self_inspection_task),
                context.getString(R.string.str_score_for_me),
                context.getString(R.string.str_report_filter_rectification),
                context.getString(R.string.str_report_filter_examine),
                context.getString(R.string.str_wait_me_process))
        taskMap = LinkedHashMap()
        // "--" is shown until a request returns a value for this key.
        taskMap[keyList[0]] = "--"
        taskMap[keyList[1]] = "--"
        inspectionMap = LinkedHashMap()
        inspectionMap[keyList[2]] = "--"
        inspectionMap[keyList[3]] = "--"
        inspectionMap[keyList[4]] = "--"
        cashierMap = LinkedHashMap()
        cashierMap[keyList[5]] = "--"
    }

    private fun initView() {
        // 任务权限
        if (AuthorityHelper.checkAuthority(AuthorityTypes.task_manager)) {
            tv_task.visibility = View.VISIBLE
            task_lay.visibility = View.VISIBLE

            // Cells are built only for granted groups; a denied group's layout is hidden and left
            // empty.
            inflateAdapter(TASK_CODE, task_lay, taskMap)
        } else {
            tv_task.visibility = View.GONE
            task_lay.visibility = View.GONE
        }

        // 总部巡店报表权限&及评分检查
        if (AuthorityHelper.checkAuthorities(listOf(AuthorityTypes.app_patrol_manager,
                        AuthorityTypes.real_time_patrolstore_manager,
                        AuthorityTypes.videotape_patrolstore_manager))) {
            tv_inspect.visibility = View.VISIBLE
            inspection_lay.visibility = View.VISIBLE

            inflateAdapter(INSPECTION_CODE, inspection_lay, inspectionMap)
        } else {
            tv_inspect.visibility = View.GONE
            inspection_lay.visibility = View.GONE
        }

        // POS权限
        if (AuthorityHelper.checkAuthority(AuthorityTypes.pos_bill)) {
            tv_cashier.visibility = View.VISIBLE
            cashier_lay.visibility = View.VISIBLE

            inflateAdapter(CASHIER_CODE, cashier_lay, cashierMap)
        } else {
            tv_cashier.visibility = View.GONE
            cashier_lay.visibility = View.GONE
        }

        // divider_1 sits between the task group and whatever follows, so it depends on the task
        // group plus at least one later group being visible. divider_2 depends on both the
        // inspection and cashier groups being visible.
        divider_1.setGone(task_lay.visibility == View.VISIBLE && (inspection_lay.visibility == View.VISIBLE || cashier_lay.visibility == View.VISIBLE))
        divider_2.setGone(inspection_lay.visibility == View.VISIBLE && cashier_lay.visibility == View.VISIBLE)
    }

    /**
     * Reuses child i when it exists and inflates a new cell only when missing. The first call
     * creates the cells and later calls just rewrite their text and tag. Example: taskMap has 2
     * entries, so the first call adds 2 cells tagged 10 and 11, and the call after getTaskCount
     * reuses both.
     */
    fun inflateAdapter(code: Int, parent: LinearLayout, dataMap: LinkedHashMap<String, String>) {
        for ((i, item) in dataMap.entries.withIndex()) {
            val view = if (parent.childCount > i) parent.getChildAt(i) else null
            val resultView =
                    if (view == null) {
                        val contentView = LayoutInflater.from(context).inflate(R.layout.item_summary_info, parent, false)
                        // Width 0 with weight 1 splits the row equally among the cells.
                        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.weight = 1f
                        contentView.layoutParams = layoutParams
                        parent.addView(contentView)
                        contentView
                    } else {
                        view
                    }

            resultView?.findViewById<TextView>(com.kunteng.eye.R.id.tv_content)?.text = item.value
            resultView?.findViewById<TextView>(com.kunteng.eye.R.id.tv_title)?.text = item.key

            // Codes are 10 apart, so a group stays distinct from the next as long as it has fewer
            // than 10 entries.
            resultView.tag = code + i
            resultView.setOnClickListener(this)
        }
    }

    override fun getBaseView(): View = this

    /**
     * One endpoint returns both the patrol counts and the POS count, so either authority triggers
     * getInspectionTodo.
     */
    override fun refreshContent() {
        if (AuthorityHelper.checkAuthority(AuthorityTypes.task_manager)) {
            getTaskCount()
        }
        if (AuthorityHelper.checkAuthorities(listOf(AuthorityTypes.app_patrol_manager,
                        AuthorityTypes.real_time_patrolstore_manager,
                        AuthorityTypes.videotape_patrolstore_manager))
                || AuthorityHelper.checkAuthority(AuthorityTypes.pos_bill)) {
            getInspectionTodo()
        }
    }

    override fun getModuleType(): String = moduleBean?.code ?: ""

    /**
     * Stores the bean, sets the title, loads counts, and returns this so calls can be chained.
     */
    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")

        refreshContent()

        return this
    }

    override fun setTitle(title: String) {
        module_name.text = title
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detach = true
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Example: tag 11 opens the task list with TASK_TYPE 2, and tag 21 passes keyList[21 -
            // 20 + 2] = keyList[3] as the report option.
            when (v.tag) {
                // 巡店任务
                TASK_CODE, TASK_CODE + 1 -> {
                    val intent = Intent(context, NewTaskListActivity::class.java)
                    intent.putExtra("TASK_TYPE", if (v.tag == TASK_CODE) 1 else 2)
                    context.startActivity(intent)
                }
                // 总部巡店报表
                INSPECTION_CODE, INSPECTION_CODE + 1, INSPECTION_CODE + 2 -> {
                    val intent = Intent(context, NewShopReportActivity::class.java)
                    // 报表选项在 keyList 中从下标 2 开始
                    intent.putExtra("reportAboutMineOption", keyList[v.tag as Int - INSPECTION_CODE + 2])
                    context.startActivity(intent)
                }
                // POS
                CASHIER_CODE -> {
                    val filterParam = CashierReportFilterParam()
                    filterParam.initData(context)
                    // The flag set here is carried in the sticky event posted next.
                    filterParam.tableType = "OWN_VALIDATING"

                    // The event is posted sticky and before the activity starts, so the list
                    // screen can still receive it once it subscribes.
                    EventBus.getDefault().postSticky(CashierInspectionReportFilterActivity.CashierReportFilterRespEvent(filterParam))
                    context.startActivity<CashierInspectionReportListActivity>()
                }
            }
        }
    }

    /**
     * 获取巡店任务数量
     */
    fun getTaskCount() {
        (context as FragmentActivity).lifecycleScope.launch {
            request<Map<String, Int>> {
                loader { RetrofitManager.retrofitServiceKt.getTaskCount() }

                onSuccess {
                    // A missing key keeps that cell's previous value, which starts as "--".
                    it["patrolTaskCount"]?.toString()?.let { taskMap[keyList[0]] = it }
                    it["selfCheckTaskCount"]?.toString()?.let { taskMap[keyList[1]] = it }

                    inflateAdapter(TASK_CODE, task_lay, taskMap)
                }

                // On failure the error message is only printed, and the cells keep their previous
                // text.
                onError { errorCode, errorMsg -> print(errorMsg) }
            }
        }
    }

    /**
     * 首页待办
     */
    private fun getInspectionTodo() {
        (context as FragmentActivity).lifecycleScope.launch {
            request<HashMap<String, Int>> {
                loader { RetrofitManager.retrofitServiceKt.getPatrolTodoCount() }

                onSuccess {
                    // Counts for both the inspection and POS maps come from this one response.
                    it["scoringCount"]?.toInt()?.let { inspectionMap[keyList[2]] = it.toString() }
                    it["correctingCount"]?.toInt()?.let { inspectionMap[keyList[3]] = it.toString() }
                    it["validatingCount"]?.toInt()?.let { inspectionMap[keyList[4]] = it.toString() }
                    it["posPatrolCount"]?.toInt()?.let { cashierMap[keyList[5]] = it.toString() }

                    // Both layouts are refreshed even when one is hidden; cells added to a hidden
                    // layout stay invisible with it.
                    inflateAdapter(INSPECTION_CODE, inspection_lay, inspectionMap)
                    inflateAdapter(CASHIER_CODE, cashier_lay, cashierMap)
                }
            }
        }
    }

    /**
     * Base tag values for each group; onClick matches against these plus a position offset.
     */
    companion object {
        const val TASK_CODE = 10
        const val INSPECTION_CODE = 20
        const val CASHIER_CODE = 30
    }
}

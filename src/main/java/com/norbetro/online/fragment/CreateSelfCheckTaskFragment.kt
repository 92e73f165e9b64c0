package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.MultiUserSelectorActivity
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.constant.TemplateRule
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.PairModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.date.DayOfMonthPicker
import com.norbetro.online.widget.date.DayOfWeekPicker
import com.norbetro.online.widget.date.TimeQuantumPicker
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * 创建巡查任务（自检任务）
 */
class CreateSelfCheckTaskFragment : Fragment() {

    private lateinit var executeRule: ExecuteRuleModel
    private lateinit var taskModel: TaskModel
    private var storeCheckUsers = ArrayList<TaskModel.StoreCheckUser>()

    private var storeIds: ArrayList<String?> = ArrayList()

    private var weeklyRule: ArrayList<Int> = ArrayList()//周
    private var monthlyRule: ArrayList<Int> = ArrayList()//月

    private lateinit var templateRuleOptions: Array<String>


    inner class DateRangeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(activity, SelectTimeActivity::class.java)
            // The stored range is reused only when both ends are set. Otherwise both ends default
            // to now.
            if (executeRule.executeDateStart != null && executeRule.executeDateEnd != null) {
                val startMills =
                    DateUtils.stringToLong(executeRule.executeDateStart, "yyyy-MM-dd")
                val endMills = DateUtils.stringToLong(executeRule.executeDateEnd, "yyyy-MM-dd")
                intent.putExtra("startTime", startMills)
                intent.putExtra("endTime", endMills)
            } else {
                intent.putExtra("startTime", System.currentTimeMillis())
                intent.putExtra("endTime", System.currentTimeMillis())
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 1)

            activity?.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                DateRangeResultCallback()
            )?.launch(intent)
        }

        inner class DateRangeResultCallback : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    // A missing data intent or extra falls back to 0L.
                    val startTime = result.data?.getLongExtra("startTime", 0L) ?: 0L
                    val endTime = result.data?.getLongExtra("endTime", 0L) ?: 0L

                    executeRule.executeDateStart = DateUtils.longToStringNew(startTime, "yyyy-MM-dd")
                    executeRule.executeDateEnd = DateUtils.longToStringNew(endTime, "yyyy-MM-dd")
                    // Shown as yyyy.MM.dd~yyyy.MM.dd, while the stored values keep dashes.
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
        override fun onClick(v: View) {
            // With no stored start time, the picker opens at midnight today.
            val startCalendar = Calendar.getInstance()
            startCalendar[Calendar.HOUR_OF_DAY] = 0
            startCalendar[Calendar.MINUTE] = 0
            startCalendar[Calendar.SECOND] = 0
            executeRule.executeTimeStart?.let {
                startCalendar.time = DateUtils.stringToDate(it, "HH:mm")
            }

            val endCalendar = Calendar.getInstance()
            // With no stored end time, the picker opens at 23:59 today.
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
            override fun onTimeSelect(startTime: Calendar, endTime: Calendar) {
                // Stored with seconds, while the click handler parses stored values as "HH:mm".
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
        override fun onClick(v: View?) {
            PickerViewHelper.buildPicker(requireContext(), TemplateRuleSelectListener())
                .apply {
                    setPicker(templateRuleOptions.asList())
                    // The picker index is the enum ordinal, so templateRuleOptions must list
                    // labels in TemplateRule.values() order.
                    taskModel.templateRule?.let { setSelectOptions(TemplateRule.values().indexOf(TemplateRule.valueOf(it))) }
                }
                .show()
        }

        /**
         * 选择模板规则
         */
        inner class TemplateRuleSelectListener : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // options1 is used both as the ordinal and as the label index, as above.
                taskModel.templateRule = TemplateRule.values()[options1].name
                // A previously chosen template is cleared because it may not fit the new rule.
                taskModel.templateId = null
                requireView().findViewById<TextView>(R.id.tv_task_template_rule).text = templateRuleOptions[options1]
                // 模板规则为公共时，显示模板并选择
                if(taskModel.templateRule.equals(TemplateRule.COMMON.name)){
                    requireView().findViewById<RelativeLayout>(R.id.re_Task_template).visibility = View.VISIBLE
                    // The old template text is blanked so nothing shows until a new template is
                    // chosen.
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
        override fun onClick(v: View?) {
            // Any other cycle type opens no picker.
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
            override fun onDaySelected(days: MutableList<Int>) {
                // The new selection replaces the old one entirely.
                weeklyRule.clear()
                days.forEach {
                    // 周一为 1 的序号转回 Calendar 星期值（周日为 1）
                    weeklyRule.add(it % 7 + 1)
                }
            }
        }

        /**
         * 选择月
         */
        inner class MonthDaySelectedListener : DayOfMonthPicker.OnDaySelectedListener {
            override fun onDaySelected(days: MutableList<Int>) {
                // The new selection replaces the old one. The days are shown joined by "、".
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
        override fun onClick(v: View?) {
            // Users are chosen per store, so stores must be picked first.
            if (storeIds.isEmpty()) {
                koToast(getString(R.string.pls_choose_query_store))
                return
            }
            val selectedData = LinkedHashMap<String, ArrayList<PairModel>>()
            storeCheckUsers.forEach {
                // Entries without a storeId are skipped. A null user id or name becomes "".
                it.storeId?.let { storeId ->
                    val id = it.selfCheckUser ?: ""
                    val name = it.selfCheckUserName ?: ""
                    val data = PairModel(id, name)
                    // Users are grouped per store. LinkedHashMap keeps stores in the order they
                    // first appear in storeCheckUsers.
                    var userList: ArrayList<PairModel> =
                        selectedData[storeId] ?: ArrayList()
                    selectedData[storeId] = userList
                    userList.add(data)
                }

            }

            val intent = Intent(activity, MultiUserSelectorActivity::class.java)
            // Posted sticky so the selector can still receive the parameters after it starts and
            // registers.
            EventBus.getDefault().postSticky(
                MultiUserSelectorActivity.ParamsEvent(
                    0,
                    getString(R.string.str_self_check_staff),
                    selectedData
                )
            )

            activity?.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                StoreUserResultCallback(selectedData)
            )?.launch(intent)

        }

        /**
         * The result is read back from the same map that was posted in the sticky event. Nothing
         * is read from result.data.
         */
        inner class StoreUserResultCallback(
            private var selectedData: LinkedHashMap<String, ArrayList<PairModel>>
        ) : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    storeCheckUsers.forEach {
                        val userList = selectedData[it.storeId]!!
                        // Only the first selected user of each store is kept. A store whose list
                        // is empty keeps its previous user.
                        if (userList.isNotEmpty()) {
                            it.selfCheckUser = userList[0].id
                            // The display name comes from the contact with that id, and is "" when
                            // its nickname is null.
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

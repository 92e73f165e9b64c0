/*
 * Binds task rows in a RecyclerView list, accepting either TaskModel or ShopTourDetailModel items
 * and filling the same row layout from both. For each row, convert fills the name, state badge,
 * date and time range, expiry label, repeat-cycle text and store label, then wires the delete
 * icon. The delete icon is shown only to the task's creator; for "V2" items a super admin can also
 * see it, but only on a main task. Deletion is two-step: the icon opens a confirmation dialog, and
 * only the confirm button calls the listener registered through setOnDeleteClickListener with the
 * row's current position.
 */
package com.norbetro.online.adapter.tasklist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.dialog.MessageDialog
import com.norbetro.online.model.tasklist.ShopTourDetailModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.StateTextView

import org.jetbrains.anko.textColor

/**
 * Generic over T, but convert handles only TaskModel and ShopTourDetailModel; any other item type
 * still reaches the last step of convert, which sets the store label to an empty string.
 */
class TaskAdapter<T>(taskData: List<T>, ctx: Context) : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_newtasklist, taskData) {
    /**
     * Null until setOnDeleteClickListener is called; confirming a delete before then does nothing.
     */
    private var deleteListener: ((Int) -> Unit)? = null
    private val context = ctx

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.let {
            val tv_name = it.getView<EmojiTextView>(com.kunteng.eye.R.id.tv_name)
            val tv_time = it.getView<TextView>(com.kunteng.eye.R.id.tv_time)
            val tv_state = it.getView<TextView>(com.kunteng.eye.R.id.tv_state)
            val iv_delete = it.getView<ImageView>(com.kunteng.eye.R.id.iv_delete)
            // The holder is kept on the delete icon so the confirm callback in initDelete can read
            // the row's position at the moment the user confirms, not the position it had when the
            // row was bound.
            iv_delete.tag = it
            val stv_task = it.getView<StateTextView>(R.id.stv_task)
            val tv_cycle = it.getView<TextView>(R.id.tv_cycle)
            val tv_restore_store_name = it.getView<TextView>(com.kunteng.eye.R.id.tv_store_name)
            val sb = StringBuilder()

            when (item) {
                is TaskModel -> {
                    setName(tv_name, item.name)
                    val status = item.status
                    var isMaintask = item.mainTask
                    // A null mainTask counts as false here and again when deciding whether the
                    // delete icon is shown.
                    setState(stv_task, status, isMaintask ?: false)
                    var expiredStatus = item.expiredStatus
                    setTimeStatus(status, expiredStatus, tv_state, tv_time)
                    val creator = item.creator
                    // Items of this type are always treated as "V2" for the delete-permission
                    // rule.
                    initDelete(iv_delete, creator, isMaintask ?: false, it.adapterPosition, "V2")
                    // taskSubType is not passed, so it takes the default "" and the daily time
                    // range is always appended for these items.
                    setTime(item.executeDateStart, item.executeDateEnd, item.executeTimeStart, item.executeTimeEnd, tvTime = tv_time)

                    // The cycle line is built only for non-video subtypes that have an execute
                    // rule. Weekly adds the mapped weekday names and monthly adds the raw day
                    // numbers, each joined with "、". For example, a monthly rule of [1, 15] gives
                    // the month label followed by " | 1、15".
                    if (item.taskSubType != PatrolTaskSubType.PATROL_VIDEO.name && item.executeRule != null) {
                        val tv = StringBuffer()
                        val type = item.executeRule?.cycleType
                        when (type) {
                            TaskCycleRule.DAILY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_day))
                            }
                            TaskCycleRule.WEEKLY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_week))
                                item.executeRule?.weeklyRule?.let {
                                    tv.append(" | ${formatCycleByWeek(it)}")
                                }
                            }
                            TaskCycleRule.MONTHLY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_month))
                                item.executeRule?.monthlyRule?.let {list ->
                                    val string = list.joinToString("、")
                                    tv.append(" | ${string}")
                                }
                            }
                            else -> {
                                tv.append(context.getString(R.string.str_no_cycle))
                            }
                        }
                        tv_cycle.text = tv.toString()
                    } else {
                        setGone(tv_cycle, false)
                    }

                    // A main task can cover several stores. Exactly one store id shows that
                    // store's name from nameMap. Any other count shows the formatted count, for
                    // example 3 ids give the count string with 3, and a null list gives 0. "--"
                    // stands in when a name is not in the map.
                    if (item.mainTask == true) {
                        val storeIds = item.storeIds
                        if (storeIds == null || storeIds.isEmpty() || storeIds.size != 1) {
                            val format = context.getString(R.string.fmt_store_count)
                            val format1 = String.format(format, storeIds?.size ?: 0)
                            sb.append(format1)
                        } else {
                            sb.append(item.nameMap?.get(storeIds[0]) ?: "--")
                        }
                    } else {
                        val get = item.nameMap?.get(item.storeId) ?: "--"
                        sb.append(get)
                    }
                }

                is ShopTourDetailModel -> {
                    setName(tv_name, item.name)
                    setState(stv_task, item.status, item.mainTask)
                    setTimeStatus(item.status, item.expiredStatus, tv_state, tv_time)
                    initDelete(iv_delete, item.creator, item.mainTask, it.adapterPosition, item.ver)
                    // Unlike the TaskModel branch, taskSubType is passed, so video tasks show only
                    // the date range.
                    setTime(item.executeDateStart, item.executeDateEnd, item.executeTimeStart, item.executeTimeEnd, item.taskSubType, tv_time)
                    if (item.taskSubType != PatrolTaskSubType.PATROL_VIDEO.name && item.executeRule != null) {
                        val tv = StringBuffer()
                        val type = item.executeRule!!.cycleType
                        when (type) {
                            TaskCycleRule.DAILY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_day))
                            }
                            TaskCycleRule.WEEKLY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_week))
                                val weekly = item.executeRule!!.weeklyRule
                                // An empty weekday or month-day list adds no " | " suffix, so only
                                // the cycle label is shown.
                                if (weekly != null && weekly.isNotEmpty()) {
                                    tv.append(" | ${formatCycleByWeek(weekly)}")
                                }
                            }
                            TaskCycleRule.MONTHLY.name -> {
                                tv.append(context.getString(R.string.str_cycle_of_month))
                                val monthly = item.executeRule!!.monthlyRule
                                if (monthly != null && monthly.isNotEmpty()) {
                                    tv.append(" | ${monthly.joinToString("、")}")
                                }
                            }
                            else -> {
                                tv.append(context.getString(R.string.str_no_cycle))
                            }
                        }
                        tv_cycle.text = tv.toString()
                    } else {
                        setGone(tv_cycle, false)
                    }

                    if (item.mainTask) {
                        val storeIds = item.storeIds
                        if (storeIds == null || storeIds.isEmpty() || storeIds.size != 1) {
                            val fmt = context.getString(R.string.fmt_store_count)
                            sb.append(String.format(fmt, storeIds?.size ?: 0))
                        } else {
                            sb.append(item.nameMap?.get(storeIds[0]) ?: "--")
                        }
                    } else {
                        sb.append(item.nameMap?.get(item.storeId) ?: "--")
                    }
                }
            }
            tv_restore_store_name.text = sb.toString()
        }
    }

    //任务状态
    private fun setState(stvTask: StateTextView, status: String?, maintask: Boolean) {
        // Unknown or null statuses get the same badge as PROCESSING (1). The main-task check below
        // runs afterward and replaces any of these with state 3.
        when (status) {
            //待执行
            "TODO" -> stvTask.setState(0)
            //已完成
            "FINISH" -> stvTask.setState(2)
            //进行中
            "PROCESSING" -> stvTask.setState(1)
            else -> stvTask.setState(1)
        }

        if (maintask) {
            stvTask.setState(3)
        }
    }

    //任务名称
    private fun setName(tvName: EmojiTextView, name: String?) {
       tvName.text = name
    }

    //时间
    private fun setTime(executeDateStart: String?, executeDateEnd: String?, executeTimeStart: String?, executeTimeEnd: String?, taskSubType: String? = "", tvTime: TextView) {
        val sb = StringBuffer()
        // A missing start date prints as "-".
        sb.append("${executeDateStart ?: "-"}~$executeDateEnd")
        if (taskSubType != "PATROL_VIDEO") {
            // Keeps the first five characters of each time, so "08:30:00" becomes "08:30".
            sb.append(" ${executeTimeStart?.substring(0, 5)}~${executeTimeEnd?.substring(0, 5)}")
        }
        tvTime.text = sb.toString()
    }

    //是否有删除权限
    private fun initDelete(ivDelete: ImageView, creator: String?, mainTask: Boolean, position: Int, ver: String?) {
        // For "V2": visible when the current user (stored under "USERID") is the creator or is a
        // super admin, and the task is a main task. For any other version: visible only to the
        // creator, whether or not it is a main task.
        ivDelete.visibility = if (if (ver == "V2") (creator == SPHelper.getStringValue("USERID") || LoginHelper.getInstance().getIsSuperAdmin()) && mainTask else creator == SPHelper.getStringValue("USERID")) View.VISIBLE else View.GONE
        // A fresh listener is set on every bind, so a recycled icon always carries the callback
        // for its current row.
        ivDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val messageDialog = MessageDialog(context)
                messageDialog.setTitle(context.resources.getString(R.string.txt_hint))
                        .setMsgContent(context.resources.getString(R.string.txt_isdelete_task))
                        .setConfirmClickListener {
                            // The listener receives the row's adapterPosition read at confirm time,
                            // falling back to the bind-time position.
                            val current = (ivDelete.tag as? BaseViewHolder)?.adapterPosition ?: position
                            // adapterPosition can be negative when the row has been removed or is
                            // no longer bound. In that case the listener is not called, so no
                            // delete is reported for a stale row.
                            if (current >= 0) {
                                deleteListener?.invoke(current)
                            }
                        }
                        .show()
            }
        })
    }

    /**
     * Every branch sets tv_time's color and tv_state's visibility, so a recycled row never keeps
     * the warning color or label of the row it showed before.
     */
    private fun setTimeStatus(status: String?, expiredStatus: String?, tv_state: TextView, tv_time: TextView) {
        when (status) {
            "PROCESSING", "TODO", "VALIDATING" -> {
                when (expiredStatus) {
                    "ABOUT_TO_EXPIRE" -> {
                        //即将到期
                        tv_time.textColor = context.resources.getColor(R.color.txt_color_ffaa06)
                        tv_state.visibility = View.VISIBLE
                        tv_state.textColor = context.resources.getColor(R.color.txt_color_ffaa06)
                        tv_state.text = context.resources.getString(R.string.state_about_expire)
                    }
                    "IS_EXPIRED" -> {
                        //已过期
                        tv_state.visibility = View.VISIBLE
                        tv_time.textColor = ContextCompat.getColor(context, R.color.txt_color_f15252)
                        tv_state.textColor = ContextCompat.getColor(context, R.color.txt_color_f15252)
                        tv_state.text = context.resources.getString(R.string.state_have_expired)
                    }
                    else -> {
                        //正常
                        tv_state.visibility = View.GONE
                        tv_time.textColor = ContextCompat.getColor(context, R.color.text_explain_color)
                        tv_state.textColor = ContextCompat.getColor(context, R.color.text_explain_color)
                    }
                }
            }
            else -> {
                //正常
                tv_time.textColor = ContextCompat.getColor(context, R.color.text_explain_color)
                // A finished task that went past its deadline gets a red "completed overdue"
                // label. Every other closed status hides the label.
                if (status == "FINISH" && expiredStatus == "IS_EXPIRED") {
                    tv_state.textColor = ContextCompat.getColor(context, R.color.txt_color_f15252)
                    tv_state.text = context.resources.getString(R.string.str_overdue_completion_no_brackets)
                    tv_state.visibility = View.VISIBLE
                } else {
                    tv_state.textColor = ContextCompat.getColor(context, R.color.text_explain_color)
                    tv_state.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Maps each weekday number to a localized name with index (n + 5) % 7 into a Monday-first
     * array. For example, 1 → index 6 (Sunday), 2 → index 0 (Monday) and 7 → index 5 (Saturday).
     * The names are joined with "、", and an empty list gives "".
     */
    private fun formatCycleByWeek(week: List<Int>): String {
        val weeks = arrayOf(R.string.str_monday,
                R.string.str_tuesday,
                R.string.str_wednesday,
                R.string.str_thursday,
                R.string.str_friday,
                R.string.str_saturday,
                R.string.str_sunday)
        val weekList = mutableListOf<String>()
        week.forEach {
            weekList.add(context.getString(weeks[(it+5)%7]))
        }
        return weekList.joinToString("、")
    }

    /**
     * The callback receives the adapter position of the row whose deletion was confirmed; the
     * adapter itself does not remove the item.
     */
    fun setOnDeleteClickListener(listener: (Int) -> Unit) {
        deleteListener = listener
    }
}

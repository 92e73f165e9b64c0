/*
 * Opens the store statistics screen when details are requested from a statistics list item. The
 * task type passed depends on the sub-type of the hosting activity's task, and the item's cycle
 * task id is passed along with it.
 */
package com.norbetro.online.activity.task

import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.retrofit.model.TaskStatisticsModel
import com.norbetro.online.widget.patrolstatistics.StatisticsListView

import org.jetbrains.anko.startActivity

class StatisticsDetailsListener(
    private val model: TaskStatisticsModel,
    private val adapter: TaskDetailsActivity.RecAdapter,
    private val holder: RecyclerView.ViewHolder
) : StatisticsListView.ShowDetailsListener {

    override fun showDetails() {
        // Any sub-type other than SELF_CHECK maps to the shop-tour type.
        val taskType = if (adapter.activity.taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name)
            "TASK_TYPE_SELF_CHECK" else "TASK_TYPE_SHOP_TOUR"
        adapter.activity.startActivity<StoreStatisticsActivity>(
            "task_type" to taskType,
            "c_task_id" to (model.cycleTaskId ?: "")
        )
    }
}

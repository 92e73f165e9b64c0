/*
 * Shows a mixed list of title rows, task rows and draft rows. Each ItemBean picks its layout
 * through its type and carries its payload in data. convert dispatches on the holder's view type
 * to one bind method, which casts data to the type that row expects. Task rows and draft rows
 * color their action button by checkCustomizeState. When tapped, they either show a toast or
 * report the task or draft id to lis.
 */
package com.norbetro.online.adapter.patrol

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.longToString
import com.norbetro.online.util.koToast
import com.norbetro.online.util.patrol.checkCustomizeState

class RelevanceTaskListAdapter(dataList: MutableList<ItemBean>?) : BaseMultiItemQuickAdapter<RelevanceTaskListAdapter.ItemBean, BaseViewHolder>(dataList) {

    /**
     * View types. Each must match a layout registered in init and the type given to ItemBean.
     */
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TASK = 1
        const val TYPE_DRAFT = 2
    }

    var lis: OnRelevanceItemClick?=null

    interface OnRelevanceItemClick {
        fun onTaskClick(taskId:String)
        fun onDraftClick(reportId: String)
    }

    init {
        addItemType(TYPE_TITLE, R.layout.relevance_task_title_item)
        addItemType(TYPE_TASK, R.layout.relevance_task_item)
        addItemType(TYPE_DRAFT, R.layout.relevance_draft_item)
    }

    /**
     * type defaults to a title row. data must be a String for titles, a TaskListModel for tasks
     * and a PatrolReportUploadModel for drafts, or the casts in the bind methods fail.
     */
    class ItemBean(var type: Int = TYPE_TITLE, var data: Any? = null) : MultiItemEntity {
        override fun getItemType(): Int {
            return type
        }
    }

    override fun convert(helper: BaseViewHolder?, item: ItemBean?) {
        helper?.let {
            // A view type other than the three registered ones binds nothing.
            when(helper.itemViewType) {
                TYPE_TITLE -> {
                    bindTitle(helper, item)
                }

                TYPE_TASK -> {
                    bindTask(helper, item)
                }

                TYPE_DRAFT -> {
                    bindDraft(helper, item)
                }
            }
        }
    }

    private fun bindTitle(helper: BaseViewHolder?, item: ItemBean?) {
        helper?.let {
            // A null payload shows empty text.
            var text:String = (item?.data ?: "") as String
            helper.setText(R.id.relevance_item_title_tv, text)
        }
    }

    private fun bindTask(helper: BaseViewHolder?, item: ItemBean?) {
        // A missing payload binds an empty TaskListModel instead of failing.
        val taskModel: TaskListModel = (item?.data ?: TaskListModel()) as TaskListModel

        // Null times become 0 before formatting. The two yyyy.MM.dd strings are shown as
        // start-end, joined by a hyphen.
        val startDateStr = longToString(taskModel.expectStartTime ?: 0, "yyyy.MM.dd")
        val endDateStr = longToString(taskModel.expectFinishTime ?: 0, "yyyy.MM.dd")
        helper?.let {
            if (taskModel.checkCustomizeState()) {
                it.setTextColor(R.id.relevance_btn, Color.parseColor("#2e89fa"))
            } else {
                it.setTextColor(R.id.relevance_btn, Color.parseColor("#999999"))
            }
            helper.setText(com.kunteng.eye.R.id.task_name, taskModel.name)
            helper.setText(R.id.task_date, "$startDateStr-$endDateStr")
            helper.getView<View>(R.id.relevance_btn).setOnClickListener {
                // The state is checked again when the button is tapped. A disabled task shows a
                // toast instead of calling onTaskClick, and a null id is passed as an empty
                // string.
                if (!taskModel.checkCustomizeState()) {
                    mContext?.koToast(mContext.getString(R.string.str_disable_customize_patrol))

                } else {
                    lis?.apply {
                        onTaskClick(taskModel.id ?: "")
                    }
                }
            }
        }
    }

    private fun bindDraft(helper: BaseViewHolder?, item: ItemBean?) {
        val draftInfo: PatrolReportUploadModel = (item?.data ?: PatrolReportUploadModel()) as PatrolReportUploadModel
        // Prefers modifiedTime, falls back to inspectStartTime, and shows -- when both are null.
        val dateStr = if (draftInfo.modifiedTime != null) {
            longToString(draftInfo.modifiedTime ?: 0, "yyyy.MM.dd HH:mm:ss")
        } else {
            if (draftInfo.inspectStartTime != null) longToString(draftInfo.inspectStartTime ?: 0, "yyyy.MM.dd HH:mm:ss") else "--"
        }
        val infoSp = StringBuilder()
        // Template drafts show done and total counts; for example, 3 of 10 items appends 3/10.
        // Other drafts show only the inspected count, inserted into the str_patrol_items format.
        if (draftInfo.patrolSubType == "PATROL_TEMPLATE") {
            infoSp.append(mContext.getString(R.string.template_inspection_xml))
            infoSp.append("   ")
            infoSp.append(mContext.getString(R.string.str_patrol_done_total_item))
            infoSp.append(draftInfo.inspectedNumber)
            infoSp.append("/")
            infoSp.append(draftInfo.checkItemNumber)
        } else {
            infoSp.append(mContext.getString(R.string.custom_patrol_xml))
            infoSp.append("   ")
            infoSp.append(mContext.getString(R.string.str_patrol_done))
            infoSp.append(String.format(mContext.resources.getString(R.string.str_patrol_items),
                    "${draftInfo.inspectedNumber}"))
        }
        helper?.let {
            helper.setText(R.id.draft_date_tv, dateStr)
            helper.setText(R.id.draft_info_tv, infoSp.toString())
            if (draftInfo.checkCustomizeState()) {
                it.setTextColor(R.id.resume_patrol, Color.parseColor("#2e89fa"))
            } else {
                it.setTextColor(R.id.resume_patrol, Color.parseColor("#999999"))
            }
            helper.getView<View>(R.id.resume_patrol).setOnClickListener {
                // As with tasks, a disabled draft only shows a toast. Otherwise onDraftClick
                // receives the draft id, or an empty string when the id is null.
                if (!draftInfo.checkCustomizeState()) {
                    mContext?.koToast(mContext.getString(R.string.str_disable_customize_patrol))
                } else {
                    lis?.apply {
                        onDraftClick(draftInfo.id?:"")
                    }
                }
            }
        }
    }

}

/*
 * Builds a per-store preview of a task. The constructor groups the flat executor records by store
 * id, keeping the order in which stores first appear. Those groups become the rows. Each row shows
 * the store name, then a self-check line and a patrol line that list the matching user names. A
 * line is hidden when it has no names.
 */
package com.norbetro.online.adapter.task

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.task.PreviewExecutor

import org.jsoup.helper.StringUtil

class TaskPreviewForStoreAdapter(val context: Context, data: MutableList<PreviewExecutor>) :
        BaseQuickAdapter<Map.Entry<String, ArrayList<PreviewExecutor>>, BaseViewHolder>(R.layout.item_task_preview){
    val storeData = mutableMapOf<String, ArrayList<PreviewExecutor>>()
    val storeMap = hashMapOf<String, String>()

    init {
        data.forEach {
            // Get-or-create per store. Unlike the personnel preview this keeps every record, so a
            // user listed twice for a store appears twice.
            val list = storeData[it.storeId] ?: arrayListOf()
            storeData[it.storeId] = list
            list.add(it)
            // The last record seen for a store id decides its displayed name.
            storeMap[it.storeId] = it.storeName
        }
        setNewData(storeData.entries.toList())
    }

    override fun convert(helper: BaseViewHolder, item: Map.Entry<String, ArrayList<PreviewExecutor>>) {
        helper.getView<LinearLayout>(R.id.ll_preview_store).visibility = View.VISIBLE
        helper.getView<TextView>(R.id.tv_store_name).text = storeMap[item.key]
        val selfCheckList = arrayListOf<String>()
        val patrolList = arrayListOf<String>()
        item.value.forEach {
            // Type 1 counts as patrol and any other type as self-check. For store s1 with records
            // (a,0),(b,1),(c,0), the self-check line reads "a、c" and the patrol line reads "b".
            if (it.type == 1) {
                patrolList.add(it.userName)
            }else {
                selfCheckList.add(it.userName)
            }
        }

        // 自查人员
        if (selfCheckList.isEmpty()) {
            // Visibility is set explicitly in both branches because row views are recycled and may
            // still carry the previous store's state.
            helper.getView<TextView>(R.id.tv_self_check).visibility = View.GONE
        }else {
            val selfCheckNames = "${context.getString(R.string.str_self_check_staff)}:${StringUtil.join(selfCheckList.toTypedArray(), "、")}"
            helper.getView<TextView>(R.id.tv_self_check).text = selfCheckNames
            helper.getView<TextView>(R.id.tv_self_check).visibility = View.VISIBLE
        }

        // 巡检人员
        if (patrolList.isEmpty()) {
            helper.getView<TextView>(R.id.tv_patrol).visibility = View.GONE
        }else {
            val patrolNames = "${context.getString(R.string.str_inspector)}:${StringUtil.join(patrolList.toTypedArray(), "、")}"
            helper.getView<TextView>(R.id.tv_patrol).text = patrolNames
            helper.getView<TextView>(R.id.tv_patrol).visibility = View.VISIBLE
        }
    }

}

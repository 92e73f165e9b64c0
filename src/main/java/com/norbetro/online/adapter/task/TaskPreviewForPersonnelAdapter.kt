/*
 * Builds a per-person preview of a task. The constructor regroups the flat executor records by
 * user id into the set of store ids each user covers. The rows become those map entries, not the
 * records passed in. Each row shows the user's name, their store count and their store names.
 * Tapping the header shows or hides the names and rotates the arrow.
 */
package com.norbetro.online.adapter.task

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.task.PreviewExecutor

class TaskPreviewForPersonnelAdapter(val context: Context, data: MutableList<PreviewExecutor>) :
    BaseQuickAdapter<Map.Entry<String, Set<String>>, BaseViewHolder>(R.layout.item_task_preview) {
    val personnelModels = hashMapOf<String, MutableSet<String>>()
    val userMap = hashMapOf<String, String>()
    val storeMap = hashMapOf<String, String>()
    /**
     * The self-check and patrol sets are filled only for records with selectOption 0, split by
     * type 0 versus any other type; convert does not read them.
     */
    val selfCheckSet = hashSetOf<String>()
    val patrolSet = hashSetOf<String>()

    init {
        data.forEach {
            // Get-or-create: the first record for a user stores a new set, and later records add
            // to it. Because it is a set, records (u1,s1),(u1,s2),(u1,s1) give u1 -> {s1,s2} and a
            // count of 2.
            val set = personnelModels[it.userId] ?: hashSetOf()
            personnelModels[it.userId] = set
            set.add(it.storeId)
            // When the same id appears with different names, the last record's name wins.
            storeMap[it.storeId] = it.storeName
            userMap[it.userId] = it.userName
            if (it.selectOption == 0) {
                if (it.type == 0) {
                    selfCheckSet.add(it.userId)
                }else {
                    patrolSet.add(it.userId)
                }
            }
        }
        // The rows follow the hash map's iteration order, not the order of the input records.
        setNewData(personnelModels.entries.toList())
    }

    override fun convert(helper: BaseViewHolder, item: Map.Entry<String, Set<String>>) {
        helper.getView<LinearLayout>(R.id.ll_preview_personnel).visibility = View.VISIBLE
        helper.getView<TextView>(R.id.tv_personnel_name).text = userMap[item.key]
        val builder = StringBuilder()
        item.value.forEachIndexed { index, key ->
            builder.append(storeMap[key])
            // The separator goes only between names, so {s1,s2} renders as "name1、name2" with no
            // trailing mark.
            if (index < item.value.size - 1) {
                builder.append("、")
            }
        }
        helper.getView<TextView>(R.id.tv_store_num).text = String.format(context.getString(R.string.str_task_preview_personnel_store_num), item.value.size)
        helper.getView<TextView>(R.id.tv_store_names).text = if (builder.isNotEmpty()) builder else "--"
        val ivArrow = helper.getView<ImageView>(R.id.iv_arrow)
        val tvStoreNames = helper.getView<TextView>(R.id.tv_store_names)
        helper.getView<LinearLayout>(R.id.ll_preview_personnel_header).setOnClickListener {
            tvStoreNames.visibility = if (tvStoreNames.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            arrowRotateAnimation(ivArrow, tvStoreNames.visibility == View.VISIBLE)
        }
    }

    /**
     * 箭头旋转
     */
    private fun arrowRotateAnimation(arrowImageView: ImageView, state: Boolean) {
        // Animates from the current rotation to 180 when the names become visible and back to 0
        // when they are hidden.
        val animator = ObjectAnimator.ofFloat(arrowImageView, "rotation", if (state) 180f else 0f)
        animator.start()
    }
}

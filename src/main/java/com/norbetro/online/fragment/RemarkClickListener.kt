/*
 * Opens the remark editor prefilled with the task's current remark. On an OK result it stores the
 * returned remark, or an empty one if absent, and shows it in the remark label. A cancelled
 * result, or a fragment with no activity, changes nothing.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.util.launchFor

internal class RemarkClickListener(private val fragment: CreateSelfCheckTaskFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(fragment.activity, AddRemarkActivity::class.java)
        // The request index constant is read from CreateTaskFragment, not from this fragment.
        intent.putExtra("index", CreateTaskFragment.RESULT_CODE_ADDIDEA)
        intent.putExtra("remarkinfo", fragment.taskModel.remark)
        val activity = fragment.activity
        if (activity != null) {
            activity.launchFor(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    fragment.taskModel.remark = (result.data?.getStringExtra("remark") ?: "")
                    val tv_task_remark = fragment.requireView()
                        .findViewById<TextView>(R.id.tv_task_remark)
                    tv_task_remark.text = fragment.taskModel.remark ?: ""
                }
            }
        }
    }
}

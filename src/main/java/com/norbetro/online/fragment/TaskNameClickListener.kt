/*
 * Opens the task name input prefilled with the current name. On an OK result it saves the returned
 * name into the task model and shows it in the name label.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.InPutTaskNameActivity
import com.norbetro.online.util.launchFor

internal class TaskNameClickListener(private val fragment: CreateSelfCheckTaskFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(fragment.activity, InPutTaskNameActivity::class.java)
        intent.putExtra("EXTRA_DEFAULT_NAME", fragment.taskModel.name)
        val activity = fragment.activity
        if (activity != null) {
            activity.launchFor(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A missing "taskName" extra sets the name to an empty string rather than
                    // keeping the old name.
                    fragment.taskModel.name = result.data?.getStringExtra("taskName") ?: ""
                    val tv_task_Name = fragment.requireView()
                        .findViewById<TextView>(R.id.tv_task_Name)
                    tv_task_Name.text = fragment.taskModel.name
                }
            }
        }
    }
}

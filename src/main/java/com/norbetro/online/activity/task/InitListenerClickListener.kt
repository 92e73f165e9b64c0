/*
 * On click, opens TaskCreateActivity with the current task model as an extra and routes its result
 * to InitListenerResultCallback through the activity's forResult launcher.
 */
package com.norbetro.online.activity.task

import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.activity.newactivity.TaskCreateActivity

class InitListenerClickListener(private val activity: TaskDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, TaskCreateActivity::class.java)
        intent.putExtra("EXTRA_TASk", activity.taskModel)
        activity.forResult.with(InitListenerResultCallback(activity)).launch(intent)
    }
}

/*
 * Lets the user choose one inspector per selected store. It groups the store check users by store
 * ID and passes that map to the selector as a sticky event. On an OK result it copies each store's
 * first chosen user back into the matching store check user, then refreshes the selected users
 * view.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.MultiUserSelectorActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.PairModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.launchFor
import org.greenrobot.eventbus.EventBus

internal class MultiUserClickListener(private val fragment: CreateSelfCheckTaskFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {

        // With no selected store there is nothing to choose for, so a prompt is shown instead.
        if (fragment.storeIds.isEmpty()) {
            val msg = fragment.getString(R.string.pls_choose_query_store)
            fragment.koToast(msg)
            return
        }


        val map = LinkedHashMap<String, ArrayList<PairModel>>()

        // Users with a null store ID are skipped, and users sharing a store ID are appended to one
        // list in first-seen order; for example, two users at store A give map[A] = [first,
        // second].
        for (taskUser in fragment.storeCheckUsers) {
            if (taskUser.storeId != null) {
                val id = taskUser.patrolExecutor ?: ""
                val name = taskUser.patrolExecutorName ?: ""
                val pair = PairModel(id, name)
                val pairs = map[taskUser.storeId!!] ?: arrayListOf()
                map[taskUser.storeId!!] = pairs
                pairs.add(pair)
            }
        }
        val activity = fragment.activity
        val intent = Intent(activity, MultiUserSelectorActivity::class.java)
        // Posted sticky before launch so the selector can still read it after it starts.
        EventBus.getDefault().postSticky(
            MultiUserSelectorActivity.ParamsEvent(
                0,
                fragment.getString(R.string.str_inspector),
                map
            )
        )
        val activity1 = fragment.activity
        if (activity1 != null) {
            activity1.launchFor(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val resultData = result.data?.getSerializableExtra("EXTRA_RESULT")
                    // A missing result is treated as an error
                    resultData as LinkedHashMap<*, *>

                    for (taskUser in fragment.storeCheckUsers) {
                        var storeId = taskUser.storeId
                        val pairs = resultData[storeId] as? ArrayList<PairModel>

                        if (pairs != null && pairs.isNotEmpty()) {
                            // Only the first returned user per store is kept. Stores missing from
                            // the result or with an empty list keep their current executor.
                            val pairModel = pairs.get(0)
                            taskUser.patrolExecutor = pairModel.id
                            taskUser.patrolExecutorName =
                                DataManager.instance.findContactByUUid(taskUser.patrolExecutor ?: "").nickname ?: ""
                        }
                    }

                    fragment.setSelectedUsersView()
                }
            }
        }
    }
}

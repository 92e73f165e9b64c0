/*
 * Collects record snapshots for each header's store off the UI thread, then rebuilds the
 * activity's followers list on the UI thread. Views are touched only inside uiThread.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.model.HeadModel

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MemberEditRecordSnapsTask(
        private val activity: MemberEditActivity,
        private val memberHeaderList: List<HeadModel>
) : (AnkoAsyncContext<MemberEditActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<MemberEditActivity>) {
        // Seeded with the header uuids so that those members are skipped later. A null uuid is
        // seeded as an empty string.
        val memberIds = HashSet<String>()
        val recordList = ArrayList<HeadModel>()

        memberHeaderList.forEach { headModel ->
            val uid = headModel.uuid.orEmpty()
            memberIds.add(uid)
            if (!TextUtils.isEmpty(headModel.storeId)) {
                recordList.addAll(
                        activity.getRecordSnaps(null, headModel.storeId, headModel.time)
                )
            }
        }

        context.uiThread {
            activity.mFollowersList.clear()
            recordList.forEach { model ->
                if (!TextUtils.isEmpty(model.uuid) && memberIds.add(model.uuid.orEmpty())) {
                    activity.mFollowersList.add(model)
                }
            }
            // The add button is appended after deduplication, so the count shown is the size minus
            // one.
            activity.insertAddButtonAtEnd(activity.mFollowersList)
            // The trailing add button is not counted
            activity.findViewById<TextView>(R.id.tv_followers_number).text =
                    (activity.mFollowersList.size - 1).toString()
            activity.mFollowersHeadAdapter.notifyDataSetChanged()
        }
    }
}

/*
 * Rebuilds the followers list on the UI thread from the collected snaps, keeping heads whose uuid
 * is set and not a member's, then appends the add button, shows the count and refreshes the
 * adapter.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.HeadModel

class GetAllRecordSnapsUiUpdate(
    private val outer: GetAllRecordSnapsTask,
    private val totalList: ArrayList<HeadModel>,
    private val memberIdSet: HashSet<String>
) :
    (CreateArchiveActivity) -> Unit {
    override fun invoke(pActivity: CreateArchiveActivity) {

        outer.activity.run {
            // Clearing first makes each run replace earlier followers.
            mFollowersList.clear()
            for (headModel in totalList) {
                // Duplicates are kept, so two snaps of one non-member both appear.
                if (!TextUtils.isEmpty(headModel.uuid) && !memberIdSet.contains(headModel.uuid)) {
                    mFollowersList.add(headModel)
                }
            }
            insertAddButtonAtEnd(mFollowersList)
            // The add button is not counted as a follower
            findViewById<TextView>(R.id.tv_followers_number).text = ((mFollowersList.size - 1).toString())
            mFollowersHeadAdapter.notifyDataSetChanged()
        }

    }

}

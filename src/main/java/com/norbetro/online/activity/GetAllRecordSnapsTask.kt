/*
 * Off the main thread, gathers record snaps for each member head with a store id and collects the
 * members' uuids, then hands both to GetAllRecordSnapsUiUpdate on the UI thread.
 */
package com.norbetro.online.activity

import android.text.TextUtils
import com.norbetro.online.model.HeadModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class GetAllRecordSnapsTask(val activity: CreateArchiveActivity, private val memberHeaderList: List<HeadModel>) :
    (AnkoAsyncContext<CreateArchiveActivity>) -> Unit {
    override fun invoke(pContext: AnkoAsyncContext<CreateArchiveActivity>) {

        val hasUuidSet = HashSet<String>()
        val totalList = ArrayList<HeadModel>()
        for (headModel in memberHeaderList) {
            // A missing uuid is stored as an empty string, which the UI step never matches because
            // it skips empty uuids.
            hasUuidSet.add(headModel.uuid ?: "")
            if (!TextUtils.isEmpty(headModel.storeId)) {
                val recordSnaps = activity.getRecordSnaps(headModel.storeId, headModel.time)
                totalList.addAll(recordSnaps)
            }
        }
        pContext.uiThread(GetAllRecordSnapsUiUpdate(this, totalList, hasUuidSet))
    }
}

/*
 * Receives the node-selection screen's result and, when it returns OK with at least one node,
 * uploads the captured photo in the activity's lifecycle scope, then refreshes the photo of each
 * selected node's row in auditAdapter with the returned URL. Nodes absent from
 * totalCheckNodeHashMap are skipped.
 */
package com.norbetro.online.activity.report

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * description:巡查评分选择节点后的回调，上传图片并刷新所选节点的照片
 */
class SelectPatrolScoreCallback(
    private val activity: CruiseShopAuditActivity,
    private val capturePath: String
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (Activity.RESULT_OK == result.resultCode) {
            val data = result.data

            // A missing intent or extra becomes an empty list, so nothing is uploaded.
            val selectedNodes = data?.getStringArrayListExtra("SELECT_NODE_LIST").orEmpty()

            if (selectedNodes.isNotEmpty()) {
                activity.lifecycleScope.launch {
                    // One upload serves every selected node; a null URL leaves all rows unchanged.
                    val downloadUrl = activity.uploadPic(capturePath)
                    selectedNodes.forEach { node ->
                        if (activity.totalCheckNodeHashMap.containsKey(node)) {
                            downloadUrl?.let {
                                activity.refreshItemPhoto(
                                    capturePath,
                                    it,
                                    activity.auditAdapter.data.indexOf(activity.totalCheckNodeHashMap[node])
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

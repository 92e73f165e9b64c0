/*
 * Reloads a template's nodes on an IO thread behind a wait dialog, then initialises the activity
 * from the intent.
 */
package com.norbetro.online.activity.video

import android.content.Intent

import com.norbetro.online.data.TemplateDataManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoPlayActivityV4.loadTemplateNodesAndInit(
    tempId: String?,
    data: Intent
) {
    showWaitDialog()
    withContext(Dispatchers.IO) {
        // A null id skips the refresh and leaves currentNodeList unchanged.
        tempId?.also { TemplateDataManager.refreshTemplateNodeData(tempId) }
            ?.also { currentNodeList.clear() }
            ?.also { currentNodeList.addAll(TemplateDataManager.getTemplateNodeBy(tempId)) }
    }
    // This runs only after the IO block has finished, so it sees the refreshed currentNodeList.
    initAfterTemplatePrepare(data)
    cancleDialog()
}

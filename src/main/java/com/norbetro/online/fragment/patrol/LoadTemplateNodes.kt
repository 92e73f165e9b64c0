/*
 * Reloads a template's nodes while a wait dialog is shown. The data work runs on the IO
 * dispatcher, and the view setup runs afterwards on the caller's context.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.data.TemplateDataManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Function: 加载协程
 */
suspend fun TemplatePatrolScoreFragment.loadTemplateNodes(tempId: Ref.ObjectRef<String?>) {
    showWaitDialog()
    withContext(Dispatchers.IO) {
        // If element is null, nothing is loaded, but the steps after withContext still run.
        tempId.element?.also {
            TemplateDataManager.refreshTemplateNodeData(it)
            // The list is cleared and refilled only after the refresh, so it ends up holding the
            // refreshed nodes.
            currentNodeList.clear()
            currentNodeList.addAll(TemplateDataManager.getTemplateNodeBy(it))
        }
    }
    initAfterTemplatePrepare()
    cancleDialog()
}

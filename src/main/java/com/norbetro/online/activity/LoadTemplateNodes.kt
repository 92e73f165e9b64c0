/*
 * Loads a template's nodes off the main thread behind a wait dialog, then continues setup.
 */
package com.norbetro.online.activity

import com.norbetro.online.data.TemplateDataManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取模板
 */
suspend fun VideoPlayActivityV3.loadTemplateNodes(tempId: String?) {
    showWaitDialog()
    withContext(Dispatchers.IO) {
        tempId?.let {
            //刷新模板节点
            TemplateDataManager.refreshTemplateNodeData(it)

            // Skipped for a null tempId, which keeps the old list yet still runs setup.
            currentNodeList.clear()
            //获取模板节点
            currentNodeList.addAll(TemplateDataManager.getTemplateNodeBy(it))
        }
    }
    cancleDialog()
    initAfterTemplatePrepare()
}

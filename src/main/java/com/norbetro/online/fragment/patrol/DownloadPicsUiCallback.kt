/*
 * Runs on the UI thread after DownloadPicsTask and redraws the score list so it shows the
 * rewritten picture paths.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.R
import com.norbetro.online.widget.patrol.PatrolScoreListV2

/**
 * Function: 执行图片下载异步任务后回到UI线程调用的回调类
 */
internal class DownloadPicsUiCallback(private val fragment: TemplatePatrolScoreFragment) : (TemplatePatrolScoreFragment) -> Unit {
    override fun invoke(it: TemplatePatrolScoreFragment) {
        // Throws if the fragment no longer has a view when the callback runs.
        fragment.view!!.findViewById<PatrolScoreListV2>(R.id.ps_list_view).refreshContent()
    }
}

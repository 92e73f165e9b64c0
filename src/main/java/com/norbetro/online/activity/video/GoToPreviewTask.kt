/*
 * Builds the report upload model for upType off the UI thread, passes it through deepClone, and
 * hands the result to GoToPreviewUiCallback to open the preview.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.util.deepClone
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GoToPreviewTask(val activity: VideoPlayActivityV4,
                               val upType: String) : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<VideoPlayActivityV4>) {
        // The upload model is built on the worker thread.
        val model = deepClone(activity.buildUploadModel(upType))
        it.uiThread(GoToPreviewUiCallback(this, model))
    }
}

package com.norbetro.online.activity.video

import com.norbetro.online.util.deepClone
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GoToPreviewTask(val activity: VideoPlayActivityV4,
                               val upType: Ref.ObjectRef<String>) : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<VideoPlayActivityV4>) {
        // The upload model is built on the worker thread. upType is read when the task runs, not
        // when it is created.
        val model = deepClone(activity.buildUploadModel(upType.element))
        it.uiThread(GoToPreviewUiCallback(this, model))
    }
}

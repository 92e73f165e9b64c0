/*
 * Builds the upload model on a background thread and stores it with the picture map in
 * DataManager, then on the UI thread opens the report preview for a result with store and process
 * details.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.text.TextUtils
import com.norbetro.online.data.DataManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 跳转预览并准备上传数据
 */
class PreviewUploadAction(val activity: VideoPlayActivityV3, val uploadType: String, val rectifyPersonId: String?) :
    Function1<AnkoAsyncContext<VideoPlayActivityV3>, Unit> {

    /**
     * Runs off the UI thread, and DataManager is filled before the uiThread block, so it is set by
     * the time the preview activity starts.
     */
    override fun invoke(p1: AnkoAsyncContext<VideoPlayActivityV3>) {
        DataManager.getInstance()
            .tempReportUploadData = activity.buildUploadModel(uploadType, rectifyPersonId)

        DataManager.getInstance().picUploadMap = activity.picUploadMap
        p1.uiThread {
            activity.cancleDialog()
            val intent = Intent(activity, ReportPreviewActivityOrigin::class.java)
            intent.putExtra("LOAD_TYPE", activity.loadType)
            val storeName = if (activity.currentStore?.name == null) {
                ""
            } else {
                activity.currentStore?.name
            }
            intent.putExtra("STORE_NAME", storeName)
            intent.putExtra("processInstanceId", activity.processInstance?.id)
            intent.putExtra("flowTaskId", activity.processInstance?.currentTaskId)

            //区域名称供预览页使用
            var storeArea = activity.currentStore?.nameMap?.get(
                activity.currentStore?.groupId ?: ""
            ) ?: ""
            // Falls back to groupName when nameMap has no non-empty entry for the store's groupId,
            // and to an empty string if that is null too.
            if (TextUtils.isEmpty(storeArea)) {
                storeArea = activity.currentStore?.groupName ?: ""
            }
            intent.putExtra("STORE_AREA", storeArea)

            activity.startActivityForResult(intent, activity.REQUEST_PREVIEW)
        }
    }
}

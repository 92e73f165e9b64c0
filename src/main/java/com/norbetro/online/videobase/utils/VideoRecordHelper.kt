/*
 * Holds one process-wide record describing the video clip currently being recorded, plus a
 * separate timestamp. resetRecorder replaces the record with a fresh one filled from the current
 * user, the channel of the active play mode and the store, and zeroes the timestamp.
 * getCurrentRecorder returns that same live instance, so callers complete it in place. Reset
 * should run before each recording, because until then the record holds only default values.
 */
package com.norbetro.online.videobase.utils

import com.norbetro.online.data.DataManager
import com.norbetro.online.greendaoentity.VideoRecordEntityV2
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.longToString
import java.io.FileOutputStream

object VideoRecordHelper {

    private var videoRecordEntity = VideoRecordEntityV2()
    private var fo:FileOutputStream?=null
    private var timeStamp:Long = 0L

    @Synchronized
    fun resetRecorder(videoStatus:VideoPlayStatus,currentStore: StoreModel?) {
        timeStamp = 0L
        videoRecordEntity = VideoRecordEntityV2()
        // Falls back to an empty string when no user info is loaded.
        videoRecordEntity.userId = DataManager.getInstance().mUserInfo?.id ?: ""
        videoRecordEntity.timeLong = System.currentTimeMillis()

        // play mode 0 is realtime, anything else is playback
        val channelInfo = if (videoStatus.currentPlayMode == 0) {
            videoStatus.realtimeDevInfo
        } else {
            videoStatus.playBackDevInfo
        }
        videoRecordEntity.sn = channelInfo?.sn ?: ""
        videoRecordEntity.channel = channelInfo?.channelNum ?: 0
        videoRecordEntity.dateStr = videoRecordEntity.timeLong.longToString("yyyy-MM-dd HH:mm:ss")
        videoRecordEntity.deviceName = channelInfo?.chName ?: ""
        // For a channel named "Door" this gives "Door.mp4"; an empty channel name gives ".mp4".
        videoRecordEntity.videoName = videoRecordEntity.deviceName + ".mp4"
        videoRecordEntity.storeName = currentStore?.name ?: ""
        videoRecordEntity.storeId = currentStore?.id
        // The file on disk is named from GuidHelper.getGuid(), not from the device name, so
        // videoName and the file name in videoPath differ.
        videoRecordEntity.videoPath = FileHelper.getAppVideoFileDir(GuidHelper.getGuid() + ".mp4")
    }

    @Synchronized
    fun getCurrentRecorder():VideoRecordEntityV2{
        // Returns the shared instance, not a copy; edits by the caller persist until the next
        // resetRecorder.
        return videoRecordEntity
    }

    @Synchronized
    fun setTimeStamp(tm:Long){
        timeStamp = tm
    }

    fun getTimeStamp():Long{
        return timeStamp
    }

}

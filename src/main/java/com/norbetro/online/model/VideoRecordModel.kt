/*
 * Models a locally cached video recording and scans the external-storage video cache folder for
 * one user's files. Each matching file name is split on underscores into fields, giving one model
 * per file. Only userKey, sn, channel and videoDate are filled. A missing folder yields an empty
 * list.
 */
package com.norbetro.online.model

import android.os.Environment
import com.norbetro.online.config.AppConfig
import java.io.File

class VideoRecordModel {
    var userKey: String? = null // userkey
    var sn: String? = null // 所在设备的sn
    var channel: Int = 0// channel
    var videoDate: String? = null // 视频日期
    var videoNameShow: String? = null // 展示的视频名
    var videoName: String? = null
    var videoPath: String? = null
    var timeLong: Long = 0

    companion object {

        // 文件名格式: userKey_sn_channel_date...
        fun findCurrentUserLocalVideo(userKey: String): List<VideoRecordModel> {
            val resultData = ArrayList<VideoRecordModel>()
            val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.PATH_CACHE_VIDEO)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                val fileList = ArrayList<File>()
                for (mFile in files) {
                    val fileName = mFile.name
                    // A name matches when userKey appears anywhere in it, not only as the first
                    // field.
                    if (fileName.contains(userKey)) {
                        fileList.add(mFile)
                    }
                }
                for (mFile in fileList) {
                    val model = VideoRecordModel()
                    val fileName = mFile.name
                    // For "u1_S9_2_x.mp4" this gives userKey "u1", sn "S9", channel 2 and
                    // videoDate "x.mp4".
                    val key = fileName.split("_".toRegex())
                    model.userKey = key[0]
                    model.sn = key[1]
                    try {
                        model.channel = Integer.parseInt(key[2])
                    } catch (e: Exception) {
                        // If the third field is not a number, the channel falls back to 0 and the
                        // file is still listed.
                        model.channel = 0
                        e.printStackTrace()
                    }

                    model.videoDate = key[3]
                    resultData.add(model)
                }
            }
            return resultData
        }
    }

}

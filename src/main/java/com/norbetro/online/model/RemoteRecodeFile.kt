/*
 * Wraps a HMDefines.RemoteFileInfo with user, device and channel ids and a relay flag; the path
 * constructor stores the path as fileName, with userid -1 and islocal true.
 */
package com.norbetro.online.model

import com.norbetro.online.videobase.info.HMDefines

//视频文件实体对象
class RemoteRecodeFile(var fileInfo: HMDefines.RemoteFileInfo, var userid: Int, var devid: Int, var channelid: Int, var isrelay: Boolean) {
    var islocal = false
    constructor(localFilePath: String) : this(HMDefines.RemoteFileInfo().apply {
        this.fileName = localFilePath
    }, -1, 0, 0, false) {
        islocal = true
    }
}

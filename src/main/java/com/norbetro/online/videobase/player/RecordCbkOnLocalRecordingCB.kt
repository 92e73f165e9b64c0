/*
 * While recording, forwards each local-recording duration to VideoRecordHelper.setTimeStamp;
 * otherwise ignores it.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.videobase.utils.VideoRecordHelper

fun VideoBaseFragmentV2.recordCbkOnLocalRecordingCB(duration: Long) {
    if (videoStatus.isRecording) {
        VideoRecordHelper.setTimeStamp(duration)
    }
}

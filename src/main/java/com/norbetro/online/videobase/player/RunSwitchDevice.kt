/*
 * Switches the fragment to the device at currentPosi. It first saves the outgoing playback
 * channel's timeline position. On playerThread it then selects the realtime and playback device
 * and channel at that index. It clears the old frame and notifies status observers. On the first
 * entry it stops there; otherwise it positions the time ruler and the calendar's end date from the
 * incoming channel's saved playback time, or from now when none applies.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.videobase.GLTextureViewLocal
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import com.norbetro.online.widget.timeruler.TimeRulerViewV3
import com.norbetro.online.widget.video.PlayBackCalendarView
import kotlinx.coroutines.withContext

internal suspend fun VideoCombineFragmentV2.runSwitchDevice(firstIn: Boolean) {
    //保存当前时间轴值
    videoStatus.playBackDevInfo?.apply {
        playbackTime = getCurrentTime()
        Log.i("---","---set playbackTime: ${videoStatus.playBackDevInfo?.playbackTime}")
    }

    withContext(playerThread) {
        // Each list is checked on its own, so a list shorter than currentPosi leaves that field on
        // the previously selected device.
        if (currentPosi < realtimeDeviceList.size) {
            videoStatus.realtimeDevice = realtimeDeviceList[currentPosi]
        }
        if (currentPosi < playBackDeviceList.size) {
            videoStatus.playBackDevice = playBackDeviceList[currentPosi]
        }
        if (currentPosi < realtimeDevInfoList.size) {
            videoStatus.realtimeDevInfo = realtimeDevInfoList[currentPosi]
        }
        if (currentPosi < playBackDevInfoList.size) {
            videoStatus.playBackDevInfo = playBackDevInfoList[currentPosi]
        }
        videoStatus.showVerPtzWidget = false
    }
    //切换设备 清除播放器缓存画面
    view!!.findViewById<GLTextureViewLocal>(R.id.player_gl_view)?.Clean()
    videoStatus.onVideoStatusChange()

    if (firstIn) return

    videoStatus.playBackDevInfo?.run {
        Log.i("---", "---playbackTime: ${playbackTime}  ${videoStatus.startSource}  ${resetPlaybackTiime}")
        // -1 marks no saved time; with startSource 1 the reset flag also forces a jump to now and
        // is then cleared, so it applies once.
        if (playbackTime == -1L || (videoStatus.startSource == 1 && resetPlaybackTiime)) {
            resetPlaybackTiime = false
            playbackTime = -1L
            currentScrollPosition = TimeRulerViewV3.getPercentOfday(System.currentTimeMillis())
            view!!.findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(System.currentTimeMillis()))
        } else {
            val position = TimeRulerViewV3.getPercentOfday(playbackTime)
            /**当前滑块位置 */
            currentScrollPosition = position
            view!!.findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(playbackTime))
        }
    }
}

/*
 * Turns queried recordings into highlights for the day ruler: after sorting, each record that
 * starts on the day of currentQueryDateLong is added to remoteFileList and mapped to a
 * HighLightModel built from getPercentOfday of its start and end.
 */
package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerDefines
import com.norbetro.online.util.stringToLong
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import com.norbetro.online.widget.timeruler.HighLightModel
import com.norbetro.online.widget.timeruler.TimeRulerViewV3

/**
 * Yields the Boolean from addAll, or null when infos is null; the lists keep their existing
 * entries.
 */
internal fun VideoBaseFragmentV2.recordQueryResult(infos: Array<out PlayerDefines.RecordInfo>?) =
    infos?.run {
        val videoList = toMutableList() as ArrayList<PlayerDefines.RecordInfo>
        sortVideos(videoList)
        val hl = mutableListOf<HighLightModel>()
        videoList.forEach {
            val beginLong = it.startTime.stringToLong("yyyy-MM-dd HH:mm:ss")
            val endLong = it.endTime.stringToLong("yyyy-MM-dd HH:mm:ss")
            // A record that starts on another day is skipped, even if it runs into this one.
            if (CalendarTool.isOneDay(currentQueryDateLong, beginLong)) {
                remoteFileList.add(it)
                val v = HighLightModel()
                v.beginPercent = TimeRulerViewV3.getPercentOfday(beginLong)
                v.endPerent = TimeRulerViewV3.getPercentOfday(endLong)
                // record runs past midnight into the next day
                if (!CalendarTool.isOneDay(beginLong, endLong)) v.endPerent = v.endPerent + 1
                hl.add(v)
            }
        }
        currentHighLightList.addAll(hl)
    }

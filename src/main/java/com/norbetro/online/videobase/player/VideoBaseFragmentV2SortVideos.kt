package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerDefines
import com.norbetro.online.util.stringToLong

/**
 * Sorts newest startTime first; equal times give 0, and a null on either side gives 1.
 */
internal class VideoBaseFragmentV2SortVideos: Comparator<PlayerDefines.RecordInfo> {
    override fun compare(o1: PlayerDefines.RecordInfo?, o2: PlayerDefines.RecordInfo?): Int {
        if (o1 == null || o2 == null) return 1
        val o1Time = stringToLong(o1.startTime, "yyyy-MM-dd HH:mm:ss")
        val o2Time = stringToLong(o2.startTime, "yyyy-MM-dd HH:mm:ss")
        return if (o1Time > o2Time)
            -1
        else if (o1Time < o2Time)
            1
        else
            0
    }
}

/*
 * Holds one channel's relay host and port, serial, channel number and play URL, plus mutable
 * flags, handles that start at -1, and names. Ordering, hashing and equality all depend only on sn
 * and channelNum.
 */
package com.norbetro.online.videobase.info

class ChannelInfo(
    var relayAddr: String,
    var relayPort: Int,
    var sn: String,
    var channelNum: Int,
    var playUrl: String
) : Comparable<ChannelInfo> {
    var captureState = false
    var loginState = false
    var onLineState = false
    var recordState = false
    var resetPlaybackTiime = false
    var talkState = false
    var loginHandle = -1
    var videoHandle = -1
    var audioHandle = -1
    var talkHandle = -1
    var playbackHandle = -1
    var alarmHandle = -1
    var userName = "guest"
    var chName = ""
    var guid = ""
    var playbackTime = -1L

    override fun compareTo(other: ChannelInfo): Int {
        // Orders by channelNum first, so channel 2 comes before channel 5 whatever their sn. Equal
        // numbers fall back to sn's string order.
        val result = channelNum - other.channelNum
        if (result == 0) {
            return sn.compareTo(other.sn)
        }
        return result
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal channels hash alike.
        return sn.hashCode() + channelNum
    }

    /**
     * Identity is sn plus channelNum only; any non-ChannelInfo argument, null included, is
     * not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChannelInfo) {
            return false
        }
        return sn == other.sn && channelNum == other.channelNum
    }

    override fun toString(): String {
        // For example, sn "A1" on host:8000 channel 3 gives "A1(host:8000_3)".
        return "$sn($relayAddr:${relayPort}_${channelNum})"
    }
}

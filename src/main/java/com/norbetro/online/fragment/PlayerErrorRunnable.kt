/*
 * Reacts to a player error for one login handle by showing the error on that channel's slot. When
 * the status view accepts it, a retry starts on the fragment's main scope. The retry closes and
 * logs out on the slot's own thread-pool dispatcher, then replays the channel.
 */
package com.norbetro.online.fragment

import android.util.Log
import android.widget.RelativeLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 播放器出错回调
 */
class PlayerErrorRunnable(
    private val fragment: VideoPlayFragmentFour, private val loginHandle: Int,
    private val errCode: Int
) : Runnable {
    override fun run() {
        for (index in 0 until fragment.channelList.size) {
            // Channels are matched by videoHandle, and offline ones are skipped, so an error whose
            // handle matches no online channel changes nothing.
            if (loginHandle != fragment.channelList[index].videoHandle || !fragment.channelList[index].onLineState) continue
            val b = fragment.mVideoStatusViews[index]?.changeStatus(
                -101,
                errCode
            )
            Log.e(fragment.TAG, "onPlayerErrorCB:$loginHandle err: $b")
            if (b == true) {
                fragment.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
                fragment.mNameViews[index]?.text = "(无法连接)"
                fragment.mainScope.launch {
                    onPlayerErrorRetry(fragment, index)
                }
            }
            // Only the first matching channel is handled.
            break
        }
    }
}

/**
 * After a player error the channel at index is closed and logged out on its worker thread, then
 * played again (retryPlay fetches its play URL anew).
 */
internal suspend fun onPlayerErrorRetry(fragment: VideoPlayFragmentFour, index: Int) {
    val channel = fragment.channelList[index]
    withContext(fragment.threadPoolList[index]) {
        fragment.playerMg.closeVideo(channel)
        fragment.playerMg.playerLogout(channel)
    }
    fragment.retryPlay(channel)
}

/*
 * Runnable that handles an error report for a login handle. It finds the first online channel with
 * that handle and lets that channel's status view decide whether to show the error. If it does,
 * the video view shrinks to one pixel, the name reads as unreachable, and a coroutine in mainScope
 * closes and logs out the player.
 */
package com.norbetro.online.fragment

import android.util.Log
import android.widget.RelativeLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ErrInfoCallback(
    private val four: VideoPlayFragmentFour,
    private var loginHandle: Int,
    private val errCode: Int
) : Runnable {

    override fun run() {
        for (index in four.channelList.indices) {
            if (loginHandle == four.channelList[index].loginHandle) {
                if (four.channelList[index].onLineState) {
                    val err = four.mVideoStatusViews[index]?.changeStatus(-101, errCode)
                    Log.e(
                        four.TAG,
                        "onErrInfoCB:" + loginHandle + " err: " + err
                    )
                    // err is null when the status view at this index is null, and then nothing
                    // more is done.
                    if (err == true) {
                        four.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
                        four.mNameViews[index]?.text = "(无法连接)"
                        four.mainScope.launch {
                            four.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
                            // Close and logout run on the channel's own dispatcher, not on
                            // mainScope's.
                            withContext(four.threadPoolList[index]) {
                                four.playerMg.closeVideo(four.channelList[index])
                                four.playerMg.playerLogout(four.channelList[index])
                            }
                        }
                    }
                    // Stops after the first online match; offline channels with the same handle
                    // are passed over and the search goes on.
                    break
                }
            }
        }
    }
}

/*
 * Starts playback for one slot: it marks the status, then logs in and opens video on that slot's
 * dispatcher, then sets the view size, status and name label from the outcome.
 */
package com.norbetro.online.fragment

import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * 在参数 index 这个位置开始视频
 */
suspend fun startVideoAt(
    fragment: VideoPlayFragmentFour, index: Int,
    startCount: Ref.IntRef
) {
    fragment.mVideoStatusViews[index]?.changeStatus(-103)
    val result = withContext(fragment.threadPoolList[index]) {
        // startCount counts the slots whose login or open is still running; it is raised and
        // lowered inside the same dispatcher block.
        startCount.element++
        var errorCode: Int =
            fragment.playerMg.playerLoginV2(fragment.channelList[index], fragment)
        // Video is opened only after a non-negative login result, and the open code then replaces
        // the login code.
        if (errorCode >= 0) {
            errorCode =
                fragment.playerMg.openVideo(
                    fragment.channelList[index],
                    2,
                    fragment.mVideoViews[index],
                    fragment,
                    fragment
                )
        }
        startCount.element--
        errorCode
    }
    if (result >= 0) {
        fragment.mVideoViews[index].layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        fragment.mVideoStatusViews[index]?.changeStatus(200)
    } else if (result != -24
        && result != -25
        && result != -26
    ) {
        // 错误码 -24、-25、-26 不在此处显示失败状态
        fragment.mVideoStatusViews[index]?.changeStatus(
            -101,
            result
        )
        // Shrinks the failed video view to 1x1 pixels.
        fragment.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
    }

    // The unreachable suffix depends on a negative loginHandle, not on result.
    fragment.mNameViews[index]?.text =
        fragment.channelList[index].chName + if (fragment.channelList[index].loginHandle >= 0) "" else "(无法连接)"
}

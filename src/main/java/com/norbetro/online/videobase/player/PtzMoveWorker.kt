/*
 * Sends ptzCtrl with the requested direction on the realtime device, suspends, then sends ptzCtrl
 * with direction 18 at the same step size, logging both answers.
 */
package com.norbetro.online.videobase.player

import android.util.Log

import kotlinx.coroutines.delay

class PtzMoveWorker(private val lambda: PtzMoveLambda) {

    suspend fun invoke(){
        with(lambda.fragment){
            videoStatus.realtimeDevInfo?.let { devInfo->
                val startAns = playerMgr.ptzCtrl(devInfo, lambda.direction, ptzStepSize, "")
                Log.e(TAG, "---ptzMove--- startAns:$startAns" )
                //duration为-1时使用默认时长，到时后停止移动
                if (lambda.duration == -1) {
                    // A duration of -1 uses the fragment's ptzDuration in milliseconds. Any other
                    // value is used as given, and a negative value other than -1 makes delay
                    // return at once.
                    delay(ptzDuration.toLong())
                } else {
                    delay(lambda.duration.toLong())
                }
                val stopAns = playerMgr.ptzCtrl(devInfo, 18, ptzStepSize, "")
                Log.e(TAG, "---ptzMove--- stopAns:$stopAns" )
            }
        }
        
    }
}

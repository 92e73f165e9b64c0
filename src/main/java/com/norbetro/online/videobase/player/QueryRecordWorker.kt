/*
 * Logs the player in for the playback device. If login succeeds, it queries the recordings between
 * two day bounds built from the lambda's dateLong. Each result code goes into the shared IntRef so
 * the caller can read it. The query date is stored on the fragment before the device check, so it
 * is set even when no query runs.
 */
package com.norbetro.online.videobase.player

import android.util.Log

import com.norbetro.online.util.longToString
import com.norbetro.online.widget.lerrycalendar.CalendarTool

import kotlin.jvm.internal.Ref

//为便于管理，实际操作在Worker中完成，降低Lambda复杂度
//playerThread线程下登录播放器，查询录像
class QueryRecordWorker(private val lambda: QueryRecordLambda, private val queryAns: Ref.IntRef) {

    fun invoke(): Int? {
        with(lambda.fragment){
            currentQueryDateLong = lambda.dateLong
            videoStatus.playBackDevInfo?.let {
                queryAns.element = playerMgr.playerLoginV2(it, lambda.expireErrorCallback)
                // A negative login code skips the query and stays in queryAns.
                if(queryAns.element >= 0){
                    //查询录像
                    val start =
                        longToString(CalendarTool.getStartOfday(lambda.dateLong),
                            "yyyy-MM-dd HH:mm:ss")
                    // The end bound comes from getStartOfday with extra arguments 1, 1. Both
                    // bounds are formatted as yyyy-MM-dd HH:mm:ss strings.
                    val end =
                        longToString(CalendarTool.getStartOfday(lambda.dateLong, 1, 1),
                            "yyyy-MM-dd HH:mm:ss")
                    queryAns.element =
                        playerMgr.queryRecord(
                            it, start,end,
                            lambda.fragment
                        )
                }
                // Returns Log.e's int result, not the query code. A null return means there was no
                // playback device.
                return Log.e(TAG, "---queryRecord---queryAns: ${queryAns.element} --- ${Thread.currentThread().id}" )
            }
        }
        // Reached only when playBackDevInfo is null, so neither login nor query ran.
        return null
    }
}

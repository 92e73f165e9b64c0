package com.norbetro.online.videobase.player

import com.norbetro.online.videobase.PlayerSdkMgr
import kotlin.jvm.internal.Ref

/**
 * What a record query of one day needs; QueryRecordWorker does the work.
 */
class QueryRecordLambda(
    val fragment: VideoBaseFragmentV2,
    val dateLong: Long,
    val expireErrorCallback: PlayerSdkMgr.ExpireErrorCallback?
)

/**
 * Logs in the playback device and queries the records of the day of dateLong (on playerThread).
 * Returns the login or query code, -1 without a playback device.
 */
internal fun VideoBaseFragmentV2.queryRecordBlock(
    dateLong: Long,
    expireErrorCallback: PlayerSdkMgr.ExpireErrorCallback?
): Int {
    val queryAns = Ref.IntRef()
    queryAns.element = -1
    QueryRecordWorker(QueryRecordLambda(this, dateLong, expireErrorCallback), queryAns).invoke()
    return queryAns.element
}

/*
 * Progress callback passed to OssHelper uploads. For each progress report it logs the bytes sent,
 * the total and a percentage; it keeps no state.
 */
package com.norbetro.online.fragment.patrol

import android.util.Log
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.norbetro.online.util.kotDivideStrWithExceptionStr2

/**
 * ## Brief:上传图片的监听
 */
internal object FileKeyProgressListener : (PutObjectRequest, Long, Long) -> Unit {
    override fun invoke(request: PutObjectRequest, currentsize: Long, totalsize: Long) {
        Log.e(
            "---",
            "--- currentsize = $currentsize  totalsize = $totalsize percent= " + kotDivideStrWithExceptionStr2(
                100.0 * currentsize,
                totalsize.toDouble(),
                "%"
            )
        )
    }
}

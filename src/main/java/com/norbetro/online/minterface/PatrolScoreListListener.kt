/*
 * Callbacks from a patrol score list: handle-state change and per-item capture.
 */
package com.norbetro.online.minterface

interface PatrolScoreListListener {
    fun onHandleStateChange()
    fun doScoreCapture(scoreItemId: String)
}

/*
 * Callback contract for patrol score item events.
 */
package com.norbetro.online.minterface

import com.norbetro.online.widget.patrol.PatrolScoreItemV2

interface PatrolScoreItemListener {
    /**
     * Item may be null here, unlike in PatrolMenuListener.
     */
    fun onMenuClick(item: PatrolScoreItemV2?)
    fun onDeleteRectifier()
    fun onMultiuseClickListener(displayMode: Int, itemId: String)
    fun onHandleStateChanged(currentState: Int, itemId: String)
}

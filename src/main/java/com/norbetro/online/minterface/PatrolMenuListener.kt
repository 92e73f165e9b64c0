/*
 * Callback contract for patrol item menu clicks and rectifier deletion.
 */
package com.norbetro.online.minterface

import com.norbetro.online.widget.patrol.PatrolScoreItemV2

interface PatrolMenuListener {
    fun onMenuClick(item: PatrolScoreItemV2)
    fun onItemDeleteRectifier()
}

/*
 * Event that carries a single LogisticsItem in its mutable param.
 */
package com.norbetro.online.activity.logistics

import com.norbetro.online.retrofit.model.registics.LogisticsItem

data class LogisticsItemEvent(
    var param: LogisticsItem
)

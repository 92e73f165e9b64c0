/*
 * Event carrying a LogisticsFilters value in its mutable param.
 */
package com.norbetro.online.activity.logistics

class LogisticsFilterRequestEvent(
    var param: LogisticsFilters
)

/*
 * Carries a loaded logistics detail to subscribers; it may be null.
 */
package com.norbetro.online.activity.logistics

import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean

class LogisticsDetailEvent(var logisticsDetail: LogisticsDetailBean?=null)

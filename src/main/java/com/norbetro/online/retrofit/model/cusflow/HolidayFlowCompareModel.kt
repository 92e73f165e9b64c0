/*
 * Pairs this period's holiday flow entries with last year's same-period entries, both as nullable
 * lists.
 */
package com.norbetro.online.retrofit.model.cusflow

data class HolidayFlowCompareModel(
        var holidayFlowLastYear : List<HolidayFlowItem>? = null, //去年同期
        var holidayFlowYear : List<HolidayFlowItem>? = null  //本期
)

package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/**
 * @Description:节假日假日客流
 */
data class HolidayFlowCompareItem(
        var holidayFlowLastYear : HolidayFlowItem? = null, //去年同期
        var holidayFlowYear : HolidayFlowItem? = null  //本期
): Serializable

/*
 * Holds patrol statistics filter choices: a time range whose defaults come from
 * DateToolModel.getPastDay(7), plus optional date, type, template and store or group selections;
 * it is Serializable so it can travel in a Bundle.
 */
package com.norbetro.online.activity.patrolstatistics

import com.norbetro.online.util.DateToolModel
import java.io.Serializable

data class ScreenData(
    var startTime: Long = DateToolModel.getPastDay(7).startDateLong,
    var endTime: Long = DateToolModel.getPastDay(7).samedayEndlLongDate,
    var date: String? = null,//日期
    var type: String? = null,//日期类型
    var templateType: String? = null,//测评模版
    var inspection: String? = null,//单次测评
    var selectedStoreIdList: ArrayList<String>? = null,//门店id
    var selectedGroupIdList: ArrayList<String>? = null,//门店分组id
    var selectedTemplateList: ArrayList<String>? = null//模版
): Serializable

/*
 * Immutable parameters for an area flow comparison; unlike QueryBase, its start and end times are
 * strings.
 */
package com.norbetro.online.data

data class CusFlowAreaCompareBean(val groupIds: List<String>?,
								  val startTime:String?,
								  val endTime: String?,
								  val timeType:String?,
								  val showDetail: Boolean,//是否显示详细
								  val searchType: String?
)

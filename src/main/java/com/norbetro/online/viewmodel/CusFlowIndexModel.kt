/*
 * Named group of index labels, one index-type group per instance.
 */
package com.norbetro.online.viewmodel

data class CusFlowIndexModel (var indexTypeGroupName:String, var index:List<CusFlowIndexLabelModel>)

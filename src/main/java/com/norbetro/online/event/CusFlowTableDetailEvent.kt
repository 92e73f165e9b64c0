/*
 * Bundles a store tendency model and a picked date into one value object, with extra area and
 * date-key text.
 */
package com.norbetro.online.event

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel

/**
 * Only data and currentDate must be given; the four strings default to null.
 */
data class CusFlowTableDetailEvent(
    var data: StoreTendencyModel,
    var currentDate: PickerDateBaseModel,
    var areaType:String?=null,
    var areaOrStoreName:String?=null,
    var startDateKey:String?=null,
    var endDateKey:String?=null
)

/*
 * Exposes the activity's currentDate as a mutable property reference, so callers can read or
 * reassign it indirectly.
 */
package com.norbetro.online.activity.maintenance

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import kotlin.reflect.KMutableProperty0

internal val OperationAlarmAnalyzeActivity.currentDateReference: KMutableProperty0<PickerDateBaseModel> get() = this::currentDate

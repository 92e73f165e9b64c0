/*
 * Fetches index data between a picker model's start and end dates for the group currently held in
 * the shared reference.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.api.CusFlowApi
import kotlin.jvm.internal.Ref

class LastDayTask(
    private val queryLastDay: PickerDateBaseModel,
    private val selectedGroupId: Ref.ObjectRef<String?>
) {
    /**
     * Unlike the query-based tasks, timeType goes in as is, with no !!; the fixed comma-separated
     * code list matches theirs.
     */
    suspend operator fun invoke() = CusFlowApi.getIndexData(
        startTime = queryLastDay.startDateLong,
        endTime = queryLastDay.endDateLong,
        timeType = queryLastDay.timeType,
        groupId = selectedGroupId.element,
        null,
        "BM00019S002,BM00019S025,BM00019S102"
    )
}

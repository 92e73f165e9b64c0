/*
 * Fetches index data for yesterday's span from a day picker model, for the group id the shared
 * reference holds at call time.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.model.pickerview.PickerDateDayModel
import com.norbetro.online.retrofit.api.CusFlowApi
import kotlin.jvm.internal.Ref

class YesterdayTask(
    private val queryYesterday: PickerDateDayModel,
    private val selectedGroupId: Ref.ObjectRef<String?>
) {
    /**
     * timeType is passed without !!, and the code list and positional null argument match the
     * other tasks.
     */
    suspend operator fun invoke() = CusFlowApi.getIndexData(
        startTime = queryYesterday.startDateLong,
        endTime = queryYesterday.endDateLong,
        timeType = queryYesterday.timeType,
        groupId = selectedGroupId.element,
        null,
        "BM00019S002,BM00019S025,BM00019S102"
    )

}

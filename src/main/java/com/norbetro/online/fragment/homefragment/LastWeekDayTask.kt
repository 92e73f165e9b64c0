/*
 * Fetches index data for the range in a CusFlowQueryByDate for one week day, scoped to the shared
 * group id.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.retrofit.api.CusFlowApi
import kotlin.jvm.internal.Ref

class LastWeekDayTask(
    private val queryLastWeekDay: CusFlowQueryByDate,
    private val selectedGroupId: Ref.ObjectRef<String?>
) {
    /**
     * timeType!! throws NullPointerException on a null value; the group id is read from the
     * reference only when invoked.
     */
    suspend operator fun invoke() = CusFlowApi.getIndexData(
        startTime = queryLastWeekDay.startTime,
        endTime = queryLastWeekDay.endTime,
        timeType = queryLastWeekDay.timeType!!,
        groupId = selectedGroupId.element,
        null,
        "BM00019S002,BM00019S025,BM00019S102"
    )
}

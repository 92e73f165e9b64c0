/*
 * Fetches index data from the week model's start date to its same-day end, for the group id held
 * in the shared reference.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.DateToolModel
import kotlin.jvm.internal.Ref

class Last7Task(
    private val queryLastWeek: DateToolModel,
    private val selectedGroupId: Ref.ObjectRef<String?>
) {
    /**
     * The group id is read at each call, and timeType!! throws NullPointerException when the model
     * carries none.
     */
    suspend operator fun invoke() = CusFlowApi.getIndexData(
        startTime = queryLastWeek.startDateLong,
        endTime = queryLastWeek.samedayEndlLongDate,
        timeType = queryLastWeek.timeType!!,
        groupId = selectedGroupId.element,
        null,
        "BM00019S002,BM00019S025,BM00019S102"
    )
}

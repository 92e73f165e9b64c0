/*
 * Fetches index data for the time range in a CusFlowQueryByDate, scoped to the group id the shared
 * reference holds at call time.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.retrofit.api.CusFlowApi
import kotlin.jvm.internal.Ref

class Last30Task(
    private val queryLast30: CusFlowQueryByDate,
    private val selectedGroupId: Ref.ObjectRef<String?>
) {
    /**
     * timeType!! throws NullPointerException if the query has none; a null group id is passed
     * through unchanged.
     */
    suspend operator fun invoke() = CusFlowApi.getIndexData(
        startTime = queryLast30.startTime,
        endTime = queryLast30.endTime,
        timeType = queryLast30.timeType!!,
        groupId = selectedGroupId.element,
        null,
        "BM00019S002,BM00019S025,BM00019S102"
    )
}

package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import kotlinx.coroutines.CoroutineScope

/**
 * The accurate-flow figures of the home page (accFlowData) as a coroutine block.
 */
class GetAccFlowDataTask(private val thiz: HomeMainFragment, private val queryModel: CusFlowQueryByDate) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        thiz.accFlowData(scope, queryModel)
    }
}

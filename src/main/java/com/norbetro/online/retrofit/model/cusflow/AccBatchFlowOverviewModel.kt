/*
 * Holds two optional BatchFlowModel values, before and current, both defaulting to null.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AccBatchFlowOverviewModel(
    var before: BatchFlowModel? = null,
    var current: BatchFlowModel? = null
)

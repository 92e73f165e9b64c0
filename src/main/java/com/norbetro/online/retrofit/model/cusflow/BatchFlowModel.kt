/*
 * Holds three item lists, each paired with its own sum; all fields default to null, so callers
 * must handle absent values.
 */
package com.norbetro.online.retrofit.model.cusflow

data class BatchFlowModel(
    var batchFlowItems: List<DataItem>? = null,

    var batchFlowSum: Long? = null,

    var customerPersonNumItems: List<DataItem>? = null,

    var customerPersonNumSum: Long? = null,

    var customerPersonTimeItems: List<DataItem>? = null,

    var customerPersonTimeSum: Long? = null
)

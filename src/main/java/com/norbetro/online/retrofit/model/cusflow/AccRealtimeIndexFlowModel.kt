/*
 * Pairs a nullable current flow model with a before value typed Any?.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AccRealtimeIndexFlowModel(
        var before: Any? = null,
        var current: CurRealtimeIndexFlowModel? = null
)

package com.norbetro.online.fragment.maindashboard

/**
 * One row of the index rank details (CusFlowApi.getIndexRankDetails): the rank's fields by name.
 */
typealias StoreRank = Map<String, Any?>

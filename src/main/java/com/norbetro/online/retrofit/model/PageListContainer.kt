package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * One page of a list answer: content and the paging metadata. respCode is set only on the client,
 * to carry a failed load's code to observers.
 */
class PageListContainer<T> : Serializable {
    var content: List<T>? = null
    var metadata: MetaDataResp? = null
    var respCode: Int = 0
}

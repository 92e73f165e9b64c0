package com.norbetro.online.retrofit.model

import java.io.Serializable

class MetaDataResp :Serializable{
    /**
     * Paging counts start at 0 but stay nullable, so null is still possible.
     */
    var size: Int? = 0
    var totalElements: Int? = 0
    var totalPages: Int? = 0
    var page: Int? = 0
    // Set by the scroll-paged lists (customers/arrive/page v2): the key of the next page.
    var scrollId: String? = null

    override fun toString(): String {
        return "MetaDataResp(size=$size, totalElements=$totalElements, totalPages=$totalPages, page=$page)"
    }
}

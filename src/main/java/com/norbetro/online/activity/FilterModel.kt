/*
 * Serializable filter passed by intent extra: time range, store ids as list and joined string, and
 * an all-stores flag.
 */
package com.norbetro.online.activity

import com.norbetro.online.util.DateToolModel
import java.io.Serializable

class FilterModel : Serializable {

    var startTime: Long = 0
    var endTime: Long = 0

    var selectedDate: DateToolModel? = null

    var selectedStoreIds: String? = null

    var selectedShopIdList: ArrayList<String> = arrayListOf()

    var storeSelectAll: Boolean = false
}

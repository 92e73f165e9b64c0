/*
 * Groups the five logistics filters into one Serializable value. This lets it travel as the
 * "filters" intent extra and inside the filter request and response events.
 */
package com.norbetro.online.activity.logistics

import com.norbetro.online.model.filter.DateFilter
import com.norbetro.online.model.filter.NormalStrFilter
import com.norbetro.online.model.filter.StoreFilter
import com.norbetro.online.model.filter.TagFilter
import java.io.Serializable

data class LogisticsFilters(
    var dateFilter: DateFilter,
    var storeFilter: StoreFilter,
    var typeStrFilter: NormalStrFilter,
    var searchKey: NormalStrFilter,
    var tagFilter: TagFilter
): Serializable

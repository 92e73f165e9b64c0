/*
 * Casts both arguments to RectifyRecordModel regardless of T, so other types throw
 * ClassCastException.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import kotlin.comparisons.compareValues

// Orders rectify records by their creation time.
class RecursionDataComparator<T> : Comparator<T> {
    /**
     * A null createdTime sorts first.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as RectifyRecordModel).createdTime, (o2 as RectifyRecordModel).createdTime)
    }
}

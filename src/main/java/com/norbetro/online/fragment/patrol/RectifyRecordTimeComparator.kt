/*
 * Sorts records by createdTime in ascending order, and compareValues places null times first.
 * Every element is cast to RectifyRecordModel.
 */
package com.norbetro.online.fragment.patrol

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

class RectifyRecordTimeComparator<T>: Comparator<T> {
    override fun compare(left: T, right: T): Int {
        return compareValues((left as RectifyRecordModel).createdTime, (right as RectifyRecordModel).createdTime)
    }
}

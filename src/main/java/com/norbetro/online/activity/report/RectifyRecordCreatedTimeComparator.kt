/*
 * Orders RectifyRecordModel items by createdTime ascending, nulls first; any other item type makes
 * the cast throw.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

class RectifyRecordCreatedTimeComparator<T> : Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        val t = o as RectifyRecordModel
        val t2 = o1 as RectifyRecordModel
        return compareValues(t.createdTime, t2.createdTime)
    }

}

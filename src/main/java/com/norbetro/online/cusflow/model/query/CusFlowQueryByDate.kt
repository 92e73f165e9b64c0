/*
 * Date-based flow query that adds a time granularity string to the shared filters.
 */
package com.norbetro.online.cusflow.model.query

class CusFlowQueryByDate:QueryBase() {
    var timeType:String?=null;
}

/*
 * Store status query that adds a dimension and a time granularity to the shared filters.
 */
package com.norbetro.online.cusflow.model.query

class StoreStatusQuery:QueryBase() {
    var queryDimension:String?=null
    var timeType:String?=null
}

/*
 * Sales count query that adds granularity, dimension, ordering and limit, all as unvalidated
 * nullable strings.
 */
package com.norbetro.online.cusflow.model.query

class CusSalesCount:QueryBase() {
    var timeType:String?=null
    var queryDimension:String?=null
    var limit:String?=null
    var dimension:String?=null
    var orderDirection:String?=null
    var orderColumn:String?=null
}

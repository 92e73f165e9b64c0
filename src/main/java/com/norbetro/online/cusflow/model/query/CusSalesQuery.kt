/*
 * Sales query with the same string fields as CusSalesCount, none of them validated.
 */
package com.norbetro.online.cusflow.model.query

class CusSalesQuery:QueryBase() {
    var timeType:String?=null
    var queryDimension:String?=null
    var limit:String?=null
    var dimension:String?=null
    var orderDirection:String?=null
    var orderColumn:String?=null
}

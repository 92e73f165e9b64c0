/*
 * Store-ranked flow query that adds sort field, sort order and limit, all as nullable strings.
 */
package com.norbetro.online.cusflow.model.query

class CusFlowQueryByStore:QueryBase() {
    var sortType: String? = null
    var sortOrder:String?=null
    var limit:String?=null
}

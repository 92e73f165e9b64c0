/*
 * Count query that adds a yesterday-data flag to the shared filters.
 */
package com.norbetro.online.cusflow.model.query

class CusFlowCountQuery:QueryBase() {
    var isNeedYesterdayData:Boolean=false;
}

/*
 * Visit statistics whose fields all stay null until set, so readers must handle missing values.
 */
package com.norbetro.online.cusflow.model.resp

class StatisticsVisitedModel {
    var inner: Double? = null
    var outer: Double? = null
    var posCount: Double? = null
    var clinchRate: Double? = null
    var inDoorRate: Double? = null
}

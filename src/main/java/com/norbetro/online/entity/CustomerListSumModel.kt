/*
 * Holds customer summary counts as nullable strings, each null until set.
 */
package com.norbetro.online.entity

class CustomerListSumModel {
     var memberTotal: String? = null
    var store: String? = null
    var male: String? = null
    var female: String? = null
}

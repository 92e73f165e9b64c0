/*
 * Holds nullable integer counts of stores and records, each null until set.
 */
package com.norbetro.online.model.purchase

class PosStatisticsModel {
    var storeNum: Int? = null
    var configuredStoreNum: Int? = null
    var total: Int? = null
    var abnormal: Int? = null
    var prosessed: Int? = null
    var unprosessed: Int? = null
}

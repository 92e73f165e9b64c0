package com.norbetro.online.retrofit.model.patrolstatistic

/**
 * @Describe 巡店门店覆盖实体类
 */
class PatrolActionStoreCover {
    var coveredTotal: Double = 0.0//已覆盖的门店数目
    var notCoveredTotal: Double = 0.0//未覆盖的门店数目
    /**
     * Buckets run from the longest gap down and meet without overlap: 0-7, 8-15, 16-30 and so on
     * up to 366 and over.
     */
    var daysOver366: Double = 0.0//366天以上未巡店数量
    var days181To365: Double = 0.0//181天到365天未巡店数量
    var days91To180: Double = 0.0//91天到180天未巡店数量
    var days31To90: Double = 0.0//31天到90天未巡店数量
    var days16To30: Double = 0.0//16天到30天未巡店数量
    var days8To15: Double = 0.0//8天到15天未巡店数量
    var days0To7: Double = 0.0//0天到7天未巡店数量
}

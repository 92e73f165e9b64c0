package com.norbetro.online.fragment.dynamic

/**
 * Body of the device alarm list request: the read filter (null: all alarms).
 */
class ReqDeviceAlarmParams {
    var read: Boolean? = null
}

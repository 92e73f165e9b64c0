/*
 * Response body holding a single status flag that is false until set.
 */
package com.norbetro.online.retrofit.model.cusflow

/**
 * 当前是否管理着pos设备或者外部设备
 */
class PosOrOutdoorSupportModel {
    var status = false
}

/*
 * Holds an upgrade's description, version and two URL strings, all nullable.
 */
package com.norbetro.online.retrofit.model

/**
 * app升级数据类
 */
class AppUpDataInfo {
    var updateDescription: String? = null
    var androidUrl: String? = null
    var version: String? = null
    var url: String? = null
}

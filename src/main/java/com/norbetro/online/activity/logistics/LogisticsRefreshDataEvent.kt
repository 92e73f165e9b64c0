/*
 * Event pairing a uid string with a refreshVideoView flag defaulting to false.
 */
package com.norbetro.online.activity.logistics

class LogisticsRefreshDataEvent(
    var uid: String = "",
    var refreshVideoView: Boolean = false
)

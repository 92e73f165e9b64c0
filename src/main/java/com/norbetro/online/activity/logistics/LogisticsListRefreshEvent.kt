/*
 * Event pairing a uid string with a tagStatus flag defaulting to false.
 */
package com.norbetro.online.activity.logistics

class LogisticsListRefreshEvent(
    var uid: String = "",
    var tagStatus: Boolean = false
)

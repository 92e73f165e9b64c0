/*
 * Holds per-site counts of person time, duration, notice, interest and tendency to buy, each a
 * nullable Int.
 */
package com.norbetro.online.retrofit.model.hotspot

class AttentionLevelBean {
    var siteId: String? = null
    var siteName: String? = null
    var personTime: Int? = null
    var duration: Int? = null
    var notice: Int? = null
    var interest: Int? = null
    var tendToBuy: Int? = null
}

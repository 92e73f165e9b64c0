/*
 * Describes one regular customer as nullable properties: identity and face data, a visit summary
 * (count, last arrival time and store), and attached member details, icons and entourage icon
 * urls.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** A regular (returning) customer. */
class RegularModel : Serializable {
    var customerId: String? = null
    var memberId: String? = null
    var name: String? = null
    var sex: String? = null
    var desc: String? = null
    var storeId: String? = null
    var faceImgUrl: String? = null
    var faceKey: String? = null
    var faceImgKey: String? = null
    var customerType: String? = null
    var filterType: String? = null
    /**
     * A nullable Int, so a missing count stays null rather than reading as 0.
     */
    var count: Int? = null
    var lastArrivedTime: Long? = null
    var lastArrivedStoreId: String? = null
    var nameMap: HashMap<String, String>? = null
    var customerMemberDetails: CustomerMemberModel? = null
    var icons: List<IconsModel>? = null
    var entouragesIconUrls: List<String>? = null
}

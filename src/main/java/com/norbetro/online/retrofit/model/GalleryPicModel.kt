/*
 * Holds one store gallery picture and its report details; posStatus is a non-null Boolean that
 * defaults to false.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A picture of the store gallery. */
class GalleryPicModel : Serializable {
    var storeId: String? = null
    var imagePath: String? = null
    var reportName: String? = null
    var nameMap: HashMap<String, String>? = null
    var executor: String? = null
    var reportTime: Long? = null
    var nodeName: String? = null
    var posStatus: Boolean = false
}

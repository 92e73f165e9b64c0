/*
 * Describes one stored icon by key and URL, with a face key and an isFav flag defaulting to false.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

class IconsModel : Serializable {
    var id: String? = null
    var iconKey: String? = null
    var iconUrl: String? = null
    var isFav = false
    var faceKey: String? = null
    var uuid: String? = null
}

package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A picture of the store gallery. */
class GalleryPicModel : Serializable {
    var storeId: String? = null
    var imagePath: String? = null
}

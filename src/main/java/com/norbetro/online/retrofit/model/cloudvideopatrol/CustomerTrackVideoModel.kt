package com.norbetro.online.retrofit.model.cloudvideopatrol

import java.io.Serializable

/** A video of a customer tracking task. */
class CustomerTrackVideoModel : Serializable {
    var name: String? = null
    var url: String? = null
    var videoUrl: String? = null
    var imageUrl: String? = null
    var videoScreen: String? = null
    var planId: String? = null
}

/*
 * Serializable attachment entry for a rectification record; mediaType defaults to the IMAGE enum's
 * name, and the other fields start as null.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import com.norbetro.online.constant.MediaType

import java.io.Serializable

data class RectifyFileModel (
        var key:String? = null,
        var fileUrl:String? = null,
        var mediaType:String? = MediaType.IMAGE.name,
        var imagePath: String?=null
):Serializable

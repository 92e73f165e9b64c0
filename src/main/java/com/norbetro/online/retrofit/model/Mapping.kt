/*
 * Describes an item's image or video; every field is nullable and defaults to null.
 */
package com.norbetro.online.retrofit.model

data class Mapping(
    var description: String? = null,
    var imagePath: String? = null,
    var itemId: Any? = null,
    var key: Any? = null,
    var mediaType: String? = null,
    var videoPath: Any? = null
)

/*
 * A file reference with key and URL, whose media type defaults to IMAGE's name.
 */
package com.norbetro.online.retrofit.model

import com.norbetro.online.constant.MediaType

class FilesBean {
    var key: String? = null
    var fileUrl: String? = null
    var mediaType: String? = MediaType.IMAGE.name

}

package com.norbetro.online.retrofit.model.trends

import java.io.Serializable

/** A file of an issue. */
class FilesModel : Serializable {
    var fileUrl: String? = null
}

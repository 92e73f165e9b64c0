/*
 * Pairs a file URL with a key, both nullable, in a Serializable class.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class CommentsFilesModel : Serializable {
    var fileUrl: String? = null
    var key: String? = null
}

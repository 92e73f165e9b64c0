package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The answer to a file upload: the storage key sent on with the report, and where the file can be read. */
class UploadFileResp : Serializable {
    var key: String? = null
    var url: String? = null
}

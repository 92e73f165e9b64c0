package com.norbetro.online.retrofit.model

class VerifyRecord {
    var createdTime: Long? = null
    var description: String? = ""
    var abnormalInfo: ArrayList<PosAbnormalInfo>? = null
    var files: ArrayList<FilesBean>? = null
    var handler: String? = null

}

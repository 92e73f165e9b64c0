package com.norbetro.online.retrofit.model

import java.io.Serializable

class TimeCaptureModel : Serializable {

    var id: String? = null
    var createdTime: Long? = null
    var creator: String? = null
    var modifiedTime: Long? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var enterpriseId: String? = null
    var enterpriseCode: String? = null
    var planName: String? = null
    var groupId: String? = null
    var storeId: String? = null
    var deviceIds: List<String>? = null
    var deviceNames: List<String>? = null
    var deviceChannel: List<DeviceChannelModel>? = null
    var latestImgUrl: String? = null
    var snapTotal: String? = null
    var status: Boolean = false
    var executeRule: ExecuteRuleModel? = null
    var inspectedNum: String? = null
    var uuid: String? = null
}

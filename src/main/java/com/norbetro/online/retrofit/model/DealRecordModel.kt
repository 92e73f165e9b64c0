/*
 * Serializable record of one deal where every field is nullable: creator and modifier, timestamps,
 * matched plan id and name, images and mentioned user ids.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * 交易记录model
 */
class DealRecordModel : Serializable {
    var creator: String? = null//创建者
    var modifier: String? = null//修改者
    var createdTime: Long? = null
    var modifiedTime: Long? = null
    var enterpriseId: String? = null
    //匹配到的方案的id
    var snapImageId: String? = null
    var id: String? = null//主键id
    var name: String? = null//方案名称
    var uuid: String? = null
    var imageUrl: String? = null
    var defaultImageUrl: String? = null
    /**
     * Java serialization of this object succeeds only if the map and list assigned here are
     * themselves Serializable.
     */
    var nameMap: Map<String, String>? = null
    var enterpriseCode: String? = null
    var markType: String? = null
    var atUserIds: List<String>? = null
    var msg: String? = null
}

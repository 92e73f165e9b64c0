/*
 * Describes one customer member of a store and brand as a Serializable record. It nests
 * credentials, icons, tags, the last purchase, return visit records, standard tags and vehicle
 * models; most fields stay null until set.
 */
package com.norbetro.online.retrofit.model.member

import com.norbetro.online.model.CarModel
import java.io.Serializable

class CustomerMemberModel : Serializable {
    var id: String? = null
    var createdTime: Long? = null
    var creator: String? = null
    var modifiedTime: Long? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var age: String? = null
    var sex: String? = null
    var mobile: String? = null
    var storeId: String? = null
    var brandId: String? = null
    var memberCode: String? = null
    var area: String? = null
    var address: String? = null
    var birthday: Long? = null
    var credentials: CredentialModel? = null
    var desc: String? = null
    var favIcon: IconsModel? = null
    var tags: ArrayList<TagsModel>? = null
    /**
     * Uses the same TagsModel type as tags, but holds a single value.
     */
    var memberType: TagsModel? = null
    var lastPurchaseRecord: LastPurchaseRecordModel? = null
    var icons: ArrayList<IconsModel>? = null
    var uuid: String? = null
    var revisitTime: String? = null
    var status: String? = null
    /**
     * Non-null and defaults to 0, so callers can read it without a null check, unlike
     * entouragesIconUrls.
     */
    var entouragesCount: Int = 0
    var entouragesIconUrls: List<String>? = null
    var memberReturnVisitRecords: List<MemberReturnVisitRecordsModel>? = null
    var standardTags: List<StandardTagsModel>? = null
    var enterpriseUserId: String? = null

    //会员的车型
    var memberVehicleModels : List<CarModel>? = null

    /**
     * Nested Serializable type, as serializing a member also writes the records in
     * memberReturnVisitRecords; its times default to 0 rather than null.
     */
    class MemberReturnVisitRecordsModel : Serializable {
        var createdTime: Long = 0
        var id: String? = null
        var memberId: String? = null
        var modifiedTime: Long = 0
        var nameMap: Map<String, String>? = null
        var revisitConfigId: String? = null
        var revisitStatus: String? = null
        var revisitTime: String? = null
        var revisitTimeUnit: String? = null
        var uuid: String? = null
        var vehicleModelId: String? = null
        var vehicleModelName: String? = null
    }

    /**
     * Standard tag entry, Serializable like the other nested type so standardTags can be written
     * with the member.
     */
    class StandardTagsModel : Serializable {
        var createdTime: Long = 0
        var creator: String? = null
        var enterpriseId: String? = null
        var id: String? = null
        var modifiedTime: Long = 0
        var name: String? = null
        var nameMap: Map<String, String>? = null
        var uuid: String? = null
    }
}

/*
 * Mutable field holder for creating an archive, with nested types for icons, vehicle models and
 * standard tags; every field has a default, so a body starts empty and is filled by assignment.
 */
package com.norbetro.online.entity

class CreateArchiveBody {
    var storeId: String? = null
    var typeId: String? = null
    var enterpriseUserId: String? = null
    var mobile: String? = null
    var sex: String? = null
    var name: String? = null
    /**
     * These two default to 0 rather than null, unlike the other scalar fields.
     */
    var birthday: Long? = 0
    var entouragesCount: Int? = 0
    var memberId: String? = null

    var entouragesIconUrls: Array<String>? = null
    var icons: Array<Icon>? = null
    var memberVehicleModelCreates: List<Vehicle>? = null
    var memberVehicleModelUpdates: List<Vehicle>? = null
    var standardTagCreates: StandardTag? = null
    var standardTagUpdates: StandardTag? = null
    var desc: String? = null
    var tagIds: Array<String>? = null

    class StandardTag(var tradeTagIds: Array<String>?)

    class Vehicle(
            var modelNumber: String?,
            var vehicleModelId: String?
    )

    class Icon(
            var id: String?,
            var faceKey: String?,
            var iconKey: String?,
            var iconUrl: String?,
            var isFav: Boolean
    )
}

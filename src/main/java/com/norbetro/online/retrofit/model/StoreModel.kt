/*
 * Mutable store record extending SortBase, with helpers over its own fields. update copies a
 * chosen subset of fields from another instance and rebuilds tagHashSet from the new tag list.
 * getBusinessTimeInfoStr turns businessTimeInfo into display text. For each entry, sortWeek orders
 * its day names into indices, which choose an every-day, day-range or day-list label, followed by
 * that entry's comma-joined time spans.
 */
package com.norbetro.online.retrofit.model

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.model.SortBase
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class StoreModel : SortBase() {

    var createdTime: Long? = null
    var creator: Any? = null
    var id: String? = null
    var modifiedTime: Long? = null
    var modifier: Any? = null
    var name: String? = null
    var shoppingMallName :String ? = null
    var code: Any? = null
    var areaId: String? = null
    var province: String? = null
    var city: String = ""
    /**
     * Coordinates default to 0.0, which hasLocation treats as missing.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var groupId: String? = null
    var address: String? = null
    var type: String? = null
    var iscollection: Boolean = false
    var isshow: Boolean = false
    var groupName: String? = null
    var area: Double? = null
    var enterpriseId: String? = null
    var regionKey: String? = null
    var regionName: String? = null
    var shoppingMallId: String? = null
    var status: String? = null
    var capability: ArrayList<String>? = null
    var storeAreaIds: ArrayList<String>? = null
    var storeManagerId: String? = null
    var storeManagerName: String? = null
    var storeManagerMobile: String? = null
    var hasDeviceOnlineLocalUse: Boolean = false
    var storeCapability: ArrayList<String>? = null
    var storeTags: ArrayList<StoreTagModel>? = null
    var storeTagsNew: ArrayList<StoreTagModel>? = null
    var totalOnlineDevicesLocalUse: Int = 0
    var totalDevicesLocalUse: Int = 0
    var businessTimeInfo: List<BusinessTimeInfo>? = null
    var deviceList = ArrayList<DeviceModelNew>()
    var noDisplayDeviceList = ArrayList<DeviceModelNew>()
    var storeTagIds: List<String>? = null
    var devAfterRepeat: ArrayList<DeviceModelNew> = ArrayList()
    var allDevAfterRepeat: ArrayList<DeviceModelNew> = ArrayList()
    /**
     * Ids from storeTagsNew, rebuilt by update; a tag with a null id adds an empty string.
     */
    var tagHashSet: HashSet<String> = HashSet()
    var nameMap: HashMap<String, String> = HashMap()
    var businessHoursStart: String = ""
    var businessHoursEnd: String = ""

    /**
     * nameMap, businessTimeInfo and storeTagsNew end up referring to model's own objects. Ids,
     * timestamps, device lists, counters and iscollection keep their current values.
     */
    fun update(model: StoreModel) {
        nameMap = model.nameMap
        name = model.name
        code = model.code
        areaId = model.areaId
        province = model.province
        city = model.city
        latitude = model.latitude
        longitude = model.longitude
        groupId = model.groupId
        address = model.address
        shoppingMallId = model.shoppingMallId
        status = model.status
        businessTimeInfo = model.businessTimeInfo
        storeManagerId = model.storeManagerId
        area = model.area
        storeTagsNew = model.storeTagsNew
        // Clearing first drops ids of tags no longer present; a null storeTagsNew leaves the set
        // empty.
        tagHashSet.clear()
        storeTagsNew?.forEach {
            tagHashSet.add(it.id ?: "")
        }
    }

    fun getConcerSortLetters(): String {
        // Collected stores return a fixed label instead of the inherited sortLetters.
        if (iscollection == true) return "收藏"
        return sortLetters
    }

    // 有经纬度
    fun hasLocation(): Boolean {
        // Both coordinates must exceed 0.001, so the 0.0 defaults and any value at or below 0.001
        // count as no location.
        return latitude > 0.001 && longitude > 0.001
    }

    // 获取营业时间
    fun getBusinessTimeInfoStr(context: Context): String {
        val sb = StringBuilder()
        businessTimeInfo?.also {
            for (i in it.indices) {
                sb.append(getBusinessTimeTest(context, it[i]))
                if (i < it.size - 1) sb.append("\n")
            }
        }
        // Returns "--" when businessTimeInfo is null or empty, or when its only entry renders as
        // empty text. With two or more entries, the newline between them keeps sb non-empty.
        return if (sb.isEmpty()) "--" else sb.toString()
    }

    private fun getBusinessTimeTest(context: Context, businessTimeInfo: BusinessTimeInfo): String {
        val week = sortWeek(businessTimeInfo.loopType)
        val duration = businessTimeInfo.duration
        // With no recognised day names, the entry renders as empty text, durations included.
        if (week.isEmpty()) return ""
        // An EVERYDAY entry wins over any specific days listed with it.
        return if (week.contains(Week.EVERYDAY.ordinal)) {
            "${context.getString(R.string.str_every_day)}：${getBusinessDurationStr(context, duration)}"
        } else {
            "${context.getString(R.string.str_every)}${getBusinessWeekStr(
                context,
                week
            )}：${getBusinessDurationStr(context, duration)}"
        }
    }

    private fun getBusinessDurationStr(context: Context, duration: List<Duration>): String {
        val list = ArrayList<String>()
        duration.forEach {
            // Each span reads start, the localized "to" text, then end.
            list.add("${it.start}${context.getString(R.string.x_to)}${it.end}")
        }
        return list.joinToString(separator = ",")
    }

    private fun getBusinessWeekStr(context: Context, week: List<Int>): String {
        // sortWeek yields ascending, unique indices, so a span equal to the count means
        // consecutive days. [1,2,3,4,5] gives 5-1+1=5, which matches, and prints a first-to-last
        // range. [1,3,5] also gives 5, not 3, so its days are listed with 、.
        return if (week[week.size - 1] - week[0] + 1 == week.size) {
            getContinuityWeekString(context, week)
        } else {
            getNoContinuityWeekString(context, week)
        }
    }

    // 连续
    private fun getContinuityWeekString(context: Context, week: List<Int>): String {
        return "${getWeekString(context, week.first())}${context.getString(R.string.str_every_to)}${getWeekString(context, week.last())}"
    }

    // 不连续
    private fun getNoContinuityWeekString(context: Context, week: List<Int>): String {
        val sb = StringBuilder()
        for (i in week.indices) {
            sb.append(getWeekString(context, week[i]))
            if (i < week.size - 1)
                sb.append("、")
        }
        return sb.toString()
    }

    // 周排序
    private fun sortWeek(week: List<String>): List<Int> {
        val list = ArrayList<Int>()
        val week2 = arrayOf(
            Week.EVERYDAY.name,
            Week.MON.name,
            Week.TUE.name,
            Week.WED.name,
            Week.THU.name,
            Week.FRI.name,
            Week.SAT.name,
            Week.SUN.name
        )
        // Walking week2 in its fixed order makes the result ascending whatever the input order,
        // drops unknown names and collapses repeats. Index 0 is EVERYDAY, and 1 to 7 are MON to
        // SUN.
        for (i in 0 until week2.size) {
            if (week.contains(week2[i])) {
                list.add(i)
            }
        }
        return list
    }

    // 周名称
    private fun getWeekString(context: Context, week: Int): String {
        // Indices 1 to 6 map to Monday to Saturday; SUN's index 7, and any other value, fall to
        // Sunday.
        return when (week) {
            1 -> {
                context.getString(R.string.date_monday)

            }
            2 -> {
                context.getString(R.string.date_tuesday)

            }
            3 -> {
                context.getString(R.string.date_wednesday)

            }
            4 -> {
                context.getString(R.string.date_thursday)

            }
            5 -> {
                context.getString(R.string.date_friday)

            }
            6 -> {
                context.getString(R.string.date_saturday)

            }
            else -> {
                context.getString(R.string.date_sunday)

            }
        }
    }

}

/*
 * Defines the string keys used to pass patrol, store, device and template data between components,
 * plus a helper that turns a patrol task sub-type name into a localized label. The helper looks
 * the name up in a map of string resource ids and reads the text from the given Context.
 */
package com.norbetro.online.constant

import android.content.Context
import com.norbetro.online.R

const val KEY_SCORE = "KEY_SCORE"
const val KEY_TASK_DETAIL = "TASK_DETAIL"
const val KEY_PLAN_ID = "PLAN_ID"
const val KEY_STORE_ID = "KEY_STORE_ID"
const val KEY_PATROL_REPORT_ID = "KEY_PATROL_REPORT_ID"
const val KEY_CUSTOM_SCORE_MODEL = "KEY_CUSTOM_SCORE_MODEL"
const val KEY_TEMPLATE_ID = "KEY_TEMPLATE_ID"
/**
 * The value TASK_ID differs from the constant's name, as do the values of KEY_TASK_DETAIL,
 * KEY_PLAN_ID and KEY_DEVICE_CHANNEL, so the written key is not always the name.
 */
const val KEY_TRACK_TASK_ID = "TASK_ID"
const val KEY_PATROL_REPORT_DRAFT = "KEY_PATROL_REPORT_DRAFT"
const val KEY_TEMPLATE_NAME = "KEY_TEMPLATE_NAME"

const val KEY_STORE_NAME = "KEY_STORE_NAME"
const val KEY_STORE_MOBILE = "KEY_STORE_MOBILE"

const val KEY_DEVICE_CHANNEL = "KEY_CHANNEL_ID"
const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
const val KEY_DEVICE_POSITION = "KEY_DEVICE_POSITION"
const val KEY_PATROL_ITEM_COUNT= "KEY_PATROL_ITEM_COUNT"

const val KEY_TEMPLATE_NODE_TREE_LIST = "KEY_TEMPLATE_NODE_TREE_LIST"

const val KEY_LOAD_TYPE = "load_type"
const val KEY_SCREEN_ORENTATION = "KEY_SCREEN_ORENTATION"

const val KEY_DATE = "KEY_DATE"
const val KEY_CAPTURE_MODEL = "KEY_CAPTURE_MODEL"
const val KEY_START_SOURCE = "KEY_START_SOURCE"

//批次ID
const val KEY_BATCH_ID = "BATCH_ID"
//巡店类型
const val KEY_PATROL_TASK_TYPE = "KEY_PATROL_TASK_TYPE"

// 分组id
const val KEY_GROUP_ID = "KEY_GROUP_ID"

//实时巡店视频类型
const val KEY_VIDEO_PATROL_TYPE = "VIDEO_PATROL_TYPE"

//返回首页resultCode
const val RESULT_HOME = 0xd7

const val KEY_MARK_STRATEGY = "KEY_MARK_STRATEGY"

/**
 * 获取对应巡店任务子类别的名称
 * @param type 巡店任务子类别
 * @return 对应巡店任务的名称，未找到时返回 defaultStr
 */
fun getPatrolNameByType(type : String, ctx : Context, defaultStr : String = "") : String{
   // The lazy holder is local, so the map is built on the first value read during each call.
   val nameMap =lazy {
        val map = HashMap<String, Int>()
        map[PatrolTaskSubType.PATROL_LIVE.name] = R.string.str_on_site_inspection
        map[PatrolTaskSubType.PATROL_REALTIME.name] = R.string.str_live_tour
        map[PatrolTaskSubType.PATROL_VIDEO.name] = R.string.str_video_inspection
        map[PatrolTaskSubType.PATROL_TASK.name] = R.string.task_p_shop
        map[PatrolTaskSubType.CASHIER_INSPECT.name] = R.string.cashier_polling_title
        map[PatrolTaskSubType.PATROL_ALL.name] = R.string.txt_all
        // TASK_GATHER is not a PatrolTaskSubType entry but shares PATROL_TASK's label;
        // PATROL_RANDOM has no entry, so passing it returns defaultStr, empty by default.
        map["TASK_GATHER"] = R.string.task_p_shop
        map[PatrolTaskSubType.SELF_CHECK.name] = R.string.str_store_self_inspection
        return@lazy map
    }
    if (nameMap.value.containsKey(type)) {
        return ctx.getString(nameMap.value[type]!!)
    }
    return defaultStr
}

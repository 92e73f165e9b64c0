/*
 * Holds the string key for each patrol statistics query field, such as start and end time, store
 * ids and sort order, read through ParamKeys.key.
 */
package com.norbetro.online.model.patrolstatistics

class PatrolStatisticsParams {
    enum class ParamKeys(val key: String) {
        START_TIME("startTime"),
        END_TIME("endTime"),
        STORE_IDS("storeIds"),
        ORDER_COLUMN("orderColumn"),
        ORDER_DIRECTION("orderDirection"),
        QUERYDIMENSION("queryDimension"),
        GROUP_IDS("groupIds"),
        PATROL_MODEL("patrolModel"),
        TEMPLATE_IDS("templateIds"),
        PATROL_SUB_TYPE("patrolSubType"),
        TASK_TYPE("taskType")
    }
}

/*
 * Enum of the two patrol kinds, whose names match the PatrolType strings.
 */
package com.norbetro.online.constant

enum class PatrolSubType {
    // 模板巡店
    PATROL_TEMPLATE,

    // 自定义巡店
    PATROL_USER_DEFINED
}

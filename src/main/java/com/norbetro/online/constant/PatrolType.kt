/*
 * String forms of the two patrol kinds; each equals a PatrolSubType entry name.
 */
package com.norbetro.online.constant

object PatrolType {
    // 模板巡店
    const val PATROL_TEMPLATE = "PATROL_TEMPLATE"

    // 自定义巡店
    const val PATROL_USER_DEFINED = "PATROL_USER_DEFINED"

}

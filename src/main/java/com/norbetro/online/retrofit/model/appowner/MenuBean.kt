/*
 * Serializable menu entry holding ids, a router string, a sort key and an icon, plus red-dot badge
 * state kept on the client.
 */
package com.norbetro.online.retrofit.model.appowner

import java.io.Serializable

class MenuBean(
    var id: String? = null,
    var name: String? = null,
    var router: String? = null,
    var sort: String? = null,
    var uuid: String? = null,
    var iconUrl: Any? = null
) : Serializable {

    // 是否显示小红点角标
    var isShowRedDot: Boolean = false
    // 默认是 0 个
    var redDotNum: Int = 0

    /**
     * Replaces router and returns this same instance, so the call can be chained.
     */
    fun setMyRouter(rt: String): MenuBean {
        router = rt
        return this
    }
}

/*
 * Mutable node of a store and area tree: itemType picks TYPE_STORE or TYPE_AREA, string ids link
 * it to a group and a parent, and hash sets hold child stores, child areas, parents and selected
 * children. With no equals or hashCode override, these sets compare nodes by identity.
 */
package com.norbetro.online.fragment.storelist

import java.util.HashSet

class StoreAreaItemModel{
    /**
     *  门店与区域两种类型
     */
    companion object {
        val TYPE_STORE = 0
        val TYPE_AREA = 1
    }
    /**
     *提供给门店区域管理页面，标识门店或区域的id
     */
    var uuid:String? = null
    /**
     * 分组id
     */
    var groupId:String? = null
    /**
     * 父区域id
     */
    var parentId:String? = null
    /**
     *  标记当前item属于门店还是区域
     *  可选值：TYPE_STORE / TYPE_AREA
     */
    var itemType = TYPE_STORE
    /**
     * 门店或区域名称
     */
    var name:String? = null
    /**
     * 选中状态
     */
    var isChecked = false
    /**
     *  子级的选中集合
     */
    var childrenSelectionSet = HashSet<StoreAreaItemModel>()
    /**
     *  子级门店列表
     */
    var childrenStoreList = HashSet<StoreAreaItemModel>()
    /**
     *  子级区域列表
     */
    var childrenAreaList = HashSet<StoreAreaItemModel>()
    /**
     * 父级区域列表
     */
    var parentsAreaList = HashSet<StoreAreaItemModel>()
}

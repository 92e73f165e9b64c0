package com.norbetro.online.constant

/**
 * Ordered from the undefined parent node down to the in-store area.
 */
enum class CommonSelectorNodeType {
    NODE_UNDEFINE,//未定义（上级节点）
    NODE_GROUP,//选择企业
    NODE_STORE,//选择门店
    NODE_IN_STORE_AREA,//选择楼层或区域
}

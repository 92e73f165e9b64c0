/*
 * Holds a selector request: the preselected node ids, an optional filter, a request code and a uid
 * that defaults to GuidHelper.guid.
 */
package com.norbetro.online.model.activityparam

import com.norbetro.online.util.GuidHelper

data class SelectorRequestParam(
        var selectNodeIdList: List<String>,//被选中的节点元素
        var filterParam: Any? = null,//筛选条件，根据业务来定
        var requestCode: Int = 0,//注意区分不同的标识
        var requestUid: String = GuidHelper.guid,
        var requestClassName: String? = null
)

/*
 * Holds a selector result: a root list node, a request code, a uid that is empty by default and an
 * optional class name.
 */
package com.norbetro.online.model.activityparam

import com.norbetro.online.model.common.CommonListNode

data class SelectorResultParam(
        var rootNode: CommonListNode,
        var requestCode: Int = 0,
        var resultUid: String = "",
        var requestClassName: String? = null
)

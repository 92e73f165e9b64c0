/*
 * Wraps one SelectorRequestParam, which has no default and must be supplied on construction.
 */
package com.norbetro.online.event

import com.norbetro.online.model.activityparam.SelectorRequestParam

data class SelectorRequestEvent(
    var param: SelectorRequestParam
)

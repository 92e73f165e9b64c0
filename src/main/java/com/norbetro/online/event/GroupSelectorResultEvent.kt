/*
 * Wraps one SelectorResultParam, which must be supplied because it has no default.
 */
package com.norbetro.online.event

import com.norbetro.online.model.activityparam.SelectorResultParam

data class GroupSelectorResultEvent(
        var param: SelectorResultParam

)

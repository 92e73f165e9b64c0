/*
 * Wraps one SelectorResultParam as its own class, separate from the other selector result events.
 */
package com.norbetro.online.event

import com.norbetro.online.model.activityparam.SelectorResultParam

data class StoreSelectorResultEvent(
    var param: SelectorResultParam
)

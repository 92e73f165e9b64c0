/*
 * Wraps one SelectorResultParam; the store, template and user result events wrap the same type.
 */
package com.norbetro.online.event

import com.norbetro.online.model.activityparam.SelectorResultParam

data class SelectorResultEvent(
    var param: SelectorResultParam
)

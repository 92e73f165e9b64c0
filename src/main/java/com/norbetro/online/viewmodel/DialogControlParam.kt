/*
 * Holds a show flag and a cancelAble flag for a dialog, defaulting to hidden and cancelable.
 */
package com.norbetro.online.viewmodel

data class DialogControlParam(
    var show: Boolean = false,
    var cancelAble: Boolean = true
)

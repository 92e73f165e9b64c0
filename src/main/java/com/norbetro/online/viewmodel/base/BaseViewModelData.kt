/*
 * Carries one UI event: dialog visibility and cancelability, a status code defaulting to 200, and
 * message text or resource id.
 */
package com.norbetro.online.viewmodel.base

data class BaseViewModelData(
    var show: Boolean = false,
    var cancelAble: Boolean = true,
    var code: Int = 200,
    var msgId: Int = 0,
    var msg: String = "",
    var showMsg: Boolean = false
)

package com.norbetro.online.retrofit.model.settings

import java.io.Serializable

/** Whether one kind of message is notified. */
class NotifyStateModel : Serializable {
    var messageType: String? = null
    var status: Boolean = false
}

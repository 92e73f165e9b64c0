package com.norbetro.online.retrofit.model

import java.io.Serializable

/** How long around a POS event the playback shows. */
class PosWarningRuleTime : Serializable {
    var posTimeLastSec: Double? = null
}

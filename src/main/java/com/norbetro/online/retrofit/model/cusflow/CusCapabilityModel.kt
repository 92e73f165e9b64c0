package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/** Whether the enterprise has POS and outdoor flow data. */
class CusCapabilityModel : Serializable {
    var existPos: Boolean = false
    var existOutdoor: Boolean = false
}

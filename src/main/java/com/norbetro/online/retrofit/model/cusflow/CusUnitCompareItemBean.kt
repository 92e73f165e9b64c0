package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/** One bar of the customer unit comparison. */
class CusUnitCompareItemBean : Serializable {
    var sexType: String? = null
    var ageType: String? = null
    var customerType: String? = null
    var cnt: Int = 0
    var compareValue: Float? = null
}

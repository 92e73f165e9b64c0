/*
 * Serializable wrapper pairing snapshot image info with a deal record, either of which may be
 * null.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class DealRecordDetailModel : Serializable {
    var snapPlanImageInfo: SnapPlanImageInfoModel? = null
    var msgHistory: DealRecordModel? = null
}

package com.norbetro.online.retrofit.model

import java.io.Serializable

/** Counts of POS warnings by status. */
class PosStatus : Serializable {
    var abnormalCount: Int = 0
    var notInspectCount: Int = 0
}

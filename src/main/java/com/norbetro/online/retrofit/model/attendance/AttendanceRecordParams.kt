package com.norbetro.online.retrofit.model.attendance

import java.io.Serializable

/** The query of the attendance records. */
class AttendanceRecordParams : Serializable {
    var userIds: List<String>? = null
    var startTime: Long? = null
    var endTime: Long? = null
}

package com.norbetro.online.retrofit.model

import java.io.Serializable

class subTasksBean: Serializable {
    var subTaskId: String? = null
    var executor: String? = null
    var executorName: String? = null
    var status: String? = null
}

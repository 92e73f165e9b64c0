/*
 * Carries a RectifyUploadModel with a click type and position, both defaulting to zero.
 */
package com.norbetro.online.event

import com.norbetro.online.retrofit.model.patrolreportupload.RectifyUploadModel

data class RectifyEditEvent(
    var rectifyUploadModel: RectifyUploadModel,
    var clickType: Int = 0,
    var position: Int = 0
)

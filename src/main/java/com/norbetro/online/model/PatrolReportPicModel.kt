/*
 * Describes one media item attached to a patrol report; mediaType stores a MediaType name string,
 * IMAGE by default, and templateNodeSet starts empty rather than null.
 */
package com.norbetro.online.model

import com.norbetro.online.constant.MediaType
import java.io.Serializable

class PatrolReportPicModel : Serializable {
    var imgUrl: String? = null
    var videoPath: String? = null
    var nodeId: String? = null
    var templateId: String? = null
    var uuid: String = ""
    var templateNodeSet: HashSet<String> = HashSet()
    var mediaType: String = MediaType.IMAGE.name
    var imgUploadKey: String = ""
}

/*
 * Serializable, mutable holder for one scoring node and its optional list of PatrolScoreRegulation
 * detail rules; unset fields stay null and the two scores start at 0.0.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable
import java.util.ArrayList

class PatrolScoreCustomSimpleNode : Serializable {
    var allowExceedLimit: Boolean? = null
    var detailRegulations: ArrayList<PatrolScoreRegulation>? = null
    var dutyPerson //责任人
            : String? = null
    var id: String? = null
    var importance //重要程度
            : String? = null
    var name: String? = null
    var nodeScoreType: String? = null
    var parentId: String? = null
    var rectifyThreshold //整改阈值
            = 0.0
    var relDutyPerson //关联责任人
            : Boolean? = null
    var score //标准分值
            = 0.0
    /**
     * Starts as an empty non-null list, unlike detailRegulations, which stays null until assigned.
     */
    var standardPictures = ArrayList<String>()//标准照片
    var uuid: String? = null
    var patrolStoreImage //拍摄照片
            : Boolean? = null
}

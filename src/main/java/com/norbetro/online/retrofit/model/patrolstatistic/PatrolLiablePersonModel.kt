package com.norbetro.online.retrofit.model.patrolstatistic

/**
 * Description: <巡检统计-责任人信息>
 */
data class PatrolLiablePersonModel
/**
 * @param score              得分
 * @param avgScore           平均分
 * @param unqualifiedItemNum 不合格检查项目数量
 * @param relatedPatrolNum   相关巡检记录数量
 * @param departmentName     责任人所属部门
 * @param liablePersonId     责任人id
 * @param liablePersonName   责任人名称
 */(
    var avgScore: Double? = null, var liablePersonId: String? = null,
    var liablePersonName: String? = null, var relatedPatrolNum: Int? = null,
    var score: Double? = null, var unqualifiedItemNum: Int? = null,
    var departmentName: String?= null)

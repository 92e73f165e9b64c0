/*
 * Holds patrol inspection statistics for one importance level: item counts split into normal and
 * problem items, plus problem rate, score, score rate and total score, each nullable and
 * defaulting to null.
 */
package com.norbetro.online.retrofit.model.patrolstatistic

data class PatrolScoreImportanceModel(
    /**
     * 重要性
     */
    var importance: String? = null,
    /**
     * 总项目
     */
    var itemTotal: Int? = null,
    /**
     * 正常数量
     */
    var normalItem: Int? = null,
    /**
     * 问题数量
     */
    var problemItem: Int? = null,
    /**
     * 问题率
     */
    var problemItemRate: Double? = null,
    /**
     * 得分
     */
    var score: Double? = null,
    /**
     * 得分率
     */
    var scoreRate: Double? = null,
    /**
     * 分值（总分）
     */
    var scoreTotal: Double? = null

)

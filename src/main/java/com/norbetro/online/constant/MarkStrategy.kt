package com.norbetro.online.constant

/**
 * 评分策略
 */
object MarkStrategy {
    /**
     * 扣分制
     */
    const val DEDUCTION = "DEDUCTION"

    /**
     * 负分
     */
    const val NEGATIVE_SCORE = "NEGATIVE_SCORE"

    /**
     * 评分
     */
    const val SCORE = "SCORE"

    /**
     * 未定义类型
     */
    const val UN_DEFINE = "UN_DEFINE"
}

/*
 * Two ways a node's score is set: item value directly, or summed detail rules.
 */
package com.norbetro.online.constant

enum class NodeScoreType {
    // 按得分项分数直接赋分
    SCORE_ITEM_VALUE,

    // 按明细项的加减分和赋分
    DETAIL_RULES_SUM
}

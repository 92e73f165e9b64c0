/*
 * Names kinds of patrol score figures: totals, deductions, item counts and responsible-person
 * values.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

enum class CalcScoreType {
    TOTAL_SCORE,
    TOTAL_GET_SCORE,
    TOTAL_DEDUCTION_SCORE,
    ITEM_COUNT,
    INAPPLICABLE_ITEM_SCORE,
    RESPONSIBLE_PERSONS,
    RP_SCORE,
    RP_DEDUCTION_SCORE,
}

/*
 * Three states of one score item: untouched, no problem, or problem found.
 */
package com.norbetro.online.constant

object PatrolScoreItemState {
    // 未处理
    const val NOT_HANDLE = "NOT_HANDLE"

    // 无问题
    const val NO_PROBLEM = "NO_PROBLEM"

    // 有问题
    const val HAS_PROBLEM = "HAS_PROBLEM"
}

/*
 * Score states; unlike the item states, these include NONE and NOT_APPLY but no NOT_HANDLE.
 */
package com.norbetro.online.constant

object PatrolScoreState {
    // 无
    const val NONE = "NONE"

    // 不适用
    const val NOT_APPLY = "NOT_APPLY"

    // 无问题
    const val NO_PROBLEM = "NO_PROBLEM"

    // 有问题
    const val HAS_PROBLEM = "HAS_PROBLEM"
}

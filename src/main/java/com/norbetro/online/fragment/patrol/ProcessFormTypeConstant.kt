package com.norbetro.online.fragment.patrol

/**
 * Form types of a process step (nextStep.form.type) that open the process report editors.
 */
object ProcessFormTypeConstant {
    const val COMMON = "COMMON"
    const val COPY = "COPY"
    const val ACTUAL_USE_TIME = "ACTUAL_USE_TIME"
    const val COUNTERSIGN = "COUNTERSIGN"
    const val EXPLORATION_FOLLOW_UP = "EXPLORATION_FOLLOW_UP"
}

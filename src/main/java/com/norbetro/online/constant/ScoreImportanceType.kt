package com.norbetro.online.constant

/**
 * 任务流程节点  扣分项类型
 */
enum class ScoreImportanceType {
    /**
     * The two deduction levels come before ORDINARY, so ordinal order lists deductions first.
     */
    RED_LINE,  //扣分原因 选项 红
    YELLOW_LINE,  //扣分原因 选项 黄
    ORDINARY  //普通项  非扣分项      选项 普通
}

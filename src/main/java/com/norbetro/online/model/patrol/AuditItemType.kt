/*
 * Two-constant enum; RECTIFICATION has ordinal 0 and AUDIT has ordinal 1.
 */
package com.norbetro.online.model.patrol

enum class AuditItemType {
    RECTIFICATION, // 整改
    AUDIT // 审核
}

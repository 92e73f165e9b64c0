/*
 * Two-constant enum; AGAIN_RECTIFY has ordinal 0 and PASS has ordinal 1.
 */
package com.norbetro.online.model.patrol

enum class AuditStatus {
    AGAIN_RECTIFY, // 复查待整改状态
    PASS // 通过
}

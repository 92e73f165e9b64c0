/*
 * Distinguishes the two kinds a report record can be.
 */
package com.norbetro.online.model.report

enum class RecordType {
    RECTIFY, VERIFY // 整改记录、核查记录
}

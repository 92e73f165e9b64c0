package com.norbetro.online.event

/**
 * 巡店报告详情刷新
 */
class RefreshPatrolReportDetailEvent {
}

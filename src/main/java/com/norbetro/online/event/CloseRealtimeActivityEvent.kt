package com.norbetro.online.event

/**
 * 关闭实时界面Event
 */
class CloseRealtimeActivityEvent

package com.norbetro.online.event

/**
 * 通知门店设备刷新
 */
class StoreDeviceRefreshEvent {
}

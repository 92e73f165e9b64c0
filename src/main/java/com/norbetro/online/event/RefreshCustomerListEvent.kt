package com.norbetro.online.event

/**
 * 刷新门店列表
 */
class RefreshCustomerListEvent {

}

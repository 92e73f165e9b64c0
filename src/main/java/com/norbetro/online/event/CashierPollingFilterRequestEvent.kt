package com.norbetro.online.event

import com.norbetro.online.model.purchase.PurchaseFilterParam

//请求轮询过滤条件
data class CashierPollingFilterRequestEvent(var filterParam: PurchaseFilterParam)

package com.norbetro.online.event

import com.norbetro.online.model.purchase.PurchaseFilterParam

//轮询过滤条件响应
data class CashierPollingFilterRespEvent(var filterParam: PurchaseFilterParam)

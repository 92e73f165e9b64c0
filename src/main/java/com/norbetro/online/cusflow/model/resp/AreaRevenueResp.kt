/*
 * Per-store revenue value, which inherits the name and data flag from RespBase.
 */
package com.norbetro.online.cusflow.model.resp

class AreaRevenueResp:RespBase() {
    var storeId:String?=null
    var value:Double=0.0
}

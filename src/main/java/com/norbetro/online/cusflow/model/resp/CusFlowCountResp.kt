/*
 * Per-store indoor and outdoor flow counts, both defaulting to zero.
 */
package com.norbetro.online.cusflow.model.resp

class CusFlowCountResp :RespBase() {
    var storeId:String?=null
    var indoor:Double=0.0
    var outdoor:Double=0.0
}

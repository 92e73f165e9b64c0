/*
 * Per-store flow unit price, defaulting to zero, built on RespBase.
 */
package com.norbetro.online.cusflow.model.resp

class CusUnitPriceResp:RespBase() {
      var storeId:String?=null
      var flowUnitPrice:Double=0.0

}

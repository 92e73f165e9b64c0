/*
 * Total inner and outer flow counts; unlike its sibling responses, it does not extend RespBase.
 */
package com.norbetro.online.cusflow.model.resp

class CusFlowTotalCountResp {
    var inner:Double=0.0
    var outer:Double=0.0
}

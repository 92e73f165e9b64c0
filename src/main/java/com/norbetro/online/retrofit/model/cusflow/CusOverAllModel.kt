/*
 * A plain mutable holder for a name, three Double counts starting at zero and an untyped nameMap.
 */
package com.norbetro.online.retrofit.model.cusflow

class CusOverAllModel {

    var name: String? = null

    var posCount: Double = 0.toDouble()

    var inner: Double = 0.toDouble()

    var outer: Double = 0.toDouble()

    var nameMap: Any? = null
}

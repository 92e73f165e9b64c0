/*
 * Counts members by sex and in total, plus a store figure; every count defaults to 0.
 */
package com.norbetro.online.retrofit.model.member

class MemberStaticModel {
    var male: Int = 0
    var female: Int = 0
    var memberTotal: Int = 0
    var store: Int = 0
    var sexUnknown:Int = 0

}

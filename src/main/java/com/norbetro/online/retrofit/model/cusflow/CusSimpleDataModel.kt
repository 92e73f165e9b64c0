/*
 * An open, mutable data point with a key, a display name, an optional localized name, a timestamp,
 * a value and a huanbi figure.
 */
package com.norbetro.online.retrofit.model.cusflow

open class CusSimpleDataModel {

    var key: String = ""

    var name: String = ""
    //多语言显示的占位
    var nameShowV2: String? = ""

    var dateLong: Long = 0

    var value: Float = 0f

    var huanbi: Float = 0f

    var dataContainer: Any? = null

    constructor()

    constructor(name: String, key: String, dateLong: Long) {
        this.name = name
        this.key = key
        this.dateLong = dateLong
    }

    /**
     * With nameV2 omitted, a call matches the three-argument constructor, which Kotlin prefers, so
     * nameShowV2 stays an empty string.
     */
    constructor(name: String, key: String, dateLong: Long, nameV2: String? = null) {
        this.name = name
        this.key = key
        this.dateLong = dateLong
        this.nameShowV2 = nameV2
    }
}

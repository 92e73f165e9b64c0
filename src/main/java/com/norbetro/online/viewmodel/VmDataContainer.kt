/*
 * Generic holder of an optional value, error text and success flag, which starts false.
 */
package com.norbetro.online.viewmodel

class VmDataContainer<T>  {
    var vmData : T? = null
    var errorDescription:String? = null
    var succeed : Boolean = false

    companion object {
        fun packData() {
        }
    }
}

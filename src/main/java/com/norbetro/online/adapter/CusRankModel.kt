/*
 * Holds one ranking row's label, value and display fields.
 */
package com.norbetro.online.adapter

class CusRankModel{
    var name:String?=null
    var numStr:String?=null
    var num = 0.0

    var percenWidth = 0

    var rankIconResId:Int = 0 //排行标志
}

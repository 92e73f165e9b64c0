/*
 * Formatter contract that takes a string plus an optional double, which defaults to null.
 */
package com.norbetro.online.cusflow.utils

interface ICusDataFormatter {
   //数据的格式化方法，返回格式化后的string
   fun formatData(input:String?, inputDouble: Double?=null):String?
}

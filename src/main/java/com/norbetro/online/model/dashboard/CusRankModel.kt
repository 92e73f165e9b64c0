/*
 * Data class for one rank row: name, value as number and text, icon id, total and percent width.
 */
package com.norbetro.online.model.dashboard

data class CusRankModel(var percenWidth:Int = 0,var name:String? = null,
                        var num:Double = 0.0,
                        var numStr:String? = null,var rankIconResId:Int = 0,var total:Double = 0.0)

/*
 * Grid entry with icon, title, sub-type and optional power type; the empty constructor gives nulls
 * and the DEFAULT type.
 */
package com.norbetro.online.model

class GridshowModel(var iconUrl: Any?, var title: String?,
                    var type: MainFragConstant.FragSubType,powerType:DataManager.PowerType?=null) {

    var powerType:DataManager.PowerType?=powerType

    constructor() : this(null, null, MainFragConstant.FragSubType.DEFAULT)
}

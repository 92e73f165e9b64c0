/*
 * Holds one menu row's key, label, icon resource, selection state and red-dot badge count;
 * selectionState starts at 0, which equals STATE_UNCHECK, so a new row is unchecked.
 */
package com.norbetro.online.model

class MenuRecyclerModel {
    var menuKey: String? = null
    var menuName: String? = null
    var menuIcon: Int = 0
    var selectionState: Int = 0
    var isShowRedDot = false
    var redDotNum: Int = 0
    var id:String ?= null

    companion object {
        const val STATE_CHECKED = 1
        const val STATE_UNCHECK= 0
    }

    constructor()

    constructor(menuName: String?, menuKey: String?) {
        this.menuName = menuName
        this.menuKey = menuKey
    }
}

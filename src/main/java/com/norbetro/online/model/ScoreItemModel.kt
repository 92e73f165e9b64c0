/*
 * Mutable score entry with a float score, a name, a mode, selection and header flags, and a parent
 * id.
 */
package com.norbetro.online.model

class ScoreItemModel{
    var score: Float=0F
    var scoreName: String? = null//评分名称
    var mode: Int=0
    var checked: Boolean=false
    var parentId: String? = null  //父节点的ID
    var showHeader: Boolean=false
    var filterName: String? = null
}

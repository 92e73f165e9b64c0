/*
 * Node of a score template tree, linked by guid and parentId, with grade-position flags, a handle
 * state starting at -1, a score and detail items.
 */
package com.norbetro.online.model

class ScoreTemplateModel{
    var templatename: String=""//模板名称
    var parentId="" //父节点的ID
    var guid="" //本节点的ID
    var isLastGrade=false
    var handleState: Int=-1 //处理状态
    var score:Int=0
    var scoreDetailItemList: List<ScoreDetailItemModel>? = null
    var isLastSecondGrade=false
    var isFinalChild=false
}

package com.norbetro.online.model

import java.io.Serializable

open class SortBase : Serializable {

    /**
     * 数据拼音首字母全大写  在排序之前 提前设置
     */
    var sortLetters: String= ""

    /**
     *  该字段作为排查条件 拼音首字母下一个层级
     */
    var sortKey: String=""

    /**
     * 在每个拼音首字母中可以排列出两个或多个数据 要使其中一个数据 设置该标识  在List中 父级数据放在首位
     */
    var isSortFirst=false

    /**
     * 该标识是判断当前数据是否在父级数据 利用setSortKey时 会存在一个拼音中存在名称不相同但首字母相同的文字
     */
    var isParentNode=false

}

/*
 * Serializable row that counts issues by classification and scoring group; every field may be
 * null.
 */
package com.norbetro.online.retrofit.model.newreport

import java.io.Serializable

class IssueStatistics : Serializable {
    //问题分类
    var classification: String? = null

    var scoring: String? = null //组别
    var count: Int? = null   //次数
    var time: Long? = null
}

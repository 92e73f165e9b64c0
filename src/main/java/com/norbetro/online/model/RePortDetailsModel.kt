/*
 * Holds a report's template, node list and pictures, with equality by uuId alone.
 */
package com.norbetro.online.model

import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem

import java.io.Serializable

class RePortDetailsModel : Serializable {
    var templateId: String? = null
    var templatename: String? = null
    var uuId: String? = null

    //中枢节点列表
    var ReportLists = ArrayList<PatrolTemplateNode>()

    //相关照片
    var mPics = ArrayList<MappinItem>()

    //重写equals方法
    override fun equals(other: Any?): Boolean {
        // Same class and same uuId, where two nulls count as equal; hashCode hashes uuId to match.
        return other != null && other.javaClass == javaClass && (other as RePortDetailsModel).uuId == uuId
    }

    override fun hashCode(): Int {
        return uuId?.hashCode() ?: 0
    }
}

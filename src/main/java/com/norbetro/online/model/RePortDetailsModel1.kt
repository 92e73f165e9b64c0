/*
 * Serializable holder for one report's details: an id, a list of MappinItem pictures, the
 * PatrolTemplateNode entries and the template's id and name.
 */
package com.norbetro.online.model

import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import java.io.Serializable

class RePortDetailsModel1 : Serializable {

    var uuId: String? = null

    var mPics: List<MappinItem> = arrayListOf()


    var ReportLists: List<PatrolTemplateNode> = arrayListOf()
    var templateId: String? = null
    var templatename: String? = null

}

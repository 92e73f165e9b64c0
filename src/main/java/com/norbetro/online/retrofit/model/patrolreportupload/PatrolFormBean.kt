/*
 * Serializable filled form: its id, its name and its list of field values.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

class PatrolFormBean : Serializable {

     var formId:String? = null

     var formName :String? = null

     var data : List<PatrolFieldBean>? = null
}

/*
 * Selectable index label: display name, id, checked flag defaulting to false.
 */
package com.norbetro.online.viewmodel

data class CusFlowIndexLabelModel (var name:String, var id:String, var isChecked:Boolean = false)

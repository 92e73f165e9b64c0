/*
 * Lets a record expose its date key, id, parent id and per-category values in a single shared
 * form.
 */
package com.norbetro.online.retrofit.model.cusflow

interface ICusCombine {
    fun getDateKey(): String
    fun getIdKey(): String
    fun getParentId(): String
    fun getNameByKey(key: String): String
    fun getValueByCategory(category: String): Double
    fun getValueStrByCategory(category: String): String
}

/*
 * Holds one store's or group's customer-flow comparison: its visitor count, ids, display names and
 * three breakdown lists (gender, age, new versus returning). keyId picks which identifier
 * represents the unit. The two lookups flatten one chosen breakdown into a map from category to
 * count, or from category to comparison value, so the same dimension can be read across several
 * units.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.text.TextUtils

/**
 * @Description:分类客流对比
 */
class CusUnitCompareModel {
    var name: String? = null  //门店名称
    var nameMap: HashMap<String, String> = HashMap()   //门店名称map (key: keyId  value:name)
    var indoorCount: Int = 0  //进店人次
    var storeId: String? = null //门店storeId
    var groupId: String? = null //商业广场、商圈对应id
    var sexConstitutes: ArrayList<CusUnitCompareItemBean> = ArrayList()  //性别占比构成
    var ageConstitutes: ArrayList<CusUnitCompareItemBean> = ArrayList()  //年龄占比构成
    var customerTypeConstitutes: ArrayList<CusUnitCompareItemBean> = ArrayList()  //新老客占比构成
    var mKeyId: String = ""//自定义id

    /**
     * Uses mKeyId when it is non-empty, otherwise storeId, and an empty string when storeId is
     * null, so the result is never null.
     */
    val keyId: String get() {
        if (!TextUtils.isEmpty(mKeyId)) {
            return mKeyId
        }
        return storeId ?: ""
    }

    /**
     * type must be "GENDER", "AGE" or "TYPE", and any other value gives an empty map. Null
     * categories all share the empty-string key, and a repeated category keeps only its last
     * entry's count.
     */
    fun getDataByType(type: String): Map<String, Float> {
        val data = HashMap<String, Float>()
        when (type) {
            "GENDER" -> sexConstitutes.forEach {//性别
                data[it.sexType ?: ""] = it.cnt.toFloat()
            }
            "AGE" -> ageConstitutes.forEach {//年龄
                data[it.ageType ?: ""] = it.cnt.toFloat()
            }
            "TYPE" -> customerTypeConstitutes.forEach {//新老客
                data[it.customerType ?: ""] = it.cnt.toFloat()
            }
        }
        return data
    }

    /**
     * Chooses the dimension the same way as getDataByType, but maps each category to compareValue,
     * so items without a comparison stay in the map with null values.
     */
    fun getCompareDataByType(type: String): Map<String, Float?> {
        val data = HashMap<String, Float?>()
        when (type) {
            "GENDER" -> sexConstitutes.forEach {
                data[it.sexType ?: ""] = it.compareValue
            }
            "AGE" -> ageConstitutes.forEach {
                data[it.ageType ?: ""] = it.compareValue
            }
            "TYPE" -> customerTypeConstitutes.forEach {
                data[it.customerType ?: ""] = it.compareValue
            }
        }
        return data
    }
}

/*
 * Caches a list of common enum models indexed by key and returns the name map for a CommonEnumType
 * name. Before initEnumData runs, or for an unknown type, lookups return a new empty map.
 */
package com.norbetro.online.constant

import com.norbetro.online.model.CommonEnumModel

object EnumHelper {
    private val commonEnumList = ArrayList<CommonEnumModel>()
    private val commonEnumHashMap = HashMap<String,CommonEnumModel>()
    fun initEnumData(enums:List<CommonEnumModel>) {
        commonEnumList.clear()
        commonEnumHashMap.clear()
        commonEnumList.addAll(enums)
        commonEnumList.forEach {
            // Null keys all map to one slot, and a repeated key keeps the last entry.
            commonEnumHashMap[it.key?:""] = it
        }
    }

    fun getNameMapByType(type: CommonEnumType): HashMap<String,String> {
        return commonEnumHashMap[type.name]?.`enum` ?: hashMapOf()
    }

    fun getTaskSubTypeNameMap():HashMap<String,String>{
        return getNameMapByType(CommonEnumType.TaskSubType)
    }
}

/*
 * Answers whether a store may use feature modules, using a map from module code to the stores
 * denied that module, plus a NO_ANY_AUTH entry that denies every module. getNoAuthModuleStores
 * fills the map, and until it does, no store is denied anything. The Union checks pass when at
 * least one requested module is allowed, and the Mixed checks pass only when all of them are. The
 * list forms use the same rules to filter store ids.
 */
package com.norbetro.online.constant

import com.norbetro.online.retrofit.RetrofitManager

object AuthModulesUtil {
    private const val NO_ANY_AUTH = "NO_ANY_AUTH"
    var noAuthModuleStoreMap = hashMapOf<String, List<String>>()

    /**
     * 判断【按组】是否有权限［多功能值】
     */
    fun hasAuthModulesUnion(storeId: String?, vararg authModules: String): Boolean =
        hasAuthModulesUnion(storeId, authModules.toList())


    /**
     * 判断【按组】是否有权限［多功能并集］
     */
    fun hasAuthModulesUnion(storeId: String?, authModules: List<String>): Boolean {
        if (noAuthModuleStoreMap[NO_ANY_AUTH]?.contains(storeId) == true) {
            return false
        }
        // Returns true at the first module that does not deny the store. For modules [A, B] where
        // only A denies s1, s1 passes on B.
        for (authModule in authModules) {
            if (noAuthModuleStoreMap[authModule]?.contains(storeId) == true) {
                continue
            }
            return true
        }
        // Reached when every module denied the store, or when no modules were passed, in which
        // case the answer is true.
        return authModules.isEmpty()
    }

    /**
     * 判断【按组】是否有权限［多功能值］
     */
    fun hasAuthModulesMixed(storeId: String?, vararg authModules: String): Boolean =
        hasAuthModulesMixed(storeId, authModules.toList())


    /**
     * 判断【按组】是否有权限［多功能交集］
     */
    fun hasAuthModulesMixed(storeId: String?, authModules: List<String>): Boolean {
        if (noAuthModuleStoreMap[NO_ANY_AUTH]?.contains(storeId) == true) {
            return false
        }
        // Any single denial fails the check, and an empty module list passes.
        for (authModule in authModules) {
            if (noAuthModuleStoreMap[authModule]?.contains(storeId) == true) {
                return false
            }
        }
        return true
    }


    /**
     * 判断【按组】是否有权限 获取准入门店集合［多功能并集］
     */
    fun getAuthModuleStoresUnion(
        storeIds: List<String>,
        vararg authModules: String
    ): List<String> {
        // Needs at least one module, or indexing [0] throws. A store is dropped only if every
        // module denies it or NO_ANY_AUTH lists it. Example: A denies {s1,s2} and B denies {s2}, so
        // only s2 is dropped.
        var noAccessStoreIds: List<String> = noAuthModuleStoreMap[authModules[0]] ?: listOf()
        for (i in 1 until authModules.size) {
            // Once the intersection is empty, further intersections stay empty.
            if (noAccessStoreIds.isEmpty()) {
                break
            }
            noAccessStoreIds = noAccessStoreIds.intersect(
                noAuthModuleStoreMap[authModules[i]] ?: listOf()
            ).toList()
        }
        noAccessStoreIds = noAccessStoreIds.union(noAuthModuleStoreMap[NO_ANY_AUTH] ?: listOf()).toList()

        val accessStoreIds = mutableListOf<String>()
        storeIds.forEach {
            if (!noAccessStoreIds.contains(it)) {
                accessStoreIds.add(it)
            }
        }
        return accessStoreIds
    }

    /**
     * 判断【按组】是否有权限 获取准入门店集合［多功能交集］
     */
    fun getAuthModuleStoresMixed(
        storeIds: List<String>,
        vararg authModules: String
    ): List<String> {
        // Denials add up across modules, so a store is dropped if any module denies it. Like the
        // union form, this needs at least one module. Example: A denies {s1} and B denies {s2}, so
        // stores [s1, s2, s3] give [s3].
        var noAccessStoreIds: List<String> = noAuthModuleStoreMap[authModules[0]] ?: listOf()
        for (i in 1 until authModules.size) {
            // Stops early once every input store is already denied, since the result will be empty
            // anyway.
            if (noAccessStoreIds.containsAll(storeIds)) {
                break
            }
            noAccessStoreIds = noAccessStoreIds.union(
                noAuthModuleStoreMap[authModules[i]] ?: listOf()
            ).toList()
        }
        noAccessStoreIds = noAccessStoreIds.union(noAuthModuleStoreMap[NO_ANY_AUTH] ?: listOf()).toList()

        val accessStoreIds = mutableListOf<String>()
        storeIds.forEach {
            if (!noAccessStoreIds.contains(it)) {
                accessStoreIds.add(it)
            }
        }
        return accessStoreIds
    }

    /**
     * Clears the map, then fetches with Retrofit's blocking execute(), so it holds the calling
     * thread until the response arrives. If the call or parsing throws, the exception is printed
     * and the map keeps only the entries stored before the failure.
     */
    fun getNoAuthModuleStores(){
        noAuthModuleStoreMap.clear()
        val getNoAuthModules =
            RetrofitManager.retrofitService.getNoAuthModuleStores()
        try {
            RetrofitManager.transFormer(getNoAuthModules.execute()).data
                ?.map {
                    val moduleCode = it["moduleCode"]?.toString() ?: ""
                    val storeIds = arrayListOf<String>()
                    (it["storeIds"] as? List<*>)?.forEach {
                        storeIds.add(it as String)
                    }
                    // A later entry with the same moduleCode replaces the earlier one.
                    noAuthModuleStoreMap[moduleCode] = storeIds
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

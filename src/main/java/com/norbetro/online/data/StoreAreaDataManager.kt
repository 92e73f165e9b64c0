/*
 * Caches area trees per request key, fetched from one of four sources and flattened into lookup
 * lists. Each prepare method returns early once an area list exists for the key. Otherwise it
 * fetches, then under the class lock stores the raw top-level list, a pre-order list of every node
 * with a context id, and the stores found in those contexts. The refresh methods drop a key's
 * three entries before calling their prepare method, so the fetch always runs. Getters read the
 * maps without locking and return an empty list or null for a missing key.
 */
package com.norbetro.online.data

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.StoreModel
import java.util.concurrent.ConcurrentHashMap

object StoreAreaDataManager {

  //仓位下数据
  private val storeDataMap = ConcurrentHashMap<String, List<StoreModel>>()

  //仓位
  private val arearDataMap = ConcurrentHashMap<String, List<AreaListModel>>()

  /**
   * Raw top-level nodes from the last successful fetch per key, kept before flattening, and
   * written only when the response list is non-empty.
   */
  private val originAreaDataMap = ConcurrentHashMap<String, List<AreaListModel>>()

  /**
   * Drops cached data for every key, so the next prepare call for any key fetches again.
   */
  fun resetData() {
    arearDataMap.clear()
    storeDataMap.clear()
    originAreaDataMap.clear()
  }

  private fun appendBool(data: Boolean): String {
    return when (data) {
      true -> "1"
      false -> "0"
    }
  }

  /**
   * Joins the numbers after a leading underscore with no separator, so [1, 12] gives "_112" and an
   * empty list gives "_".
   */
  private fun appendCab(cab: List<Int>): String {
    val sb = StringBuffer()
    sb.append("_")
    for (c in cab) {
      sb.append(c.toString())
    }
    return sb.toString()
  }

  fun getOriginAreaData(key: String): List<AreaListModel> {
    return originAreaDataMap[key] ?: listOf()
  }

  fun getAreaList(key: String): List<AreaListModel> {
    return arearDataMap[key] ?: listOf()
  }

  fun getStoreList(key: String): List<StoreModel> {
    return storeDataMap[key] ?: listOf()
  }

  /**
   * The first entry of the pre-order list, which is the earliest node that has a context id; null
   * when the key has no areas.
   */
  fun getDefaultArea(key: String): AreaListModel? {
    val data = arearDataMap[key] ?: listOf()
    if (data.isNotEmpty()) {
      return data[0]
    }
    return null
  }

  /**
   * First store collected for the key; a node's own stores come after those of its descendants.
   */
  fun getDefaultStore(key: String): StoreModel? {
    val data = storeDataMap[key] ?: listOf()
    if (data.isNotEmpty()) {
      return data[0]
    }
    return null
  }

  //取最浅的、至少含两个区域的层级中的前两个区域
  fun getDefaultSameDepthAreas(key: String): List<AreaListModel> {
    val data: List<AreaListModel> = arearDataMap[key] ?: listOf()
    val areaDepthData: HashMap<Int, ArrayList<AreaListModel>> = HashMap()
    var maxDepth = -1
    IntArray(100).fill(0)
    data.forEach {
      // depthLocalUse is set by findGroups, counting from 0 at each top-level node of the
      // response.
      val depth = it.depthLocalUse
      maxDepth = Math.max(depth, maxDepth)
      if (!areaDepthData.containsKey(depth)) {
        areaDepthData[depth] = arrayListOf()
      }
      areaDepthData[depth]?.let { list ->
        list.add(it)
      }
    }
    // Depths are scanned from the shallowest; e.g. depths [0, 1, 2, 2] yield nothing at 0 or 1 and
    // return the two depth-2 areas in list order, and missing depths are skipped by the
    // containsKey check.
    for (depth in 0..maxDepth) {
      if (areaDepthData.containsKey(depth)) {
        areaDepthData[depth]?.run {
          if (this.size > 1) {
            return arrayListOf(this[0], this[1])
          }
        }
      }
    }
    return listOf()
  }

  /**
   * Takes the first defaultSize stores, but returns an empty list when fewer than two were taken;
   * e.g. 5 stores give 2 and a single store gives none.
   */
  fun getDefaultStores(key: String, defaultSize: Int = 2): List<StoreModel> {
    val data: List<StoreModel> = storeDataMap[key] ?: listOf()
    val result = ArrayList<StoreModel>()
    data.forEach {
      if (result.size >= defaultSize) {
        return result
      }
      result.add(it)
    }
    if (result.size < 2) {
      return listOf()
    }
    return result
  }

  /**
   * Removing the key from arearDataMap is what lets prepareAccFlowAreaData get past its cache
   * check.
   */
  fun refreshAccFlowData(requestParam: NativeTreeRequestParam) {
    val key = requestParam.paramKey
    arearDataMap.remove(key)
    storeDataMap.remove(key)
    originAreaDataMap.remove(key)
    prepareAccFlowAreaData(requestParam)
  }

  /**
   * Capabilities are set before the cache check, so the caller's request object is changed even
   * when cached data is kept.
   */
  fun prepareAccFlowAreaData(requestParam: NativeTreeRequestParam) {
    requestParam.capabilities = listOf(215)
    val key = requestParam.paramKey
    // Only the area list is checked, and a response with no node carrying a context id stores
    // nothing here, so later calls fetch again.
    if (arearDataMap.containsKey(key)) {
      return
    }
    val resp = CusFlowApi.getAccFlowAreaTree()
    val servdata = requestParam.paramKey
    // A null or unsuccessful response leaves all three maps unchanged for the key.
    if (resp != null && resp.isSucceed) {
      // The cache maps are concurrent maps. Writes are grouped under the class lock, but the
      // containsKey check and the reads are not locked.
      synchronized(StoreAreaDataManager::class.java) {
        val storeDatas: List<AreaListModel> = resp.data ?: listOf()
        if (storeDatas.isNotEmpty()) {
          originAreaDataMap[servdata] = storeDatas
        }
        val groupList = ArrayList<AreaListModel>()
        val storeList = ArrayList<StoreModel>()
        storeDatas.forEach { group ->
          findGroups(group, groupList, storeList)
        }
        if (groupList.isNotEmpty()) {
          arearDataMap[servdata] = groupList
        }
        if (storeList.isNotEmpty()) {
          storeDataMap[servdata] = storeList
        }
      }
    }

  }


  /**
   * Same as refreshAccFlowData, but reloading through prepareAccFlowBusinessAreaData.
   */
  fun refreshAccFlowBusinessData(requestParam: NativeTreeRequestParam) {
    val key = requestParam.paramKey
    arearDataMap.remove(key)
    storeDataMap.remove(key)
    originAreaDataMap.remove(key)
    prepareAccFlowBusinessAreaData(requestParam)
  }

  /**
   * Same flow as prepareAccFlowAreaData, with capabilities [252] and getAccFlowBusinessPosTree as
   * the source.
   */
  fun prepareAccFlowBusinessAreaData(requestParam: NativeTreeRequestParam) {
    requestParam.capabilities = listOf(252)
    val key = requestParam.paramKey
    if (arearDataMap.containsKey(key)) {
      return
    }
    val resp = CusFlowApi.getAccFlowBusinessPosTree()
    val servdata = requestParam.paramKey
    if (resp != null && resp.isSucceed) {
      synchronized(StoreAreaDataManager::class.java) {
        val storeDatas: List<AreaListModel> = resp.data ?: listOf()
        if (storeDatas.isNotEmpty()) {
          originAreaDataMap[servdata] = storeDatas
        }
        val groupList = ArrayList<AreaListModel>()
        val storeList = ArrayList<StoreModel>()
        storeDatas.forEach { group ->
          findGroups(group, groupList, storeList)
        }
        if (groupList.isNotEmpty()) {
          arearDataMap[servdata] = groupList
        }
        if (storeList.isNotEmpty()) {
          storeDataMap[servdata] = storeList
        }
      }
    }

  }

  /**
   * Same as refreshAccFlowData, but reloading through prepareAccFlowHeatAreaData.
   */
  fun refreshAccFlowHeatData(requestParam: NativeTreeRequestParam) {
    val key = requestParam.paramKey
    arearDataMap.remove(key)
    storeDataMap.remove(key)
    originAreaDataMap.remove(key)
    prepareAccFlowHeatAreaData(requestParam)
  }

  /**
   * Same flow as prepareAccFlowAreaData, with capabilities [261] and getAccFlowAreaHeatTree as the
   * source.
   */
  fun prepareAccFlowHeatAreaData(requestParam: NativeTreeRequestParam) {
    requestParam.capabilities = listOf(261)
    val key = requestParam.paramKey
    if (arearDataMap.containsKey(key)) {
      return
    }
    val resp = CusFlowApi.getAccFlowAreaHeatTree()
    val servdata = requestParam.paramKey
    if (resp != null && resp.isSucceed) {
      synchronized(StoreAreaDataManager::class.java) {
        val storeDatas: List<AreaListModel> = resp.data ?: listOf()
        if (storeDatas.isNotEmpty()) {
          originAreaDataMap[servdata] = storeDatas
        }
        val groupList = ArrayList<AreaListModel>()
        val storeList = ArrayList<StoreModel>()
        storeDatas.forEach { group ->
          findGroups(group, groupList, storeList)
        }
        if (groupList.isNotEmpty()) {
          arearDataMap[servdata] = groupList
        }
        if (storeList.isNotEmpty()) {
          storeDataMap[servdata] = storeList
        }
      }
    }

  }

  fun refreshData(requestParam: NativeTreeRequestParam) {
    val key = requestParam.paramKey
    arearDataMap.remove(key)
    storeDataMap.remove(key)
    originAreaDataMap.remove(key)
    prepareData(requestParam)
  }

  /**
   * Unlike the other prepare methods this one leaves capabilities alone; it sends the request with
   * status IN_BUSINESS, the same text as the StoreStatus name, and blocks the calling thread on
   * the synchronous Retrofit call.
   */
  fun prepareData(requestParam: NativeTreeRequestParam) {
    val key = requestParam.paramKey
    if (arearDataMap.containsKey(key)) {
      return
    }
    requestParam.status = "IN_BUSINESS"
    val call = RetrofitManager.getRetrofitService().getNativeTree(requestParam)
    try {
      val response = call.execute()
      val resp = RetrofitManager.transFormer(response)
      // status is cleared only on this path, so if execute or transFormer throws, the request
      // keeps IN_BUSINESS.
      requestParam.status = null
      val servdata = requestParam.paramKey
      synchronized(StoreAreaDataManager::class.java) {
        // A null transformed response throws here and ends in the catch below, leaving the maps
        // unchanged.
        val storeDatas: List<AreaListModel> = resp!!.data ?: listOf()
        if (storeDatas.isNotEmpty()) {
          originAreaDataMap[servdata] = storeDatas
        }
        val groupList = ArrayList<AreaListModel>()
        val storeList = ArrayList<StoreModel>()
        storeDatas.forEach { group ->
          findGroups(group, groupList, storeList)
        }
        if (groupList.isNotEmpty()) {
          arearDataMap[servdata] = groupList
        }
        if (storeList.isNotEmpty()) {
          storeDataMap[servdata] = storeList
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }


  /**
   * Walks the tree depth-first: a node is recorded (when its context id is set) and given its
   * depth before its children, while its own stores are appended after all of its descendants'
   * stores. Nodes without a context id are still walked, so their children still get a depth.
   */
  private fun findGroups(
      group: AreaListModel,
      groupList: ArrayList<AreaListModel>,
      storeList: ArrayList<StoreModel>,
      depth: Int = 0,
  ) {
    if (group.context?.id != null) {
      groupList.add(group)
    }
    group.depthLocalUse = depth
    for (child in group.children) {
      findGroups(child, groupList, storeList, depth + 1)
    }
    // No context means this node has no stores to collect.
    val context = group.context ?: return

    val stores: List<StoreModel> = context.stores ?: listOf()
    storeList.addAll(stores)
  }
}

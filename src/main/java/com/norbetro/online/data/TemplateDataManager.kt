/*
 * Caches patrol template node trees fetched from the service, keyed by parent id and template id,
 * in one map shared by the whole process. refreshTemplateNodeData fills the cache and must run
 * before the two lookups can return anything. The fetch calls Retrofit's execute, so it blocks the
 * calling thread. getTemplateNodeBy returns every node of a cached tree flattened into one list,
 * while findTemplateNodeData returns only the cached top-level nodes.
 */
package com.norbetro.online.data

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolTemplateNode

object TemplateDataManager {

    private val treeMap: HashMap<String, List<PatrolTemplateNode>> = HashMap()

    fun refreshTemplateNodeData(
        templateId: String? = null,
        parentId: String? = null,
        refreshData: Boolean = true
    ) {
        val key = buildKey(parentId, templateId)
        // With the default refreshData of true this fetches on every call; passing false fetches
        // only when the key is not cached yet.
        if (!treeMap.containsKey(key) || refreshData) {
            getPatrolTemplateNodeTreeList(parentId, templateId)
        }
    }

    fun getTemplateNodeBy(templateId: String? = null, parentId: String? = null): ArrayList<PatrolTemplateNode> {
        val list: ArrayList<PatrolTemplateNode> = ArrayList()
        val treeList = treeMap[buildKey(parentId, templateId)]
        if (treeList != null) {
            findNodes(treeList, list)
        }
        return list
    }

    fun findTemplateNodeData(templateId: String? = null, parentId: String? = null): List<PatrolTemplateNode> {
        val treeList = treeMap[buildKey(parentId, templateId)]
        return treeList ?: emptyList()
    }

    /**
     * Adds nodes depth-first, each parent before its children: a root A with children B and C, and
     * B with child D, gives A, B, D, C.
     */
    private fun findNodes(treeList: List<PatrolTemplateNode>, destList: MutableList<PatrolTemplateNode>) {
        treeList.forEach {
            destList.add(it)
            val nodes = it.children ?: emptyList()
            findNodes(nodes, destList)
        }
    }

    private fun getPatrolTemplateNodeTreeList(parentId: String? = null, templateId: String? = null) {
        val patrolTemplateNodeTree = RetrofitManager.getRetrofitService().getPatrolTemplateNodeTree(parentId, templateId)
        try {
            val execute = patrolTemplateNodeTree.execute()
            val re = RetrofitManager.transFormer(execute)
            val nodeList = re.data ?: emptyList()
            // An empty result or an exception leaves any earlier cached list for the key
            // untouched.
            if (nodeList.isNotEmpty()) {
                treeMap[buildKey(parentId, templateId)] = nodeList
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun buildKey(parentId: String? = null, templateId: String? = null): String {
        // Each null id becomes "__", so parentId null and templateId "7" give the key "__7".
        return "${parentId ?: "__"}${templateId ?: "__"}"
    }
}

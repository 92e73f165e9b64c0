/*
 * Turns flat area and store lists into a tree of CommonListNode under a synthetic root named after
 * the logged-in enterprise. buildNode first registers every node in nodeMap and nodeList, then
 * links each node to the map entry matching its parentId. The find methods look nodes up in the
 * map left by the last build.
 */
package com.norbetro.online.data

import android.text.TextUtils
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.CharacterParser

class StoreDataBuilder {

    private var currentRoot: CommonListNode = CommonListNode()

    /**
     * Areas and stores share this map by id. A store whose id equals an area's replaces it, and
     * the map is cleared at the start of each build.
     */
    private val nodeMap = HashMap<String, CommonListNode>()

    /**
     * All nodes of the current build in insertion order (root, areas, then stores), which fixes
     * each parent's child order after linking.
     */
    private val nodeList = ArrayList<CommonListNode>()

    fun findArea(areaId: String): CommonListNode? {
        return nodeMap.get(areaId)
    }

    fun findStore(storeId: String): CommonListNode? {
        return nodeMap.get(storeId)
    }

    fun findStoresByAreaId(area: String): List<CommonListNode> {
        // Empty when the id is not in the map.
        return nodeMap.get(area)?.getTotalLeaves() ?: listOf()
    }

    fun buildNode(
        stores: List<StoreModel>,
        areas: List<AreaListModel>
    ): CommonListNode {
        val root = CommonListNode()
        // The node list and map are reset per build, so linking below only touches nodes from this
        // build.
        nodeList.clear()
        nodeMap.clear()
        root.nodeName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        root.nodeId = "ROOT_PARENT_ID"
        nodeMap.put("ROOT_PARENT_ID", root)
        nodeList.add(root)
        for (area in areas) {
            val areaNode = CommonListNode()
            areaNode.nodeId = area.id
            areaNode.nodeName = area.context?.name
            areaNode.isParentNode = true
            areaNode.parentId = area.parentId
            areaNode.isLeafNode = false
            areaNode.nodeType = CommonSelectorNodeType.NODE_GROUP
            // Areas without a parent id hang under the synthetic root.
            if (TextUtils.isEmpty(area.parentId)) {
                areaNode.parentId = "ROOT_PARENT_ID"
            }
            // A null id is stored under the empty-string key, where a later null-id node replaces
            // it.
            nodeMap.put(areaNode.nodeId ?: "", areaNode)
            nodeList.add(areaNode)
        }

        for (store in stores) {
            val storeNode: CommonListNode = CommonListNode()
            storeNode.nodeId = store.id
            storeNode.nodeName = store.name
            storeNode.parentId = store.groupId
            storeNode.showCountOfChild = false
            storeNode.nodeType = CommonSelectorNodeType.NODE_STORE
            storeNode.isLeafNode = true
            storeNode.sortLetters = CharacterParser.getFirstLetter(storeNode.nodeName)
            if (TextUtils.isEmpty(storeNode.parentId)) {
                storeNode.parentId = "ROOT_PARENT_ID"
            }
            nodeMap.put(storeNode.nodeId ?: "", storeNode)
            nodeList.add(storeNode)
        }

        for (node in nodeList) {
            // A node whose parentId matches no entry is attached nowhere and cannot be reached
            // from the root.
            if (nodeMap.containsKey(node.parentId)) {
                val parentGroup = nodeMap.get(node.parentId)
                parentGroup?.childrenNodeList?.add(node)
            }
        }
        currentRoot = root
        return root
    }
}

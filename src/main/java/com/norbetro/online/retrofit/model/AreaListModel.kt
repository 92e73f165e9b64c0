/*
 * Models a tree of areas: each node holds its own id and parent id, an AreaListBean with the
 * area's fields and stores, and a list of child nodes of the same type. Node and bean are both
 * Serializable, and depthLocalUse marks a node's level.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class AreaListModel : Serializable {
    var id: String? = null
    //父节点id
    var parentId: String? = null
    
    var context: AreaListBean? = null

    var metadata: MetaDataResp? = null

    /**
     * Starts empty, not null, so children can be added without a null check.
     */
    var children: ArrayList<AreaListModel> = ArrayList()
    
    var root: Boolean = false
    //标记此节点目录层级
    var depthLocalUse = 0

    /**
     * Prints the whole subtree, since the list's toString calls each child's toString in turn;
     * depthLocalUse is left out.
     */
    override fun toString(): String {
        return "AreaListModel(id=$id, parentId=$parentId, context=$context, metadata=$metadata, children=$children, root=$root)"
    }

    class AreaListBean : Serializable {

        var id: String? = null
        var createdTime: Long? = 0
        var creator: String? = null
        var modifiedTime: Long? = 0
        var modifier: String? = null
        var ogicalDelete: String? = null
        var version: String? = null
        var enterpriseId: String? = null
        var name: String? = null
        var parentId: String? = null
        var stores: ArrayList<StoreModel> = ArrayList()

        /**
         * Leaves out the stores list.
         */
        override fun toString(): String {
            return "AreaListBean(id=$id, createdTime=$createdTime, creator=$creator, modifiedTime=$modifiedTime, modifier=$modifier, ogicalDelete=$ogicalDelete, version=$version, enterpriseId=$enterpriseId, name=$name, parentId=$parentId)"
        }

    }
}

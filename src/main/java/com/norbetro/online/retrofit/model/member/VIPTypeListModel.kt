/*
 * Forms a tree of VIP types: each node holds one VipListBean and its child nodes.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

class VIPTypeListModel {
    var context: VipListBean? = null
    /**
     * Empty, not null, on a fresh node, so leaves can be walked without null checks.
     */
    var children: ArrayList<VIPTypeListModel> = ArrayList()


    class VipListBean : Serializable {
        var id: String? = null
        var uuid: String? = null
        var name: String? = null
        var isRoot: String? = null
        var parentId: String? = null
    }

}

/*
 * Tree node made of a context plus optional child nodes, nested to any depth.
 */
package com.norbetro.online.retrofit.model.patrolreportupload

import java.io.Serializable

class NodeItem : Serializable {
    var context: NodeContext? = null

    var children: List<NodeItem>? = null
}

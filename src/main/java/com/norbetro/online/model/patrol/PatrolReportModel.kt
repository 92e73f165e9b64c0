/*
 * Holds constants for the patrol report screens and a helper that walks a template node tree.
 * parseNodes does a depth-first walk in tree order with explicit stacks and calls handle for each
 * item node, passing the names of the non-item ancestors joined by " > ".
 */
package com.norbetro.online.model.patrol

import com.norbetro.online.retrofit.model.PatrolTemplateNode
import java.io.Serializable
import java.util.LinkedList

class PatrolReportModel : Serializable {

    companion object {
        const val FIELD_SELF_CHECK_APPLY = "self_check_apply"
        const val FIELD_RECTIFY_RESULT = "rectify_result"
        const val FIELD_ALL = "all"
        const val EXTRA_PATROL_TYPE = "PATROL_TYPE"
        const val REQUEST_PREVIEW = 20002
        const val REQ_SELECT_RECTIFY = 105
        const val EXTRA_PATROL_REPORT = "PATROL_REPORT"

        fun parseNodes(
            templateNodeList: List<PatrolTemplateNode>,
            handle: (node: PatrolTemplateNode, fullName: String?) -> Unit
        ) {
            val fullNameStack = LinkedList<String?>()
            // The two stacks move in step: every node has its ancestor path at the same position
            // in fullNameStack.
            val stack = LinkedList<PatrolTemplateNode>()
            templateNodeList.forEach { node ->
                stack.add(node)
                fullNameStack.add(null)
            }

            while (stack.isNotEmpty()) {
                val node = stack.pop()
                val fullName = fullNameStack.pop()
                if (node.context?.isItem == true) {
                    handle(node, fullName)
                } else {
                    node.children?.apply {
                        // Children are put at the front in their original order, so they are
                        // visited before the remaining siblings; a non-item node with null
                        // children is dropped.
                        stack.addAll(0, this)
                        // Each child gets the same path. For example, under top-level group A with
                        // subgroup B, an item in B gets "A > B" and a top-level item gets null.
                        var count = size - 1
                        while (count >= 0) {
                            val currentName =
                                fullName?.let { "$fullName > ${node.context?.name}" }
                                    ?: node.context?.name
                            fullNameStack.push(currentName)
                            count--
                        }
                    }
                }
            }
        }
    }

}

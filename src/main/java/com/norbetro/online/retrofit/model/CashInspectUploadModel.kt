/*
 * Builds the inspection upload body as a tree. The top level holds ids and status. DetailBean
 * holds a remark, NodesBean entries that each wrap a ContextBean result, and MappingBean entries
 * that pair a media key with its type.
 */
package com.norbetro.online.retrofit.model

/** The body that submits a cashier inspection report. duration is in milliseconds. */
class CashInspectUploadModel {
    var duration: Long? = null
    var ver: String? = null
    // Comma-separated user ids
    var handler: String? = null
    var patrolType: String? = null
    var purchaseRecordId: String? = null
    var status: String? = null
    var storeId: String? = null
    var type: String? = null
    var detail: DetailBean? = null

    class DetailBean {
        var nodes: List<NodesBean>? = null
        var mapping: List<MappingBean>? = null
        var remark: String? = null

        class NodesBean {
            var context: ContextBean? = null

            class ContextBean {
                var id: String? = null
                var name: String? = null
                var reportRectifyResult: String? = null
                /**
                 * Non-null and false by default, so it reads false whenever it was not set; Kotlin
                 * exposes it to Java as isItem() and setItem().
                 */
                var isItem: Boolean = false
            }
        }

        class MappingBean {
            var key: String? = null
            var mediaType: String? = null
        }
    }
}

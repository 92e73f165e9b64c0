/*
 * Parses preset entries written as key=name^number into index, presetName and presetIndex, and the
 * companion builds lists of these models from raw strings or jsoup element attributes.
 */
package com.norbetro.online.model

import java.util.regex.Pattern

import org.jsoup.nodes.Element

class PrepointModel {
    private var indexName: String? = null
    var index = -1
    var presetName = ""
    var presetIndex = -1

    // 形如 prepoint1=名称^2：键中的数字为 index，值按 ^ 拆分为名称和序号
    fun parase(str: String? = null) {
        if (str != null) {
            try {
                val cleaned = str.replace("\"", "")
                val attrs = cleaned.split("=")
                indexName = attrs[0]
                val p = Pattern.compile("[^0-9]")
                val m = p.matcher(indexName ?: "")
                val result = m.replaceAll("").trim()
                index = Integer.parseInt(result)
                val attrsChild = attrs[1].split("^")
                presetName = attrsChild[0]
                if (attrsChild.size > 1) {
                    presetIndex = Integer.parseInt(attrsChild[1])
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        /**
         * Null gives an empty list; strings without prepoint are dropped, while models whose parse
         * failed are still added.
         */
        fun paraseStrs(strArr: List<String>?): List<PrepointModel> {
            if (strArr == null) {
                return emptyList()
            }
            val list = ArrayList<PrepointModel>()
            for (str in strArr) {
                val model = PrepointModel()
                if (str.contains("prepoint")) {
                    model.parase(str)
                    list.add(model)
                }
            }
            return list
        }

        /**
         * The attributes of all elements are flattened into key=value strings before filtering.
         */
        fun paraseElements(eleArr: List<Element>): List<PrepointModel> {
            val attrs = ArrayList<String>()
            for (ele in eleArr) {
                val attributes = ele.attributes()
                for (attribute in attributes) {
                    attrs.add(attribute.key + "=" + attribute.value)
                }
            }
            return paraseStrs(attrs)
        }
    }
}

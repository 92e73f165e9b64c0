/*
 * Keeps a cause text and a raw rule map, and reads the rule's name and id from that map as
 * strings.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * 界面参数类
 */
class AbnormalInfo : Serializable {
    /**
     * cause : 存有18个冲突笔记录因金额不同不满足融合条件
     * rule : {"description":"","enterpriseId":"...","requestId":"...","ruleId":"...","ruleName":"桌号相同金额融合"}
     */
    var cause: String? = null
    var rule: HashMap<String, Any>? = null


    val ruleName: String? get() {
        return getStrFromMap("ruleName")
    }

    val ruleId: String? get() {
        return getStrFromMap("ruleId")
    }


    /**
     * Gives null when rule is null or lacks the key; a null or non-String value makes the cast
     * throw, which is caught, printed and also yields null.
     */
    private fun getStrFromMap(key: String): String? {
        if (rule != null) {
            try {
                if (rule!!.containsKey(key)) {
                    return rule!!.get(key) as String
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}

/*
 * Supplies nullable string content, looked up by key.
 */
package com.norbetro.online.minterface

interface ICusTableData {
    fun getContentByKeyValue(key: String): String?
}

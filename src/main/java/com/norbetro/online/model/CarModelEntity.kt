/*
 * Indexable car model entry: name is the index field, pinyin stored alongside.
 */
package com.norbetro.online.model

import me.yokeyword.indexablerv.IndexableEntity

class CarModelEntity(
    var name: String?
) : IndexableEntity {
    var pinyin: String? = null

    override fun getFieldIndexBy(): String {
        // Throws NullPointerException when name is null.
        return name!!
    }

    override fun setFieldIndexBy(indexField: String) {
        name = indexField
    }

    override fun setFieldPinyinIndexBy(pinyin: String?) {
        this.pinyin = pinyin
    }

}

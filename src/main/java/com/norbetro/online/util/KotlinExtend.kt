/*
 * Extensions on WaveSideBar that read its private mIndexItems array by reflection and insert new
 * index entries, rebuilding the whole array through setIndexItems.
 */
package com.norbetro.online.util

import com.gjiazhe.wavesidebar.WaveSideBar

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun WaveSideBar.getIndexItems(): Array<String> {
    val field = this::class.java.getDeclaredField("mIndexItems")
    field.isAccessible = true
    return (field.get(this) as Array<String>)
}

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun WaveSideBar.setIndexItem(index: Int, element: String) {
    var mutableList = mutableListOf<String>()
    mutableList.addAll(getIndexItems())
    // Inserts before the item at index; index must lie between 0 and the current size, or add
    // throws.
    mutableList.add(index, element)
    setIndexItems(*mutableList.toTypedArray())
}

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun WaveSideBar.setIndexItem(index: Int, element: java.util.ArrayList<String>) {
    var mutableList = mutableListOf<String>()
    mutableList.addAll(getIndexItems())
    mutableList.addAll(index, element)
    setIndexItems(*mutableList.toTypedArray())
}

/*
 * Orders SortBase items into index groups by their sortLetters and flags the first item of each
 * group, for lists shown under letter headers. Parent nodes are moved to the front unsorted unless
 * sortParent is true. The other items are split into two buckets, each bucket is ordered, and the
 * buckets are appended after the parent nodes. sortListWithGroup and sortListBySortBase first
 * order by sortKey with a locale collator and then stably by letter. sortSimpShopList buckets like
 * sortList on a background thread and hands the result to a callback.
 */
package com.norbetro.online.util

import android.content.Context
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.model.SortBase
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import java.text.CollationKey
import java.text.Collator
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 标记每个首字母分组中的第一个元素
 */
fun refreshFirstState(destList: List<SortBase>) {
    // Holds letters already seen, so the first item with each letter gets isSortFirst = true and
    // later ones get false; A, A, B gives true, false, true. The flags mark headers correctly only
    // when equal letters are adjacent.
    val hs = HashSet<String>()
    destList.forEach { userInfo ->
        if (hs.contains(userInfo.sortLetters)) {
            userInfo.isSortFirst = false
        } else {
            userInfo.isSortFirst = true
            hs.add(userInfo.sortLetters)
        }
    }
}

@JvmName("refreshFirstStateExt")
fun List<SortBase>.refreshFirstState() = refreshFirstState(this)


/**
 * Returns a new list and leaves the items unchanged. String.matches must match the whole string,
 * so only a single digit goes to the digit bucket; "12" is sorted with the letters.
 */
fun sortList(destList: List<SortBase>, sortParent: Boolean = false): MutableList<SortBase> {
    val totalList = mutableListOf<SortBase>()      //用于返回
    val letterList = mutableListOf<SortBase>()     //Unicode字母/汉字数组
    val symbolList = mutableListOf<SortBase>()     //数字数组
    val parentNodeList = mutableListOf<SortBase>() //父节点数组

    //entity处理，按类别划分
    destList.forEach {
        if (it.isParentNode && !sortParent) {
            parentNodeList.add(it)
        } else {
            val disName = it.sortLetters
            if (disName.matches(Regex("[0-9]"))) {
                //分类为数字
                symbolList.add(it)
            } else {
                //分类为其余字符
                letterList.add(it)
            }
        }
    }
    //比较器，按照Unicode编码升序排列，"@"置前，"#"置后
    letterList.sortWith { u1, u2 ->
        if (u1.sortLetters == u2.sortLetters) 0
        else if ((u1.sortLetters == "@") || (u2.sortLetters == "#")) -1
        else if ((u1.sortLetters == "#") || (u2.sortLetters == "@")) 1
        else u1.sortLetters.compareTo(u2.sortLetters)
    }
    symbolList.sortWith {u1, u2 ->
        u1.sortLetters.compareTo(u2.sortLetters)
    }

    //合并
    totalList.addAll(parentNodeList)
    // Result order is parent nodes, then letters with "@" first and "#" last, then digits; B, @,
    // 3, #, A becomes @, A, B, #, 3.
    totalList.addAll(letterList)
    totalList.addAll(symbolList)

    return totalList
}

@JvmName("sortListExt")
fun List<SortBase>.sortList(sortParent: Boolean = false): MutableList<SortBase> = sortList(this, sortParent)

/**
 * Unlike sortList, this sets sortLetters to "#" on every caller item whose letter is not a single
 * uppercase A–Z, and places those items after the letter groups.
 */
fun sortListWithGroup(destList: List<SortBase>, sortParent: Boolean = false): MutableList<SortBase> {
    val totalList = mutableListOf<SortBase>()      //用于返回
    val letterList = mutableListOf<SortBase>()     //Unicode字母/汉字数组
    val symbolList = mutableListOf<SortBase>()     //英文数字特殊字符数组
    val parentNodeList = mutableListOf<SortBase>() //父节点数组

    //entity处理，按类别划分
    destList.forEach {
        if (it.isParentNode && !sortParent) {
            parentNodeList.add(it)
        } else {
            val disName = it.sortLetters
            if (disName.matches(Regex("[A-Z]"))) {
                //分类为26大写英文字母
                letterList.add(it)
            } else {
                it.sortLetters = "#"
                symbolList.add(it)
            }
        }
    }
    //系统默认比较器，再按首字母排序
    sortListByDefault(letterList)
    // sortWith is stable, so after the collator pass this regroups by letter and keeps collator
    // order inside each group. Keys Bob, Ann, Ben with letters B, A, B end as Ann, Ben, Bob.
    letterList.sortWith { u1, u2 -> u1.sortLetters.compareTo(u2.sortLetters) }
    // The "#" group is ordered only by the collator on sortKey.
    sortListByDefault(symbolList)

    //合并
    totalList.addAll(parentNodeList)
    totalList.addAll(letterList)
    totalList.addAll(symbolList)

    return totalList
}

/**
 * The returned list holds only the receiver's elements, so the unchecked cast back to T matches
 * its contents.
 */
@JvmName("sortListWithGroupExt")
@Suppress("UNCHECKED_CAST")
fun <T : SortBase> List<T>.sortListWithGroup(sortParent: Boolean = false): MutableList<T> = sortListWithGroup(this, sortParent) as MutableList<T>
/**
 * 按首字母分组排序，非大写字母的归入"#"组，结果写回destList
 */
fun <T: SortBase>sortListBySortBase(destList: ArrayList<T>, sortParent: Boolean = false) {
    val letterList = mutableListOf<T>()     //Unicode字母/汉字数组
    val symbolList = mutableListOf<T>()     //英文数字特殊字符数组
    val parentNodeList = mutableListOf<T>() //父节点数组

    //entity处理，按类别划分
    destList.forEach {
        if (it.isParentNode && !sortParent) {
            parentNodeList.add(it)
        } else {
            val disName = it.sortLetters
            if (disName.matches(Regex("[A-Z]"))) {
                //分类为26大写英文字母
                letterList.add(it)
            } else {
                it.sortLetters = "#"
                symbolList.add(it)
            }
        }
    }

    //系统默认比较器
    sortListByDefault(letterList)
    //按首字母排序
    letterList.sortWith { u1, u2 -> u1.sortLetters.compareTo(u2.sortLetters) }
    sortListByDefault(symbolList)

    // Clearing is safe because the buckets already hold every item, and the caller's own list
    // instance receives the result.
    destList.clear()
    destList.addAll(parentNodeList)
    destList.addAll(letterList)
    destList.addAll(symbolList)
}

@JvmName("sortListBySortBaseExt")
fun <T : SortBase> ArrayList<T>.sortListBySortBase(sortParent: Boolean = false) = sortListBySortBase(this, sortParent)

/**
 * Sorts data in place by comparing collation keys of each sortKey under the locale from
 * MultiLanguageManager.getSysLocale(). A null key, which a null sortKey yields, makes the pair
 * compare equal.
 */
fun <T: SortBase>sortListByDefault(data: List<T>) {
    Collections.sort(data, object : Comparator<SortBase> {
        override fun compare(o1: SortBase?, o2: SortBase?): Int {
            val collator: Collator = Collator.getInstance(MultiLanguageManager.getSysLocale())
            val key1: CollationKey? = collator.getCollationKey(o1?.sortKey)
            val key2: CollationKey? = collator.getCollationKey(o2?.sortKey)
            if (key1 != null && key2 != null) {
                return key1.compareTo(key2)
            }

            return 0
        }
    })
}

@JvmName("sortListByDefaultExt")
fun <T : SortBase> List<T>.sortListByDefault() = sortListByDefault(this)

/**
 * Applies the same collator comparison directly to the strings.
 */
fun sortStringListByDefault(data: List<String>) {
    Collections.sort(data, object : Comparator<String> {
        override fun compare(o1: String?, o2: String?): Int {
            val collator: Collator = Collator.getInstance(MultiLanguageManager.getSysLocale())
            val key1: CollationKey? = collator.getCollationKey(o1)
            val key2: CollationKey? = collator.getCollationKey(o2)
            if (key1 != null && key2 != null) {
                return key1.compareTo(key2)
            }

            return 0
        }
    })
}

@JvmName("sortStringListByDefaultExt")
fun List<String>.sortStringListByDefault() = sortStringListByDefault(this)

/**
 * Sorts on an Anko background thread and passes needRefresh and the list to cbk on the UI thread;
 * with no cbk the result is dropped. It has no parent-node bucket and marks heads through
 * isFirstOne.
 */
fun Context.sortSimpShopList(
    cbk: OnSortDataRefreshCbk? = null,
    needRefresh: Boolean = false,
    shoplist: List<SimpleShopModel>
) {
    doAsync {
        val totalList = arrayListOf<SimpleShopModel>()     //用于返回
        val letterList = arrayListOf<SimpleShopModel>()     //Unicode字母/汉字数组
        val symbolList = arrayListOf<SimpleShopModel>()     //数字数组

        //entity处理，按两类划分
        shoplist.forEach {
            val disName = it.sortLetters
            if (disName.matches(Regex("[0-9]"))) {
                //分类为数字
                symbolList.add(it)
            } else {
                //分类为其余字符
                letterList.add(it)
            }
        }
        //比较器，按照Unicode编码升序排列，"@"置前，"#"置后
        letterList.sortWith { u1, u2 ->
            if (u1.sortLetters == u2.sortLetters) 0
            else if ((u1.sortLetters == "@") || (u2.sortLetters == "#")) -1
            else if ((u1.sortLetters == "#") || (u2.sortLetters == "@")) 1
            else u1.sortLetters.compareTo(u2.sortLetters)
        }
        symbolList.sortWith {u1, u2 ->
            u1.sortLetters.compareTo(u2.sortLetters)
        }

        //合并
        totalList.addAll(letterList)
        totalList.addAll(symbolList)

        // Does the same first-of-letter marking as refreshFirstState, before the list leaves the
        // worker thread.
        val hs = HashSet<String>()
        totalList.forEach { userInfo ->
            if (hs.contains(userInfo.sortLetters)) {
                userInfo.isFirstOne = false
            } else {
                userInfo.isFirstOne = true
                hs.add(userInfo.sortLetters)
            }
        }

        uiThread {
            cbk?.onSucceed(needRefresh, totalList)
        }

    }

}

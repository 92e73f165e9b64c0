/*
 * Reorders a store list on a background thread and hands the result to the optional callback on
 * the UI thread. When showConcern is set, copies of collected stores go first under "☆". Stores
 * keyed A–Z follow in letter order, then the rest under "#".
 */
package com.norbetro.online.widget

import android.content.Context
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.sortListByDefault
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 刷新排列门店列表，包括收藏的排在最前面
 */
fun Context.refreSortShopDeviceData(cbk: OnSortDataRefreshCbk? = null,
                                    destList : List<StoreModel>, showConcern : Boolean = true){
    doAsync {
        val srcList = ArrayList<StoreModel>()
        destList.forEach {
            // Drops earlier "☆" copies, so a second pass over its own output doesn't duplicate
            // collected stores.
            if(it.sortLetters != "☆"){
                srcList.add(it)
            }
        }
        val dest = ArrayList<StoreModel>()
        val concernList = ArrayList<StoreModel>()
        val letterList = ArrayList<StoreModel>()
        val otherList = ArrayList<StoreModel>()
        srcList.forEach {
            if(it.iscollection && showConcern){
                //收藏的，塞到<收藏列表>
                val clone = deepClone(it)
                // Only the copy carries the star, so the original keeps its letter and still
                // appears in its section.
                clone.sortLetters = "☆"
                concernList.add(clone)
            }
            if (it.sortLetters.matches(Regex("[A-Z]"))) {
                letterList.add(it)
            }else{
                // Lowercase, digit or multi-character keys land here, and this rewrites the
                // caller's object.
                it.sortLetters = "#"
                otherList.add(it)
            }
        }
        sortListByDefault(letterList)
        letterList.sortWith(Comparator { lhs, rhs ->
            lhs.sortLetters.compareTo(rhs.sortLetters)
        })

        sortListByDefault(otherList)

        dest.addAll(concernList)
        dest.addAll(letterList)
        dest.addAll(otherList)

        /**
         * 可以添加第二种字母顺序排列方式,按目前现实从a->z,后#
         */

        uiThread { cbk?.onSucceed(dest) }
    }
}

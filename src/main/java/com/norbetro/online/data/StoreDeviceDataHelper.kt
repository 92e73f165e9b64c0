package com.norbetro.online.data

import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.sortListByDefault

object StoreDeviceDataHelper {


    /**
     * Keeps input order inside each run; e.g. [B, collected A, 3] gives [marked copy of A, B, A,
     * #].
     */
    fun refreshShopDataWithSort(sortList: List<StoreModel>, showConcern: Boolean = true) : List<StoreModel> {
        val alreadySortList = ArrayList<StoreModel>()


        val nonCollectList = ArrayList<StoreModel>()
        sortList.forEach {
            if (it.sortLetters != "\u2606") {
                nonCollectList.add(it)
            }
        }
        val collectionList = ArrayList<StoreModel>()

        val removeTopList = ArrayList<StoreModel>()
        val removeBottomList = ArrayList<StoreModel>()

        nonCollectList.forEach {
            if (it.iscollection == true && showConcern == true) {
                // The copy is deep, so setting its marker leaves the original's sortLetters
                // intact.
                val collectModel = deepClone(it)
                collectModel.sortLetters = "\u2606"
                collectionList.add(collectModel)
            }
            // The regex must match the whole string, so "a" or "AB" both become "#".
            if (!it.sortLetters.matches(Regex("[A-Z]"))) {
                it.sortLetters = "#"
                removeBottomList.add(it)
            } else {
                removeTopList.add(it)
            }
        }

        alreadySortList.addAll(collectionList)
        alreadySortList.addAll(removeTopList)
        alreadySortList.addAll(removeBottomList)
        return alreadySortList
    }

    fun refreshSortShopDeviceData(destList:List<StoreModel>,showConcern: Boolean = true) : List<StoreModel> {
        val alreadySortList = ArrayList<StoreModel>()
        val nonCollectList = ArrayList<StoreModel>()
        destList.forEach {
            if(it.sortLetters != "\u2606"){
                nonCollectList.add(it)
            }
        }
        val collectionList = ArrayList<StoreModel>()
        val removeTopList = ArrayList<StoreModel>()
        val removeBottomList = ArrayList<StoreModel>()



        nonCollectList.forEach {
            if (it.iscollection == true && showConcern == true) {
                val collectModel = deepClone(it)
                collectModel.sortLetters = "\u2606"
                collectionList.add(collectModel)
            }
            if (!it.sortLetters.matches(Regex("[A-Z]"))) {
                it.sortLetters = "#"
                removeBottomList.add(it)
            } else {
                removeTopList.add(it)
            }
        }
        // sortWith is stable, so stores with equal letters keep the order sortListByDefault gave
        // them; the collected copies are not sorted.
        sortListByDefault(removeTopList)
        removeTopList.sortWith(Comparator { o1, o2 ->
            return@Comparator o1.sortLetters.compareTo(o2.sortLetters)
        })
        sortListByDefault(removeBottomList)
        alreadySortList.addAll(collectionList)
        alreadySortList.addAll(removeTopList)
        alreadySortList.addAll(removeBottomList)
        return alreadySortList
    }
}

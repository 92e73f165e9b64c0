/*
 * Base ICusRank whose count is always 0 and whose title is empty, with a settable total, icon and
 * content string that subclasses can override. getTestData builds anonymous subclasses numbered
 * from 1, each with a random count against a fixed total of 1000.
 */
package com.norbetro.online.model.dashboard

import com.norbetro.online.minterface.ICusRank

import kotlin.random.Random

open class CusRankImpl: ICusRank {

    companion object{
        /**
         * With count at 0 or below, the range 1..count is empty and an empty list comes back.
         */
        fun getTestData(count:Int=10):List<CusRankImpl>{
            return mutableListOf<CusRankImpl>().apply {
                (1..count).forEach{position->
                    add(object: CusRankImpl(){
                        override fun getTitle(): String {
                            return "Title of position $position "
                        }

                        override fun getCount(): Double {
                            // Draws a fresh value in [100.0, 1000.0) on every call, so two reads
                            // of the same item differ.
                            return Random.nextDouble(100.0,1000.0)

                        }

                        override fun getTotal(): Double {
                            return 1000.0
                        }

                        override fun getContentStr(): String {
                            return "ContentStr of position $position "
                        }


                    }


                    )
                }
            }


        }
    }


    private var contentShow:String = ""
    var iconResId:Int = 0

    /**
     * Only backs getTotal; the count stays 0 unless a subclass overrides getCount.
     */
    var numTotal = 0.0

    override fun getCount(): Double {
        return 0.0
    }

    override fun getTotal(): Double {
        return numTotal
    }

    override fun getTitle(): String? {
        return ""
    }

    override fun getIconRes(): Int {
        return iconResId
    }

    override fun setRankIcon(iconRes: Int) {
        iconResId = iconRes
    }

    override fun getContentStr(): String {
        return contentShow
    }

    override fun setContentStr(content: String) {
        contentShow = content
    }
}

/*
 * Holds two shared lists of ten drawable ids each, for rank icons, which are filled once when the
 * companion object is first used.
 */
package com.norbetro.online.widget.dashboard

import com.norbetro.online.R

class RankConstant {

    /**
     * Index i holds the icon named with i+1. The desc list has its own images for indices 0–2 and
     * the same images as the normal list for 3–9. Both are public mutable vars, so a change by any
     * caller is seen by all.
     */
    companion object {
        var rankIconListDesc = ArrayList<Int>()
        var rankIconListNormal = ArrayList<Int>()

        /**
         * Runs once on first access to the companion; reading index 10 or higher throws
         * IndexOutOfBoundsException.
         */
        init {
            rankIconListDesc.add(R.drawable.rank_desc_1)
            rankIconListDesc.add(R.drawable.rank_desc_2)
            rankIconListDesc.add(R.drawable.rank_desc_3)
            rankIconListDesc.add(R.drawable.rank_4)
            rankIconListDesc.add(R.drawable.rank_5)
            rankIconListDesc.add(R.drawable.rank_6)
            rankIconListDesc.add(R.drawable.rank_7)
            rankIconListDesc.add(R.drawable.rank_8)
            rankIconListDesc.add(R.drawable.rank_9)
            rankIconListDesc.add(R.drawable.rank_10)

            rankIconListNormal.add(R.drawable.rank_1)
            rankIconListNormal.add(R.drawable.rank_2)
            rankIconListNormal.add(R.drawable.rank_3)
            rankIconListNormal.add(R.drawable.rank_4)
            rankIconListNormal.add(R.drawable.rank_5)
            rankIconListNormal.add(R.drawable.rank_6)
            rankIconListNormal.add(R.drawable.rank_7)
            rankIconListNormal.add(R.drawable.rank_8)
            rankIconListNormal.add(R.drawable.rank_9)
            rankIconListNormal.add(R.drawable.rank_10)

        }
    }
}

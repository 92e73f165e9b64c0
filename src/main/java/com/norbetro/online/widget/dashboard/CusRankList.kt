/*
 * A vertical list of CusRankItemView rows, filled from a list of ICusRank in a single call.
 * setRankData removes all rows, sets rank icons on the data by position, then adds one row per
 * item in list order.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.norbetro.online.minterface.ICusRank

/*
*
* 注：更新一次性传入数据源
* 此模块为一个列表控件，接受排行数据list,添加item
* */
class CusRankList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = LinearLayout.VERTICAL
    }

    private fun makeResIcon(dataList: List<ICusRank>, order: String) : Unit {
        val size = dataList.size
        for(i in 0 until size){
            val item = dataList[i]
            // Only positions below the size of rankIconListDesc get an icon; later items keep
            // whatever icon they already had.
            if(i<RankConstant.rankIconListDesc.size){
                // Only an exact match on "DESC" picks the descending icons; any other string, such
                // as "ASC", picks rankIconListNormal.
                if(order == "DESC") {
                    item.setRankIcon(RankConstant.rankIconListDesc.get(i))
                }else{
                    item.setRankIcon(RankConstant.rankIconListNormal.get(i))
                }
            }
        }
    }

    fun setRankData(dataList: List<ICusRank>, order: String= "DESC") {
        // Removing the old rows first means each call shows only the new list.
        removeAllViews()
        //选择降序或者升序
        makeResIcon(dataList, order)
        dataList.forEach { data ->
            val view = CusRankItemView(context).apply { setData(data)}
            addView(view)
        }
    }

}

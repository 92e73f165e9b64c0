/*
 * Shows up to five customer flow ranking rows, each with a rank icon, a store name, a count text
 * and a bar whose width comes from the row model. setRankList replaces the list and recomputes the
 * largest num. No notify call is made here, so callers must refresh the adapter themselves.
 */
package com.norbetro.online.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R

class CusFlowRankAdapter : RecyclerView.Adapter<RankHolder>() {

    val rankList = ArrayList<CusRankModel>()

    var maxNumber:Double = 0.0

    var progressMaxWidth: Int = 0

    fun setMyMaxWidth(max : Int){
        progressMaxWidth = max
    }

    fun setRankList(rank : List<CusRankModel>){
        rankList.clear()
        rankList.addAll(rank)
        // The reset before the scan makes an empty list give 0.0 instead of the previous maximum.
        maxNumber = 0.0
        rankList.forEach {
            if (maxNumber < it.num){
                maxNumber = it.num
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankHolder {
        val v  = LayoutInflater.from(parent.context).inflate(R.layout.item_cus_rank,parent,false)
        return RankHolder(v)
    }

    override fun getItemCount(): Int {
        // Longer lists are cut to their first five entries in list order, so eight ranks show five
        // rows.
        return if (rankList.size <=5) rankList.size else 5
    }

    override fun onBindViewHolder(holder: RankHolder, position: Int) {

        val rank = rankList[position]
        // The bar width is percenWidth in pixels, and the height wraps its content.
        val progressParams = LinearLayout.LayoutParams(
            rank.percenWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        holder.percentView?.layoutParams = progressParams

        //排名图标
        holder.rankIcon?.setImageResource(rank.rankIconResId)
        holder.storeNameTxtView?.text = rank.name
        holder.countTxtView?.text = rank.numStr

    }

}

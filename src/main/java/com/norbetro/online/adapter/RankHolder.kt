/*
 * Holds one ranking row's icon, store name, count and percent views. Each view is looked up once
 * when the holder is built, and a cast throws if an id is missing or has another view type.
 */
package com.norbetro.online.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kunteng.eye.R

class RankHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    var rankIcon: ImageView? = itemView.findViewById<View>(R.id.rank_icon) as ImageView
    var storeNameTxtView: TextView? = itemView.findViewById<View>(R.id.describ_txt) as TextView
    var countTxtView: TextView? = itemView.findViewById<View>(R.id.num_txt) as TextView
    var percentView: TextView? = itemView.findViewById<View>(R.id.percent_txt) as TextView
}

/*
 * One rank row. setData fills the icon, title and value text at once, then after layout sets
 * percent_txt to the row's share of bottom_lay's width. The ICusRank supplies the icon resource,
 * title, content string, count and total.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.minterface.ICusRank
import com.norbetro.online.util.kotDivide

class CusRankItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.cus_rank_item_view, this)
    }

    fun setData(data: ICusRank) {
        // Posting defers reading the width until bottom_lay has been laid out, because a view's
        // width is 0 before layout.
        post {
            //总宽度为0时会造成进度Item完全消失
            //防止最大值也溢出,确保所有元素都可显示
            val rawWidth = findViewById<LinearLayout>(R.id.bottom_lay).width
            val count = data.getCount()
            // Dividing by the larger of count and total caps the bar at full width: rawWidth 300,
            // count 20 and total 80 give 75, while count 100 and total 80 give 300.
            val width = (rawWidth * count).kotDivide(Math.max(data.getCount(), data.getTotal())).toInt()
            val layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            findViewById<TextView>(R.id.percent_txt).layoutParams = layoutParams
        }

        // Reads the icon that CusRankList set on the data before it called setData.
        findViewById<ImageView>(R.id.rank_icon).setImageResource(data.getIconRes())
        findViewById<TextView>(R.id.describ_txt).text = data.getTitle()
        findViewById<TextView>(R.id.num_txt).text = data.getContentStr()
    }
}

/*
 * Builds a vertical list of rows from a list of PatrolReportDetailItem, each row being an optional
 * icon, a title and a right-aligned value. The padding, size and color setters only store fields.
 * They take effect the next time setContentList rebuilds the rows, so call them first.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId

class PatrolReportDetailItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?= null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * itemIcon 0 means no icon. A non-null listener makes the value clickable and theme-colored.
     * singleLine, on by default, truncates long values with an ellipsis.
     */
    class PatrolReportDetailItem(
        var itemIcon:Int= 0,
        var describe:String? = "",
        var contentStr:String? = "",
        var listener: View.OnClickListener? = null
    ) {
        var singleLine = true
    }

    /**
     * Top and bottom padding of each row in dp, converted with dip2px when the row is built.
     */
    private var topPadding = 10f
    private var bottomPadding = 10f
    private var iconSize = 15f //dp
    private var textSize = 14f  //sp
    /**
     * Color resource ids, resolved through findColorByColorId for each row.
     */
    private var titleColor = R.color.black_666666
    private var contentColor = R.color.black_333333

    init {
        orientation = VERTICAL
    }

    fun setItemPadding(top: Float, bottom:Float) {
        topPadding = top
        bottomPadding = bottom
    }

    fun setContentSize(iconSize: Float, textSize: Float) {
        this.iconSize = iconSize //dp
        this.textSize = textSize  //sp
    }

    fun setContentColor(titleColor: Int, contentColor: Int) {
        this.titleColor = titleColor
        this.contentColor = contentColor
    }

    fun setContentList(contentList:List<PatrolReportDetailItem>) {
        // Clears earlier rows so repeated calls replace them rather than append; an empty list
        // leaves the view empty.
        this.removeAllViews()
        for (i in contentList.indices)
        {
            val item = LinearLayout(context)
            item.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            item.orientation = HORIZONTAL
            item.setPadding(0, dip2px(topPadding), 0, dip2px(bottomPadding))
            item.gravity = Gravity.CENTER_VERTICAL
            val icon = ImageView(context)
            val title = TextView(context)
            val content = TextView(context)
            icon.layoutParams = LayoutParams(dip2px(iconSize), dip2px(iconSize))
            val titleParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The 10dp title margins on each side exist only to space the title from a shown icon.
            if (contentList[i].itemIcon != 0)
            {
                titleParams.setMargins(dip2px(10f), 0, dip2px(10f), 0)
            }

            title.layoutParams = titleParams
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            title.setTextColor(findColorByColorId(titleColor))
            // Zero width with weight 1 lets the value fill whatever space the icon and title
            // leave, so Gravity.END pushes its text to the right edge.
            val contentParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentParams.weight = 1f
            content.layoutParams = contentParams
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            content.setTextColor(findColorByColorId(contentColor))
            content.gravity = Gravity.END
            if (contentList[i].singleLine)
            {
                content.setSingleLine(true)
                content.ellipsize = TextUtils.TruncateAt.END
            }
            icon.setImageResource(contentList[i].itemIcon)
            title.text = contentList[i].describe
            content.text = contentList[i].contentStr
            if (contentList[i].listener != null)
            {
                // Overrides the content color set above, marking the value as a link.
                content.setTextColor(ContextCompat.getColor(context,R.color.theme_color))
                content.setOnClickListener(contentList[i].listener)
            }
            // The icon view is still added but takes no space, so the title starts at the row's
            // left edge.
            if (contentList[i].itemIcon == 0)
            {
                icon.visibility = View.GONE
            }
            item.addView(icon)
            item.addView(title)
            item.addView(content)
            this.addView(item)
        }
    }

}

/*
 * A labelled button whose background, icon and text color are switched together by picking one of
 * the ButtonStyle presets. The layout is inflated in init, and setContent and setStyle write into
 * its label, container and icon by id.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R

class PatrolButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?= null,
    defStyleAttr: Int= 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each preset bundles a drawable, a mipmap icon and a color resource id. The unchecked,
     * checked and disabled variants differ only in these three values.
     */
    enum class ButtonStyle(var background: Int, var icon: Int, var textColor: Int) {
        NOPROBLEM(R.drawable.rectangle_patrol_issue_common, R.mipmap.positive_issue_uncheck, R.color.color_646464),
        HASPROBELM(R.drawable.rectangle_patrol_issue_common, R.mipmap.negative_issue_uncheck, R.color.color_646464),
        NOTAPPLY(R.drawable.rectangle_patrol_issue_common, R.mipmap.deficiency_uncheck, R.color.color_646464),

        NOPROBLEMCHECKED(R.drawable.rectangle_patrol_issue_positive, R.mipmap.positive_issue_checked, R.color.txt_color_2E89FA),
        HASPROBELMCHECKED(R.drawable.rectangle_patrol_issue_negative, R.mipmap.negative_issue_checked, R.color.color_F4533D),
        NOTAPPLYCHECKED(R.drawable.rectangle_patrol_issue_deficiency, R.mipmap.deficiency_checked, R.color.color_FF9F07),
        DELETE(R.drawable.rectangle_patrol_issue_common, R.mipmap.patrol_delet, R.color.color_646464),

        NOPROBLEMDISABLE(R.drawable.rectangle_patrol_issue_common, R.mipmap.positive_issue_disable, R.color.color_BBBBBB),
        HASPROBELMDISABLE(R.drawable.rectangle_patrol_issue_common, R.mipmap.negative_issue_disable, R.color.color_BBBBBB),
    }

    /**
     * No style is applied here, so the button keeps the layout's own look until setStyle is
     * called.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_patrol_button, this)
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_label).text = content
    }

    fun setStyle(style: ButtonStyle) {
        findViewById<LinearLayout>(R.id.container).setBackgroundResource(style.background)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(style.icon)
        // textColor is a resource id, so it is resolved through the context before being set.
        findViewById<TextView>(R.id.tv_label).setTextColor(ContextCompat.getColor(context, style.textColor))
    }
}

/*
 * Lists review outcomes, one row per PreviewResult, with a pass or not-pass label on the left and
 * its date on the right. Rows go into an inner vertical container that setReviewData clears and
 * refills on every call. setDetailClickListener attaches a click handler to the arrow if one
 * exists, and otherwise to the whole widget.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId

class PatrolReportReviewWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?= null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * pass picks the label text and color; date is shown unchanged.
     */
    data class PreviewResult(var pass: Boolean = false,var date:String)

    /**
     * Nothing in this class assigns this field, so the isInitialized check in
     * setDetailClickListener decides where clicks go.
     */
    private lateinit var rightArrow: ImageView
    private var reviewDetailLay: LinearLayout

    init{
        orientation = VERTICAL
        reviewDetailLay = LinearLayout(context)
        reviewDetailLay.orientation = VERTICAL
        reviewDetailLay.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.addView(reviewDetailLay)
    }

    fun setReviewData(previewList:List<PreviewResult>) {
        reviewDetailLay.removeAllViews()
        for (preview:PreviewResult in previewList)
        {
            val lay = LinearLayout(context)
            val layParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Every row, the first included, gets a 15dp top margin.
            layParams.setMargins(0, dip2px(15f), 0, 0)
            lay.layoutParams = layParams
            lay.orientation = HORIZONTAL
            lay.gravity = Gravity.CENTER_VERTICAL

            val result = TextView(context)
            result.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            if (preview.pass)
            {
                result.text = resources.getString(R.string.str_pass_v2)
                result.setTextColor(findColorByColorId(R.color.theme_color))
            }
            else
            {
                result.text = resources.getString(R.string.str_not_pass_v2)
                result.setTextColor(Color.parseColor("#F14C36"))
            }

            val date = TextView(context)
            date.text = preview.date
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // Weight 1 with zero width gives the date the rest of the row, and Gravity.END aligns
            // it to the right.
            val dateLayParam = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            dateLayParam.weight = 1f
            date.layoutParams = dateLayParam
            date.gravity = Gravity.END

            lay.addView(result)
            lay.addView(date)

            reviewDetailLay.addView(lay)
        }
    }

    fun setDetailClickListener(lis: View.OnClickListener) {
        // Avoids the exception thrown when an unassigned lateinit property is read.
        if (::rightArrow.isInitialized) rightArrow.setOnClickListener(lis) else setOnClickListener(lis)
    }



}

/*
 * Shows a read-only list of seven fixed labels paired with values from an AdditionInfo. setData
 * builds AdditionInfoItem rows in a set order and gives them to a PlainListView through a private
 * adapter. The adapter inflates a new row view per position and styles its padding and colors.
 */
package com.norbetro.online.view.patrol

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.view.PlainListView
import org.jetbrains.anko.bottomPadding

class AdditionInfoView : LinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.view_additioninfo)
    }

    fun setData(additionInfo: AdditionInfo) {
        // The order of these adds sets the row order on screen.
        val data = ArrayList<AdditionInfoItem>()
        data.add(AdditionInfoItem("值班经理", additionInfo.dutyManager))
        data.add(AdditionInfoItem("高峰时段排班人数", additionInfo.dutyStaffNum))
        data.add(AdditionInfoItem("今日AOP", additionInfo.todayAop))
        data.add(AdditionInfoItem("门店店长", additionInfo.storeManager))
        data.add(AdditionInfoItem("外场(含收银)", additionInfo.outside))
        data.add(AdditionInfoItem("内场(含洗碗)", additionInfo.inside))
        data.add(AdditionInfoItem("督导/营运经理", additionInfo.operationManager))
        // Each call creates a new adapter, replacing any earlier rows rather than merging with
        // them.
        val adapter = AdditionInfoAdapter(context, data)
        findViewById<PlainListView>(R.id.lv_addition_info).setPlainAdapter(adapter)
    }

    /**
     * Adapter holding the row list. A null list reports zero rows.
     */
    private class AdditionInfoAdapter : PlainListView.PlainAdapter {
        var context: Context? = null
        var data: ArrayList<AdditionInfoItem>? = null

        public constructor(context: Context?, data: ArrayList<AdditionInfoItem>?) : super() {
            this.context = context
            this.data = data
        }

        override fun getCount(): Int {
            return data?.size ?: 0
        }

        override fun getItem(position: Int): AdditionInfoItem? {
            // ArrayList.get throws for a position outside 0 until getCount, so callers must stay
            // in range.
            return data?.get(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // convertView is ignored, so every call inflates a fresh row.
            val view = View.inflate(context, R.layout.view_lr_text, null)
            val contentLayout = view.findViewById<ViewGroup>(com.kunteng.eye.R.id.lr_content)
            val leftTxt = view.findViewById<TextView>(com.kunteng.eye.R.id.left_txt)
            val rightTxt = view.findViewById<TextView>(com.kunteng.eye.R.id.right_txt)

            val item = getItem(position)

            context?.resources

            // With a null context the padding and colors are skipped, leaving the layout defaults.
            context?.also {
                // 10dp becomes pixels from the screen density; at density 2.0 that is 20px, and
                // toInt truncates any fraction.
                contentLayout.bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, it.resources.displayMetrics).toInt()
                leftTxt.setTextColor(ContextCompat.getColor(it, R.color.text_explain_color))
                rightTxt.setTextColor(ContextCompat.getColor(it, R.color.black_333333))
            }

            leftTxt.text = item?.title
            rightTxt.text = item?.content

            return view
        }
    }
}

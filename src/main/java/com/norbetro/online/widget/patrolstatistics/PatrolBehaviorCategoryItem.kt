/*
 * Builds, in code, one horizontal row that shows a fixed-size pie chart on the left, a legend
 * filling the middle and an arrow icon on the right. All three child views are created and added
 * in the init block. They are then filled from outside through getPie and getLegend.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import kotlin.random.Random
import org.jetbrains.anko.padding

class PatrolBehaviorCategoryItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 饼状图
    private val pieChart: PieChartWithTitle
    // 图例
    private val legendView: ChartLegendView

    // 右侧箭头
    private val arrowImg: ImageView

    init {
        // The dp values are converted to pixels for the current screen density, so the left and
        // right padding differ on every device.
        setPadding(dip2px(27f), dip2px(18f), dip2px(15f), dip2px(18f))
        // The row sets its own full-width, wrap-height params; a parent that adds it with other
        // params replaces these.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.HORIZONTAL

        // 饼状图
        pieChart = PieChartWithTitle(context).apply {
            id = View.generateViewId()
            // Width and height both use the same 95dp value, which keeps the chart square.
            val diameter = dip2px(95f)
            layoutParams = LinearLayout.LayoutParams(diameter, diameter)
        }

        // 图例
        legendView = ChartLegendView(context).apply {
            id = View.generateViewId()
            // Zero width with weight 1 makes the legend take whatever width is left after the
            // chart and the arrow are measured.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                setMargins(dip2px(20f), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }
        }

        // 右箭头
        arrowImg = ImageView(context).apply {
            id = View.generateViewId()
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL }
            // The padding widens the arrow view beyond the bitmap by 10dp on every side.
            padding = dip2px(10f)
            setImageResource(R.mipmap.arrow_right_icon)
        }

        // The order of these calls sets the left-to-right order of the children.
        addView(pieChart)
        addView(legendView)
        addView(arrowImg)
    }

    /**
     * Fills the chart with three fixed slices and the legend with sample rows, each made of a dark
     * title and lighter figures.
     */
    private fun addTestData() {
        // 测试数据
        pieChart.show(arrayListOf(0.25f, 0.30f, 0.26f), arrayListOf(Color.parseColor("#2E89FA"), Color.parseColor("#FE576A"), Color.parseColor("#FDC201")))

        val colorList = arrayListOf("#2E89FA", "#FE576A", "#5EBE67", "#2CCAB9")
        val legendList = arrayListOf<ChartLegendView.LegendModel>()
        // The value is a random number from 0 to 19. When it is even, the loop stops before i = 2,
        // giving two legend rows; otherwise it gives three.
        val random = Random.nextInt(20)
        for (i in 0..2) {
            if (random % 2 == 0 && i >= 2) break

            legendList.add(ChartLegendView.LegendModel().apply {
                legendColor = colorList[i]
                // 设置内容
                showSpannableStr = true
                spannableSb = SpannableStringBuilder().apply {
                    append(buildColorfulStrSpan("录像巡店", "#333333"))
                    append(buildColorfulStrSpan("    25.63%    23,899", "#666666"))
                }
            })
        }
        legendView.setLegendList(legendList)
    }

    /**
     * Callers draw the slices through this chart, for example with show(values, colors).
     */
    fun getPie(): PieChartWithTitle = pieChart

    fun getLegend(): ChartLegendView = legendView

}

/*
 * Shows a sales summary panel with today's counts and amount, three labeled sales metrics, and
 * yesterday's figures. Each setter maps a positional list of strings onto fixed TextViews.
 * initView inflates the layout, collects those views into three ordered lists and fills today's
 * counts and yesterday's rows with "--". Each setter reads the DataManager.instance flags on every
 * call, so rows tied to unavailable outdoor or POS data stay gray and read "--" whatever values
 * are passed.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.buildColorfulStrSpan

/**
 *  销售简版综合展示部件
 */
class CusSalesBriefView : RelativeLayout {
    /**
     * Add order in initView matters, because the setters write content[i] into the view at index i
     * and the flag checks address indices directly.
     */
    private val yesterdayTxtList = ArrayList<TextView>()
    private val todayTxtList = ArrayList<TextView>()
    private val todayTxtList2 = ArrayList<TextView>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.cus_sales_brief_widget, this, true)
        // The label and value are grayed once here, and setTodayDataList keeps the value at "--"
        // on every later call.
        if (!DataManager.instance.outdoorSupportAble) {
            findViewById<TextView>(R.id.today_out_door).setTextColor(Color.parseColor("#B4B4B4"))
            findViewById<TextView>(R.id.today_out_door_count).setTextColor(Color.parseColor("#B4B4B4"))
        }
        if (!DataManager.instance.posSupportAble_2) {
            findViewById<TextView>(R.id.sales_amount_describ).setTextColor(Color.parseColor("#B4B4B4"))
            findViewById<TextView>(R.id.today_sales_amount).setTextColor(Color.parseColor("#B4B4B4"))
        }
        // Order defines what each index means: 0 is the outdoor count, 1 the indoor count and 2
        // the sales amount.
        todayTxtList.add(findViewById<TextView>(R.id.today_out_door_count))
        todayTxtList.add(findViewById<TextView>(R.id.today_in_door_count))
        todayTxtList.add(findViewById<TextView>(R.id.today_sales_amount))

        todayTxtList2.add(findViewById<TextView>(R.id.sales_count))
        todayTxtList2.add(findViewById<TextView>(R.id.conversion_rate))
        todayTxtList2.add(findViewById<TextView>(R.id.sales_per))

        yesterdayTxtList.add(findViewById<TextView>(R.id.yesterday_cus_flow))
        yesterdayTxtList.add(findViewById<TextView>(R.id.yesterday_sales_amount))

        // Called with no arguments, so these rows start as "--"; the todayTxtList2 views keep
        // their layout text until setTodayDataList2 is called.
        setYesterdayDataList()
        setTodayDataList()
    }

    /**
     * Maps content by position, ignoring extra entries and turning missing ones into "--"; for
     * example listOf("12", "30") gives 12, 30, --, and with outdoor support off it gives --, 30,
     * --.
     */
    public fun setTodayDataList(contentList: List<String> = emptyList()) {
        for (i in 0 until todayTxtList.size) {
            if (i >= 0 && contentList.size > i) {
                todayTxtList[i].text = contentList[i]
            } else {
                todayTxtList[i].text = "--"
            }
        }
        // Applied after the loop so the flags override any value passed in.
        if (!DataManager.instance.outdoorSupportAble)
            todayTxtList[0].text = "--"
        if (!DataManager.instance.posSupportAble_2)
            todayTxtList[2].text = "--"
    }

    public fun setTodayDataList2(contentList: List<String> = emptyList()) {
        // Labels pair with content by index, and each ends in a full-width colon so label and
        // value read as one line.
        val names = arrayOf(
                context.getString(R.string.sales_trade) + "：",
                context.getString(R.string.sales_conversion_rate) + "：",
                context.getString(R.string.single_price) + "："
        )
        val dataList = ArrayList<DataModel>()
        for (i in 0 until names.toList().size) {
            if (i >= 0 && contentList.size > i) {
                dataList.add(DataModel(names.toList()[i], contentList[i]))
            } else {
                dataList.add(DataModel(names.toList()[i], "--"))
            }
        }
        for (i in 0 until dataList.size) {
            val model = dataList[i]
            val tv = todayTxtList2[i]
            val ssb = SpannableStringBuilder()
            // With POS support the label is drawn in #333333 and the value in #666666, and an
            // empty value leaves only the label; for example listOf("8", "25%") fills the last row
            // with its label and "--". Without POS support the content is ignored and every line
            // becomes its label plus "--" in gray.
            if (DataManager.instance.posSupportAble_2) {
                if (!TextUtils.isEmpty(model.dataDescrib)) {
                    ssb.append(buildColorfulStrSpan(model.dataDescrib.toString(), "#333333"))
                }
                if (!TextUtils.isEmpty(model.data)) {
                    ssb.append(buildColorfulStrSpan(model.data.toString(), "#666666"))
                }
            } else {
                ssb.append(buildColorfulStrSpan(model.dataDescrib + "--", "#B4B4B4"))
            }
            tv.text = ssb
        }
    }

    /**
     *  名称，data 数据
     */
    public fun setYesterdayDataList(contentList: List<String> = emptyList()) {
        // Only two rows exist, so entries beyond two are ignored; for example listOf("40") gives
        // the indoor row 40 and the amount row "--".
        val names = arrayOf(
                context.getString(R.string.last_term_indoor) + "：",
                context.getString(R.string.last_term_amount) + "："
        )
        val dataList = ArrayList<DataModel>()
        for (i in 0 until names.toList().size) {
            if (i >= 0 && contentList.size > i) {
                dataList.add(DataModel(names.toList()[i], contentList[i]))
            } else {
                dataList.add(DataModel(names.toList()[i], "--"))
            }
        }
        for (i in 0 until dataList.size) {
            val model = dataList[i]
            val tv = yesterdayTxtList[i]
            val ssb = SpannableStringBuilder()
            if (!TextUtils.isEmpty(model.dataDescrib)) {
                ssb.append(buildColorfulStrSpan(model.dataDescrib.toString(), "#333333"))
            }
            if (!TextUtils.isEmpty(model.data)) {
                ssb.append(buildColorfulStrSpan(model.data.toString(), "#666666"))
            }
            tv.text = ssb
        }
        // Runs after the loop and overwrites the amount row with a gray placeholder, replacing the
        // value just set.
        if (!DataManager.instance.posSupportAble_2)
            yesterdayTxtList[1].text = buildColorfulStrSpan(names.toList()[1]+"--" , "#B4B4B4")
    }

    /**
     * Label and value pair used only to build the spanned text.
     */
    class DataModel(var dataDescrib: String, var data: String)
}

/*
 * Binds operation-alert records to list rows and can switch the list into a selection mode. For
 * each row, convert fills a fixed layout from four strings built by getMessageContent, plus a
 * title from getTitle and the record's preformatted time. getMessageContent turns the record's
 * dimension, rule and value codes into localized text through when-branches, using formatDate,
 * getWeekYear and getWeekOfYear for time labels. The only state shared across rows is msgManage,
 * which controls whether every row shows its selection checkbox.
 */
package com.norbetro.online.adapter.dynamic

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.OperationAlertModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class ManagementMessageAdapter(data: ArrayList<OperationAlertModel>, ctx: Context) : BaseQuickAdapter<OperationAlertModel, BaseViewHolder>(R.layout.item_operation_alert, data) {

    private val context: Context = ctx

    /**
     * Selection-mode flag read by convert for every row. Setting it directly does not redraw rows
     * already on screen; switchMessageManage does.
     */
    var msgManage = false

    fun switchMessageManage() {
        msgManage = !msgManage
        // A full rebind is needed because the flag affects every visible row, not a single item.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: OperationAlertModel) {
        val ivDot = helper.getView<ImageView>(R.id.iv_dot)
        val ivIcon = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_icon)
        val ivHead = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_head)
        val ivSex = helper.getView<ImageView>(com.kunteng.eye.R.id.iv_sex)
        val iv_vip_mark = helper.getView<ImageView>(R.id.iv_vip_mark)
        val tvName = helper.getView<TextView>(com.kunteng.eye.R.id.tv_name)
        val tvTitle = helper.getView<TextView>(com.kunteng.eye.R.id.tv_title)
        val tvVip = helper.getView<TextView>(com.kunteng.eye.R.id.tv_vip)
        val tvTime = helper.getView<TextView>(com.kunteng.eye.R.id.tv_time)
        val tvTimeDuan = helper.getView<TextView>(R.id.tv_time_duan)
        val tvAge = helper.getView<TextView>(com.kunteng.eye.R.id.tv_age)
        val llAgeSex = helper.getView<LinearLayout>(R.id.ll_age_sex)
        val iv_selected_icon = helper.getView<ImageView>(R.id.iv_selected_icon)
        val tv_field3 = helper.getView<TextView>(R.id.tv_field3)
        // Each view's state is set on every bind, so a recycled row never keeps the checkbox, head
        // or VIP visibility of the item it showed before.
        iv_selected_icon.visibility = if (msgManage) View.VISIBLE else View.GONE
        // The list always has four entries, so the indexes 0 to 3 below always exist.
        val data = getMessageContent(item)
        ivHead.visibility = View.GONE
        tvVip.visibility = View.GONE
        iv_vip_mark.visibility = View.GONE
        ivSex.visibility = View.GONE
        Glide.with(context).load(R.mipmap.ic_operation_alert).into(ivIcon)
        tvTitle.text = getTitle(item)
        tvName.text = data[0]
        tvAge.text = data[1]
        tvTimeDuan.text = data[2]
        tv_field3.text = data[3]
        tvTime.text = item.formatTime ?: ""
        // Unread records show the dot and read ones hide it.
        ivDot.visibility = if (item.isRead) View.GONE else View.VISIBLE
        // The checked image is loaded even when the icon is hidden, so it is already correct when
        // selection mode is switched on.
        Glide.with(context).load(if (item.isChecked) R.drawable.checked else R.drawable.uncheck_).into(iv_selected_icon)
    }

    /**
     * Maps the target code to an indicator label followed by the shared warning suffix. An unknown
     * or null target gives "--".
     */
    private fun getTitle(bean: OperationAlertModel): String {
        return when (bean.target) {
            "SALES" -> context.getString(R.string.str_sales_volume) + context.getString(R.string.str_warning_v2)
            "INDOOR_FLOW" -> context.getString(R.string.str_traffic_in) + context.getString(R.string.str_warning_v2)
            "INDOOR_RATE" -> context.getString(R.string.indoor_rate) + context.getString(R.string.str_warning_v2)
            "OUTDOOR_FLOW" -> context.getString(R.string.str_traffic_pass) + context.getString(R.string.str_warning_v2)
            "PURCHASE_RATE" -> context.getString(R.string.sales_conversion_rate) + context.getString(R.string.str_warning_v2)
            "AMOUNT" -> context.getString(R.string.sales_amount) + context.getString(R.string.str_warning_v2)
            else -> "--"
        }
    }

    /**
     * 第一个：objectId 对应的名称
     * 第二个：
     * 日数据，2024-11-18 这种
     * 时数据：2024-11-09 10:00这种
     * 周数据：2024第几周这种
     * 月数据：2024-11这种
     *
     *
     * 第三个是：
     * sortRule：指标top N（名字）
     * compareRule：
     * alertValue>=0：与对比周期相比的百分比
     * alertValue<0：对比周期的固定文案
     * 第四个是：
     * 阈值
     */
    private fun getMessageContent(bean: OperationAlertModel): List<String> {
        // Builds, in order, the object name, period label, rule description and threshold line
        // that convert reads by index.
        val list: MutableList<String> = ArrayList()
        // The name is looked up in nameMap by objectId. A missing map or key gives "--".
        val f2 = if (bean.nameMap != null && bean.nameMap!![bean.objectId] != null) bean.nameMap!![bean.objectId] else "--"
        list.add(f2!!)
        // TIME_DIMENSION 类型有 年/月/周/日/时等定义
        val f3 = when (bean.timeDimension) {
            "HOUR" -> formatDate(bean.processTime ?: 0L, "yyyy-MM-dd HH:mm")
            "DAY" -> formatDate(bean.processTime ?: 0L, "yyyy-MM-dd")
            "WEEK" -> {
                // Week labels pair the week-based year with the week number. For example, a time
                // on 30 December that falls in week 1 is labelled with the next year, not the
                // calendar year.
                context.getString(R.string.fmt_weak_of_year).format(getWeekYear(bean.processTime ?: 0L).toString(), getWeekOfYear(bean.processTime ?: 0L))
            }

            "MONTH" -> formatDate(bean.processTime ?: 0L, "yyyy-MM")
            "YEAR" -> context.getString(R.string.fmt_year).format(formatDate(bean.processTime ?: 0L, "yyyy"))
            else -> "--"
        }
        list.add(f3)

        val f4 =
            when (bean.ruleType) {
                "sortRule" -> {
                    // Rank counts are truncated toward zero, so 10.7 is shown as 10.
                    val value = bean.alertValue.toInt()
                    // The whole sortRule text depends on finding a name for groupId. If none is
                    // found, the result is "--" even for the ALL level, which does not put the
                    // name in its text.
                    bean.nameMap?.get(bean.groupId)?.let { team ->
                        when (bean.ruleLevel) {
                            "LOCAL" -> when (bean.ruleKey) {
                                "TOP" -> String.format(context.getString(R.string.fmt_indicator_top_50_xxx), team, value)
                                "BOTTOM" -> String.format(context.getString(R.string.fmt_indicator_bottom_50_Xxx), team, value)
                                else -> "--"
                            }
                            "ALL" -> when (bean.ruleKey) {
                                "TOP" -> String.format(context.getString(R.string.fmt_indicator_top_50_nationwide), value)
                                "BOTTOM" -> String.format(context.getString(R.string.fmt_indicator_bottom_50_nationwide), value)
                                else -> "--"
                            }
                            else -> "--"
                        }
                    } ?: "--"
                }
                "compareRule" -> {
                    // Non-negative values are shown as a percentage against the comparison period.
                    // Negative values use a fixed phrase per period. Only the five listed
                    // timeDimension and contrastType pairs are recognised, and any other pair
                    // gives "--".
                    bean.alertValue.let { value ->
                        if (value >= 0) {
                            when {
                                (bean.timeDimension == "DAY" && bean.contrastType == "DAY") -> String.format(context.getString(R.string.fmt_of_previous_Day), value)
                                bean.timeDimension == "DAY" && bean.contrastType == "WEEK" -> String.format(context.getString(R.string.fmt_of_same_day_last_week), value)
                                bean.timeDimension == "DAY" && bean.contrastType == "MONTH" -> String.format(context.getString(R.string.fmt_of_same_day_previous_month), value)
                                bean.timeDimension == "WEEK" && bean.contrastType == "WEEK" -> String.format(context.getString(R.string.fmt_of_last_week), value)
                                bean.timeDimension == "MONTH" && bean.contrastType == "MONTH" -> String.format(context.getString(R.string.fmt_of_last_month), value)
                                else -> "--"
                            }
                        } else {
                            when {
                                bean.timeDimension == "DAY" && bean.contrastType == "DAY" -> context.getString(R.string.str_previous_day_0)
                                bean.timeDimension == "DAY" && bean.contrastType == "WEEK" -> context.getString(R.string.str_same_day_last_week_0)
                                bean.timeDimension == "DAY" && bean.contrastType == "MONTH" -> context.getString(R.string.str_same_day_last_month_0)
                                bean.timeDimension == "WEEK" && bean.contrastType == "WEEK" -> context.getString(R.string.str_last_week_0)
                                bean.timeDimension == "MONTH" && bean.contrastType == "MONTH" -> context.getString(R.string.str_last_month_0)
                                else -> "--"
                            }
                        }
                    }
                }

                else -> "--"
            }
        list.add(f4)
        // A parse failure is caught and treated like a missing value, so the threshold falls back
        // to "--" instead of breaking the bind.
        val value = try {
            bean.ruleValue?.toDouble()
        } catch (e: Exception) {
            null
        }
        // compareRule thresholds keep the Double value for the higher or lower template. sortRule
        // thresholds are truncated to Int, as a rank count.
        val f5 = value?.let { value ->
            when (bean.ruleType) {
                "compareRule" -> when (bean.ruleKey) {
                    "GT" -> String.format(context.getString(R.string.fmt_higher_target), value)
                    "LT" -> String.format(context.getString(R.string.fmt_lower_target), value)
                    else -> "--"
                }

                "sortRule" -> when (bean.ruleLevel) {
                    "LOCAL" -> when (bean.ruleKey) {
                        "TOP" -> String.format(context.getString(R.string.fmt_indicator_top_50_region), value.toInt())
                        "BOTTOM" -> String.format(context.getString(R.string.fmt_indicator_bottom_50_region), value.toInt())
                        else -> "--"
                    }
                    "ALL" -> when (bean.ruleKey) {
                        "TOP" -> String.format(context.getString(R.string.fmt_indicator_top_50_nationwide), value.toInt())
                        "BOTTOM" -> String.format(context.getString(R.string.fmt_indicator_bottom_50_nationwide), value.toInt())
                        else -> "--"
                    }
                    else -> "--"
                }
                else -> "--"
            }
        } ?: run {
            "--"
        }
        // The label is always present. For example, an unparsable ruleValue yields the label, a
        // colon and "--".
        list.add(context.getString(R.string.str_Threshold) + ":" + f5)
        return list
    }

    private fun formatDate(processTime: Long, str: String): String {
        // A new SimpleDateFormat is made on each call, using the default locale and time zone. A
        // null processTime arrives here as 0L, so the epoch instant is formatted rather than "--".
        return processTime.let { SimpleDateFormat(str).format(it) }
    }

    private fun getWeekOfYear(processTime: Long): Int {
        val calendar = Calendar.getInstance()
        // The millisecond timestamp sets the calendar, and WEEK_OF_YEAR then follows the default
        // locale's week rules.
        processTime.let { calendar.setTime(Date(it)) }
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * Returns the year a week belongs to, so it can be paired with getWeekOfYear.
     */
    private fun getWeekYear(processTime: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(processTime))
        val week = calendar.get(Calendar.WEEK_OF_YEAR)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        return when {
            // Week 1 can start in late December, so that week is counted in the following year.
            week == 1 && month == Calendar.DECEMBER -> year + 1
            // Early January days can still fall in week 52 or 53 of the previous year. For
            // example, 1 January in week 52 gives year minus one.
            week >= 52 && month == Calendar.JANUARY -> year - 1
            else -> year
        }
    }
}

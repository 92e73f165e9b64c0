/*
 * Rebuilds the fragment's weekly rule from the picker's selected days and shows their names,
 * joined, in the cycle date label.
 */
package com.norbetro.online.fragment

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.widget.date.DayOfWeekPicker
import org.jsoup.helper.StringUtil

internal class DayOfWeekSelectListener(private val fragment: CreateSelfCheckTaskFragment) :
    DayOfWeekPicker.OnDaySelectedListener {

    override fun onDaySelected(days: List<Int>) {
        fragment.weeklyRule.clear()
        val nameList: MutableList<String> =
            ArrayList()
        // 星期日作为一周的第一天
        days.forEach {
            // Days are expected in 1..7: day 7 is stored as 1 and day 1 as 2, while its label is
            // dayOfWeekOptions[day - 1].
            fragment.weeklyRule.add((it % 7) + 1)
            nameList.add(fragment.dayOfWeekOptions[it - 1])
        }
        val tv_task_cycle_date = fragment.requireView()
            .findViewById<TextView>(R.id.tv_task_cycle_date)
        tv_task_cycle_date.text = (StringUtil.join(nameList.toTypedArray(), "、"))
    }
}

/*
 * Quarter entry for the date picker: quarter (0 to 3) picks a localized quarter name, and the long
 * label puts the year in front of it. Both comparison methods build day-mode models the same way
 * as the month entry. They move startDateLong back one month or one year and end 5 ms before the
 * first day of the month after the new start.
 */
package com.norbetro.online.model.pickerview

import com.norbetro.online.data.ResManager
import java.util.Calendar

class PickerDateQuarterModel : PickerDateBaseModel() {

    init {
        this.dateMode = 7
        this.timeType = "MONTH"
    }

    override fun getPickerViewText(): String {
        // 短显示
        val c = Calendar.getInstance()
        c.timeInMillis = startDateLong
        return  getQuarterStr()
    }

    override fun getDateShow(): String {
        // 长显示
        return year.toString() + ResManager.getOrDefault("年") + getQuarterStr()
    }

    /**
     * 获取起始日期前一个月的环比
     */
    override fun getDateHuan(): PickerDateBaseModel {
        val model = PickerDateDayModel()
        model.timeType = timeType
        val c = Calendar.getInstance()
        c.clear()
        c.timeInMillis = startDateLong
        c.add(Calendar.MONTH, -1)
        model.startDateLong = c.timeInMillis
        c.roll(Calendar.DATE, -1)
        c.add(Calendar.DAY_OF_YEAR, 1)
        model.endDateLong = (c.timeInMillis) -5
        return model
    }

    override fun getDateTong(): PickerDateBaseModel {
        val model = PickerDateDayModel()
        model.timeType = timeType
        val c = Calendar.getInstance()
        c.clear()
        c.timeInMillis = startDateLong
        // From 1 Apr 2024 this gives 1 Apr 2023, and the end becomes 1 May 2023 minus 5 ms, so the
        // range covers one month.
        c.add(Calendar.YEAR, -1)
        model.startDateLong = c.timeInMillis
        c.roll(Calendar.DATE, -1)
        c.add(Calendar.DAY_OF_YEAR, 1)
        model.endDateLong = (c.timeInMillis) -5
        return model
    }

    /**
     * 0 为第一季度
     */
    private fun getQuarterStr(): String {
        // A quarter outside 0 to 3 falls through to an empty label.
        when (quarter) {
            0 -> return ResManager.getOrDefault("第一") + ResManager.getOrDefault("季度")
            1 -> return ResManager.getOrDefault("第二") + ResManager.getOrDefault("季度")
            2 -> return ResManager.getOrDefault("第三") + ResManager.getOrDefault("季度")
            3 -> return ResManager.getOrDefault("第四") + ResManager.getOrDefault("季度")
        }
        return ""
    }

}

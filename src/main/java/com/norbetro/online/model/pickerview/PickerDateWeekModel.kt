/*
 * Week entry for the date picker: labels combine the week-of-year number with the MM/dd range of
 * startDateLong and endDateLong. getDateShow uses an installed dateShowLis callback, such as the
 * year-plus-week one the companion builds, and otherwise puts a year in front of the label.
 * getDateHuan returns a day-mode model one week earlier.
 */
package com.norbetro.online.model.pickerview

import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.util.DateUtils
import java.util.Calendar

class PickerDateWeekModel : PickerDateBaseModel() {

    init {
        this.dateMode = 3
        this.timeType = "DAY"
    }

    override fun getPickerViewText(): String{
        // 短显示
        val begin = DateUtils.longToStringNew(startDateLong, "MM/dd")
        val end = DateUtils.longToStringNew(endDateLong, "MM/dd")
        return ResManager.formatResData(ResEnum.FORMATTER_WEEK, weekOfYear.toString()) + " (" + begin + "~" + end + ")"+"  "
    }

    override fun getDateShow(): String {
        dateShowLis?.let {
            return it.getDateStr(this)
        }
        // The year is read 259200000 ms before endDateLong, so a week ending on 2 Jan falls back
        // to 30 Dec and gets the previous year.
        return DateUtils.longToStringNew(endDateLong - 259200000, ResManager.getCurrentStr(ResEnum.FORMATTER_YEAR.name))+
                getPickerViewText()
    }

    companion object {
        /**
         * 返回对时间的显示逻辑
         * @return DateShowCbk
         */
        fun getDateForMatterOfSingleWeek(): DateShowCbk {
            // Unlike the default label, this leaves out the MM/dd range.
            return object : DateShowCbk {
                override fun getDateStr(db: PickerDateBaseModel): String {
                    return DateUtils.longToStringNew(
                        db.endDateLong - 259200000,
                        ResManager.getCurrentStr(ResEnum.FORMATTER_YEAR.name)
                    )+ " " +
                            ResManager.formatResData(ResEnum.FORMATTER_WEEK, db.weekOfYear.toString())
                }

            }
        }
    }

    /**
     * 获取上一周的环比
     */
    override fun getDateHuan(): PickerDateBaseModel {
        val model = PickerDateDayModel()
        model.timeType = timeType
        val cal = Calendar.getInstance()
        cal.clear()
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.minimalDaysInFirstWeek = 4  // 第一周至少包含4天
        cal.timeInMillis = startDateLong
        cal.add(Calendar.WEEK_OF_YEAR, -1)
        // From Monday 8 Jan this start is 1 Jan, and adding 7 days then subtracting 5 ms ends the
        // range just before 8 Jan.
        model.startDateLong = cal.timeInMillis
        cal.add(Calendar.DAY_OF_YEAR, 7)
        model.endDateLong = (cal.timeInMillis) - 5
        return model
    }

}

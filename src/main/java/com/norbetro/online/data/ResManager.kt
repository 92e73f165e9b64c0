/*
 * Maps fixed text keys and ResEnum constant names to strings read from Android resources, then
 * hands those strings out by key or uses them as format patterns. All lookups read one shared map
 * that only init fills, so init must run with a Context first. Until then, every lookup takes its
 * miss path: the key itself, an empty string, or an empty pattern.
 */
package com.norbetro.online.data

import android.content.Context

import com.norbetro.online.R

object ResManager {
    /**
     * Holds one entry per key written in init. It is a plain HashMap with no synchronization, so
     * init racing with lookups on other threads is not guarded.
     */
    private val resMap = HashMap<String, String>()

    /**
     * Each call reads every string again from the given Context and overwrites the entries under
     * the same keys. Calling it again with a Context in another configuration therefore replaces
     * all values at once.
     */
    fun init(context: Context) {
        resMap["\u4e07"] = context.getString(R.string.str_ten_thousand)
        resMap["\u4ebf"] = context.getString(R.string.str_hundred_million)
        resMap["\u5e74"] = context.getString(R.string.txt_years)
        resMap["\u6708"] = context.getString(R.string.txt_month)
        resMap["\u65e5"] = context.getString(R.string.txt_day)
        resMap["\u65f6"] = context.getString(R.string.txt_hour)

        resMap["\u8fd17\u5929"] = context.getString(R.string.last_seven_day)
        resMap["18\u5c81\u53ca\u4ee5\u4e0b"] = context.getString(R.string.str_age_under_18)
        resMap["19\u81f329\u5c81"] = context.getString(R.string.str_age_between_19_29)
        resMap["30\u81f339\u5c81"] = context.getString(R.string.str_age_between_30_39)
        resMap["40\u81f349\u5c81"] = context.getString(R.string.str_age_between_40_49)
        resMap["50\u81f359\u5c81"] = context.getString(R.string.str_age_between_50_59)
        resMap["60\u5c81\u53ca\u4ee5\u4e0a"] = context.getString(R.string.str_age_over_60)
        resMap["\u672a\u8bc6\u522b"] = context.getString(R.string.str_unable_to_get)
        resMap["\u672a\u77e5\u5e74\u9f84"] = context.getString(R.string.str_unknown_age)
        resMap["\u7537"] = context.getString(R.string.str_male)
        resMap["\u5973"] = context.getString(R.string.str_female)
        // Enum entries are keyed by ResEnum.name, which is the same key formatResData builds.
        // Their values are used as format patterns rather than as display text.
        resMap[ResEnum.FORMATTER_WEEK.name] = context.getString(R.string.str_week_number)
        resMap[ResEnum.FORMATTER_YEAR.name] = context.getString(R.string.str_formatter_year)
        resMap[ResEnum.FORMATTER_YEAR_MONTH.name] =
            context.getString(R.string.str_formatter_year_month)
        resMap[ResEnum.FORMATTER_YEAR_MONTH_DAY.name] =
            context.getString(R.string.str_formatter_year_month_day)
        resMap[ResEnum.FORMATTER_NUM_STORE.name] = context.getString(R.string.str_x_store_count)

        resMap["\u672a\u5904\u7406"] = context.getString(R.string.no_processed_state)
        resMap["\u5df2\u5904\u7406"] = context.getString(R.string.processed_state)

        resMap["\u5168\u90e8"] = context.getString(R.string.txt_all)

        resMap["\u9500\u552e"] = context.getString(R.string.str_sale)
        resMap["\u9000\u6b3e"] = context.getString(R.string.str_refund)

        resMap["\u672a\u6807\u8bb0"] = context.getString(R.string.no_mark)

        resMap["\u5df2\u6807\u8bb0"] = context.getString(R.string.has_mark)

        // Uses the same resource as FORMATTER_YEAR_MONTH, so two keys share one value.
        resMap["MM\u6708"] = context.getString(R.string.str_formatter_year_month)
        resMap["\u5468\u65e5"] = context.getString(R.string.date_sunday)
        resMap["\u5468\u4e00"] = context.getString(R.string.date_monday)
        resMap["\u5468\u4e8c"] = context.getString(R.string.date_tuesday)
        resMap["\u5468\u4e09"] = context.getString(R.string.date_wednesday)
        resMap["\u5468\u56db"] = context.getString(R.string.date_thursday)
        resMap["\u5468\u4e94"] = context.getString(R.string.date_friday)
        resMap["\u5468\u516d"] = context.getString(R.string.date_saturday)
        resMap["\u5b63\u5ea6"] = context.getString(R.string.str_quarter_unit)
        resMap["\u7b2c\u4e00"] = context.getString(R.string.str_firstly)
        resMap["\u7b2c\u4e8c"] = context.getString(R.string.str_the_second)
        resMap["\u7b2c\u4e09"] = context.getString(R.string.str_the_third)
        resMap["\u7b2c\u56db"] = context.getString(R.string.str_the_fourth)
    }

    /**
     * Finds the pattern by the enum's name and fills it with the single content argument. For
     * example, a pattern "%s stores" with content "3" gives "3 stores". A missing entry becomes
     * the pattern "", so the result is "". A pattern that needs more than one argument makes
     * String.format throw.
     */
    fun formatResData(resEnum: ResEnum, content: String): String {
        val localDesc = resMap[resEnum.name] ?: ""
        return String.format(localDesc, content)
    }

    /**
     * On a miss this returns the key unchanged, so unmapped text is shown as it stands.
     */
    fun getOrDefault(key: String): String{
        return resMap[key] ?: key
    }

    /**
     * On a miss this returns "" instead of the key, for callers that should show nothing rather
     * than the raw key.
     */
    fun getCurrentStr(key: String): String{
        return resMap[key] ?: ""
    }
}

/*
 * Holds fixed lookup data for gender, age band, customer type and batch size. getKeyByType turns a
 * dimension name into an ordered key list. Each key is then resolved to a localized label by
 * getDescribeByKey and to a hex color by getColorByKey. Both maps are filled once in init and
 * never changed after.
 */
package com.norbetro.online.model

import android.content.Context
import com.norbetro.online.R

/**包含自定义所需的,性别,年龄,消费者类型的静态数据*/
object CusMultiUseData {
    /**
     * Maps each key to a string resource id. It also holds "count", which no key list returns and
     * colorMap lacks.
     */
    private val nameMap = HashMap<String, Int>()
    /**
     * Every key that getKeyByType can return has a color here.
     */
    private val colorMap = HashMap<String, String>()

    init {
        // 性别
        nameMap["sexMale"] = R.string.str_male
        nameMap["sexFemale"] = R.string.str_female
        nameMap["sexUnknown"] = R.string.unknown

        // 消费者类型
        nameMap["customerTypeNew"] = R.string.txt_news
        nameMap["customerTypeRegular"] = R.string.txt_returned
        nameMap["customerTypeMember"] = R.string.txt_vip

        // 年龄
        nameMap["ageUnderEighteen"] = R.string.str_age_under_18
        nameMap["ageNineteenToTwentyNine"] = R.string.str_age_between_19_29
        nameMap["ageThirtyToThirtyNine"] = R.string.str_age_between_30_39
        nameMap["ageFortyToFortyNine"] = R.string.str_age_between_40_49
        nameMap["ageFiftyToFiftyNine"] = R.string.str_age_between_50_59
        nameMap["ageOverSixty"] = R.string.str_age_over_60
        nameMap["ageUnknown"] = R.string.unknown

        // 总数
        nameMap["count"] = R.string.str_total_
        // 批次规模
        nameMap["onePerson"] = R.string.str_1_people
        nameMap["twoPerson"] = R.string.str_2_people
        nameMap["threePerson"] = R.string.str_3_people
        nameMap["aboveThreePerson"] = R.string.str_above_3_people


        colorMap["sexMale"] = "#1E96F2"
        colorMap["sexFemale"] = "#FC5461"
        colorMap["sexUnknown"] = "#FDC201"
        colorMap["customerTypeNew"] = "#FC5461"
        colorMap["customerTypeRegular"] = "#FDC201"
        colorMap["customerTypeMember"] = "#1E96F2"
        colorMap["ageUnderEighteen"] = "#FDC201"
        colorMap["ageNineteenToTwentyNine"] = "#2E89FA"
        colorMap["ageThirtyToThirtyNine"] = "#2CCAB9"
        colorMap["ageFortyToFortyNine"] = "#5EBE67"
        colorMap["ageFiftyToFiftyNine"] = "#FE576A"
        colorMap["ageOverSixty"] = "#E357C4"
        colorMap["ageUnknown"] = "#C0C6D2"
        colorMap["onePerson"] = "#2E89FA"
        colorMap["twoPerson"] = "#FE576A"
        colorMap["threePerson"] = "#2CCAB9"
        colorMap["aboveThreePerson"] = "#FDC201"
    }

    /**
     * Matching is exact: "AGE" gives seven keys ending in ageUnknown, while "age" or any other
     * string gives an empty list. Each call builds a new list.
     */
    fun getKeyByType(type: String): List<String>{
        return when (type) {
            "GENDER" -> {
                this.getGenderKeyArr()
            }
            "AGE" -> {
                this.getAgeKeyArr()
            }
            "TYPE" -> {
                this.getTypeKeyArr()
            }
            "BATCH" -> {
                this.getBatchScaleKeyArr()
            }
            else -> {
                emptyList()
            }
        }
    }

    private fun getGenderKeyArr(): List<String> {
        return arrayListOf("sexMale","sexFemale", "sexUnknown")
    }

    private fun getAgeKeyArr(): List<String> {
        return arrayListOf("ageUnderEighteen","ageNineteenToTwentyNine","ageThirtyToThirtyNine","ageFortyToFortyNine","ageFiftyToFiftyNine","ageOverSixty", "ageUnknown")
    }

    private fun getTypeKeyArr(): List<String> {
        return arrayListOf("customerTypeMember","customerTypeRegular","customerTypeNew")
    }

    private fun getBatchScaleKeyArr(): List<String> {
        return arrayListOf("onePerson","twoPerson","threePerson","aboveThreePerson")
    }

    fun getDescribeByKey(key: String?, ctx: Context): String {
        // A null or unknown key gives an empty string. "count" still resolves even though no key
        // list contains it.
        if (nameMap.containsKey(key)) {
            // The !! cannot throw, since containsKey has just shown the key is present and
            // non-null.
            return ctx.getString(nameMap[key!!]!!)
        }
        return ""
    }

    fun getColorByKey(key: String?): String {
        // Null becomes the empty string, which has no entry, so null and unknown keys both give
        // "#1E96F2", the same color as sexMale.
        return colorMap[key ?: ""] ?: "#1E96F2"
    }
}

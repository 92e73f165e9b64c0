/*
 * Holds fixed lookup tables for customer-flow dimensions (gender, type, age): display labels,
 * string resource ids, sort ranks and chart colors, all populated in the companion init block.
 * Each lookup picks a table by a dimension constant from CusQueryModel. When the dimension or key
 * is absent, it falls back to an empty string, an empty list or a grey default. It also spreads
 * hourly records over a fixed 24-slot day labelled "00:00" to "23:00" and turns their totals into
 * floats for plotting. The maps are public mutable companion state, so a write from any caller
 * changes the results every other caller sees.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.content.Context
import android.graphics.Color
import com.norbetro.online.R

class CusFlowUtil {

    companion object {

        /**
         * Maps a key to fixed label text for getDescrib; a key not present gives an empty string.
         */
        val nameMap = HashMap<String, String>()

        /**
         * Maps a key to a string resource id, which getDescribV2 resolves through the given
         * Context's resources.
         */
        val nameStrResMap = HashMap<String, Int>()

        /**
         * Holds Int colors for Android drawing, read by geColorByNameAndDimention; the AA maps
         * below hold hex strings for the same kinds of keys, read by getAAchartColor.
         */
        val typeColorMap = HashMap<String, Int>()


        val genderColorMap = HashMap<String, Int>()

        val ageColorMap = HashMap<String, Int>()

        val typeAAColorMap = HashMap<String, String>()

        val genderAAColorMap = HashMap<String, String>()

        val ageAAColorMap = HashMap<String, String>()

        /**
         * Each rank map gives a 1-based sort position per key. typeRankMap ranks STAFF and has no
         * UNKNOWN entry, while typeRankList has UNKNOWN and no STAFF.
         */
        val typeRankMap = HashMap<String, Int>()

        val ageRankMap = HashMap<String, Int>()

        val genderRankMap = HashMap<String, Int>()

        /**
         * The rank list properties build a new ArrayList on every read, so this returns a fresh
         * list. Any dimension other than GENDER, TYPE or AGE, such as BATCH, gets a new empty
         * list.
         */
        fun getRankListByType(dimention: String): ArrayList<String> {
            when (dimention) {
                CusQueryModel.DIMENTION_GENDER -> return genderRankList
                CusQueryModel.DIMENTION_TYPE -> return typeRankList
                CusQueryModel.DIMENTION_AGE -> return ageRankList
            }
            return ArrayList()
        }

        /**
         * Returns the grey hex string when the dimension has no map or the name is null or
         * missing. For example, TYPE with "UNKNOWN" gives grey, because typeAAColorMap has no
         * UNKNOWN key.
         */
        fun getAAchartColor(dimention: String, name: String?): String {
            var colorMap: HashMap<String, String>
            when (dimention) {
                CusQueryModel.DIMENTION_GENDER -> colorMap = genderAAColorMap
                CusQueryModel.DIMENTION_TYPE -> colorMap = typeAAColorMap
                CusQueryModel.DIMENTION_AGE -> colorMap = ageAAColorMap
                else -> colorMap = HashMap()
            }
            if (colorMap.containsKey(name)) {
                return colorMap[name]!!
            }
            return "#C0C6D2"
        }

        /**
         * Uses the same map choice and grey fallback as getAAchartColor, but returns a parsed Int
         * color from the Int maps.
         */
        fun geColorByNameAndDimention(dimention: String, name: String): Int {
            var colorMap: HashMap<String, Int>
            when (dimention) {
                CusQueryModel.DIMENTION_GENDER -> colorMap = genderColorMap
                CusQueryModel.DIMENTION_TYPE -> colorMap = typeColorMap
                CusQueryModel.DIMENTION_AGE -> colorMap = ageColorMap
                else -> colorMap = HashMap()
            }
            if (colorMap.containsKey(name)) {
                return colorMap[name]!!
            }
            return Color.parseColor("#C0C6D2")
        }

        /**
         * A null or unknown key returns an empty string without touching the Context.
         */
        fun getDescribV2(ctx: Context, key: String?): String {
            if (nameStrResMap.containsKey(key)) {
                return ctx.resources.getString(nameStrResMap[key]!!)
            }
            return ""
        }

        fun getDescrib(key: String?): String {
            if (nameMap.containsKey(key)) {
                return nameMap[key]!!
            }
            return ""
        }

        /**
         * The getter builds a new list on every read, so a caller may sort or edit it without
         * affecting later reads.
         */
        val typeRankList: ArrayList<String>
            get() = arrayListOf("MEMBER", "NEW", "REGULAR", "UNKNOWN")

        val genderRankList: ArrayList<String>
            get() = arrayListOf("MALE", "FEMALE", "UNKNOWN")

        /**
         * Besides returning the ordered age keys, each read writes the seven age hex colors into
         * ageAAColorMap again, with the same values the init block sets.
         */
        val ageRankList: ArrayList<String>
            get() {
                ageAAColorMap["UNDER_EIGHTEEN"] = "#5EBE67"
                ageAAColorMap["NINETEEN_TO_TWENTY_NINE"] = "#2E89FA"
                ageAAColorMap["THIRTY_TO_THIRTY_NINE"] = "#2CCAB9"
                ageAAColorMap["FORTY_TO_FORTY_NINE"] = "#FDC201"
                ageAAColorMap["FIFTY_TO_FIFTY_NINE"] = "#E357C4"
                ageAAColorMap["OVER_SIXTY"] = "#FE576A"
                ageAAColorMap["UNKNOWN"] = "#20D4E9"
                val rankList = arrayListOf(
                        "UNDER_EIGHTEEN",
                        "NINETEEN_TO_TWENTY_NINE",
                        "THIRTY_TO_THIRTY_NINE",
                        "FORTY_TO_FORTY_NINE",
                        "FIFTY_TO_FIFTY_NINE",
                        "OVER_SIXTY",
                        "UNKNOWN")
                return rankList
            }


        /**
         * Always returns 24 items in singleDayHourXais order, each with uuKey set to its hour
         * label. An input name must be exactly 10 characters, and its last two characters are
         * taken as the hour. So a name ending in "09" stores its total under "09:00" and fills
         * slot 9. Null names or names of other lengths are skipped, and a repeated hour keeps the
         * last total seen.
         */
        fun transformHourData(hourdataList: List<CusFlowInfoModel>): List<CusFlowInfoModel> {
            val uulist = ArrayList<CusFlowInfoModel>()
            val singleDayHourXais = singleDayHourXais
            val _uu_Map = HashMap<String, Double>()
            for (i in hourdataList.indices) {
                val model = hourdataList[i]
                val name = model.name
                if (name == null || 10 != name.length) {
                    continue
                }
                val hourFormatLabel = name.substring(8)
                _uu_Map[hourFormatLabel + ":00"] = model.total
            }
            // An hour with no matching input keeps the total that a new CusFlowInfoModel starts
            // with.
            for (i in 0..23) {
                val item = CusFlowInfoModel()
                item.uuKey = singleDayHourXais[i]
                if (_uu_Map.containsKey(item.uuKey)) {
                    item.total = _uu_Map[item.uuKey!!]!!
                }
                uulist.add(item)
            }
            return  uulist
        }

        /**
         * Hours below 10 are zero-padded so each label matches the two-character hour taken in
         * transformHourData; for example, 7 gives "07:00".
         */
        val singleDayHourXais: List<String>
            get() {
                val hourXais = ArrayList<String>()
                for (i in 0..23) {
                    if (i < 10) {
                        hourXais.add("0" + i + ":00")
                    } else {
                        hourXais.add("$i:00")
                    }
                }
                return hourXais
            }

        /**
         * Converts each Double total to Float in input order; an empty input gives an empty list.
         */
        fun getYlistFloatData(hourdataList: List<CusFlowInfoModel>): List<Float> {
            val ulist = ArrayList<Float>()
            for (i in hourdataList.indices) {
                val item = hourdataList[i]
                ulist.add(item.total.toFloat())
            }
            return ulist
        }

        /**
         * Runs once when the companion is first used, so every map above is filled before any
         * lookup reads it.
         */
        init {

            nameStrResMap.put("MALE", R.string.str_male)
            nameStrResMap.put("FEMALE", R.string.str_female)
            nameStrResMap.put("NEW", R.string.txt_news)
            nameStrResMap.put("REGULAR", R.string.txt_returned)
            nameStrResMap.put("MEMBER", R.string.txt_vip)
            nameStrResMap.put("STAFF", R.string.str_stuff)
            nameStrResMap.put("UNDER_EIGHTEEN", R.string.str_age_under_18)
            nameStrResMap.put("NINETEEN_TO_TWENTY_NINE", R.string.str_age_between_19_29)
            nameStrResMap.put("THIRTY_TO_THIRTY_NINE", R.string.str_age_between_30_39)
            nameStrResMap.put("FORTY_TO_FORTY_NINE", R.string.str_age_between_40_49)
            nameStrResMap.put("FIFTY_TO_FIFTY_NINE", R.string.str_age_between_50_59)
            nameStrResMap.put("OVER_SIXTY", R.string.str_age_over_60)
            nameStrResMap.put("UNKNOWN", R.string.unknown)

            //name
            nameMap.put("MALE", "男")
            nameMap.put("FEMALE", "女")
            nameMap.put("NEW", "新客")
            nameMap.put("REGULAR", "回头客")
            nameMap.put("MEMBER", "会员")
            nameMap.put("STAFF", "员工")
            nameMap.put("UNDER_EIGHTEEN", "18岁及以下")
            nameMap.put("NINETEEN_TO_TWENTY_NINE", "19-29岁")
            nameMap.put("THIRTY_TO_THIRTY_NINE", "30-39岁")
            nameMap.put("FORTY_TO_FORTY_NINE", "40-49岁")
            nameMap.put("FIFTY_TO_FIFTY_NINE", "50-59岁")
            nameMap.put("OVER_SIXTY", "60岁及以上")
            nameMap.put("UNKNOWN", "未知")

            //type排序
            typeRankMap.put("MEMBER", 1)
            typeRankMap.put("NEW", 2)
            typeRankMap.put("REGULAR", 3)
            typeRankMap.put("STAFF", 4)
            //gender排序
            genderRankMap.put("MALE", 1)
            genderRankMap.put("FEMALE", 2)
            genderRankMap.put("UNKNOWN", 3)
            //age排序
            ageRankMap["UNDER_EIGHTEEN"] = 1
            ageRankMap["NINETEEN_TO_TWENTY_NINE"] = 2
            ageRankMap["THIRTY_TO_THIRTY_NINE"] = 3
            ageRankMap["FORTY_TO_FORTY_NINE"] = 4
            ageRankMap["FIFTY_TO_FIFTY_NINE"] = 5
            ageRankMap["OVER_SIXTY"] = 6
            ageRankMap["UNKNOWN"] = 7



            typeColorMap["MEMBER"] = Color.parseColor("#1E96F2")
            typeColorMap["NEW"] = Color.parseColor("#FC5461")
            typeColorMap["REGULAR"] = Color.parseColor("#FDC201")
            typeColorMap["STAFF"] = Color.parseColor("#a16fd5")


            genderColorMap["MALE"] = Color.parseColor("#1E96F2")
            genderColorMap["FEMALE"] = Color.parseColor("#FC5461")
            genderColorMap["UNKNOWN"] = Color.parseColor("#FDC201")


            ageColorMap["UNDER_EIGHTEEN"] = Color.parseColor("#FDC201")
            ageColorMap["NINETEEN_TO_TWENTY_NINE"] = Color.parseColor("#2E89FA")
            ageColorMap["THIRTY_TO_THIRTY_NINE"] = Color.parseColor("#2CCAB9")
            ageColorMap["FORTY_TO_FORTY_NINE"] = Color.parseColor("#5EBE67")
            ageColorMap["FIFTY_TO_FIFTY_NINE"] = Color.parseColor("#FE576A")
            ageColorMap["OVER_SIXTY"] = Color.parseColor("#E357C4")
            ageColorMap["UNKNOWN"] = Color.parseColor("#C0C6D2")


            typeAAColorMap["MEMBER"] = "#2E89FA"
            typeAAColorMap["NEW"] = "#FE576A"
            typeAAColorMap["REGULAR"] = "#FDC201"
            typeAAColorMap["STAFF"] = "#a16fd5"

            genderAAColorMap["MALE"] = "#2E89FA"
            genderAAColorMap["FEMALE"] = "#FE576A"
            genderAAColorMap["UNKNOWN"] = "#FDC201"

            ageAAColorMap["UNDER_EIGHTEEN"] = "#5EBE67"
            ageAAColorMap["NINETEEN_TO_TWENTY_NINE"] = "#2E89FA"
            ageAAColorMap["THIRTY_TO_THIRTY_NINE"] = "#2CCAB9"
            ageAAColorMap["FORTY_TO_FORTY_NINE"] = "#FDC201"
            ageAAColorMap["FIFTY_TO_FIFTY_NINE"] = "#E357C4"
            ageAAColorMap["OVER_SIXTY"] = "#FE576A"
            ageAAColorMap["UNKNOWN"] = "#20D4E9"
        }
    }

}

/*
 * Provides fixed chart color palettes as ready-made arrays and lists, plus one lookup that picks a
 * color by index. Every val palette is built once, when the object is first accessed, and is then
 * shared by all callers. getStarckedbarColors instead builds a new three-color array on each call,
 * so a caller can change its copy without affecting anyone else.
 */
package com.norbetro.online.mpchart

import android.graphics.Color

object ChartTools {
    /**
     * Two colors in a shared array; because arrays are mutable, a write by one caller is seen by
     * every reader.
     */
    val stackedColorsArr = intArrayOf(
            Color.parseColor("#1E96F2"),
            Color.parseColor("#FC5461"))

    fun getStarckedbarColors(): IntArray {
        return intArrayOf(Color.parseColor("#FF8E66"), Color.parseColor("#FED351"), Color.parseColor("#60A6FE"))
    }

    /**
     * Seventeen entries: seven hex colors, four more hex colors, then six given as RGB components;
     * getColorByPosi does not read this array.
     */
    val pieColorsArr2 = intArrayOf(
            Color.parseColor("#FDC201"),
            Color.parseColor("#2E89FA"),
            Color.parseColor("#2CCAB9"),
            Color.parseColor("#5EBE67"),
            Color.parseColor("#FE576A"),
            Color.parseColor("#E357C4"),
            Color.parseColor("#C0C6D2"),

            Color.parseColor("#C0C6D2"),
            Color.parseColor("#ff7a64"),
            Color.parseColor("#5ebe67"),
            Color.parseColor("#61eaf3"),

            Color.rgb(24, 174, 255),
            Color.rgb(255, 126, 64),
            Color.rgb(150, 198, 0),
            Color.rgb(255, 195, 51),
            Color.rgb(42, 204, 229),
            Color.rgb(255, 94, 101)

    )


    /**
     * Returns chartColorlist[posi] for indices 0 to 11 and falls back to the first entry for any
     * other index; e.g. posi 12 and posi -1 both return entry 0.
     */
    fun getColorByPosi(posi: Int): Int {
        val size = chartColorlist.size
        return if (posi < 0 || size <= posi) {
            chartColorlist[0]
        } else chartColorlist[posi]

    }

    /**
     * Sixteen colors: ten from hex strings followed by six given as RGB components.
     */
    val pieColorsArr = intArrayOf(
            Color.parseColor("#1E96F2"),
            Color.parseColor("#FC5461"),
            Color.parseColor("#FDC201"),
            Color.parseColor("#a16fd5"),
            Color.parseColor("#55bfc0"),
            Color.parseColor("#f361b3"),
            Color.parseColor("#C0C6D2"),
            Color.parseColor("#ff7a64"),
            Color.parseColor("#5ebe67"),
            Color.parseColor("#61eaf3"),

            Color.rgb(24, 174, 255),
            Color.rgb(255, 126, 64),
            Color.rgb(150, 198, 0),
            Color.rgb(255, 195, 51),
            Color.rgb(42, 204, 229),
            Color.rgb(255, 94, 101)
    )
    // 颜色
    private val chartColorlist = listOf(

            Color.parseColor("#1E96F2"),
            Color.parseColor("#FC5461"),
            Color.parseColor("#FDC201"),
            Color.parseColor("#55BFC0"),
            Color.parseColor("#5EBE67"),
            Color.parseColor("#DDB727"),
            Color.rgb(24, 174, 255),
            Color.rgb(255, 126, 64),
            Color.rgb(150, 198, 0),
            Color.rgb(255, 195, 51),
            Color.rgb(42, 204, 229),
            Color.rgb(255, 94, 101)

    )
    /**
     * Two-entry palette, separate from the indexed lookup in getColorByPosi.
     */
    val chartColorListV2 = listOf(Color.parseColor("#2E89FA"), Color.parseColor("#2CCAB9"))
}

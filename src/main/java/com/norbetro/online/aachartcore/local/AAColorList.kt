/*
 * Holds the chart palette as hex color string constants in a companion object;
 * defaultChartColorList gathers six of them in a fixed order, and colorBlue is an alias of one
 * constant.
 */
package com.norbetro.online.aachartcore.local

/**
 * 预定义一些常用颜色
 */
class AAColorList {
    /**
     * The list is built on first use, after the color constants below it are set.
     */
    companion object {
        /**
         * 默认主题图表颜色
         */
        val defaultChartColorList by lazy {
            arrayListOf<String>(
            COLOR_2E89FA,
            COLOR_2CCAB9,
            COLOR_FDC201,
            COLOR_FE576A,
            COLOR_20D4E9,
            COLOR_E357C4
            )
        }

        const val colorGray = "#C7CACD"

        const val colorDarkGray = "#63c7b9"

        const val COLOR_2E89FA = "#2E89FA"
        const val COLOR_2CCAB9 = "#2CCAB9"
        const val COLOR_FDC201 = "#FDC201"
        const val COLOR_FE576A = "#FE576A"

        /**
         * Same string as COLOR_2E89FA, the first entry of defaultChartColorList, so a change to
         * that constant changes both.
         */
        const val colorBlue = COLOR_2E89FA

        private const val COLOR_E357C4 = "#E357C4"
        private const val COLOR_20D4E9 = "#20D4E9"
        const val COLOR_5EBE67 = "#5EBE67"
    }
}

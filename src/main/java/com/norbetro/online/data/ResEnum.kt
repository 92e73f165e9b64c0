package com.norbetro.online.data

/**
 * Keys of the localised date and count patterns in ResManager (their name is the map key).
 */
enum class ResEnum {
    FORMATTER_YEAR,
    FORMATTER_YEAR_MONTH,
    FORMATTER_YEAR_MONTH_DAY,
    FORMATTER_WEEK,
    FORMATTER_NUM_STORE
}

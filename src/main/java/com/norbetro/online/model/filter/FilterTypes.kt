/*
 * Filter choices, tag states and then date range presets, each with a mutable positionValue of 0.
 */
package com.norbetro.online.model.filter

enum class FilterTypes(var positionValue: Int = 0) {

    TAG_ALL(),
    TAG_MARKED(),
    TAG_UN_MARK(),

    DATE_UNDEFINE(),
    LAST_7(),
    LAST_30(),
    NATURAL_DAY(),
    NATURAL_WEEK(),
    NATURAL_MONTH(),
    NATURAL_YEAR(),

    CUSTOMER()
}

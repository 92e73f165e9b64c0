package com.norbetro.online.retrofit.model

/** The days of a business time's loopType; value is the day number of the day picker (MON = 1). */
enum class Week(val value: Int) {
    EVERYDAY(0),
    MON(1),
    TUE(2),
    WED(3),
    THU(4),
    FRI(5),
    SAT(6),
    SUN(7)
}

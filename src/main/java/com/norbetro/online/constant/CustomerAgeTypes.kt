/*
 * String codes for customer age brackets, each equal to its own name. UNKNOWN and UNRECOGNIZED
 * carry the same note but are different strings, so a match on one misses the other.
 */
package com.norbetro.online.constant

object CustomerAgeTypes {
    const val UNKNOWN = "UNKNOWN"                           //未识别
    const val UNDER_EIGHTEEN = "UNDER_EIGHTEEN"             //18岁以下
    const val NINETEEN_TO_TWENTY_NINE = "NINETEEN_TO_TWENTY_NINE"   //19~29岁
    const val THIRTY_TO_THIRTY_NINE = "THIRTY_TO_THIRTY_NINE"      //30~39岁
    const val FORTY_TO_FORTY_NINE = "FORTY_TO_FORTY_NINE"       //40~49岁
    const val FIFTY_TO_FIFTY_NINE = "FIFTY_TO_FIFTY_NINE"       //50~59岁
    const val OVER_SIXTY = "OVER_SIXTY"                    //60岁以上
    const val UNRECOGNIZED = "UNRECOGNIZED"                // 未识别
}

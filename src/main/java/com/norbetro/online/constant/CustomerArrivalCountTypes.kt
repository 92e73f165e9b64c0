/*
 * String codes for how often a customer visited, each equal to its name. The ranges overlap, for
 * example THREE, ONE_TO_THREE and THREE_TO_TEN, so one visit count can fit more than one code.
 */
package com.norbetro.online.constant

object CustomerArrivalCountTypes {
    const val ALL = "ALL"
    const val ONE = "ONE"                           //1次
    const val TWO = "TWO"                    //2次
    const val THREE = "THREE"                    //3次
    const val MORE_THAN_THREE = "MORE_THAN_THREE"    //3次以上
    const val ONE_TO_THREE = "ONE_TO_THREE"          //1～3次
    const val THREE_TO_TEN = "THREE_TO_TEN"          //3～10次
    const val MORE_THAN_TEN = "MORE_THAN_TEN"       //超过10次
}

/*
 * Rounds and divides doubles and formats the results as text, scaling large values into 万 or 亿
 * units through ResManager and using getDf patterns for a fixed count of decimals. The division
 * helpers catch the exception raised when rounding an infinite or NaN quotient, returning 0.0 or
 * an exception string instead. The variants with nullable arguments also return that string when
 * either input is null.
 */
package com.norbetro.online.util

import com.norbetro.online.data.ResManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 四舍五入后保留几位小数
 */
fun kotFloatRound(mm: Double,num:Int=2): Double {
    // BigDecimal(Double) keeps the exact binary value, so HALF_UP works on that: 1.005 is stored
    // slightly below 1.005 and rounds to 1.0.
    var d1 = BigDecimal(mm)
    d1 = d1.setScale(num, RoundingMode.HALF_UP)
    return d1.toDouble()
}

@JvmName("kotFloatRoundExt")
fun Double.kotFloatRound(num: Int = 2): Double = kotFloatRound(this, num)

fun kotFloatRoundStr(mm: Double,num:Int=2): String {
    // Dividing by 1.0 reuses kotDivideStr's unit scaling, so 43221.0 gives 4.32万 rather than a
    // plain number.
    return (kotDivideStr(mm, 1.0,num)).toString()
}

@JvmName("kotFloatRoundStrExt")
fun Double.kotFloatRoundStr(num: Int = 2): String = kotFloatRoundStr(this, num)


fun kotDivide(num1: Double, num2: Double,num:Int=2): Double {
    var str = 0.0
    try {
        // A zero divisor gives Infinity or NaN, which BigDecimal rejects with
        // NumberFormatException, and the result then stays 0.0.
        str = kotFloatRound(num1 / num2,num)
    } catch (e: Exception) {
    }
    return str
}

@JvmName("kotDivideExt")
fun Double.kotDivide(num2: Double, num: Int = 2): Double = kotDivide(this, num2, num)

fun kotDivideStrWithExceptionStr2(num1: Double, num2: Double, ansType: String = "", nn:Int=2, exceptionStr: String = "--"): String {
    val kotFloatRound: Double
    try {
        kotFloatRound = kotFloatRound(num1 / num2,nn)
    }catch (e:Exception){
        return exceptionStr
    }
    // Unlike the other string helpers, this one applies no 万 or 亿 scaling: 1.0 / 3.0 with nn 2 and
    // ansType % gives 0.33%.
    return getDf(nn).format(kotFloatRound) + ansType
}

@JvmName("kotDivideStrWithExceptionStr2Ext")
fun Double.kotDivideStrWithExceptionStr2(num2: Double, ansType: String = "", nn: Int = 2, exceptionStr: String = "--"): String =
    kotDivideStrWithExceptionStr2(this, num2, ansType, nn, exceptionStr)

/**
 * 将两个数相除 和 返回值类型
 * @param num1
 * @param num2
 * @param ansType
 * @return
 */
fun formatNumWithDefault(num1: Double?, num2: Double?, ansType: String = "",nn:Int=2, exceptionStr: String = "--"):String{
    if (num1 != null && num2!=null){
        val f: Double
        try {
            // Rounds to the default two places, and nn only affects the formatter and unit scaling
            // below. Here 万 starts at 100000, while kotDivideStrWithExceptionStr starts it at
            // 10000.
            f = kotFloatRound(num1 / num2)
        } catch (e: Exception) {
            return exceptionStr
        }

        if (ansType == "%") {
            var formatter = FormatUtils.getCustomNumberFormatter(nn,nn, false)
            return formatter.format(f) + ansType
        } else if (f >= 100000000) {
            return kotDivideStr(f, 100000000.0,nn) + ResManager.getCurrentStr("亿")
        } else if (f < 100000000 && f >= 100000) {
            return kotDivideStr(f, 10000.0,nn) + ResManager.getCurrentStr("万")
        }
        return getDf(nn).format(f) + ansType
    }else{
        return exceptionStr
    }
}

@JvmName("formatNumWithDefaultExt")
fun Double?.formatNumWithDefault(num2: Double?, ansType: String = "", nn: Int = 2, exceptionStr: String = "--"): String =
    formatNumWithDefault(this, num2, ansType, nn, exceptionStr)

fun kotDivideStrWithExceptionStr(num1: Double?, num2: Double?, ansType: String = "",nn:Int=2, exceptionStr: String = "--"): String {
    return if (num1 != null && num2!=null){
        val f: Double
        try {
            f = kotFloatRound(num1 / num2)
        } catch (e: Exception) {
            return exceptionStr
        }

        if (ansType == "%") {
            var formatter = FormatUtils.getNumberFormatter(2, false)
            return formatter.format(f) + ansType
        } else if (f >= 100000000.toDouble()) {
            return kotDivideStr(f, 100000000.toDouble()) + ResManager.getCurrentStr("亿")
        } else if (f < 100000000.toDouble() && f >= 10000.toDouble()) {
            return kotDivideStr(f, 10000.toDouble()) + ResManager.getCurrentStr("万")
        }
        getDf(nn).format(f) + ansType
    }else{
        exceptionStr
    }
}

@JvmName("kotDivideStrWithExceptionStrExt")
fun Double?.kotDivideStrWithExceptionStr(num2: Double?, ansType: String = "", nn: Int = 2, exceptionStr: String = "--"): String =
    kotDivideStrWithExceptionStr(this, num2, ansType, nn, exceptionStr)

/**
 * 将两个数相除 和 智能的单位转换 例如43221 返回4.32万
 * @param num1
 * @param num2
 * @param nn
 * @return
 */
fun kotDivideStr(num1: Double, num2: Double, nn:Int=2): String {
    var f = 0.0
    try {
        f = kotFloatRound(num1 / num2, nn)
    } catch (e: Exception) {
    }
    // The recursive call can scale again: kotDivideStr(1e13, 1.0) divides by 1e8 to get 100000.0,
    // which is at least 10000, so the text is 10.00万亿. Rounding happens before the checks, so
    // 9999.999 becomes 10000.0 and prints 1.00万.
    if (f >= 100000000.toDouble()) {
        return kotDivideStr(f, 100000000.toDouble(), nn) + ResManager.getCurrentStr("亿")
    } else if (f < 100000000.toDouble() && f >= 10000.toDouble()) {
        return kotDivideStr(f, 10000.toDouble(), nn) + ResManager.getCurrentStr("万")
    }

    return "" + getDf(nn).format(f)
}

@JvmName("kotDivideStrExt")
fun Double.kotDivideStr(num2: Double, nn: Int = 2): String = kotDivideStr(this, num2, nn)

/**
 * Builds a pattern with count zero-padded decimals: count 2 gives #0.00 and 0 gives #0, and
 * negative counts behave like 0.
 */
fun getDf(count: Int = 0): DecimalFormat {
    var countStr = "#0"
    if (count > 0) {
        countStr += "."
    }
    for (i in 1..count) {
        countStr += "0"
    }

    return DecimalFormat(countStr)
}

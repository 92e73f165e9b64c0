package com.norbetro.online.util

import android.text.TextUtils
import com.norbetro.online.data.ResManager
import com.norbetro.online.minterface.IcuFlowFormatter
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * 数字格式化工具类
 */
object FormatUtils {


    /**
     * 通用方法
     * 返回一个NumberFormat
     * @param digitCount 最大小数位数
     * @param separateThousands 是否以千为单位对数字进行分割
     */
    fun getNumberFormatter(digitCount: Int = 2, separateThousands: Boolean = true): NumberFormat {
        // getNumberInstance uses the default locale, so grouping and decimal marks follow the
        // device setting, and each call gets its own new instance.
        val format = NumberFormat.getNumberInstance()
        // HALF_UP rounds a tie away from zero, so 0.125 with two digits prints as 0.13 where the
        // default HALF_EVEN would give 0.12.
        format.roundingMode = RoundingMode.HALF_UP
        // No minimum is set, so trailing zeros are dropped and 3.10 prints as 3.1.
        format.maximumFractionDigits = digitCount
        format.isGroupingUsed = separateThousands
        return format
    }

    /**
     * 返回NumberFormat
     * @param digitCount 最大小数位数
     * @param minDigitCount 最小小数位数
     * @param separateThousands 是否以千为单位对数字进行分割
     * @return
     */
    fun getCustomNumberFormatter(
        digitCount: Int = 2,
        minDigitCount: Int = 0,
        separateThousands: Boolean = true
    ): NumberFormat {
        val format = NumberFormat.getNumberInstance()
        format.roundingMode = RoundingMode.HALF_UP
        format.maximumFractionDigits = digitCount //最大小数位数
        // This is set after the maximum, and if minDigitCount exceeds digitCount NumberFormat
        // raises the maximum to match; with minDigitCount 2, the value 3 prints as 3.00.
        format.minimumFractionDigits = minDigitCount //最小小数位数
        format.isGroupingUsed = separateThousands
        return format
    }


    // =====================支持Flow格式化=====================

    fun getSimpleStringFormatter(type: String): IcuFlowFormatter {
        when (type) {
            "IN_DOOR", "POS_TRADE", "OUT_DOOR" -> return object :
                IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return try {
                        val data = dataStr.toDouble()
                        getNumberFormatter(
                            digitCount = 0,
                            separateThousands = true
                        ).format(data)
                    } catch (e: Exception) {
                        "--"
                    }
                }
            }

            "AMOUNT_PERTRADE", "POS_AMOUNT", "CUSTOMER_PER_AREA" -> return object :
                IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return try {
                        val data = dataStr.toDouble()
                        getNumberFormatter(digitCount = 2, separateThousands = true).format(
                            data
                        )
                    } catch (e: Exception) {
                        "--"
                    }
                }
            }

            "AMOUNT_PERCUSTOMER" -> return object : IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return try {
                        // AMOUNT_PERCUSTOMER gets one fraction digit here, while
                        // getCusFlowFormatter gives it two.
                        val data = dataStr.toDouble()
                        getNumberFormatter(
                            digitCount = 1,
                            separateThousands = true
                        ).format(data)
                    } catch (e: Exception) {
                        "--"
                    }
                }
            }

            "IN_DOOR_CONVERSIONS_RATE", "TRADE_CONVERSIONS_RATE" ->
                return object : IcuFlowFormatter {
                    override fun formatCusFlowDat(dataStr: String): String {
                        return try {
                            val mdata = dataStr.toDouble()
                            // The input is a ratio, so "0.1234" becomes 12.34 and prints as
                            // "12.34%".
                            getNumberFormatter(2, true).format(mdata * 100) + "%"
                        } catch (e: Exception) {
                            "--"
                        }
                    }
                }
            else -> return object : IcuFlowFormatter {
                // Unlisted types fall back to whole numbers with grouping.
                override fun formatCusFlowDat(dataStr: String): String {
                    return try {
                        val data = dataStr.toDouble()
                        getNumberFormatter(
                            digitCount = 0,
                            separateThousands = true
                        ).format(data)
                    } catch (e: Exception) {
                        "--"
                    }
                }
            }
        }
    }


    fun getCusFlowFormatter(type: String): IcuFlowFormatter {
        // Unlike getSimpleStringFormatter, every branch goes through divideStrV2 with grouping
        // off, so "250000" becomes "25" plus the 万 string, and CUSTOMER_PER_AREA has no branch
        // here and takes the zero-digit default.
        when (type) {
            "IN_DOOR", "POS_TRADE", "OUT_DOOR" -> return object :
                IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return formatString(dataStr, 0, false)
                }
            }

            "AMOUNT_PERTRADE", "AMOUNT_PERCUSTOMER", "POS_AMOUNT" -> return object :
                IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return formatString(dataStr, 2, false)
                }
            }

            "TRADE_CONVERSIONS_RATE", "IN_DOOR_CONVERSIONS_RATE" ->
                return object : IcuFlowFormatter {
                    override fun formatCusFlowDat(dataStr: String): String {
                        // formatPercentString multiplies by 100 first, so "0.05" prints as "5%".
                        return formatPercentString(dataStr, 2, false)
                    }
                }
            else -> return object : IcuFlowFormatter {
                override fun formatCusFlowDat(dataStr: String): String {
                    return formatString(dataStr, 0, false)
                }
            }
        }
    }


    /**
     * 将字符串形式的"75.2"转换成double
     *
     * @param input
     * @return
     */
    fun formatStringToDouble(input: String?, default: Double = 0.0): Double {
        var result = default
        try {
            // A null input yields default, as does a string that fails to parse.
            result = input?.toDouble() ?: default
        } catch (e: Exception) {
            // The exception is only logged, so a caller cannot tell a failed parse from an input
            // equal to default.
            e.printStackTrace()
        }
        return result
    }


    fun formatPercentString(
        input: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        decorationStr: String = "%",
        errorStr: String = "--"
    ): String {
        return try {
            // Null counts as 0 and prints "0%", while text that fails to parse throws and returns
            // errorStr.
            val data = input?.toDouble() ?: 0.0
            // The value is scaled to percent before divideStrV2, so a ratio of 2000 (200000%)
            // comes back in 万 units.
            divideStrV2(
                num1 = data * 100,
                num2 = 1.0,
                digitCount,
                separateThousands
            ) + decorationStr
        } catch (e: Exception) {
            errorStr
        }
    }

    fun formatPercentStringOrigin(
        input: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        decorationStr: String = "%",
        errorStr: String = "--"
    ): String {
        return try {
            // Unlike formatPercentString the value is not multiplied by 100, so "25.6" is taken as
            // a percentage already and prints as "25.6%".
            val data = input?.toDouble() ?: 0.0
            divideStrV2(
                num1 = data,
                1.toDouble(),
                digitCount,
                separateThousands
            ) + decorationStr
        } catch (e: Exception) {
            errorStr
        }
    }


    /**
     * Grouping defaults to false here, unlike most other helpers.
     */
    fun divideString(
        num1: String?,
        num2: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = false,
        decorationStr: String = "",
        errorStr: String = "--"
    ): String {
        return try {
            val data1 = num1?.toDouble() ?: 0.0
            // A null divisor becomes 0.0, and Double division by zero gives Infinity or NaN
            // instead of throwing, so it reaches divideStrV2 rather than errorStr.
            val data2 = num2?.toDouble() ?: 0.0
            divideStrV2(
                num1 = data1,
                num2 = data2,
                digitCount,
                separateThousands
            ) + decorationStr
        } catch (e: Exception) {
            errorStr
        }
    }


    fun formatStringSimple(input: String?, digitCount: Int = 2, separateThousands: Boolean = true): String {
        return try {
            // Null prints as "0", and no 万/亿 scaling is applied, so "250000" stays "250,000" with
            // grouping on.
            val data = input?.toDouble() ?: 0.0
            return getNumberFormatter(digitCount, separateThousands).format(data)
        } catch (e: Exception) {
            "--"
        }
    }

    fun formatStringSimpleV2(
        input: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        describeLeft: String? = null,
        describeRight: String? = null,
        errorStr: String = "--"
    ): String {
        return try {
            // The !! turns null into an exception, so null returns errorStr here rather than "0"
            // as in formatStringSimple.
            val data = input?.toDouble()!!
            val numberFormat = getNumberFormatter(digitCount, separateThousands)
            val strBuffer = StringBuffer()
            // Each affix is added only when it is non-null, left before the number and right after
            // it.
            if (describeLeft != null) {
                strBuffer.append(describeLeft)
            }
            strBuffer.append(numberFormat.format(data))
            if (describeRight != null) {
                strBuffer.append(describeRight)
            }
            strBuffer.toString()
        } catch (e: Exception) {
            errorStr
        }
    }

    fun formatPercentStringV2(
        input: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        decorationStr: String = "%",
        errorStr: String = "--"
    ): String {
        return try {
            // Null throws through !! and returns errorStr, whereas formatPercentString prints it
            // as "0%".
            val data = input?.toDouble()!!
            divideStrV2(
                num1 = data * 100,
                1.toDouble(),
                digitCount,
                separateThousands
            ) + decorationStr
        } catch (e: Exception) {
            errorStr
        }
    }


    fun formatString(
        input: String?,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        decorationStr: String = "",
        errorStr: String = "--"
    ): String {
        return try {
            // Null becomes 0 and prints "0", and values of 100000 or more come back in 万 or 亿
            // units.
            divideStrV2(
                num1 = input?.toDouble() ?: 0.0,
                1.toDouble(),
                digitCount,
                separateThousands
            ) + decorationStr
        } catch (e: Exception) {
            errorStr
        }
    }


    /**
     * 计算num1/num2并格式化
     * 1.取最大小数位数为digitCount
     * 2.被除数只用double类型，不能用long 和int 和 float
     * 3.避免丢精度
     * 4.取整出错时，若ecpStr不为空则返回ecpStr，否则按0处理
     * 5.对于过大的数字，小于十万按千分位格式化，不小于十万用万做单位，不小于一亿用亿做单位，小数统一保留一位
     *
     */
    fun divideStrV2(
        num1: Double,
        num2: Double,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        ecpStr: String = ""
    ): String {
        // Both operands are Double, so a zero divisor gives Infinity or NaN instead of an
        // ArithmeticException.
        val divideValueOrigin = num1 / num2
        // The quotient is passed through kotFloatRound with digitCount; if that throws, a
        // non-empty ecpStr is returned at once, otherwise formatting goes on with 0.0.
        val divideValue = try {
            val wan = kotFloatRound(divideValueOrigin, digitCount)
            wan
        } catch (e: Exception) {
            //取整出错时，优先返回ecpStr
            if (!TextUtils.isEmpty(ecpStr)) {
                return ecpStr
            }
            0.0
        }
        // For example, 123456789 is divided by 100000000 to about 1.23, which the recursive call
        // formats with at most one fraction digit as "1.2" before the 亿 string is appended. Only
        // upward thresholds are tested, so negative results are never scaled.
        if (divideValue >= 100000000) {
            //保留最大有效位数1位数字
            return divideStrV2(
                divideValue,
                100000000.0,
                1,
                separateThousands
            ) + ResManager.getCurrentStr("亿")  //超过一亿
        } else if (divideValue < 100000000 && divideValue >= 100000) {
            // Values from 100000 up to just below 100000000 are counted in units of 10000, so the
            // smallest scaled output is 10 and 250000 prints as "25" plus the 万 string. The scaled
            // quotient stays below 10000, so this recursion ends in the plain branch.
            return divideStrV2(
                divideValue,
                10000.0,
                1,
                separateThousands
            ) + ResManager.getCurrentStr("万") //超过十万
        }
        // Below 100000 the caller's digitCount applies, so 12345.678 with two digits prints as
        // "12,345.68" when grouping is on.
        return (""
                + getNumberFormatter(digitCount, separateThousands).format(
            divideValue
        ))
    }

    fun divideCommon(
        num1: Double,
        num2: Double,
        digitCount: Int = 2,
        separateThousands: Boolean = true,
        ecpStr: String = ""
    ): String {
        // The thresholds match divideStrV2, but this quotient is not passed through kotFloatRound,
        // so only the scaled branches round, inside divideStrV2.
        val divideValue = num1 / num2
        return if (divideValue >= 100000000) {
            //保留最大有效位数1位数字
            divideStrV2(
                divideValue,
                100000000.0,
                1,
                separateThousands
            ) + ResManager.getCurrentStr("亿") //超过一亿
        } else if (divideValue < 100000000 && divideValue >= 100000) {
            divideStrV2(
                divideValue,
                10000.0,
                1,
                separateThousands
            ) + ResManager.getCurrentStr("万") //超过十万
        } else {
            (""
                    + getNumberFormatter(digitCount, separateThousands).format(
                divideValue
            ))
        }
    }

}

package com.norbetro.online.util

import android.content.Context
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * 汉字转拼音: the index letter of a name for the alphabetical lists. A Latin letter gives itself in
 * upper case, a Chinese character the first letter of its pinyin, anything else (digits, symbols,
 * an empty or null name) "#", the group the sort puts last.
 */
object CharacterParser {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** Loads the pinyin table once, so the first list sort does not pay for it. */
    @JvmStatic
    fun init(context: Context) {
        getFirstLetter("中")
    }

    @JvmStatic
    fun getFirstLetter(text: String?): String {
        val first = text?.trim()?.firstOrNull() ?: return "#"
        if (first in 'a'..'z' || first in 'A'..'Z') {
            return first.uppercaseChar().toString()
        }
        val pinyin = try {
            PinyinHelper.toHanyuPinyinStringArray(first, format)
        } catch (e: Exception) {
            null
        }
        val letter = pinyin?.firstOrNull()?.firstOrNull() ?: return "#"
        return if (letter in 'A'..'Z') letter.toString() else "#"
    }
}

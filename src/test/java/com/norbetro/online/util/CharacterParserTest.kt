/*
 * Checks CharacterParser.getFirstLetter. A Chinese name gives the upper-case pinyin initial of its
 * first character (张 gives Z). A Latin name gives its first letter upper-cased. A leading digit,
 * or null, gives "#".
 */
package com.norbetro.online.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** Index letters of the alphabetical contact and store lists. */
class CharacterParserTest {

    @Test
    fun chineseLatinAndOtherNamesGetTheirIndexLetter() {
        assertEquals("Z", CharacterParser.getFirstLetter("张三"))
        assertEquals("B", CharacterParser.getFirstLetter("北京店"))
        assertEquals("M", CharacterParser.getFirstLetter("mike"))
        assertEquals("#", CharacterParser.getFirstLetter("3号店"))
        assertEquals("#", CharacterParser.getFirstLetter(null))
    }
}

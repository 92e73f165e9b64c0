/*
 * Integer codes for the stored language choice; 0 means the system locale is followed.
 */
package com.norbetro.online.util.multilanguage

class LanguageType {
    companion object {
        const val LANGUAGE_FOLLOW_SYSTEM = 0
        const val LANGUAGE_CHINESE_SIMPLIFIED = 1
        const val LANGUAGE_ENGLISH = 2
        const val LANGUAGE_CHINESE_TRADITIONAL = 3
    }
}

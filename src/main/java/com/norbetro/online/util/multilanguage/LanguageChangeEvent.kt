package com.norbetro.online.util.multilanguage

/**
 * 语言发生变化
 * @param type 归属{LanguageType}
 * */
data class LanguageChangeEvent(var type: Int = 0)

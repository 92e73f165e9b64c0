package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * The rule of an operation alarm type: a comparison with a value, or a ranking. Read-only (filled
 * from the response), so callers can test and then read them.
 */
class Rule : Serializable {
    val compareRule: CompareRule? = null
    val sortRule: SortRule? = null
}

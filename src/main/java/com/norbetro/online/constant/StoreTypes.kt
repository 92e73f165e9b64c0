/*
 * Two store type codes; each string equals its constant name.
 */
package com.norbetro.online.constant

object StoreTypes {
    const val STORETYES_FLOW = "STORETYES_FLOW"
    const val STORETYES_WHOLE = "STORETYES_WHOLE"
}

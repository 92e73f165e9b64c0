/*
 * Dashboard scope codes for the whole group, a single store, or an area inside a store.
 */
package com.norbetro.online.constant

object DashboardMode {
    const val MODE_GROUP = "GROUP"
    const val MODE_STORE = "STORE"
    const val MODE_IN_STORE = "STORE_AREA"
}

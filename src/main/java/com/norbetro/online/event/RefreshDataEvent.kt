/*
 * Pairs a required request class name with a request code that defaults to 200.
 */
package com.norbetro.online.event

data class RefreshDataEvent(
    var requestCode: Int = 200,
    var requestClassName: String
)

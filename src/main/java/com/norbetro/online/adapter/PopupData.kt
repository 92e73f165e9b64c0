/*
 * Holds one popup row's text and its selected flag, which PopupAdapter changes.
 */
package com.norbetro.online.adapter

data class PopupData(var content: String, var isSelect: Boolean = false)

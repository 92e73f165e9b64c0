/*
 * Lists three selector kinds as plain enum constants with no data.
 */
package com.norbetro.online.widget.selector

enum class SelectorType {
    TYPE_NORMAL,
    TYPE_MULTI_GROUP_MIN_MAX,
    TYPE_MULTI_STORE_MIN_MAX
}

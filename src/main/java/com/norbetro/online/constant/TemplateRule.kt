/*
 * Template rule choices, COMMON or CUSTOMIZE; ordinals follow declaration order.
 */
package com.norbetro.online.constant

enum class TemplateRule {
    COMMON,
    CUSTOMIZE
}

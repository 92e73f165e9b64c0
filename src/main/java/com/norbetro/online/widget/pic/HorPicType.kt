/*
 * Kinds of entry; ADD_BTN marks the add-button placeholder rather than media.
 */
package com.norbetro.online.widget.pic

enum class HorPicType {
    IMAGE, VIDEO, ADD_BTN
}

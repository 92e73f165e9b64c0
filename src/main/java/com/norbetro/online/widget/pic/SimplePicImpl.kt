/*
 * Wraps one image URL and reports a null URL as an empty string.
 */
package com.norbetro.online.widget.pic

class SimplePicImpl(var imgUrl: String?) : PicShowModeBase() {

    override fun getImageAbsUrl(): String {
        return imgUrl ?: ""
    }
}

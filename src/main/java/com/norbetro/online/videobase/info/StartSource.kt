/*
 * Integer codes for two start sources, normal and four-screen.
 */
package com.norbetro.online.videobase.info

class StartSource {
    companion object {
        const val SOURCE_NORMAL = 0
        const val SOURCE_FOUR_SCREEN = 1
    }
}

/*
 * Supplies one hard-coded MP4 video URL, identical on every call.
 */
package com.norbetro.online.constant

object TestEgs {
    fun getTestMp4Url():String{
        return "http://media.example/static-video/sample_intro.mp4"
    }
}

/*
 * Single callback asking for a capture tied to a score item id.
 */
package com.norbetro.online.minterface

interface TakePhotoListener {
    fun doScoreCapture(scoreItemId: String)
}

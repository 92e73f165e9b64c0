/*
 * Writes an error-level log line saying the player is about to close.
 */
package com.norbetro.online.videobase.player

import android.util.Log

internal fun logPlayerClosing() = Log.e("---", "---player be about to close")

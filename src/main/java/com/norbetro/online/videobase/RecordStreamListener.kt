package com.norbetro.online.videobase

/**
 * Hears the microphone's PCM data that AudioCapture records.
 */
interface RecordStreamListener {
    fun onRecordStream(data: ByteArray, len: Int)
}

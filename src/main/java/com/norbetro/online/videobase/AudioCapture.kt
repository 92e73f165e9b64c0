/*
 * InitAudio sizes and creates the AudioRecord. Start launches a reader thread that passes each
 * chunk read to every listener while running is set. Stop clears the flag and waits for the
 * thread, and Release frees the recorder. Start does nothing useful until InitAudio has returned
 * 0. Start and Stop are synchronized with each other. running is volatile so the reader thread
 * sees Stop's change.
 */
package com.norbetro.online.videobase

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records 16-bit PCM from the microphone on its own thread and hands each buffer to the
 * RecordStreamListeners added (the talk sessions that send it to a device).
 */
class AudioCapture {
    private val listeners = CopyOnWriteArrayList<RecordStreamListener>()
    private var sampleRate = 8000
    private var channelCount = 1
    private var bufferSize = 0
    private var audioRecord: AudioRecord? = null
    @Volatile
    private var running = false
    private var thread: Thread? = null

    /** Returns 0, or -1 when the device offers no recording in this format. */
    fun InitAudio(sampleRate: Int, channelCount: Int): Int {
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        val channelConfig = if (channelCount == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        // getMinBufferSize returns a negative error code for an unsupported combination, which the
        // check below turns into -1.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        if (bufferSize <= 0) {
            Log.e(TAG, "no recording for $sampleRate Hz, $channelCount channel(s)")
            return -1
        }
        return try {
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            0
        } catch (e: Exception) {
            Log.e(TAG, "InitAudio: $e")
            audioRecord = null
            -1
        }
    }

    /** Starts recording (again); returns 0, or -1 without an initialised recorder. */
    @Synchronized
    fun Start(): Int {
        val record = audioRecord ?: return -1
        if (running) return 0
        try {
            record.startRecording()
        } catch (e: Exception) {
            Log.e(TAG, "Start: $e")
            return -1
        }
        running = true
        thread = Thread({
            // One buffer is reused for every read, so a listener must use or copy the first len
            // bytes before returning, because the next read overwrites them.
            val buffer = ByteArray(bufferSize)
            while (running) {
                val len = record.read(buffer, 0, buffer.size)
                if (len > 0) {
                    listeners.forEach { it.onRecordStream(buffer, len) }
                } else if (len < 0) {
                    break
                }
            }
        }, "AudioCapture").apply { start() }
        return 0
    }

    @Synchronized
    fun Stop() {
        running = false
        // The join waits at most 500 ms for the reader to see the cleared flag and leave its loop.
        thread?.join(500)
        thread = null
        try {
            audioRecord?.stop()
        } catch (e: Exception) {
            Log.e(TAG, "Stop: $e")
        }
    }

    fun AddStreamListener(listener: RecordStreamListener) {
        // addIfAbsent keeps a listener from being added twice and receiving each buffer twice. The
        // copy-on-write list lets the reader iterate while listeners are added or removed.
        listeners.addIfAbsent(listener)
    }

    fun RemoveStreamListener(listener: RecordStreamListener) {
        listeners.remove(listener)
    }

    /** Stops recording, frees the recorder and forgets the listeners. */
    fun Release() {
        Stop()
        audioRecord?.release()
        audioRecord = null
        listeners.clear()
    }

    companion object {
        private const val TAG = "AudioCapture"
    }
}

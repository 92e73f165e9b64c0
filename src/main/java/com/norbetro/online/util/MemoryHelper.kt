package com.norbetro.online.util

import android.os.Environment

/** Storage state checks. */
object MemoryHelper {

    /** True when the external storage is mounted for reading and writing. */
    fun isExternalMemoryAvailable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

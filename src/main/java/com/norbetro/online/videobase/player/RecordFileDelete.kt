/*
 * A no-argument callback that deletes the file at the record's videoPath when invoked.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.greendaoentity.VideoRecordEntityV2
import com.norbetro.online.util.FileHelper

class RecordFileDelete(
    private val record:VideoRecordEntityV2):()->Unit{
    override fun invoke() {
        FileHelper.deletMyFile(record.videoPath)
    }
}

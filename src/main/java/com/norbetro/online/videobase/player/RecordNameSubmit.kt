/*
 * A name callback that optionally renames the record, then inserts it into the database.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.greendaoentity.VideoRecordEntityV2
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils

class RecordNameSubmit(
    private val record:VideoRecordEntityV2):(String)->Unit{
    override fun invoke(name: String) {
        // An empty name keeps the existing names, but the record is still inserted.
        if (name.isNotEmpty()){
            record.deviceName = name
            record.videoName = name + ".mp4"
        }
        //这时再插入数据库
        GreenDaoSQLUtils.getInstance().insertVideoRecord(record)
    }
}

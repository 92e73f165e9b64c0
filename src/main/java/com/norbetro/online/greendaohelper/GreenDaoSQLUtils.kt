/*
 * Reads and writes video record and video capture rows through greenDAO: it inserts, deletes by
 * entity or key, clears captures, and lists rows for one user, newest first. The DAOs come from
 * the GreenDaoHelper singleton when this class is constructed, so the database opens on first use
 * at the latest. A synchronized getInstance() shares one instance.
 */
package com.norbetro.online.greendaohelper

import com.norbetro.online.greendao.DaoSession
import com.norbetro.online.greendao.VideoCaptureEntityDao
import com.norbetro.online.greendao.VideoRecordEntityV2Dao
import com.norbetro.online.greendaoentity.VideoCaptureEntity
import com.norbetro.online.greendaoentity.VideoRecordEntityV2

class GreenDaoSQLUtils {
    private val daoSession: DaoSession = GreenDaoHelper.getInstance().daoSession
    /**
     * Writers use ?. and do nothing if this is null, while the finders use !! and would throw
     * instead.
     */
    private val videoRecordDao: VideoRecordEntityV2Dao? = GreenDaoHelper.getInstance().daoSession.videoRecordEntityV2Dao
    private val videoCaptureDao: VideoCaptureEntityDao? = GreenDaoHelper.getInstance().daoSession.videoCaptureEntityDao
    /*插入一条录像记录*/
    fun insertVideoRecord(vc: VideoRecordEntityV2) {
        videoRecordDao?.insert(vc)
    }

    fun removeVideoRecord(vc: VideoRecordEntityV2) {
        videoRecordDao?.delete(vc)
    }

    fun removeVideoRecordById(id: Long) {
        // Deletes by primary key, so the caller needs only the id, not the entity.
        videoRecordDao?.deleteByKey(id)
    }

    /*根据userId来查找录像记录，返回一个list列表*/
    fun findVideoByUser(userId: String): List<VideoRecordEntityV2> {
        // Descending TimeLong puts the largest value first, for example 300 before 200.
        return videoRecordDao!!.queryBuilder().where(VideoRecordEntityV2Dao.Properties.UserId.eq(userId))
                .orderDesc(VideoRecordEntityV2Dao.Properties.TimeLong).build().list() ?: emptyList()
    }

    /*根据userId来查找截图记录，返回一个list列表*/
    fun findCaptureByUser(userId: String): List<VideoCaptureEntity> {
        // Same pattern as findVideoByUser, but ordered by DateLong descending.
        return videoCaptureDao!!.queryBuilder().where(VideoCaptureEntityDao.Properties.UserId.eq(userId)).orderDesc(VideoCaptureEntityDao.Properties.DateLong).build().list() ?: emptyList()
    }

    /**
     * 插入一条截图数据
     */
    fun insertVideoCapture(videoCapture: VideoCaptureEntity) {
        videoCaptureDao?.insert(videoCapture)
    }

    /**
     * 移除一张图片数据
     */
    fun removeVideoCapture(videoCapture: VideoCaptureEntity) {
        videoCaptureDao?.delete(videoCapture)
    }

    /**
     * 清空当前设备上所有的截图记录
     */
    fun clearVideoCaptures() {
        // Removes every capture row, whatever its userId.
        videoCaptureDao?.deleteAll()
    }

    companion object {
        private var instance: GreenDaoSQLUtils? = null
        /*获取单例*/
        @Synchronized
        fun getInstance(): GreenDaoSQLUtils  {
            // @Synchronized ensures that concurrent first calls build only one instance.
            if (null == instance) {
                instance = GreenDaoSQLUtils()
            }
            return instance!!
        }
    }
}

/*
 * Process-wide holder of a video list for playback, along with the selected index and the playing
 * progress. setCache fills the list from data already in hand. The two fetch methods run a request
 * on the calling thread, clear the cache whatever the outcome, map each returned item to a
 * CloudVideoModel and return the new list size. Both fetches share cloudVideoList, so whichever
 * call runs last decides the contents.
 */
package com.norbetro.online.data

import com.norbetro.online.model.CloudVideoModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.VideoUploadListModel
import com.norbetro.online.retrofit.model.cloudvideopatrol.CustomerTrackVideoModel

class CloudVideoCache {
    companion object {
        private var cloudCach: CloudVideoCache? = null
        @Synchronized
        fun getInstance(): CloudVideoCache {
            if(null == cloudCach){
                cloudCach = CloudVideoCache()
            }
           return cloudCach!!
        }

        /**
         * Lets Java callers reach the same singleton through instanceOf().
         */
        @get:JvmName("instanceOf") val instance: CloudVideoCache get() = getInstance()
    }

    var cloudVideoList = arrayListOf<CloudVideoModel>()
    /**
     * Index into cloudVideoList; callers must keep it within the list size, since nothing here
     * checks it.
     */
    var currentSelectionVideo = 0
    /** 视频播放进度 **/
    var currentPlayingProgress: Long = 0

    private fun resetVideoCache() {
        cloudVideoList.clear()
        currentSelectionVideo = 0
        currentPlayingProgress = 0
    }

    /**
     * Replaces the list instead of appending to it: a list of 3 with position 1 leaves size 3 and
     * index 1.
     */
    fun setCache(videoList: List<CloudVideoModel>, position: Int = 0, progress: Long = 0) {
        resetVideoCache()
        cloudVideoList.addAll(videoList)
        currentSelectionVideo = position
        currentPlayingProgress = progress
    }

    private val mVideoUploadListModels: ArrayList<VideoUploadListModel> = ArrayList()

    /**
     * 获取上传的视频列表
     *
     * @return 视频数量，请求失败时为 0
     */
    fun getUploadVideoLists(
        cycleTaskId: String?,
        keyWord: String?,
        storeId: String?,
        startTime: Long?,
        endTime: Long?,
        status: String?,
        size: Int,
        page: Int,
        batchId: String?
    ): Int {
        // execute() below is synchronous, so the caller's thread blocks until the response
        // arrives.
        val call = RetrofitManager.getRetrofitService().getUploadVideoLists(
            cycleTaskId,
            keyWord, null,
            storeId, startTime, endTime, status, page, size, batchId
        )
        var resp: CommonResp<PageListContainer<VideoUploadListModel>>? = null
        // Any exception leaves resp null, so the call falls through to an empty cache and returns
        // 0.
        try {
            val result = call.execute()
            resp = RetrofitManager.transFormer(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The cache is cleared even on failure, so a failed fetch drops the earlier list instead
        // of keeping it.
        resetVideoCache()
        mVideoUploadListModels.clear()
        if (resp != null && resp.isSucceed) {
            val listPageListContainer = resp.data
            // Missing data or missing content yields no items rather than an error.
            val listModels =  if(listPageListContainer == null) null else listPageListContainer.content
            if(listModels != null) {
                mVideoUploadListModels.addAll(listModels)
            }
            // Only the name, url and image url carry over; the raw items stay in
            // mVideoUploadListModels.
            for(item in mVideoUploadListModels) {
                val cloudVideoModel = CloudVideoModel()
                cloudVideoModel.videoName = item.name
                cloudVideoModel.videoUrl = item.url
                cloudVideoModel.videoThumbnailUrl = item.imageUrl
                cloudVideoList.add(cloudVideoModel)
            }
        }
        // For example, a page of 5 items returns 5, and a failed request returns 0.
        return cloudVideoList.size
    }

    /**
     * 轨迹视频列表
     */
    private val customerTrackVideoList = arrayListOf<CustomerTrackVideoModel>()

    /**
     * Same flow as getUploadVideoLists, but for one track task and without paging.
     */
    fun getTrackCustomerVideoList(trackTaskId: String ): Int {
        val call = RetrofitManager.getRetrofitService().getTrackCustomerVideoList(trackTaskId)
        var resp: CommonResp<List<CustomerTrackVideoModel>>? = null
        try {
            val result = call.execute()
            resp = RetrofitManager.transFormer(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resetVideoCache()
        customerTrackVideoList.clear()
        if (resp != null && resp.isSucceed) {
            // A null data payload counts as an empty list.
            customerTrackVideoList.addAll(resp.data ?: emptyList())
            for(item in customerTrackVideoList) {
                val cloudVideoModel = CloudVideoModel()
                cloudVideoModel.videoName = item.name
                cloudVideoModel.videoUrl = item.videoUrl
                cloudVideoModel.videoThumbnailUrl = item.videoScreen
                cloudVideoList.add(cloudVideoModel)
            }
        }
        return cloudVideoList.size
    }
}

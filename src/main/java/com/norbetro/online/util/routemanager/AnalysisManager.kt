/*
 * Keeps a stack of page paths and a locked queue of finished page records, and uploads those
 * records in the background. addRecord appends under the queue's lock. initManager starts one
 * endless thread that polls the queue, sleeps five seconds whenever the queue is empty, and hands
 * each record to a pool of three threads. uploadRecord skips records when there is no token, when
 * the page is missing from RouteNameUtil's route map, or when the duration is not positive.
 * Otherwise it sends the record with a blocking call.
 */
package com.norbetro.online.util.routemanager

import com.norbetro.online.retrofit.RetrofitManager
import java.util.EmptyStackException
import java.util.LinkedList
import java.util.Stack
import java.util.concurrent.Executors

/**
 * Desc :  数据埋点
 */
object AnalysisManager {
    private val TAG = "AnalysisManager"

    private val pathRecorder = Stack<String>()
    private var mainThread : Thread?= null
    internal val recordList: LinkedList<AnalysisRecorder> = LinkedList()
    //thread pool for data upload
    private val recordUploadThreadPool = Executors.newFixedThreadPool(3)

    fun pushPath(currentPath: String) {

        pathRecorder.push(currentPath)
    }

    fun getLast2ndRouterClassName(): String {

        return if (pathRecorder.size > 1) {

            // This is one below the top. With stack [A, B, C], it gives B.
            pathRecorder.elementAt(pathRecorder.size - 2)
        } else ""

    }

    fun getLastRouterClassName(): String {

        return if (pathRecorder.size > 0) {

            pathRecorder.peek()
        } else ""

    }

    fun removePath(path: String) {
        try {
            // Pops only when path is on top, so out-of-order removals leave the stack unchanged.
            // On an empty stack, peek throws and the exception is ignored.
            if (path == pathRecorder.peek())
                pathRecorder.pop()
        } catch (e: EmptyStackException) {
        }

    }

    fun addRecord(re: AnalysisRecorder) {
        synchronized(recordList) { recordList.offer(re) }
    }

    /**
     * Queued records are not sent until this has run.
     */
    fun initManager() {
        mainThread = Thread(Runnable {
            while (true) {
                val record = synchronized(recordList) { recordList.poll() }
                if (record == null) {
                    Thread.sleep(5000)
                    continue
                }

                recordUploadThreadPool.execute { AnalysisManager.uploadRecord(record) }
            }
        })
        mainThread!!.start()
    }

    internal fun uploadRecord(re: AnalysisRecorder) {
        //检查登录状态
        if (!RetrofitManager.hasToken()) {
            return
        }
        //不在路由名称表中的页面不计入数据统计
        if (!RouteNameUtil.routNameMap.containsKey(re.getPageClassName())) {
            return
        }

        val bean = re.buildUploadModel()
        if (bean.duration <= 0) {
            return
        }

        val call = RetrofitManager.getRetrofitService()
                .uploadAnayData(RetrofitManager.switchModelToBody(bean))

        try {
            call.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

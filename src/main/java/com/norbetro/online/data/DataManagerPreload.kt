/*
 * Runs a caller-supplied preload task on the IO dispatcher and suspends until it returns.
 */
package com.norbetro.online.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在IO线程执行预加载任务
 */
suspend fun preload(preloadTask:()->Unit)= withContext(Dispatchers.IO){
    preloadTask()
}

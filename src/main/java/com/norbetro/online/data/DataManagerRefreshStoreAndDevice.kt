/*
 * Loads store, unauthorized-store, device and area data in parallel under the manager's mutex,
 * then merges stores with their devices.
 */
package com.norbetro.online.data

import android.util.Log
import com.norbetro.online.constant.AuthModulesUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withLock

/**
 * 并发请求店铺、无权限店铺、设备列表及区域数据，全部完成后整理店铺与设备
 */
suspend fun CoroutineScope.refreshStoreAndDevice(dataManager: DataManager):Int {
    // Holding the mutex keeps overlapping refreshes from interleaving their loads and merges.
    return dataManager.mutex.withLock {
        val refreshTasks = arrayOf(
            async(Dispatchers.IO) { dataManager.getStoreData() },
            async(Dispatchers.IO) { AuthModulesUtil.getNoAuthModuleStores() },
            async(Dispatchers.IO) { dataManager.getDevices() },
            async(Dispatchers.IO) { dataManager.getAllStoreArea() }
        )
        // Waits for all four loads, and rethrows here if any one of them fails.
        awaitAll(*refreshTasks)
        // Runs only after every load has finished, so the merge sees complete data.
        dataManager.reformShopsAndDevices()
        Log.e("---", "----refreshStoreDevice finish")
    }

}

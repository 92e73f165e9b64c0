package com.norbetro.online.lbs

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Keeps BaiduLBSManager locating while it runs (fixes go to its listeners). */
class RefreshLocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        BaiduLBSManager.getInstance().start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        BaiduLBSManager.getInstance().stop()
        super.onDestroy()
    }
}

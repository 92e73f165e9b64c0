/*
 * Runs the image editor from IMGEditActivity with its base context passed through
 * MultiLanguageManager, and reports itself to IRecorder under its own class name.
 */
package com.norbetro.online.activity

import android.content.Context
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.util.routemanager.IRecorder
import me.kareluo.imaging.IMGEditActivity

/**
 * 重写文件名为IMGEdit
 */
class IMGEditLocalActivity : IMGEditActivity(), IRecorder {
    override var fromPageClassName: String? = null
    override var recordStartTime: Long = 0

    /**
     * Uses the runtime simple name, so a subclass reports its own name.
     */
    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguageManager.attachBaseContext(newBase))
    }
}

package com.norbetro.online.fragment.homefragment

import android.view.View
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.SPHelper
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Asks for the user's number of unread messages off the UI thread; the new-message mark shows
 * only while there are some (on the pages that have one).
 */
class NesUnreadNumTask<T : BaseFragment>(private val fragment: T) : (AnkoAsyncContext<T>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<T>) {
        var unread = 0
        try {
            val call = RetrofitManager.getRetrofitService().getNewsUnreadNumByUserId(SPHelper.getStringValue("USERID"))
            val resp = RetrofitManager.transFormer(call.execute())
            if (resp.isSucceed) unread = resp.data?.trim()?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {
            if (!fragment.isActivityAlive()) return@uiThread
            fragment.view?.findViewById<View>(R.id.new_msg)?.visibility = if (unread > 0) View.VISIBLE else View.GONE
        }
    }
}

/*
 * Fetches the default task record on the IO dispatcher. If the activity is still alive and not
 * finishing, it then ends and disables pull-to-refresh and initialises the fragment's data, views
 * and listeners in that order. On success the model carries only the returned store check user;
 * otherwise defaults are used and an error toast is shown.
 */
package com.norbetro.online.fragment

import android.text.TextUtils
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DefaultTaskRecordLoader(private val fragment: CreateSelfCheckTaskFragment) {
    suspend operator fun invoke() {
        val resp = withContext(Dispatchers.IO) {
            fragment.getDefaultTaskRecordRemote()
        }

        // Checked after the suspension because the screen may have closed while the request ran;
        // in that case nothing is touched.
        if (fragment.isActivityAlive() && fragment.activity?.isFinishing == false) {

            val swipeRefreshLayout =
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            swipeRefreshLayout.isRefreshing = false
            val swipeRefreshLayout1 =
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            swipeRefreshLayout1.isEnabled = false

            if (resp?.isSucceed() == true) {
                val model = TaskModel().apply {
                    storeCheckUser = resp.data?.storeCheckUser
                }
                fragment.initData(model)
                fragment.initView()
                fragment.initListener()            } else {
                fragment.initData()
                fragment.initView()
                fragment.initListener()
                var info: CharSequence? = resp?.errorDescription
                // A blank description or the literal text "null" falls back to the generic request
                // error string.
                if ("null" == info || TextUtils.isEmpty(info)) {
                    info = fragment.resources.getString(R.string.str_request_error)
                }
                fragment.koToast(info.toString())
            }
        }
    }
}

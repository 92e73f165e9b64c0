/*
 * Loads alarm config types on the IO dispatcher and rebuilds both lists. configOptions gets a
 * leading total-count label plus one label per config, and configIdOptions gets the matching ids,
 * so their indexes differ by one. On failure it toasts the server reason or a generic message.
 * Either way it ends with checkRefreshComplete.
 */
package com.norbetro.online.activity.maintenance

import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.OperationAlarmTypeConfig
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun OperationAlarmAnalyzeActivity.refreshConfigTypeData() {
    val resp = withContext(Dispatchers.IO) {
        getConfigTypeData()
    }
    if (resp?.isSucceed() == true) {
        configOptions.clear()
        configIdOptions.clear()
        configOptions.add(getString(R.string.str_total1_count))
        val tvFilter = findViewById<TextView>(R.id.tv_type_filter)
        val data = (resp.data as PageListContainer<*>?)?.content as List<OperationAlarmTypeConfig>?
        data?.let {
            for (config in it) {
                configOptions.add(getConfigStr(config))
                // A missing id becomes an empty string, so both lists keep the same length.
                configIdOptions.add(config.id ?: "")
            }
        }
        tvFilter.text = configOptions[configTypeOption]
    } else {
        val reason = resp?.errorDescription ?: ""
        koToast(
            if ("null" == reason || TextUtils.isEmpty(reason)) {
                getString(R.string.toast_get_data_faild)
            } else reason
        )
    }

    checkRefreshComplete()
}

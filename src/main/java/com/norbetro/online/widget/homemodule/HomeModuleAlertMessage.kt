/*
 * Built from a layout at creation. setModuleBean stores the module, sets the title and loads the
 * data. refreshContent asks for the first page of unread alarms, up to SHOW_COUNT of them, in the
 * activity's lifecycleScope. It then shows the server's total count together with those rows. The
 * context is cast to Activity in init and to FragmentActivity when loading, and either cast throws
 * for any other context.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.DeviceAlarmModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import kotlinx.coroutines.launch

/**
 * Home card of the alarm messages: how many device alarms are unread, and the latest of them.
 */
class HomeModuleAlertMessage @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), HomeModuleBase {

    companion object {
        /**
         * Used both as the page size of the request and as the cap on rows shown.
         */
        const val SHOW_COUNT = 3
    }

    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    private var activContext: Activity? = null

    init {
        // Throws if the context is null or not an Activity.
        activContext = context as Activity
        widgetInflate(R.layout.home_module_alert_message)
        // A tap opens the module by its code, which is empty until a bean is set.
        findViewById<View>(R.id.shadow_lay).setOnClickListener {
            activContext?.moduleJump(moduleBean?.code ?: "")
        }
    }

    override fun getBaseView(): View = this

    override fun getModuleType(): String = moduleBean?.code ?: ""

    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")
        // Every new bean starts a fresh load.
        refreshContent()
        return this
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.module_name).text = title
    }

    override fun refreshContent() {
        (context as FragmentActivity).lifecycleScope.launch {
            request<PageListContainer<DeviceAlarmModel>> {
                loader {
                    // Filters unread alarms and asks for page 0 with SHOW_COUNT items.
                    RetrofitManager.retrofitServiceKt.getDeviceAlarmList(
                        RetrofitManager.switchModelToBody(mapOf("read" to false)), 0, SHOW_COUNT, false
                    )
                }
                // The count is the server's total of unread alarms, not the number of rows: 12
                // unread shows "12" with 3 rows.
                onSuccess { showAlarms(it.metadata?.totalElements ?: 0, it.content ?: emptyList()) }
                // A failure shows the placeholder count and the empty hint.
                onError { _, _ -> showAlarms(null, emptyList()) }
            }
        }
    }

    /** A null count (the request failed) shows "--". */
    private fun showAlarms(count: Int?, alarms: List<DeviceAlarmModel>) {
        findViewById<TextView>(R.id.num_txt_1).text = count?.toString() ?: "--"
        val list = findViewById<LinearLayout>(R.id.alert_list_lay)
        // Old rows are cleared first, so repeated refreshes do not pile up.
        list.removeAllViews()
        alarms.take(SHOW_COUNT).forEach { alarm ->
            val item = View.inflate(context, R.layout.item_home_alert_message, null)
            // Missing parts are dropped: with only a device name the text is just the name, and
            // with neither part it is empty.
            item.findViewById<TextView>(R.id.alert_content_txt).text =
                listOfNotNull(alarm.deviceName, alarm.alarmContent).joinToString(" ")
            item.findViewById<TextView>(R.id.alert_time_txt).text = alarm.formatTime ?: ""
            list.addView(item)
        }
        // The empty hint shows only when there are no rows.
        findViewById<View>(R.id.no_alert_txt).visibility = if (alarms.isEmpty()) View.VISIBLE else View.GONE
    }
}

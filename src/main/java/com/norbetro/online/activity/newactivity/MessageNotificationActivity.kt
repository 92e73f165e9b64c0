/*
 * Shows a settings screen of notification switches in two groups: an arrival group that depends on
 * a permission check, and a message group for dynamic messages, device alarms and operation
 * alerts. setUpViewAndData settles the permission first, then builds the views and listeners, then
 * asks the view model for both configs. Two LiveData observers push the loaded states into the
 * switches. Each switch listener sends its new state back through the view model: arrival switches
 * as a NotifyStateModel, message switches as a type string plus ENABLE or DISABLE. onResume
 * toggles the rows against whether system notifications are enabled, and toggles a system-settings
 * shortcut the opposite way.
 */
package com.norbetro.online.activity.newactivity

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.constant.TradeCode
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.MSGNotifyConfigModel
import com.norbetro.online.retrofit.model.settings.NotifyStateModel
import com.norbetro.online.util.NotificationsUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.SettingConfigViewModel
import com.norbetro.online.widget.SettingSwitchView
import com.norbetro.online.widget.preferenceview.PreferenceTxt

class MessageNotificationActivity : BaseFragmentActivity() {

    /**
     * Assigned in initViewModel, which runs before getConfig and before any switch listener can
     * read it.
     */
    private lateinit var viewModel: SettingConfigViewModel
    /**
     * Computed once per setUpViewAndData. It decides whether the arrival group is shown, refreshed
     * in onResume and loaded from the server, so it must be set before initView runs.
     */
    private var hasAuthority: Boolean = false

    /**
     * These strings are the values sent to changeMSGNotificationConfig as message type and state;
     * the string values, not the constant names, are what is sent.
     */
    companion object {
        const val MSG_TYPE = "MSG_TYPE"
        const val DEVICE_ALARM_TYPE = "DEVICE_TYPE"
        const val OPERATION_ALERT_TYPE = "OPERATION_TYPE"
        const val ENABLE = "ENABLE"
        const val DISABLE = "DISABLE"
    }
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_messagenotification)
        initViewModel()
        // Which permission gates the arrival group depends on isAppNewVersion:
        // customers_visit_record on the new version, customers_visit_notice otherwise.
        hasAuthority = if (DataManager.getInstance().isAppNewVersion()) {
            AuthorityHelper.checkAuthority(AuthorityTypes.customers_visit_record, true)
        } else {
            AuthorityHelper.checkAuthority(AuthorityTypes.customers_visit_notice, true)
        }
        initView()
        setListener()
        // The arrival config is requested only with permission, while the message config is always
        // requested.
        if (hasAuthority) viewModel.getConfig()
        
        viewModel.getMSGNotificationConfig()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SettingConfigViewModel::class.java)
        // Each item is matched to a switch by its messageType name, and types not listed are
        // skipped. A null list changes nothing.
        viewModel.notifySettings.observe(this, Observer {
            it?.forEach { item ->
                when (item.messageType) {
                    NoticeType.NOTICE_MEMBER_ARRIVE_STORE.name -> {
                        findViewById<SettingSwitchView>(R.id.member_notify_setting).checkSwitchManual(item.status)
                    }
                    NoticeType.NOTICE_CUSTOMER_ARRIVE_STORE.name -> {
                        findViewById<SettingSwitchView>(R.id.regular_notify_setting).checkSwitchManual(item.status)
                    }
                    NoticeType.NOTICE_BLACK_VISIT_STORE.name -> {
                        findViewById<SettingSwitchView>(R.id.black_list_setting).checkSwitchManual(item.status)
                    }
                }
            }
        })

        // A null model leaves the three message switches as they were.
        viewModel.msgNotifySettings.observe(this, Observer<MSGNotifyConfigModel> {
            if(it != null) {
                findViewById<SettingSwitchView>(R.id.dynamic_msg_setting).checkSwitchManual(it.msgType)
                findViewById<SettingSwitchView>(R.id.device_alarm_setting).checkSwitchManual(it.deviceType)
                findViewById<SettingSwitchView>(R.id.operation_alert_setting).checkSwitchManual(it.operationType)
            }
        })
    }

    private fun initView() {
        if (hasAuthority) {
            findViewById<LinearLayout>(R.id.arrival_lay).visibility = View.VISIBLE
            // For the VEHICLE trade code the member and regular rows get different labels and the
            // blacklist row is hidden. Every other trade code shows all three rows with the
            // default labels.
            when (DataManager.getInstance().getTradeCode()) {
                TradeCode.VEHICLE.name -> {
                    findViewById<SettingSwitchView>(R.id.member_notify_setting)
                        .setDescribe(resources.getString(R.string.str_member_arrival1))
                    findViewById<SettingSwitchView>(R.id.regular_notify_setting)
                        .setDescribe(resources.getString(R.string.str_potential_customer_arrival))
                    findViewById<SettingSwitchView>(R.id.black_list_setting).visibility = View.GONE
                }
                else -> {
                    findViewById<SettingSwitchView>(R.id.member_notify_setting)
                        .setDescribe(resources.getString(R.string.str_member_arrival))
                    findViewById<SettingSwitchView>(R.id.regular_notify_setting)
                        .setDescribe(resources.getString(R.string.str_regular_arrival))
                    findViewById<SettingSwitchView>(R.id.black_list_setting)
                        .setDescribe(resources.getString(R.string.str_black_arrival))
                }
            }
        } else {
            // Without permission both the arrival header and its container are hidden, so later
            // refreshes leave them hidden.
            findViewById<TextView>(R.id.tv_arrival).visibility = View.GONE
            findViewById<LinearLayout>(R.id.arrival_lay).visibility = View.GONE
        }
        
        findViewById<SettingSwitchView>(R.id.dynamic_msg_setting)
            .setDescribe(resources.getString(R.string.str_dynamic_msg))
        findViewById<SettingSwitchView>(R.id.device_alarm_setting)
            .setDescribe(resources.getString(R.string.str_device_alarm))
        findViewById<SettingSwitchView>(R.id.operation_alert_setting)
            .setDescribe(resources.getString(R.string.str_operation_alert))
        findViewById<SettingSwitchView>(R.id.player_new_protocol_setting)
            .setDescribe(getString(R.string.str_new_player_protocol))

        // The experiment section is hidden for every user and trade code.
        findViewById<TextView>(R.id.tv_experiment_type).visibility = View.GONE
        findViewById<LinearLayout>(R.id.experiment_config_lay).visibility = View.GONE

    }

    /**
     * Refreshing on every resume picks up a change the user made in the system notification
     * settings after leaving through the shortcut.
     */
    override fun onResume() {
        refreshNotifySettingState()
        super.onResume()
    }

    /**
     * The arrival rows are updated only with permission, so the group hidden in initView is not
     * touched. The blacklist row also needs a trade code other than VEHICLE. For example, with
     * open true and trade code VEHICLE it is passed false, matching initView.
     */
    private fun refreshNotifySettingState() {
        val open = NotificationsUtils.isNotificationEnabled(this)
        if (hasAuthority) {
            setGone(findViewById<TextView>(R.id.tv_arrival), open)
            setGone(findViewById<SettingSwitchView>(R.id.member_notify_setting), open)
            setGone(findViewById<SettingSwitchView>(R.id.regular_notify_setting), open)
            setGone(findViewById<SettingSwitchView>(R.id.black_list_setting),
                open && DataManager.getInstance().getTradeCode() != TradeCode.VEHICLE.name)
        }

        setGone(findViewById<TextView>(R.id.tv_msg_type), open)
        setGone(findViewById<SettingSwitchView>(R.id.dynamic_msg_setting), open)
        setGone(findViewById<SettingSwitchView>(R.id.device_alarm_setting), open)
        setGone(findViewById<SettingSwitchView>(R.id.operation_alert_setting), open)
        // The shortcut gets the inverted flag, so it is toggled opposite to the switch rows.
        setGone(findViewById<LinearLayout>(R.id.open_notify_in_setting), !open)
    }

    private fun setListener() {
        // Opens the system push setting through NotificationsUtils; the new state is read again in
        // onResume.
        findViewById<PreferenceTxt>(R.id.open_notify_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    NotificationsUtils.openPush(this@MessageNotificationActivity)
                }
            })

        // Each arrival listener builds a new NotifyStateModel from its own notice type name and
        // the new checked state.
        findViewById<SettingSwitchView>(R.id.member_notify_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val data = NotifyStateModel()
                data.messageType = NoticeType.NOTICE_MEMBER_ARRIVE_STORE.name
                data.status = isChecked
                viewModel.changeConfig(data)
            }
        })

        findViewById<SettingSwitchView>(R.id.regular_notify_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val data = NotifyStateModel()
                data.messageType = NoticeType.NOTICE_CUSTOMER_ARRIVE_STORE.name
                data.status = isChecked
                viewModel.changeConfig(data)
            }
        })

        findViewById<SettingSwitchView>(R.id.black_list_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val data = NotifyStateModel()
                data.messageType = NoticeType.NOTICE_BLACK_VISIT_STORE.name
                data.status = isChecked
                viewModel.changeConfig(data)
            }
        })

        findViewById<SettingSwitchView>(R.id.dynamic_msg_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The id comes from the last loaded message config; if that config has not loaded
                // yet, the id sent is empty.
                viewModel.changeMSGNotificationConfig(
                    viewModel.msgNotifySettings.value?.id ?: "",
                    MSG_TYPE,
                    if (isChecked) ENABLE else DISABLE)
            }
        })

        // Same as the dynamic message switch, but sent with DEVICE_ALARM_TYPE.
        findViewById<SettingSwitchView>(R.id.device_alarm_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                viewModel.changeMSGNotificationConfig(
                    viewModel.msgNotifySettings.value?.id ?: "",
                    DEVICE_ALARM_TYPE,
                    if (isChecked) ENABLE else DISABLE)
            }
        })

        // Same as the dynamic message switch, but sent with OPERATION_ALERT_TYPE.
        findViewById<SettingSwitchView>(R.id.operation_alert_setting).setOnSwitchStateChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                viewModel.changeMSGNotificationConfig(
                    viewModel.msgNotifySettings.value?.id ?: "",
                    OPERATION_ALERT_TYPE,
                    if (isChecked) ENABLE else DISABLE)
            }
        })

        // The new player protocol switch has no action attached
        findViewById<SettingSwitchView>(R.id.player_new_protocol_setting).setOnSwitchStateChangeListener { _, _ -> }
    }
}

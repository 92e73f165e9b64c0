/*
 * Walks the user through putting a device onto their home Wi-Fi from the phone. The flow starts by
 * filling in the current network name and its saved password. It then scans for the device's own
 * access point and joins it, retrying as needed. Once joined, it reads the device serial and sends
 * it the home network details. Finally it leaves that access point and opens a success or failure
 * screen depending on what the EasyWifi callbacks report.
 */
package com.norbetro.online.activity.store

import android.Manifest
import android.content.Intent
import android.net.Network
import android.net.Uri
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.dialog.CommonDialog
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceInfoModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.network.EasyWifi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the EasyWifi connect callback, so onSuccess, onFailure, onWifiChanged and
 * onWifiChangeFail drive the steps after connectDeviceAp and startConfigDevice hand off to the
 * helper.
 */
class ConfigDeviceMainActivity : BaseAppCompatActivity(), EasyWifi.WifiConnectCallback {

    /**
     * Set in setUpViewAndData before any other method touches it, and released in onDestroy.
     */
    private lateinit var easyWifi: EasyWifi
    /**
     * Holds the most recent connect or disconnect prompt so onSuccess and onWifiChanged can close
     * it; it is reassigned, even to null, each time one of those prompts is built.
     */
    private var dialog: CommonDialog? = null

    private var passwordVisible = false
    /**
     * Kept after a successful scan so that onFailure can retry the connection with the same scan
     * result instead of scanning again.
     */
    var wifiResult: ScanResult? = null
    /**
     * Name and password of the device's own access point; both also fill the manual-connect hint
     * shown after failures.
     */
    val ssid = "__WIFI_HOST_SET__"
    val password = "12345678"
    /**
     * Retry budgets for connecting and scanning; connectDeviceAp resets them to 5 and 30 before
     * each attempt, and onFailure and searchDeviceWiFi count them down.
     */
    var connectRetryCount = 5
    var searchRetryCount = 30

    // Registered before the screen starts (a later registration throws); 215 from the result
    // screens closes this one too.
    private val resultStarter =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == 215) {
                setResult(215)
                finish()
            }
        }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_configdevice_main)
        // On Q and later the initializer takes two extra numeric arguments; older versions use the
        // plain overload.
        easyWifi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) EasyWifi.initialize(
            this,
            3,
            5
        ) else EasyWifi.initialize(this)
        easyWifi.setWifiConnectCallback(this)

        initView()
        initListener()

        // Prefilling needs Wi-Fi and location on; if either is off, the prompt from
        // checkIsPrepared runs getWifiInfo once the user fixes it and presses continue.
        checkIsPrepared {
            getWifiInfo()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            connectDeviceAp()
        }

        // The icon is set to the state being switched to, and passwordVisible flips only after the
        // views are updated.
        findViewById<ImageView>(R.id.iv_password_visible).setOnClickListener {
            if (passwordVisible) {
                findViewById<ImageView>(R.id.iv_password_visible).setImageResource(R.mipmap.ic_password_invisible)
                findViewById<EditText>(R.id.et_wifi_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.iv_password_visible).setImageResource(R.mipmap.ic_password_visible)
                findViewById<EditText>(R.id.et_wifi_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the transformation method is
            // swapped.
            findViewById<EditText>(R.id.et_wifi_password).setSelection(
                findViewById<EditText>(R.id.et_wifi_password).text.length
            )
            passwordVisible = !passwordVisible
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_connect_link).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://static.acmeapp.example/wifi-configuration-guide.html")
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        easyWifi.destroy()
    }

    /**
     * Runs [callback] right away when Wi-Fi is connected and location is enabled,
     * otherwise asks the user to turn them on and returns false.
     */
    private fun checkIsPrepared(callback: (() -> Unit)? = null): Boolean {
        if (easyWifi.isWifiConnected() && easyWifi.isLocServiceEnabled()) {
            callback?.invoke()
            return true
        }
        // Picks one of three messages: both services off, only Wi-Fi off, or only location off.
        val msg =
            if (!easyWifi.isWifiConnected() && !easyWifi.isLocServiceEnabled()) getString(R.string.str_pls_open_wifi_location) else if (!easyWifi.isWifiConnected()) getString(
                R.string.str_pls_open_wifi
            ) else getString(R.string.str_pls_open_location)
        MyDialog.comfirm2(
            this,
            "",
            msg,
            object : MyDialog.SureCallback2 {
                override fun onClick(tag: Int, dialog: CommonDialog) {
                    // The left button abandons the whole screen; the right button checks the state
                    // again and, while something is still off, opens the relevant settings page
                    // and leaves the dialog up so the user can return and press continue again.
                    if (tag == MyDialog.SureCallback2.LEFT) {
                        dialog.closeDialog()
                        finish()
                    } else {
                        if (easyWifi.isWifiConnected() && easyWifi.isLocServiceEnabled()) {
                            dialog.closeDialog()
                            callback?.invoke()
                        } else {
                            // Wi-Fi is handled before location, so with both off the user is sent
                            // to Wi-Fi settings first.
                            if (!easyWifi.isWifiConnected()) {
                                openWifiUser()
                            } else {
                                openLocServiceUser()
                            }
                        }
                    }
                }
            })?.apply {
            setCancelable(false)
            hideTitle()
            setRightTxt(getString(R.string.str_continue))
        }
        return false
    }

    private fun openSettingsUser() {
        val intent = Intent(Settings.ACTION_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun openLocServiceUser() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // If the specific settings screen cannot be started, the same intent is retried with
            // the general settings action.
            intent.action = Settings.ACTION_SETTINGS
            startActivity(intent)
        }
    }

    private fun openWifiUser() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: Exception) {
            intent.action = Settings.ACTION_SETTINGS
            startActivity(intent)
        }
    }

    private fun getWifiInfo() {
        PermissionManager.with(this).permission(
            arrayOf(
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ).callback(object : PermissionManager.PermissionCallback() {
            override fun onPermissionGranted() {
                Log.e("acmeapp", "acmeapp--get current wifi")
                // The name field is filled only when the phone is not already on the device access
                // point, so the device's own network name never ends up in it.
                val wifiInfo = easyWifi.getConnectInfo()
                if (!isConnectDevice()) {
                    findViewById<EditText>(R.id.et_wifi_name).setText(
                        wifiInfo.ssid?.replace(
                            "\"",
                            ""
                        ) ?: ""
                    )
                    // The password is looked up under "WIFI_" plus the network name, the same key
                    // connectDeviceAp writes, so a network used before gets its password back.
                    val storePass = SPHelper.getStringValue("WIFI_" + findViewById<EditText>(R.id.et_wifi_name).text)
                    if (!TextUtils.isEmpty(storePass)) {
                        findViewById<EditText>(R.id.et_wifi_password).setText(
                            storePass,
                        )
                    }
                }
            }
        }).request()
    }

    // The connected SSID is reported wrapped in quotes.
    private fun isConnectDevice(): Boolean {
        val dSSID = "\"$ssid\""
        val wifiInfo = easyWifi.getConnectInfo()
        return wifiInfo.ssid == dSSID
    }


    private fun showDisConnectDialog(content: String) {
        MyDialog.comfirm2(
            this,
            "",
            content,
            object : MyDialog.SureCallback2 {
                override fun onClick(tag: Int, dialog: CommonDialog) {
                    // The right button closes only once the phone has left the device access
                    // point; otherwise it reopens Wi-Fi settings.
                    if (tag == MyDialog.SureCallback2.LEFT) {
                        dialog.closeDialog()
                    } else {
                        if (!isConnectDevice()) {
                            dialog.closeDialog()
                        } else {
                            openWifiUser()
                        }
                    }
                }
            })?.apply {
            setCancelable(false)
            hideTitle()
            setRightTxt(getString(R.string.str_continue))
        }.let {
            dialog = it
        }
    }

    fun showConnectDialog(title: String, content: String) {
        MyDialog.comfirm2(
            this,
            title,
            content,
            object : MyDialog.SureCallback2 {
                override fun onClick(tag: Int, dialog: CommonDialog) {
                    if (tag == MyDialog.SureCallback2.LEFT) {
                        dialog.closeDialog()
                        finish()
                    } else {
                        // Lets the user join the access point manually from settings and then
                        // continue; startConfigDevice runs only once the connected SSID matches.
                        if (isConnectDevice()) {
                            dialog.closeDialog()
                            startConfigDevice()
                        } else {
                            openWifiUser()
                        }
                    }
                }
            })?.apply {
            setCancelable(false)
            setContentGravity(Gravity.CENTER_HORIZONTAL)
            setRightTxt(getString(R.string.str_continue))
        }.let {
            dialog = it
        }
    }

    override fun onSuccess(network: Network) {
        Log.e("acmeapp", "acmeapp--onSuccess")
        // The prompt is closed only if it is still showing, so a dialog that was already dismissed
        // is not touched.
        if (dialog?.isShowing == true) {
            dialog?.closeDialog()
        }
        startConfigDevice()
    }

    override fun onFailure() {
        Log.e("acmeapp", "acmeapp--onFailure")
        // Each failure spends one retry after a one-second pause, so the first attempt plus 5
        // retries allows up to 6 tries before the manual-connect prompt appears.
        if (connectRetryCount > 0) {
            lifecycleScope.launch {
                connectRetryCount --
                delay(1 * 1000)
                easyWifi.connectWifi(wifiResult, password)
            }
        } else {
            cancleDialog()
            val title = getString(R.string.str_connect_device_ap_fail_tip)
            // The hint is formatted with the access point name and password so the user can join
            // it by hand.
            val content = getString(R.string.str_connect_device_ap_tip, ssid, password)
            showConnectDialog(title, content)
        }
    }

    override fun onWifiChangeFail(action: String) {
        Log.e("acmeapp", "acmeapp--onWifiChangeFail")
        cancleDialog()
        val content = getString(R.string.str_disconnect_device_ap_fail)
        showDisConnectDialog(content)
    }

    override fun onWifiChanged(extra: String?) {
        Log.e("acmeapp", "acmeapp--onWifiChanged")
        cancleDialog()
        if (dialog?.isShowing == true) {
            dialog?.closeDialog()
        }
        // A non-null extra is treated as the device serial and passed to the success screen; null
        // opens the failure screen. Both are started through resultStarter so a 215 result can
        // close this screen too.
        if (extra != null) {
            val intent = Intent(this, ConfigDeviceSuccessActivity::class.java)
            intent.putExtra("DEVICE_SN", extra)
            resultStarter.launch(intent)
        } else {
            val intent = Intent(this, ConfigDeviceFailActivity::class.java)
            resultStarter.launch(intent)
        }
    }


    private fun connectDeviceAp() {
        // Passes no callback, so when Wi-Fi or location is off it only shows the prompt and stops
        // here.
        if (!checkIsPrepared()) {
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_wifi_name).text)) {
            koToast(getString(R.string.str_pls_input_wifi_name))
            return
        }
        // Saves the typed password under the typed network name before anything else, even if the
        // later steps fail.
        SPHelper.putStringValue(
            "WIFI_" + findViewById<EditText>(R.id.et_wifi_name).text,
            findViewById<EditText>(R.id.et_wifi_password).text.toString()
        )
        // Registered before either branch, including when the phone is already on the device
        // access point.
        easyWifi.registerNetworkCallback(ssid)
        if (!isConnectDevice()) {
            lifecycleScope.launch {
                // Resetting here gives each press of the next button a fresh 30-scan and 5-retry
                // budget.
                wifiResult = null
                connectRetryCount = 5
                searchRetryCount = 30
                showWaitDialog(false, getString(R.string.str_search_device_ap_fail_tip))
                // The scan loop sleeps between passes, so it runs on the IO dispatcher while the
                // wait dialog stays up.
                val result = withContext(Dispatchers.IO) {
                    searchDeviceWiFi()
                }
                if (result == null) {
                    cancleDialog()
                    val title = getString(R.string.str_connect_device_ap_fail_tip)
                    val content = getString(R.string.str_connect_device_ap_tip, ssid, password)
                    showConnectDialog(title, content)
                } else {
                    Log.e("acmeapp", "acmeapp--startconnect wifi")
                    showWaitDialog(false, getString(R.string.str_connect_device_ap))
                    wifiResult = result
                    easyWifi.connectWifi(wifiResult, password)
                }
            }
        } else {
            startConfigDevice()
        }
    }


    // Scans once per second until the device access point shows up or the retries run out.
    suspend fun searchDeviceWiFi(): ScanResult? {
        var result:ScanResult?

        do {
            easyWifi.startScan()
            result = null
            delay(1 * 1000)
            // ScanResult.SSID is compared without quotes, unlike the connected-network check in
            // isConnectDevice.
            for (scanResult in easyWifi.getScanResult()) {
                if (scanResult.SSID == ssid) {
                    result = scanResult
                    break
                }
            }
            // Starting from 30, the loop ends after at most 30 passes, about 30 seconds plus scan
            // time. Because it is a do-while, one pass still runs even when the count is already
            // zero.
            searchRetryCount--
        } while (result == null && searchRetryCount > 0)

        return result
    }

    private fun startConfigDevice() {
        Log.e("acmeapp", "acmeapp--startConfigDevice")
        lifecycleScope.launch {
            showWaitDialog(false, getString(R.string.str_config_device_net))
            var devSn: String? = null
            val result1 = withContext(Dispatchers.IO) {
                delay(800)
                getDeviceInfo()
            }
            // When the info request fails or returns no serial, devSn stays null. The
            // configuration request is then skipped and the failure message replaces this one.
            if (result1?.isSucceed() == true) {
                devSn = result1.getData()?.dev?.sn
            } else {
                showWaitDialog(false, getString(R.string.str_get_device_sn_fail))
            }
            var result2 = false
            if (devSn != null) {
                // This local ssid shadows the field: here it holds the bytes of the network name
                // the user typed, not the device access point name.
                val ssid = findViewById<EditText>(R.id.et_wifi_name).text.toString().toByteArray()
                // The network name is sent Base64 encoded and the password as plain text. Dhcp is
                // 1 and the address fields are sent as zeros.
                val params = mapOf(
                    "ssid" to Base64.encodeToString(ssid, Base64.DEFAULT),
                    "pass" to findViewById<EditText>(R.id.et_wifi_password).text.toString(),
                    "enable" to 1,
                    "dhcp" to 1,
                    "ip" to "0.0.0.0",
                    "mk" to "0.0.0.0",
                    "gw" to "0.0.0.0",
                    "dns1" to "0.0.0.0",
                    "dns2" to "0.0.0.0",
                    "bssid" to "",
                )
                val result2_ = withContext(Dispatchers.IO) {
                    configRemoteDevice(params)
                }
                // A null response, which the request helpers return on any exception, counts as
                // failure.
                result2 = result2_?.isSucceed() == true
            }
            if (result2 && devSn != null) {
                showWaitDialog(false, getString(R.string.str_config_device_ok_change_net))
            } else {
                showWaitDialog(false, getString(R.string.str_config_device_fail_tip_3))
            }
            // The serial is handed over only when both requests succeeded; otherwise null is
            // passed.
            easyWifi.disconnectWifi(if (result2 && devSn != null) devSn else null)
        }
    }

    /**
     * Runs the request synchronously with execute, so it must stay off the main thread;
     * startConfigDevice calls it inside Dispatchers.IO. Any exception is turned into a null
     * result.
     */
    fun getDeviceInfo(): CommonResp<DeviceInfoModel>? {
        // Targets the device's local cgi-bin base rather than the app's usual server, which only
        // answers while the phone is on the device access point.
        val result = RetrofitManager.getSpecificService(
            "http://192.168.72.1/cgi-bin/",
            false
        ).getDeviceInfo()
        try {
            val response = result?.execute()
            return RetrofitManager.transFormer<DeviceInfoModel>(response)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Uses the same synchronous pattern and device-local base as getDeviceInfo: the map is
     * converted to a request body, and any exception returns null.
     */
    fun configRemoteDevice(params: Map<String, Any>): CommonResp<Any>? {
        val result = RetrofitManager.getSpecificService(
            "http://192.168.72.1/cgi-bin/",
            false
        ).configDevice(
            RetrofitManager.switchModelToBody(params)
        )
        try {
            val response = result?.execute()
            return RetrofitManager.transFormer<Any>(response)
        } catch (e: Exception) {
            return null
        }
    }

}

/*
 * Shows one device received in the launching intent under "DEVICE_MODEL" and lets the user rename
 * it. Setup loads both models, fills the text views, then makes the name view open an edit dialog.
 * Confirming the dialog sends the new name to the server on a background thread, and the result is
 * handled on the UI thread, where success updates both models and redraws the views.
 */
package com.norbetro.online.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.videobase.info.DeviceInfo
import kotlinx.android.synthetic.main.device_info_activity.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeviceInfoActivity : BaseFragmentActivity() {

    /**
     * Model read from the intent; its rootName, when set, is the displayed name and is rewritten
     * after a successful rename.
     */
    private var deviceInfoNew: DeviceModelNew? = null
    /**
     * Converted form of deviceInfoNew that supplies the serial, the ethernet URI and the GuId used
     * by the rename request.
     */
    private var deviceInfo: DeviceInfo? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.device_info_activity)
        initData()
        refreshView()
        initListener()
    }

    private fun initListener() {
        device_name_txt.setOnClickListener { showDialog() }
    }

    private fun initData() {
        try {
            // A missing or wrongly typed extra makes this cast throw; the catch then leaves both
            // fields null and refreshView draws nothing.
            deviceInfoNew = intent.getSerializableExtra("DEVICE_MODEL") as DeviceModelNew
            deviceInfo = DeviceHelper.transformToDevice(deviceInfoNew!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshView() {
        if (deviceInfo == null) return
        device_name_txt.text = deviceInfoNew!!.rootName ?: deviceInfo!!.Name
        device_sn_txt.text = deviceInfo!!.SN
        device_ip_txt.text = deviceInfoNew!!.ip
        val eth = deviceInfo!!.EthernetURI
        // the port is the third part of the ethernet URI
        val ipoort = eth.replace("/", "").split(":")
        if (ipoort.isNotEmpty() && ipoort.size == 3) {
            device_port_txt.text = ipoort[2]
        }
    }

    fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.edit_device_name_title))
        val et = EditText(this)
        et.hint = resources.getString(R.string.please_input_new_device_name_hint)
        et.setText(device_name_txt.text.toString())
        et.isSingleLine = true
        builder.setView(et)
        builder.setNegativeButton(resources.getString(R.string.btn_canel), null)
        builder.setPositiveButton(resources.getString(R.string.btn_confirm)) { dialog, which ->
            val nameStr = et.text.toString()
            eidtDevice(nameStr)
            dialog?.cancel()
        }
        builder.create().show()
    }

    private fun eidtDevice(deviceName: String) {
        doAsync {
            val mService = RetrofitManager.getRetrofitService()
            val map = HashMap<String, String>()
            map.put("name", deviceName)
            val body = RetrofitManager.switchModelToBody(map)
            var response: CommonResp<*>? = null
            try {
                // execute() blocks this background thread; an exception leaves response null,
                // which the UI block treats as failure.
                response = RetrofitManager.transFormer(mService.modifyDeviceName(deviceInfo!!.GuId, body).execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (response != null && response!!.isSucceed) {
                    koToast(resources.getString(R.string.toast_modify_successfully))
                    // Both models are updated because refreshView shows rootName before falling
                    // back to Name.
                    deviceInfo!!.Name = deviceName
                    deviceInfoNew!!.rootName = deviceName
                    refreshView()
                } else {
                    koToast(resources.getString(R.string.toast_modify_failure) + response?.errorDescription)
                }
            }
        }
    }

}

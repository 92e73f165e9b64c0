/*
 * Binds a device, given by its serial number and a camera name, to a store. The store id, store
 * name and an optional serial come from intent extras. The user can fill the serial by scanning a
 * QR code, which needs camera and storage permission. On submit both fields are checked, then a
 * bind request runs on the IO dispatcher while a wait dialog shows. selectStore posts a sticky
 * selector request and opens the nested selector, whose single choice launches this screen for the
 * chosen store. Result code 215 from this screen makes the selector finish with 215 as well.
 */
package com.norbetro.online.activity.store

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.TopActionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class AddDeviceActivity : BaseAppCompatActivity() {

    /**
     * Stays null when the launching intent has no KEY_STORE_ID; bindDevice then returns without
     * any message.
     */
    var storeId: String? = null
    private var storeName: String? = null
    /**
     * Optional serial passed on by the selector; when present it pre-fills the serial field.
     */
    private var deviceSn: String? = null

    /**
     * initData must run before initView, because initView reads storeName and deviceSn for the
     * title and the serial field.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_adddevice)
        initData()
        initView()
    }

    private fun initData() {
        storeId = intent.getStringExtra("KEY_STORE_ID")
        storeName = intent.getStringExtra("KEY_STORE_NAME")
        deviceSn = intent.getStringExtra("DEVICE_SN")
    }

    private fun initView() {
        findViewById<TopActionBar>(R.id.top_bar).setTitle(storeName ?: "")
        // Caps the camera name at 20 characters, whether typed or pasted.
        findViewById<EditText>(R.id.et_ip_camera).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        if (deviceSn != null) {
            findViewById<EditText>(R.id.et_sn).setText(deviceSn)
        }
        findViewById<TopActionBar>(R.id.top_bar).findViewById<ImageView>(R.id.action_right)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // AddDeviceSelectorActivity answers 215 by also finishing with 215, so this
                    // action closes the selector too, not just this screen.
                    setResult(215)
                    finish()
                }
            })

        findViewById<ImageView>(R.id.iv_scan_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The scanner opens only once both permissions are granted; on rejection nothing
                // happens and the form stays as it was.
                PermissionManager.with(this@AddDeviceActivity).permission(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                )
                    .callback(object : PermissionManager.PermissionCallback() {
                        override fun onPermissionGranted() {
                            // 203 is the request code that onActivityResult matches on, and the
                            // options limit decoding to QR codes.
                            ScanUtil.startScan(
                                this@AddDeviceActivity,
                                203,
                                HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)
                                    .create()
                            )
                        }

                        override fun onPermissonReject() {
                        }
                    })
                    .request()
            }
        })
        findViewById<TextView>(R.id.tv_add_device).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bindDevice()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 203 is handled; a cancelled scan leaves the
        // serial field untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 203) {
            var obj = data?.getParcelableExtra<HmsScan>("SCAN_RESULT")
            if (obj != null) {
                var value = obj.originalValue
                if (TextUtils.isEmpty(value) == false) {
                    // 扫码内容为 "序列号:其他"，只取序列号部分
                    if (value.contains(":")) {
                        // For "ABC123:x:y", split gives [ABC123, x, y], and only ABC123 is
                        // written.
                        var splitResult = value.split(":")
                        findViewById<EditText>(R.id.et_sn).setText(splitResult[0])
                        // Puts the cursor after the inserted serial.
                        findViewById<EditText>(R.id.et_sn).setSelection(findViewById<EditText>(R.id.et_sn).text.length)
                    }
                }
            }
        }
    }

    private fun bindDevice() {
        // 检测合法性
        if (storeId == null) {
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_ip_camera).text)) {
            // The toast joins the input hint with the field label after every ':' is removed from
            // that label.
            koToast(
                this,
                getString(R.string.txt_please_input_hint) + getString(R.string.str_ip_camera_name).replace(
                    ":",
                    ""
                )
            )
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_sn).text)) {
            koToast(
                this,
                getString(R.string.txt_please_input_hint) + getString(R.string.str_device_sn).replace(
                    ":",
                    ""
                )
            )
            return
        }
        lifecycleScope.launch {
            showWaitDialog()
            // The blocking network call runs on the IO dispatcher; the dialog is shown before it
            // and dismissed after it, back on the main thread.
            var result = withContext(Dispatchers.IO) {
                val params = mapOf(
                    "sn" to findViewById<EditText>(R.id.et_sn).text.toString(),
                    "name" to findViewById<EditText>(R.id.et_ip_camera).text.toString(),
                    "storeId" to storeId!!,
                    "deviceArea" to "NOT_FLOW",
                    "storeAreaId" to arrayOf<String>(),
                    "extendDeviceRel" to true,
                    "areaStoreFlow" to 1
                )
                bindDeviceApi(params)
            }
            cancleDialog()
            // A null result means the request threw; a failed response shows the server's
            // errorDescription, or the generic request-error text if that is null.
            if (result != null && result.isSucceed()) {
                // 添加设备成功
                koToast(this@AddDeviceActivity, getString(R.string.str_add_device_success))
            } else {
                // 添加设备失败
                koToast(this@AddDeviceActivity, result?.errorDescription ?: getString(R.string.str_request_error))
            }
        }
    }

    /**
     * call.execute() blocks the calling thread, so this must be called off the main thread, as
     * bindDevice does. Any exception is printed and turned into a null return; otherwise
     * RetrofitManager.transFormer converts the response.
     */
    fun bindDeviceApi(params: Map<String, Any>): CommonResp<DeviceModelNew>? {
        val call = RetrofitManager.getRetrofitService()
            .bindStoreDevice(RetrofitManager.switchModelToBody(params))
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        /**
         * No DEVICE_SN extra is put on this intent, so the selector's onSingleChoose passes null
         * on and the serial field starts empty.
         */
        fun selectStore(context: Context) {
            // 打开选框
            var intent = Intent(context, AddDeviceSelectorActivity::class.java)
            // The event is posted sticky so it is still held when the selector started below
            // subscribes. One store node is chosen; the selector then opens the bind screen.
            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        emptyList(),
                        StoreSelectorActivity.StoreSlectorFilterParam(
                            selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_STORE),
                            singleChoose = true
                        )
                    )
                )
            )
            context.startActivity(intent)
        }
    }

    /**
     * A store selector whose single choice opens AddDeviceActivity for the picked node, and which
     * closes itself when that screen returns 215.
     */
    class AddDeviceSelectorActivity : StoreSelectorActivity() {
        // 必须在 STARTED 之前注册
        private val addDeviceLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult?) {
                    if (result?.resultCode == 215) {
                        setResult(215)
                        finish()
                    }
                }
            }
        )

        override fun onSingleChoose(node: CommonListNode) {
            // Reads the serial from this selector's own launch intent before the local intent
            // below shadows that name.
            val sn = intent.getStringExtra("DEVICE_SN")
            var intent = Intent(this, AddDeviceActivity::class.java)
            intent.putExtra("KEY_STORE_ID", node.nodeId)
            intent.putExtra("KEY_STORE_NAME", node.nodeName)
            intent.putExtra("DEVICE_SN", sn)
            // Going through the registered launcher is what delivers the 215 result to the
            // callback above.
            addDeviceLauncher.launch(intent)
        }
    }
}

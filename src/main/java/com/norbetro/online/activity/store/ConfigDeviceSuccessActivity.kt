/*
 * Shows the serial of a device that has just been configured and offers two ways on: an exit that
 * returns result code 215, or a next step that opens the add-device selector limited to a single
 * store choice. The serial goes to that screen as the DEVICE_SN extra, while the selector filter
 * travels as a sticky EventBus event. When the started screen reports 215, this screen passes the
 * same code up and closes, so the whole chain closes at once.
 */
package com.norbetro.online.activity.store

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import org.greenrobot.eventbus.EventBus

/**
 *设备配置成功页面
 */
class ConfigDeviceSuccessActivity : BaseAppCompatActivity() {
    var deviceSn: String? = ""

    /**
     * Only result code 215 is forwarded; any other result leaves this screen open.
     */
    private val lanch = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == 215) {
            setResult(215)
            finish()
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_configdevice_success)
        deviceSn = intent.getStringExtra("DEVICE_SN")
        initView()
    }

    private fun initView() {
        var msg = getString(R.string.str_device_sn_1) + " " + deviceSn
        findViewById<TextView>(R.id.tv_device_sn).text = msg
        findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            setResult(215)
            finish()
        }
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            var intent = Intent(this, AddDeviceActivity.AddDeviceSelectorActivity::class.java)
          if(deviceSn!= null) {
              intent.putExtra("DEVICE_SN", deviceSn)
          }
            // 只允许选择门店节点
            val selectParam = StoreSelectorActivity.StoreSlectorFilterParam(
                selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_STORE),
                singleChoose = true
            )
            val selectorRequestParam = SelectorRequestParam(emptyList(), selectParam)
            // Posted sticky before the launch so EventBus already holds the event when the started
            // screen subscribes.
            EventBus.getDefault().postSticky(SelectorRequestEvent(selectorRequestParam))
            lanch.launch(intent)
        }
    }
}

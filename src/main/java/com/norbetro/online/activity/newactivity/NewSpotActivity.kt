/*
 * Hosts a NewSpotFragment in content_frame_lay and picks its setup from the integer extra
 * KEY_CHOOSE_TYPE. For type 8 it shows a clock-in title and a records link, then fetches
 * attendance settings on the IO dispatcher. It adds the fragment only after they arrive, passing
 * them as arguments. Other types add the fragment right away with no arguments. A granted
 * permission result is forwarded to whichever fragment instance is held in frag.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.checkin.CheckInRecordsActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.NewSpotFragment
import com.norbetro.online.retrofit.api.AttendanceApi
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.TopActionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewSpotActivity : BaseFragmentActivity() {
    /**
     * Reassigned in initFragView to a fragment restored by the fragment manager, so permission
     * callbacks reach the instance that is actually attached.
     */
    var frag: NewSpotFragment = NewSpotFragment()
    private var chosenType = 0

    //-----------------------------------------------【一】基类必须重写函数-----------------------------------------------
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.shop_list_activity)
        findViewById<TopActionBar>(R.id.top_action_bar).setGone(true)
        // A missing extra or a null intent gives 0, which takes the default branch and the plain
        // page name.
        chosenType = intent?.getIntExtra("KEY_CHOOSE_TYPE", 0) ?: 0
        
        // 判断是否是外勤打卡
        if (chosenType == 8) {
            // 设置标题为"打卡"
            findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_clock_in))
            
            // 添加右侧打卡记录按钮
            findViewById<TopActionBar>(R.id.top_action_bar).setRightText(getString(R.string.str_note))
            findViewById<TopActionBar>(R.id.top_action_bar).findViewById<TextView>(R.id.action_right_txt).setOnClickListener {
                val intent = Intent(this, CheckInRecordsActivity::class.java)
                startActivity(intent)
            }
            
            // 调用考勤配置接口获取配置信息
            getAttendanceSettings()
        } else {
            // 其他情况使用原有的标题逻辑
            if(chosenType == 7){
                findViewById<TopActionBar>(R.id.top_action_bar).setTitle(getString(R.string.str_store_self_inspection))
            }
            
            // Non-type-8 screens pass no bundle, so the plain commit is used.
            initFragView()
        }
    }

    override fun getPageName(): String? {
        return when (chosenType) {
            7 -> "NewSpotActivity_selfcheck"
            8 -> "NewSpotActivity_check_in"
            else -> "NewSpotActivity"
        }
    }

    //-----------------------------------------------【二】私有方法集合-----------------------------------------------
    //权限回调
    override fun onMyPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // frag.onPermissionGet runs only when this check reports success; otherwise the user just
        // sees a toast asking for location permission.
        val ResultOfResult = this.requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults)
        if (ResultOfResult) {
            koToast(this.resources.getString(R.string.authority_permission_succeed))
            frag.onPermissionGet()
        } else {
            koToast(this.resources.getString(R.string.pls_authority_location_permission))
        }
    }

    private fun initFragView(bundle: Bundle? = null) {
        // After the activity is recreated, the manager already holds the fragment. Reusing it
        // avoids adding a second copy on top and keeps frag pointing at the live instance.
        val restored = supportFragmentManager.findFragmentById(R.id.content_frame_lay) as? NewSpotFragment
        if (restored != null) {
            frag = restored
            return
        }
        if (bundle != null) {
            // Arguments are set before the add transaction, while the fragment is not yet
            // attached.
            frag!!.arguments = bundle
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.content_frame_lay, frag!!)
        if(bundle != null) {
            // On type 8 this runs after a network call that may finish once state is saved;
            // commitAllowingStateLoss avoids the exception commit would throw then.
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            fragmentTransaction.commit()
        }
    }
    
    private fun getAttendanceSettings() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO){
                AttendanceApi().getAttendanceSettings()
            }
            // On a null response, a failure or null data, no fragment is added and only an error
            // toast shows.
            if (resp != null && resp.isSucceed() && resp.data != null) {
                // 获取成功，传递配置信息给Fragment
                val bundle = Bundle()
                bundle.putSerializable("KEY_ATTENDANCE_CONFIG", resp.data)
                initFragView(bundle)
            } else {
                this@NewSpotActivity.koToast(getString(R.string.str_request_error))
            }
        }
    }
}

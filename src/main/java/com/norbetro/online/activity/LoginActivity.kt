/*
 * Runs the sign-in screen. It fills the enterprise code, user name and decrypted password from
 * SPHelper. Login stays blocked behind a consent flag stored under "PRIVACY_STATE" (1 agreed, 0
 * not). A title tap can switch the server base URL when AppConfig allows it. Pressing login checks
 * the three fields, runs LoginHelper.doLogin on a single-thread executor, then returns to the UI
 * thread to open MainActivity or AlterPwdActivity based on the returned password status, and the
 * executor is shut down in onDestroy.
 */
package com.norbetro.online.activity

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.activity.resetpsswd.InputEnterpriseCodeActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.config.AppConfig
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.data.DataManager
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.permission.requestresult.RequestPermissionsResultSetApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.upgrade.UpdateManager
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.PrivacyDialog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.act
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * @功能:登录页面
 */
class LoginActivity : BaseActivity() {
    // 设定线程池数量为1
    var singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    var requestPermissions: RequestPermissions = RequestPermissions.getInstance()
    /**
     * Checks the grant results in onRequestPermissionsResult and decides which of the two toasts
     * appears.
     */
    var requestPermissionsResult: RequestPermissionsResultSetApp = RequestPermissionsResultSetApp.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        initListener()

        // 检查更新
        if (intent.getBooleanExtra("update", true)) {
            // The "update" extra defaults to true, so an intent without it triggers the check, and
            // only callers that pass false skip it.
            UpdateManager.getInstance().checkUpdateMainBranch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is read again on every resume, so the checkbox shows the stored value after
        // returning from another screen. Setting isChecked can fire the listener from
        // initListener, which writes the same value back.
        val agreeStatus = SPHelper.getIntValue("PRIVACY_STATE", 0)
        rb_agree.isChecked = agreeStatus == 1
    }

    private fun initView() {
        // Each entry's visibility comes from a boolean resource, so builds can change which links
        // appear without code changes.
        privacy_btn.setGone(resources.getBoolean(R.bool.config_showPrivacy))
        register_txt.setGone(resources.getBoolean(R.bool.config_showRegister))
        forget_txt.setGone(resources.getBoolean(R.bool.config_showForgetPwd))
        privacy_lay.setGone(resources.getBoolean(R.bool.config_showPrivacy))

        //TextView文字加下划线
        privacy_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        privacy_btn.paint.isAntiAlias = true//抗锯齿
        val privacyTxt = getString(R.string.privacy_and_policy) + "、"
        privacy_btn.text = privacyTxt

        use_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        use_btn.paint.isAntiAlias = true//抗锯齿
        val userTxt = getString(R.string.str_user_service_protocol) + "、"
        use_btn.text = userTxt

        thirty_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        thirty_btn.paint.isAntiAlias = true//抗锯齿

        //本地保存的登录信息
        val comCode = SPHelper.getStringValue(USER_LOGIN_COM)
        val userName = SPHelper.getStringValue(USER_LOGIN_NAME)
        val userPassword = SPHelper.getStringValue(USER_LOGIN_PASS)
        enterprise_edit.setTxt(comCode ?: "")
        name_deit.setTxt(userName ?: "")
        // The saved value is ciphertext. It is decrypted with the same key string that login2 uses
        // for AesUtil.Encrypt, so the two must change together.
        psswd_edit.setTxt(AesUtil.Decrypt(userPassword, "1111111111111111"))
        val agreeStatus = SPHelper.getIntValue("PRIVACY_STATE", 0)
        // On the first matched branch the enterprise field is fixed and registration is hidden.
        // The privacy dialog is never offered at start there, whatever PRIVACY_STATE holds.
        when (MyApp.getCurrentBranch()) {
            "chehemei_version" -> {
                enterprise_edit.setTxt("示例企业")
                enterprise_edit.disableEdit()
                register_txt.visibility = View.GONE
                // The params object is changed in place: forget_txt loses its right alignment and
                // becomes horizontally centred.
                val params = forget_txt.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            else -> {
                // Both conditions are needed. When config_showPrivacy is false, the dialog never
                // appears even without consent, which matches the login button's check.
                if (agreeStatus == 0 && resources.getBoolean(R.bool.config_showPrivacy)) {
                    showPrivacyDialog()//未同意隐私政策时，展示隐私政策
                }
            }
        }
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog(this@LoginActivity)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        // The dialog can be closed neither by back nor by an outside touch, so it only closes
        // through its agree or disagree callback. This handler itself never writes PRIVACY_STATE.
        dialog.setCancelable(false)
        dialog.setOnClickListener { isAgree ->
            if (isAgree) {
                // In this class, MyApp.initSDK is called only after the user agrees here.
                MyApp.initSDK()
                dialog.dismiss()
            } else {
                dialog.dismiss()
                showUserConfirmDialog()
            }
        }
    }

    /**
     * The left button finishes the activity, and any other tag reopens the privacy dialog.
     * Disagreeing therefore cycles between the two dialogs until the user agrees or exits.
     */
    private fun showUserConfirmDialog() {
        val dialog = MyDialog.comfirm(this@LoginActivity, "", getString(R.string.privacy_disagree_warning), object : MyDialog.SureCallback {
            override fun onClick(tag: Int) {
                if (tag == MyDialog.SureCallback.LEFT) {
                    this@LoginActivity.finish()
                } else {
                    showPrivacyDialog()
                }
            }
        })
        // The returned dialog reference is nullable, so each setup call is skipped when it is
        // null.
        dialog?.setCancelable(false)
        dialog?.hideTitle()
        dialog?.setLeftTxt(getString(R.string.str_exit_app))
        dialog?.setRightTxt(getString(R.string.str_view_privacy))
    }

    /**
     * 动态获取权限：请求
     */
    private fun requestPermissions(): Boolean {
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE)
        // Returns whatever the helper reports for ResultCode1. The grant outcome itself arrives
        // later, in onRequestPermissionsResult.
        return requestPermissions.requestPermissions(this, permissions, PermissionUtils.ResultCode1)
    }

    /**
     * 动态获取权限：结果集
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode is not checked, so every permission result shows a success or failure toast
        // based on the helper's verdict.
        val isAuthorityAppReReturn = requestPermissionsResult.doRequestPermissionsResult(this@LoginActivity, permissions, grantResults)
        if (isAuthorityAppReReturn) {
            koToast(this, resources.getString(R.string.authority_permission_succeed))
        } else {
            //未获取到权限，提示授权
            koToast(this, resources.getString(R.string.pls_authority_permission))
        }
    }

    private fun initListener() {
        // Each of the three links opens PrivacyActivity with its page address passed under
        // KEY_SHOW_URL.
        privacy_btn.setOnClickListener {
            startActivity<PrivacyActivity>(
                    "KEY_SHOW_URL" to "https://static.vendor.example/privacy/App%E7%AB%AF%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html")
        }
        use_btn.setOnClickListener {
            startActivity<PrivacyActivity>(
                    "KEY_SHOW_URL" to "https://static.vendor.example/privacy/%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html")
        }
        thirty_btn.setOnClickListener {
            startActivity<PrivacyActivity>(
                    "KEY_SHOW_URL" to "https://static.vendor.example/privacy/%E7%AC%AC%E4%B8%89%E6%96%B9%E5%85%B1%E4%BA%AB%E4%B8%AA%E4%BA%BA%E4%BF%A1%E6%81%AF%E6%B8%85%E5%8D%95.html")
        }
        //允许自定义地址时，点击标题可切换服务器地址
        login_title_txt.setOnClickListener {
            // Works only when AppConfig.useSelfConfigUrl is set; otherwise tapping the title does
            // nothing.
            if (AppConfig.useSelfConfigUrl) {
                // Stays -1 when the saved URL matches no entry. If the saved URL equals the third
                // entry's url, it becomes 2. With duplicate urls, the last match wins.
                var position = -1
                val currentConfig = SPHelper.getStringValue("APP_CONFIG_URL", "")
                val dataList = NetWorkHelper.configBaseUrlBean
                val urlList = mutableListOf<String>()
                dataList.forEachIndexed { index, it ->
                    if (it.url == currentConfig) {
                        position = index
                    }
                    // Each row reads name：url, and null parts are shown as empty.
                    urlList.add("${it.name ?: ""}：${it.url ?: ""}")
                }
                val dialog = CommonListChooseDialog(this)
                dialog.currentSelection = position
                dialog.setTitleTxt(resources.getString(R.string.choose_services_site))
                dialog.setContentList(urlList)
                dialog.setLis(object : CommonListChooseDialog.OnItemChooseListener {
                    override fun onItemChoose(position: Int) {
                        // The callback's position shadows the outer one and indexes dataList
                        // directly, so row order must match urlList. After saving, it clears
                        // LoginHelper's login tag and calls RetrofitManager.resetService before
                        // closing.
                        SPHelper.putStringValue("APP_CONFIG_URL", dataList[position].url
                                ?: "")
                        LoginHelper.getInstance().clearLoginTag()
                        RetrofitManager.resetService()
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }

        //登录
        login_txt.setOnClickListener {
            // Consent is read from storage, so the checkbox's latest write decides. When
            // config_showPrivacy is false, login proceeds regardless of the flag.
            val agreeStatus = SPHelper.getIntValue("PRIVACY_STATE", 0)
            if (resources.getBoolean(R.bool.config_showPrivacy) && agreeStatus == 0) {
                koToast(this, getString(R.string.str_privacy_agree_tip))
            } else {
                login2()
            }
        }
        //注册
        register_txt.setOnClickListener {
            startActivity<RegisterActivity>()
        }
        //忘记密码
        forget_txt.setOnClickListener {
            startActivity<InputEnterpriseCodeActivity>()
        }
        //原生checkbox选择改变监听
        rb_agree.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Writes through immediately, and this is the value that onResume and the login
                // check read back.
                SPHelper.putIntValue("PRIVACY_STATE", 1)
            } else {
                SPHelper.putIntValue("PRIVACY_STATE", 0)
            }
        }
    }

    /**
     * 执行登录逻辑
     */
    private fun login2() {
        // Fields are checked in the order enterprise, name, password. The first one that is empty
        // after trim (so whitespace-only counts) shows its hint and stops the login.
        if (TextUtils.isEmpty(enterprise_edit.txt.trim())) {
            ToastUtils.show(act, resources.getString(R.string.login_org_hint))
            return
        }
        if (TextUtils.isEmpty(name_deit.txt.trim())) {
            ToastUtils.show(act, resources.getString(R.string.login_name_hint))
            return
        }
        if (TextUtils.isEmpty(psswd_edit.txt.trim())) {
            ToastUtils.show(act, resources.getString(R.string.login_psswd_hint))
            return
        }
        showWaitDialog()
        // Runs on singleThreadPool, so repeated taps queue logins one after another rather than in
        // parallel.
        doAsync(null, singleThreadPool) {
            // reLoginTag is cleared before the call and set back to true only on a success with
            // normal status, on the UI thread.
            MyApp.reLoginTag = false
            val resp = LoginHelper.getInstance().doLogin(name_deit.txt.trim(),
                    enterprise_edit.txt.trim(), AesUtil.Encrypt(psswd_edit.txt.trim(), "1111111111111111"), true)
            if (resp != null && resp.isSucceed) {
                // A missing data or status falls back to NoPwdValidStatus, which is treated like
                // NORMAL. For example, data = null leads to both refreshData and the MainActivity
                // route.
                val pwdValidStatus = resp.data?.pwdValidStatus
                        ?: NoPwdValidStatus
                // refreshData runs on the worker thread before the switch to the UI thread, so its
                // call has already returned when MainActivity is started.
                if (pwdValidStatus == PwdValidStatusNormal || NoPwdValidStatus == pwdValidStatus) {
                    //不需要维护密码，才可以调用初始化数据
                    DataManager.getInstance().refreshData()
                }
            }
            uiThread {
                // The wait dialog is cancelled first, on every outcome.
                cancelDialog()
                if (resp != null && resp.isSucceed) {
                    // Repeats the background check, so both threads agree on which responses count
                    // as normal.
                    val pwdValidStatus = resp.data?.pwdValidStatus
                            ?: NoPwdValidStatus
                    if (pwdValidStatus == PwdValidStatusNormal || NoPwdValidStatus == pwdValidStatus) {
                        MyApp.reLoginTag = true
                        koToast(this@LoginActivity, resources.getString(R.string.toast_login_sucess))
                        //登录成功，跳转主页
                        startActivity<MainActivity>("update" to false)
                        // Removes the login screen once MainActivity has been started with
                        // update=false.
                        finish()
                    } else {
                        // Any other status keeps this screen open and opens AlterPwdActivity,
                        // passing the enterprise security level ("LOW" when absent) and the raw
                        // status.
                        val intent = Intent(this@LoginActivity, AlterPwdActivity::class.java)
                        intent.putExtra("pwdLevel", resp.data?.enterprise?.securityLevel
                                ?: "LOW")
                        intent.putExtra("pwdValidStatus", pwdValidStatus)
                        startActivity(intent)
                    }
                } else {
                    val error = resp?.errorDescription
                    // A null response, a null or empty errorDescription, or the literal text
                    // "null" all fall back to the generic failure string; otherwise the server's
                    // text is shown.
                    koToast(this@LoginActivity, (if (TextUtils.isEmpty(error) || "null" == error) resources.getString(R.string.toast_login_faild) else error).toString())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Resets the LOGIN_STATS flag to false each time the screen starts.
        SPHelper.putBooleanValue(AppConfig.LOGIN_STATS, false)
    }

    /**
     * Left empty, so this activity adds nothing in this hook.
     */
    override fun addIntoRecorder() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown accepts no new tasks but lets an already queued login run to completion.
        singleThreadPool.shutdown()
    }

    companion object {
        /**
         * Compared against resp.data.pwdValidStatus. NoPwdValidStatus is only a local fallback for
         * a missing value.
         */
        const val PwdValidStatusNormal = "NORMAL"
        const val NoPwdValidStatus = "NoPwdValidStatus"
        /**
         * Storage key names. Within this class, only USER_LOGIN_COM, USER_LOGIN_NAME and
         * USER_LOGIN_PASS are read, through SPHelper.
         */
        const val USER_NAME = "USERNAME"
        const val USER_ORGANIZATION = "USERORGANIZATION"
        const val USER_NICK_NAME = "USERNICKNAME"
        const val USER_ID = "USERID"
        const val USER_JOB = "USERJOB"
        const val USER_AUTHORITIES = "USERAUTHORITIES"
        const val YD_BLACK_TYPE_ID = "YDBLACKTYPEID"
        const val USER_TRADE = "USER_TRADE_VEHICLE"
        const val USER_TOKEN = "USERTOKEN"
        const val USER_ORIGINALID = "USERORIGINALID"
        const val USER_UUID = "USERUUID"
        const val USER_LOGIN_COM = "USER_LOGIN_COM"
        const val USER_LOGIN_NAME = "USER_LOGIN_NAME"
        const val USER_LOGIN_PASS = "USER_LOGIN_PASS"
        const val USER_PASSWORD_LEVEL = "USER_PASSWORD_LEVEL"
        const val USER_REFRESH_TOKEN = "USER_REFRESH_TOKEN"
        const val USER_ENTERPRISE_CODE = "USER_ENTERPRISE_CODE"
    }
}

/*
 * Runs the step of a password reset that finds the phone number bound to an account. The user
 * enters an enterprise code and a child account, and the app looks up that account's phone number
 * with a blocking Retrofit call on a background thread. The click listener set in onCreate runs
 * findPhoneNumber, which checks both fields and shows the wait dialog. It then runs the call in
 * doAsync and returns to the UI thread to close the dialog. From there it either opens
 * SendSmsActivity, passing the lookup results as extras under the companion keys, or shows an
 * error.
 */
package com.norbetro.online.activity.resetpsswd

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PhoneNumberModel
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.LoginEditTxt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class InputEnterpriseCodeActivity:BaseActivity(){

    /**
     * Extra keys for the Intent that carries the lookup results to SendSmsActivity.
     */
    companion object {
        const val ENTERPRISE_CODE = "enterprise_code"
        const val CHILD_ACCOUNT = "child_account"
        const val PHONE_NUMBER = "phone_number"
        const val SMS_NUMBER = "sms_number"
        const val YD_CURRENT_PWDLEVEL = "YD_CURRENT_PWDLEVEL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.input_enterprisecode_activity)
        this.initListener()
    }

    private fun initListener(){
        findViewById<ClickEffectTextView>(R.id.btn_ok).setOnClickListener {
            this.findPhoneNumber()
        }
    }

    private fun findPhoneNumber(){
        // Both inputs are trimmed, so a field holding only spaces counts as empty and fails the
        // checks below.
        val enterpriseCode = findViewById<LoginEditTxt>(R.id.et_enterprise_num).txt.trim()
        val childAcc = findViewById<LoginEditTxt>(R.id.et_child_account).txt.trim()

        // The checks run in order, so if both fields are empty only the enterprise-code hint is
        // shown.
        if (TextUtils.isEmpty(enterpriseCode)){
            koToast(findStrByResId(R.string.login_enterprise_num_hint));
            return
        }
        if(TextUtils.isEmpty(childAcc)){
            koToast(findStrByResId(R.string.login_name_hint));
            return
        }

        // The dialog shown here is closed by cancelDialog inside uiThread on every path, including
        // after a failed request.
        this.showWaitDialog()
        doAsync {
            val model = RetrofitManager.getRetrofitService().getPhoneNumberByAccount(enterpriseCode, childAcc)
            var commResp = PhoneNumberModel()
            try {
                // execute() blocks until the response arrives, which is why the call runs inside
                // doAsync and not on the UI thread.
                val response = model.execute()
                commResp = response.body()!!
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                cancelDialog()
                if(commResp.status){
                    val intent = Intent(this@InputEnterpriseCodeActivity,
                            SendSmsActivity::class.java)
                    intent.putExtra(ENTERPRISE_CODE, enterpriseCode)
                    intent.putExtra(CHILD_ACCOUNT, childAcc)
                    intent.putExtra(PHONE_NUMBER,commResp.mobile)
                    intent.putExtra(YD_CURRENT_PWDLEVEL,commResp.securityLevel)
                    this@InputEnterpriseCodeActivity.startActivity(intent)
                    this@InputEnterpriseCodeActivity.overridePendingTransition(
                            R.anim.slide_left_in, R.anim.slide_left_out)
                    // Finishing after startActivity removes this screen from the back stack, so
                    // pressing back on the next screen does not return here.
                    this@InputEnterpriseCodeActivity.finish()
                }else{
                    // This is an exact match against one fixed server message, which gets a
                    // dialog; any other errorMsg is shown as a toast.
                    if(commResp.errorMsg == "该用户未绑定手机"){
                        val dialog = CommonWarningDialog.Builder(this@InputEnterpriseCodeActivity)
                                .setStrs("账号未绑定手机号!","如需修改验证码接收手机号，请联系管理员并至平台[配置管理]-[员工管理]中修改",
                                        this@InputEnterpriseCodeActivity.resources.getString(R.string.btn_canel),
                                        this@InputEnterpriseCodeActivity.resources.getString(R.string.btn_confirm))
                                .setLis(object:CommonWarningDialog.CommonWarningClickListener{
                                    override fun onLeftClick() {
                                    }

                                    override fun onRightClick() {
                                    }
                                })
                                .create()
                        dialog.show()
                    }else{
                        this@InputEnterpriseCodeActivity.koToast(commResp.errorMsg);
                    }
                }
            }
        }
    }
}

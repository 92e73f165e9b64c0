/*
 * Lets a user reset a forgotten password by entering an enterprise number, account name, phone
 * number, SMS code and a new password twice. Two buttons drive it: one requests the SMS code, the
 * other sends the reset request. Each request shows a wait dialog, runs the blocking Retrofit call
 * inside doAsync, then handles the result in uiThread, where the dialog is closed. A successful
 * code request is reported to smsCbk; a successful reset opens LoginActivity and closes this
 * screen.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.minterface.SmsInterFace
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.Util
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_forgetpwd.*
import org.jetbrains.anko.act
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import retrofit2.Call

/**
 * @description 重置密码
 */
class ResetPsswdActivity : BaseActivity() {
    /**
     * Set in initListener from the et_pwd view; sendSms calls onSmsResp(true) on it only after a
     * successful code request.
     */
    var smsCbk:SmsInterFace?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgetpwd)
        // Must follow setContentView, because the synthetic view references used by the listeners
        // need the inflated layout.
        initListener()
    }

    /**
     * 事件监听
     */
    private fun initListener() {
        //重置密码验证码sms
        smsCbk = et_pwd as SmsInterFace
        btn_ok.setOnClickListener({
           resetPsswd()
        })

        //发送验证码
        et_code.findViewById<TextView>(R.id.confirm_code_txt).setOnClickListener {
            sendSms()
        }
    }

    /**
     * 重置密码
     */
    private fun resetPsswd() {
        // Checks run in this order and stop at the first failure, so only one toast appears; every
        // value is trimmed before it is checked.
        if(TextUtils.isEmpty(et_enterprise_num.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_enterprise_num_hint))
            return
        }

        if(TextUtils.isEmpty(et_name.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_name_hint))
            return
        }

        // The phone number is checked with Util.isPhone rather than for emptiness, so a blank
        // field fails here too.
        if(!Util.isPhone(et_phone_num.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_txt_right_phone))
            return
        }

        if(TextUtils.isEmpty(et_code.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_confirm_txt_hint))
            return
        }

        if(TextUtils.isEmpty(et_pwd.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_psswd_hint))
            return
        }

        // 密码长度须为 6-16 位
        if(6 > et_pwd.getTxt().toString().trim().length || 16 < et_pwd.getTxt().toString().trim().length){
            // For example, a 5-character password fails here, while lengths 6 and 16 both pass.
            ToastUtils.show(act, resources.getString(R.string.txt_pwd_num))
            return
        }

        if(TextUtils.isEmpty(et_affirm_pwd.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_submit_psswd_hint))
            return
        }

        // Both values are trimmed first, so passwords that differ only in leading or trailing
        // spaces count as equal.
        if(!TextUtils.equals(et_pwd.getTxt().toString().trim(),et_affirm_pwd.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_equel_psswd_hint))
            return
        }
        // The dialog is closed in the uiThread block on both the success and failure paths.
        showWaitDialog()
        val params:HashMap<String,String> = HashMap<String,String>()
        params.put("enterpriseCode",et_enterprise_num.getTxt().toString().trim())
        params.put("account",et_name.getTxt().toString().trim())
        params.put("captcha",et_code.getTxt().toString().trim())
        params.put("mobile",et_phone_num.getTxt().toString().trim())
        // Only the password is encrypted with AesUtil.Encrypt; the other fields are sent as
        // entered.
        params.put("password", AesUtil.Encrypt(et_pwd.getTxt().toString().trim(), "YOUR_AES_KEY_16B"))

        doAsync {
            val call : Call<String> = RetrofitManager.getRetrofitService().resetPsswd(RetrofitManager.switchModelToBody(params))
            // Stays 0 if execute throws, so a network error falls through to the failure toast.
            var isCode : Int = 0
            var commonResp: CommonResp<*>? = null
            try {
                // execute blocks the thread, which works here because doAsync runs this block off
                // the main thread.
                val response = call.execute()
                isCode = response.code()
                commonResp = RetrofitManager.transFormer(response)
            }catch (e:Exception){
                e.printStackTrace()
            }

            uiThread {
                cancelDialog()
                // Success needs HTTP 200 and a response body that reports success.
                if(isCode == 200 && commonResp?.isSucceed() == true){
                    this@ResetPsswdActivity.koToast(resources.getString(R.string.toast_pwd_alter_sucess))
                    startActivity<LoginActivity>()
                    // Finishing removes this screen, so pressing back from the login screen does
                    // not return to it.
                    finish()
                }else{
                    this@ResetPsswdActivity.koToast(resources.getString(R.string.toast_pwd_alter_faild))
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private fun sendSms(){
        //检查手机号匹配规则
        if(!Util.isPhone(et_phone_num.getTxt().toString().trim())){
            ToastUtils.show(act, resources.getString(R.string.login_txt_right_phone))
            return
        }
        showWaitDialog()
        doAsync {
            // The request sends the type string together with the phone number, account name,
            // enterprise number and RegisterActivity.clientId.
            val call : Call<String> = RetrofitManager.getRetrofitService().sendSms("RESET_PASSWORD",
                    et_phone_num.getTxt().toString().trim(),et_name.getTxt().toString().trim(),et_enterprise_num.getTxt().toString().trim(),RegisterActivity.clientId)


            var commonResp: CommonResp<*>? = null
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                // Unlike the reset path, this check ignores the HTTP code and relies only on the
                // parsed response.
                if(commonResp?.isSucceed() == true){
                    smsCbk?.onSmsResp(true)
                    this@ResetPsswdActivity.koToast(resources.getString(R.string.toast_code_send_sucess))
                }else{
                    var info = commonResp?.errorDescription
                    // An error description that is null, empty or the literal text "null" is
                    // replaced by the generic send-failure message.
                    if(TextUtils.isEmpty(info) || "null"== info){
                        info = resources.getString(R.string.toast_code_send_faild)
                    }
                    this@ResetPsswdActivity.koToast(info.toString())
                }
                cancelDialog()
            }
        }
    }
}

/*
 * Manages the signed-in session against the backend: logging in with account, enterprise code and
 * password, refreshing the token, logging out, and reporting foreground or background state, all
 * through blocking Retrofit calls. A successful login or refresh writes the response into
 * DataManager, both Retrofit managers' authorization and SharedPreferences keys via SPHelper, then
 * refreshes authorities. An unsuccessful response clears cached session fields where asked and
 * sends the user to the login screen. reLogin replays doLogin with the credentials saved by an
 * earlier login, and the has*FlowModule checks read the comma-separated authModules of the
 * in-memory login response.
 */
package com.norbetro.online.util

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.norbetro.online.R
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.DataManager
import com.norbetro.online.jpush.TagAliasOperatorHelper
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AppUpdateRequest
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.LoginRequest
import com.norbetro.online.retrofit.model.LoginResp
import com.norbetro.online.util.authority.AuthorityHelper

class LoginHelper {

    /**
     * 登录
     * @param clearCacheWhenFailed 是否在登录失败的时候清除登录的Cache
     */
    fun doLogin(account: String?, enterprise: String?, pss: String?, clearCacheWhenFailed: Boolean = false): CommonResp<LoginResp>? {
        // call.execute() below is synchronous, so doLogin blocks the calling thread and must not
        // run on the Android main thread.
        val service = RetrofitManager.getRetrofitService()

        var resp: CommonResp<LoginResp>? = null

        RetrofitManager.resetAuthorization()
        val reqBody = LoginRequest().apply {
            this.account = account
            deviceType = "ANDROID"
            deviceSystem = Build.VERSION.RELEASE//操作系统版本号
            enterpriseCode = enterprise
            password = pss
            functionVersion = "1"
            appVersion = MyApp.mContext.versionName
            model = Build.MODEL
        }
        val call = service.login(RetrofitManager.switchModelToBody(reqBody))
        try {
            // Any exception from the request or from transFormer returns null straight away, so
            // neither the cache nor navigation is touched; only a completed but unsuccessful
            // response reaches the else branch.
            val execute = call.execute()
            resp = RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }


        // A null result from transFormer and a response whose isSucceed is false are both handled
        // as a failed login.
        if (resp != null && resp.isSucceed) {
            DataManager.getInstance().loginResp = resp.data
            RetrofitManager.refreshRetrofit(resp.getData())
            //刷新新的Retrofit
            RetrofitManagerNew.getInstance().addAuth("${resp.data?.tokenType}${resp.data?.accessToken}")
            //auth  添加
            val auth = "${resp.data?.tokenType}${resp.data?.accessToken}"
            SPHelper.putStringValue(USER_AUTH,auth)

            // refreshLoginSPCache stores the profile fields and refreshAuthModules updates the
            // process inspection flag and availableDuration from the same response.
            refreshLoginSPCache(resp)
            refreshAuthModules(resp)

            //记录登录的账号密码  公司
            SPHelper.putStringValue(USER_LOGIN_COM, reqBody.enterpriseCode ?: "")
            // Account, enterprise code and password are saved so reLogin can replay this login
            // later; a null value is stored as an empty string.
            SPHelper.putStringValue(USER_LOGIN_NAME, reqBody.account ?: "")
            SPHelper.putStringValue(USER_LOGIN_PASS, reqBody.password ?: "")

            var roles = resp.data?.roles ?: ""
            // contains is a substring test on the roles string, so for example "ADMIN,SUPER_ADMIN"
            // sets the flag to true.
            if (roles.contains("SUPER_ADMIN")) {
                SPHelper.putBooleanValue(USER_LOGIN_SUPER_ADMIN, true)
            } else {
                SPHelper.putBooleanValue(USER_LOGIN_SUPER_ADMIN, false)
            }
            SPHelper.putBooleanValue(USER_LOGIN_STATUS, true)

            //刷新权限
            AuthorityHelper.refreshAuthority()
            // The push alias is bound to the user's originalId only on a successful full login;
            // refreshToken does not do this.
            TagAliasOperatorHelper.getInstance().setAlis(resp.data?.originalId)

        } else {
            // clearLoginTag(false) keeps USER_LOGIN_PASS, so a later reLogin still has the saved
            // password.
            if (clearCacheWhenFailed) {
                clearLoginTag(false)
            }

            // Navigation to the login screen happens on every unsuccessful response, whatever
            // clearCacheWhenFailed is.
            MyApp.jumpToLoginAcitivity()
        }
        return resp
    }

    /**
     * 只刷新登录接口的基础的内容
     */
    fun refreshLoginSPCache(commonResp: CommonResp<LoginResp>?) {
        // Every field falls back to an empty string when the response, data or enterprise is null,
        // so a null argument blanks these keys rather than leaving old values.
        SPHelper.putStringValue("USERID", commonResp?.data?.userId ?: "")//用户ID
        SPHelper.putStringValue("USERORIGINALID", commonResp?.data?.originalId ?: "")//用户id original
        SPHelper.putStringValue("USERNAME", commonResp?.data?.account ?: "")
        SPHelper.putStringValue("USERTOKEN", commonResp?.data?.accessToken ?: "")
        SPHelper.putStringValue("USER_REFRESH_TOKEN", commonResp?.data?.refreshToken ?: "")
        SPHelper.putStringValue("USERORGANIZATION", commonResp?.data?.enterprise?.id ?: "")
        SPHelper.putStringValue("USERUUID", commonResp?.data?.enterprise?.uuid ?: "")
        SPHelper.putStringValue("USERJOB", commonResp?.data?.enterprise?.name ?: "")
        SPHelper.putStringValue("USERNICKNAME", commonResp?.data?.nickname ?: "")//用户昵称
        SPHelper.putStringValue("USERAUTHORITIES", commonResp?.data?.authorities ?: "")//权限列表

        SPHelper.putStringValue("USER_TRADE_VEHICLE", commonResp?.data?.enterprise?.tradeCode ?: "")//用户所属行业
        //用户密码安全等级
        SPHelper.putStringValue("USER_PASSWORD_LEVEL", commonResp?.data?.enterprise?.securityLevel ?:
        "")
        //首页迭代  NEW OLD
        SPHelper.putStringValue(NAVIGATIONSTATUS, commonResp?.data?.navigationStatus ?: "OLD")

        //公司编码
        SPHelper.putStringValue("USER_ENTERPRISE_CODE", commonResp?.data?.enterprise?.code ?: "")

    }

    /**
     * 只替换权限
     */
    fun refreshAuthModules(commonResp: CommonResp<LoginResp>?) {
        // A missing enterprise or module list gives false for process inspection and 0 for
        // availableDuration.
        val enterprise = commonResp?.data?.enterprise

        //流程巡检模块
        PatrolProcessManager.setProcessInspectionCommon(enterprise?.authModules?.contains(PROCESS_INSPECTION_COMMON) ?: false)

        DataManager.getInstance().availableDuration = enterprise?.availableDuration ?: 0
    }

    fun clearLoginTag(resetPsswd: Boolean = false) {
        // The in-memory response is replaced with a new LoginResp, not null, so DataManager
        // readers still get an object.
        DataManager.getInstance().loginResp = LoginResp()
        // The literal equals the USER_LOGIN_STATUS constant; USER_LOGIN_NAME and USER_LOGIN_COM
        // are not cleared here.
        SPHelper.putBooleanValue("USER_LOGIN_STATUS", false)
        //清除掉登录保存的参数，让用户重新登录
        if (resetPsswd) {
            // Only a true resetPsswd removes the saved password, which stops reLogin and
            // refreshToken from sending it again.
            SPHelper.putStringValue("USER_LOGIN_PASS", "")
        }

        SPHelper.putStringValue("USERID", "")//用户ID
        SPHelper.putStringValue("USERORIGINALID", "")//用户id original
        SPHelper.putStringValue("USERNAME", "")
        SPHelper.putStringValue("USERTOKEN", "")
        SPHelper.putStringValue("USER_REFRESH_TOKEN", "")
        SPHelper.putStringValue("USERORGANIZATION", "")
        SPHelper.putStringValue("USERUUID", "")
        SPHelper.putStringValue("USERJOB", "")
        SPHelper.putStringValue("USERNICKNAME", "")
        SPHelper.putStringValue("USERAUTHORITIES", "")
        SPHelper.putStringValue("USER_TRADE_VEHICLE", "")

        SPHelper.putStringValue("USER_ENTERPRISE_CODE", "")//公司唯一标识符
    }

    /**
     * 从本地读取得到账号 公司 密码 重新登录
     * 如果登录失败且clearCacheWhenFailed为true   清除本地保存的登录标记
     */
    fun reLogin(clearCacheWhenFailed: Boolean = false): CommonResp<LoginResp>? {
        // These keys are written only by a successful doLogin, so before one succeeds reLogin
        // sends whatever SPHelper returns for unset keys.
        val log_name = SPHelper.getStringValue(USER_LOGIN_NAME)
        val log_com = SPHelper.getStringValue(USER_LOGIN_COM)
        val log_pass = SPHelper.getStringValue(USER_LOGIN_PASS)
        //执行登陆
        return doLogin(log_name, log_com, log_pass, clearCacheWhenFailed)
    }


    fun getLoginState(): Boolean {
        // Reports false when the key was never written.
        return SPHelper.getBooleanValue(USER_LOGIN_STATUS, false)
    }

    fun getIsSuperAdmin(): Boolean {
        return SPHelper.getBooleanValue(USER_LOGIN_SUPER_ADMIN, false)
    }


    fun logOut() {
        //解绑token
        RetrofitManager.resetAuthorization()

        // The logout request carries the token still in SharedPreferences; this method does not
        // clear those keys.
        val call = RetrofitManager.getRetrofitService()
                .logOut(SPHelper.getStringValue("USERTOKEN"))
        try {
            val execute = call.execute()

        } catch (e: Exception) {
            // A failed logout request is only printed; the local Retrofit reset below runs either
            // way.
            e.printStackTrace()
        }
        RetrofitManager.refreshRetrofit(null)
    }

    /**传入refreshToken进行刷新操作*/
    fun refreshToken(refreshToken: String? = null): CommonResp<LoginResp>? {
        RetrofitManager.resetAuthorization()

        // Example: refreshToken() or refreshToken("") falls back to the stored USER_REFRESH_TOKEN;
        // if that is empty too, no request is made, resp stays null and the failure branch runs.
        var refresh = refreshToken
        if (TextUtils.isEmpty(refresh)) {
            refresh = SPHelper.getStringValue("USER_REFRESH_TOKEN")
        }
        var resp: CommonResp<LoginResp>? = null

        if (!TextUtils.isEmpty(refresh)) {
            val reqBody = LoginRequest().apply {
                deviceType = "ANDROID"
                deviceSystem = Build.VERSION.RELEASE//操作系统版本号
                functionVersion = "1"
                appVersion = MyApp.mContext.versionName
                model = Build.MODEL
            }

            val service = RetrofitManager.getRetrofitService()

            // The request sends the refresh token, the saved login password (empty if none) and
            // the same device fields as a login.
            val call = service.refreshToken(refresh,
                    SPHelper.getStringValue("USER_LOGIN_PASS") ?: "",
                    RetrofitManager.switchModelToBody(reqBody))
            try {
                val execute = call.execute()
                resp = RetrofitManager.transFormer(execute)
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception returns null without clearing the session, unlike an empty token or
                // an unsuccessful response.
                return null
            }
        }
        // Success mirrors doLogin's cache updates, but saved credentials and the push alias are
        // left as they were.
        if (resp != null && resp.isSucceed) {
            RetrofitManager.refreshRetrofit(resp.getData())
            DataManager.getInstance().loginResp = resp.data
            //刷新新的Retrofit
            RetrofitManagerNew.getInstance().addAuth("${resp.data?.tokenType}${resp.data?.accessToken}")

            val auth = "${resp.data?.tokenType}${resp.data?.accessToken}"
            SPHelper.putStringValue(USER_AUTH,auth)

            refreshLoginSPCache(resp)
            refreshAuthModules(resp)
            //是否高级管理员
            var roles = resp.data?.roles ?: ""
            if (roles.contains("SUPER_ADMIN")) {
                SPHelper.putBooleanValue(USER_LOGIN_SUPER_ADMIN, true)
            } else {
                SPHelper.putBooleanValue(USER_LOGIN_SUPER_ADMIN, false)
            }
            SPHelper.putBooleanValue(USER_LOGIN_STATUS, true)
            //密码级别
            SPHelper.putStringValue(USER_PASSWORD_LEVEL, resp.data?.enterprise?.securityLevel
                    ?: "")
            //刷新权限
            AuthorityHelper.refreshAuthority()

        } else {
            // Failure clears the session keys while keeping the saved password, drops the Retrofit
            // token, opens the login screen and shows the token-invalid alert.
            clearLoginTag(false)
            RetrofitManager.refreshRetrofit(null)

            MyApp.jumpToLoginAcitivity()
            MyApp.showAlertWithInfo(findStrByResId(R.string.str_token_invalid))
        }
        return resp
    }


    /**
     * 上报前台/后台状态
     */
    fun doUpdate(isFront: Boolean? = true) {
        // Without a token nothing is reported, so this is a no-op before login or after logout.
        if (!RetrofitManager.hasToken())
            return
        // A default of true means foreground; an explicit null throws NullPointerException through
        // !!.
        val appState = if (isFront!!) "FOREGROUND" else "BACKGROUND"
        val osVersion = Build.VERSION.RELEASE
        val model = Build.MODEL
        val service = RetrofitManager.getRetrofitService()

        val reqBody = AppUpdateRequest().apply {
            state = appState
            this.model = model
            this.osVersion = osVersion
            deviceType = "Android" //设备类型
            functionVersion = "1" //功能版本
            appVersion = MyApp.mContext.versionName
        }

        val call = service.appState(RetrofitManager.switchModelToBody(reqBody))
        try {
            val execute = call.execute()
        } catch (e: Exception) {
            // Errors are only logged; the method returns nothing and the response is not read.
            Log.e("appstate error", e.toString())
        }
    }

    companion object {
        private var instance: LoginHelper? = null
            /**
             * The getter, exposed to Java as instanceOrNew, creates the single LoginHelper on
             * first read, so the !! in getInstance never meets null.
             */
            @JvmName("instanceOrNew") get() {
                if (field == null) field = LoginHelper()
                return field
            }

        fun getInstance(): LoginHelper {
            return instance!!
        }

        const val USER_LOGIN_STATUS = "USER_LOGIN_STATUS"
        const val USER_LOGIN_PASS = "USER_LOGIN_PASS"
        const val USER_LOGIN_NAME = "USER_LOGIN_NAME"
        const val USER_LOGIN_COM = "USER_LOGIN_COM"
        const val USER_LOGIN_SUPER_ADMIN = "USER_LOGIN_SUPER_ADMIN"
        const val USER_PASSWORD_LEVEL = "USER_PASSWORD_LEVEL"

        //记录归属保存
        const val USER_AUTH = "YD_USER_AUTH"

        //常量
        const val PROCESS_INSPECTION_COMMON = "PROCESS_INSPECTION_COMMON"

        //home迭代
        const val NAVIGATIONSTATUS = "NAVIGATIONSTATUS"

    }

    /**
     * 获取一组模块中满足的即可
     */
    fun hasAccurateFlowModule(): Boolean {
        // Any one listed module is enough for true.
        val accurateList = listOf("STORE_FLOW_JZ_COMMON", "STORE_FLOW_JZ_COMMON", "FLOW_RANKING_JZ_COMMON")
        // Modules are split on bare commas with no trimming, so "A,FLOW_RANKING_JZ_COMMON" matches
        // but "A, FLOW_RANKING_JZ_COMMON" does not; a null login response or authModules gives
        // false.
        val authList = DataManager.getInstance().loginResp?.enterprise?.authModules?.split(",")
        for (ele in accurateList) {
            if (authList?.contains(ele) == true) {
                return true
            }
        }
        return false
    }

    fun hasStandardFlowModule(): Boolean {
        // Same matching as hasAccurateFlowModule: one exact entry from this list in authModules
        // returns true.
        val accurateList = listOf("STANDARD_FLOW_DETAIL_GROUP_COMMON",
                "STANDARD_FLOW_DETAIL_STORE_COMMON",
                "STANDARD_COMPARE_GROUP_COMMON",
                "STANDARD_COMPARE_STORE_COMMON",
                "PASSENGER_FLOW_CUSTOM_CHM")
        val authList = DataManager.getInstance().loginResp?.enterprise?.authModules?.split(",")
        for (ele in accurateList) {
            if (authList?.contains(ele) == true) {
                return true
            }
        }
        return false
    }

    fun hasIndividualFlowModule(): Boolean {
        val accurateList = listOf(
                "INDIVIDUA_FLOW_DETAIL_GROUP_COMMON",
                "INDIVIDUA_FLOW_DETAIL_STORE_COMMON",
                "INDIVIDUA_FLOW_COMPARE_GROUP_COMMON",
                "INDIVIDUA_FLOW_COMPARE_STORE_COMMON",
                "INDIVIDUA_BATCH_FLOW_COMMON",
                "INDIVIDUA_CUSTOMERS_ANALYSIS_GROUP_COMMON",
                "INDIVIDUA_CUSTOMERS_ANALYSIS_STORE_COMMON",
                "INDIVIDUA_CUSTOMER_COMPARE_GROUP_COMMON",
                "INDIVIDUA_CUSTOMER_COMPARE_STORE_COMMON",
                "INDIVIDUA_MEMBER_PORTRAIT_REL_COMMON")
        // Reads the in-memory login response, so the result changes only after doLogin,
        // refreshToken or clearLoginTag replace it.
        val authList = DataManager.getInstance().loginResp?.enterprise?.authModules?.split(",")
        for (ele in accurateList) {
            if (authList?.contains(ele) == true) {
                return true
            }
        }
        return false
    }

}

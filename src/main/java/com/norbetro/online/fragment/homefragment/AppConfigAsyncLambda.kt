/*
 * Fetches the home menu configuration on a background thread and hands the outcome, through Ref
 * holders, to AppConfigUiLambda on the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * 获取手机端的菜单配置
 */
class AppConfigAsyncLambda(val fragment : HomeMainFragment, private val strs : Array<out String>) : (AnkoAsyncContext<HomeMainFragment>)->Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<HomeMainFragment>) {
        // The request carries a fixed tag, the strings given to the constructor and the stored
        // menu version.
        val menuReq = RetrofitManager.getRetrofitService().getAppHomeConfig("V7", strs, DataManager.getInstance().menuVersion)
        val resp = Ref.ObjectRef<CommonResp<List<AppHomeConfigModel>>?>()
        resp.element = null
        val isSucceed = Ref.BooleanRef()
        isSucceed.element = false
        try {
            // execute() blocks this background thread; any exception, including a null transformed
            // response hitting !!, is only printed and leaves isSucceed false.
            resp.element = RetrofitManager.transFormer(menuReq.execute())
            isSucceed.element = resp.element!!.isSucceed
        }catch (e: Exception){
            e.printStackTrace()
        }
        // The UI step reads the same Ref objects, so it sees exactly what this call wrote, even a
        // null response.
        asyncContext.uiThread(AppConfigUiLambda(this, isSucceed, resp))
    }
}

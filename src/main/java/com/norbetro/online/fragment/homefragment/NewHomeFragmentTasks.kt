package com.norbetro.online.fragment.homefragment

import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.appowner.MenuBean
import com.norbetro.online.view.HomeFunModuleView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Loads the banners of the home page. This page has no banner view, so they are only fetched.
 */
internal fun bannerDataTask(fragment: NewHomeFragment): AnkoAsyncContext<NewHomeFragment>.() -> Unit = {
    try {
        RetrofitManager.getRetrofitService().getBannerData().execute()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Loads the user's menu configuration (types in strs): the models are kept in mAppConfigModels
 * and the menus of the "USER" entry fill the function grid; a failed request leaves both as they
 * were.
 */
internal fun appConfigDataTask(fragment: NewHomeFragment, strs: Array<String>): AnkoAsyncContext<NewHomeFragment>.() -> Unit = {
    val configs = try {
        val call = RetrofitManager.getRetrofitService().getAppHomeConfig("V7", strs, DataManager.getInstance().menuVersion)
        val resp = RetrofitManager.transFormer(call.execute())
        if (resp.isSucceed) resp.data else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    uiThread {
        if (configs == null || !fragment.isActivityAlive()) return@uiThread
        fragment.mAppConfigModels.clear()
        fragment.mAppConfigModels.addAll(configs)
        val menus = ArrayList<MenuBean>()
        configs.filter { it.type == "USER" }.forEach { menus.addAll(it.menus ?: emptyList()) }
        fragment.view?.findViewById<HomeFunModuleView>(R.id.gridview_fun)?.setData(menus)
    }
}

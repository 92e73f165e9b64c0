/*
 * Applies the fetched menu configuration to the home fragment on the UI thread, and does nothing
 * once the activity is gone.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.appowner.AppHomeConfigModel
import com.norbetro.online.retrofit.model.appowner.MenuBean
import com.norbetro.online.view.HomeFunModuleView
import kotlin.jvm.internal.Ref

class AppConfigUiLambda(private val outer:AppConfigAsyncLambda, private val isSucceed: Ref.BooleanRef, private val commonResp: Ref.ObjectRef<CommonResp<List<AppHomeConfigModel>>?>) :
    (HomeMainFragment) -> Unit {
    override fun invoke(it: HomeMainFragment) {
        if (!outer.fragment.isActivityAlive()) return
        if (isSucceed.element) {
            var menuScan = arrayListOf<MenuBean>()
            val menuList = commonResp.element?.data as ArrayList<AppHomeConfigModel>
            // If several entries have type USER, the last one with non-null menus wins; with none,
            // menuScan stays empty and the menu is cleared.
            for (menuShape in menuList) {
                if (menuShape.type == "USER") {
                    if (menuShape.menus != null) menuScan = menuShape.menus as ArrayList<MenuBean>
                }
            }
            // menuData is replaced in place and then rendered, so any other holder of this list
            // sees the new items.
            outer.fragment.menuData.clear()
            outer.fragment.menuData.addAll(menuScan)
            outer.fragment.view!!.findViewById<HomeFunModuleView>(R.id.menu_view)?.setData(outer.fragment.menuData)

            // 拉取业务处理提示
            outer.fragment.mainVM.getModuleBusinessCount()
        } else {
            // On failure the menu view is redrawn from the menuData already held, so earlier items
            // stay shown.
            outer.fragment.view!!.findViewById<HomeFunModuleView>(R.id.menu_view)?.setData(outer.fragment.menuData)
        }
    }
}

/*
 * Defines the contract for home-page modules: they take a module bean, expose a type and root
 * view, and set a title and reload content.
 */
package com.norbetro.online.widget.homemodule

import android.view.View
import com.norbetro.online.fragment.homefragment.MainDataChangeObserver
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel

interface HomeModuleBase : MainDataChangeObserver
{
    fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase
    fun getModuleType(): String
    fun getBaseView(): View
    fun setTitle(title: String)
    fun refreshContent()
}

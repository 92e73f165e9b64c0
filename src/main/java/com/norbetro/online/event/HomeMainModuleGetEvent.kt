/*
 * Wraps a mutable list of home page module beans, which is empty by default.
 */
package com.norbetro.online.event

import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel

data class HomeMainModuleGetEvent(var data:ArrayList<HomePageModuleModel.HomePageModuleBean> = ArrayList())

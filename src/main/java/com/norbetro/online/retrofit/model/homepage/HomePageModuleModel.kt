package com.norbetro.online.retrofit.model.homepage

import java.io.Serializable

/** The home page modules of the user: the subscribed ones (in order) and the others. */
class HomePageModuleModel : Serializable {
    var subscribeList: List<HomePageModuleBean>? = null
    var unSubscribeList: List<HomePageModuleBean>? = null
    // What saveConfig sends: every module, the subscribed ones with their new sort.
    var userModules: List<HomePageModuleBean>? = null
    // The modules the user has no authority over.
    var nonAuthList: List<HomePageModuleBean>? = null

    class HomePageModuleBean : Serializable {
        var code: String? = null
        var name: String? = null
        var sort: Int = 0
        var subscribe: Boolean = false
        // Set by the client: false for modules the user has no authority over.
        var hasAuth: Boolean = false
    }
}

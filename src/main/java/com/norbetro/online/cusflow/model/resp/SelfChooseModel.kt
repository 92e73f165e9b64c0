package com.norbetro.online.cusflow.model.resp

import java.io.Serializable

/** A group of charts of the self-chosen dashboard; iconResList and groupTypeLocalUse are set locally. */
class SelfChooseModel : Serializable {
    var groupName: String? = null
    var isDefault: Boolean = false
    var items: List<Item>? = null
    var iconResList: ArrayList<Int> = ArrayList()
    var groupTypeLocalUse: String? = null

    class Item : Serializable {
        var name: String? = null
    }
}

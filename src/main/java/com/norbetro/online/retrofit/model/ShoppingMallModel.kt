package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A shopping mall a store can be in. */
class ShoppingMallModel : Serializable {
    var id: String? = null
    var name: String? = null
}

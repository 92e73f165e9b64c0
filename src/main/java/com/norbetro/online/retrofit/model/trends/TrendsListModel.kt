package com.norbetro.online.retrofit.model.trends

import java.io.Serializable

/** An issue of the followed-issues list. */
class TrendsListModel : Serializable {
    var content: String? = null
}

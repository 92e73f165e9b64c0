/*
 * Holds a mutable list of CommentsModel entries, starting as an empty ArrayList.
 */
package com.norbetro.online.event

import com.norbetro.online.retrofit.model.CommentsModel

data class RectifyVerifyDetailEvent(
    var recList: ArrayList<CommentsModel> = ArrayList()
)

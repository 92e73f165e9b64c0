/*
 * A Serializable wrapper that carries one optional template id string.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class ExtendInfoBean : Serializable{
    var templateId: String? = null
}

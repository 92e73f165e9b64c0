package com.norbetro.online.retrofit.model

import com.norbetro.online.model.SortBase
import java.io.Serializable

/** A POS warning rule. */
class PosWarningRuleModel(
    var id: String? = null,
    var ruleName: String? = null
) : SortBase(), Serializable

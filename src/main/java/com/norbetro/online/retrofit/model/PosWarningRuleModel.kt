package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A POS warning rule. */
class PosWarningRuleModel(
    var id: String? = null,
    var ruleName: String? = null
) : Serializable

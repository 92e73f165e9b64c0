package com.norbetro.online.retrofit.model.memberanalysis

import java.io.Serializable

/** The repurchase rate chart. */
class RePurchaseRateModel : Serializable

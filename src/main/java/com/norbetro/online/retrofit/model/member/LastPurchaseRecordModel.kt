package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** The last purchase of a member. */
class LastPurchaseRecordModel : Serializable

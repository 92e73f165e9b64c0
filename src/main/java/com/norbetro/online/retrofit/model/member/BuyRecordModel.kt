package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** One purchase of a member. */
class BuyRecordModel : Serializable

package com.norbetro.online.retrofit.model

import java.io.Serializable

/** Issue count of one person. */
class ShopStatisticsPersonModel : Serializable

package com.norbetro.online.retrofit.model.appowner

import java.io.Serializable

/** A banner of the home page. */
class AppBannerModel : Serializable

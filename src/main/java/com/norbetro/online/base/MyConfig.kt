package com.norbetro.online.base

import com.norbetro.online.config.AppConfig

/** The app's cache paths, as AppConfig keeps them. */
object MyConfig {
    val PATH_CACHE_IMAGE: String get() = AppConfig.PATH_CACHE_IMAGE
}

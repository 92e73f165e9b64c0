package com.norbetro.online.config

/**
 * Holds the config of the branch the app was built as; MyApp sets it when the SDKs start.
 */
object ConfigManager {
    var config: AppBaseConfig = AppBaseConfig()
        private set

    @JvmStatic
    fun configure(branchConfig: AppBaseConfig) {
        config = branchConfig
    }
}

package com.norbetro.online.config

/**
 * 分支配置: the config of a build branch (R.string.app_branch), handed to ConfigManager when the
 * SDKs start. The base config is the QA branch's; other branches subclass it.
 */
open class AppBaseConfig

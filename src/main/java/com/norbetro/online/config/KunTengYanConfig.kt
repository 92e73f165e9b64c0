package com.norbetro.online.config

/**
 * Config of the kuntengyan_version branch.
 */
class KunTengYanConfig : AppBaseConfig()

package com.norbetro.online.config

/**
 * Config of the chehemei_version branch, whose home grid names its menus through
 * transformMenuName: the branch's own name for a menu router where it has one, else the server's.
 * No renamed menu is known yet, so every menu keeps the server's name.
 */
class CheHeMeiConfig : AppBaseConfig() {
    companion object {
        private val MENU_NAMES: Map<String, String> = emptyMap()

        fun transformMenuName(router: String, name: String): String = MENU_NAMES[router] ?: name
    }
}

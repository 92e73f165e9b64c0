/*
 * Declares a base fragment with edit and show mode constants (0 and 1), whose subclasses must
 * implement saveConfig returning a nullable response.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.model.CommonResp

abstract class ConfigAbleFragment : BaseFragment() {

    companion object {
        const val MODE_EDIT = 0
        const val MODE_SHOW = 1
    }

    abstract fun saveConfig(): CommonResp<*>?
}

/*
 * Exposes an optional ComponentActivity, which stays null unless getCtx is overridden.
 */
package com.norbetro.online.minterface

import androidx.activity.ComponentActivity

interface ITtest {
    fun getCtx(): ComponentActivity? {
        return null
    }
}

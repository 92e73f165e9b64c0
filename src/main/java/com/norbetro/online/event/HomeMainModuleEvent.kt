/*
 * Carries one optional module key string, which is null when constructed without arguments.
 */
package com.norbetro.online.event

data class HomeMainModuleEvent(var moduleKey: String? = null)

/*
 * Immutable holder of group and store id lists, both defaulting to null.
 */
package com.norbetro.online.data

data class CapabilitBean(

	val groupIds:List<String>?=null,
	val storeIds:List<String>?=null,

	)

/*
 * Wraps a mutable string-keyed map of arbitrary values, which is empty by default.
 */
package com.norbetro.online.event

data class PatrolStatisticsResultDetailEvent(var  params:HashMap<String,Any> = HashMap())

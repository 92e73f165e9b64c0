/*
 * Pairs an end and a start string, and is Serializable so instances can pass through Java
 * serialization.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

data class Duration(var end: String, var start: String) : Serializable

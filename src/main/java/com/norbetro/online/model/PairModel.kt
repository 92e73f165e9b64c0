/*
 * Mutable pair of non-null id and content strings, marked Serializable for Java serialization.
 */
package com.norbetro.online.model

import java.io.Serializable

class PairModel(var id: String,var content: String):Serializable{
}

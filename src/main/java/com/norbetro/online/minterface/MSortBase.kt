/*
 * Gives an implementer a string key to sort by.
 */
package com.norbetro.online.minterface

interface MSortBase {
    fun getSortKey(): String
}

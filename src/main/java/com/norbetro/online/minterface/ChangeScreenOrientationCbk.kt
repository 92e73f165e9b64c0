/*
 * Single callback asking the implementer to switch screen orientation.
 */
package com.norbetro.online.minterface

interface ChangeScreenOrientationCbk {
    fun switchScreenOrientation(): Unit
}

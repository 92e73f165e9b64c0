/*
 * Holds the marker text, x index and series label attached to chart entries.
 */
package com.norbetro.online.mpchart

import java.io.Serializable

class MarkerModel : Serializable {
    var content: String? = null
    var xPosition: Int = 0
    var lableStr: String? = null
}

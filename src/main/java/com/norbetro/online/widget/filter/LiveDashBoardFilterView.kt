/*
 * Declares a LinearLayout subclass with no added behaviour, and @JvmOverloads supplies the three
 * standard view constructors.
 */
package com.norbetro.online.widget.filter

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class LiveDashBoardFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)

/*
 * Inflates view_passengerheaderview into this LinearLayout through widgetInflate when it is built
 * with a context and optional attributes, which is the constructor XML inflation uses.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class PassengerHeaderView : LinearLayout {
    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private fun initView() {
        widgetInflate(R.layout.view_passengerheaderview)
    }

}

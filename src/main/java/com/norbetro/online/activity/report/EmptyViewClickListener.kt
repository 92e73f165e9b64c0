/*
 * Click listener that does nothing, shared as one object.
 */
package com.norbetro.online.activity.report

import android.view.View

object EmptyViewClickListener : View.OnClickListener {

    override fun onClick(v: View?) {}

}

// Stand-in for Anko's support-v4 commons (org.jetbrains.anko.support.v4), on the androidx
// Fragment the app uses: act is the Fragment's activity.
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

val Fragment.act: FragmentActivity
    get() = requireActivity()

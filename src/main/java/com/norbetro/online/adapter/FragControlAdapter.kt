/*
 * Keeps a list of fragments in one container view. It adds the starting fragment when constructed
 * and switches between fragments in a single show/hide transaction. currentFragIndex is the shared
 * state: it sets which slide animation a switch uses, and it is what the two getters return.
 */
package com.norbetro.online.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.norbetro.online.R

/**
 * 类功能:Fragment控制
 */
class FragControlAdapter(
    private val frags: ArrayList<Fragment>,
    private var currentFragIndex: Int,
    private val fragLayerId: Int,
    fa: FragmentActivity
) {
    private val fragmentActivityContext = fa

    init {
        val fragTransaction = fragmentActivityContext.supportFragmentManager.beginTransaction()

        // Only the starting fragment is added here. The others are added the first time they are
        // switched to.
        fragTransaction.add(fragLayerId, frags[currentFragIndex])
        fragTransaction.commit()
    }

    fun switchFragment(position: Int) {
        val targetFrag = frags[position]
        val fragTransaction = fragmentActivityContext.supportFragmentManager.beginTransaction()

        // Moving to a higher index uses the left slide pair. Equal or lower indexes use the right
        // pair, so switching from 0 to 2 slides left.
        if (position > currentFragIndex) {
            fragTransaction.setCustomAnimations(
                R.anim.slide_left_in,
                R.anim.slide_left_out
            )
        } else {
            fragTransaction.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_right_out
            )
        }

        // Adding only fragments not yet attached keeps one instance of each in the container.
        if (targetFrag.isAdded) {
            targetFrag.onResume()
        } else {
            fragTransaction.add(fragLayerId, targetFrag)
        }

        // Every fragment other than the target is hidden, so only one stays visible.
        for (i in 0 until frags.size) {
            if (i == position) {
                fragTransaction.show(frags[i])
            } else {
                fragTransaction.hide(frags[i])
            }
        }

        // The index is updated before commit, so the next switch compares against the new
        // position.
        currentFragIndex = position

        fragTransaction.commit()
    }

    fun getcurrentFragIndexment(): Fragment = frags[currentFragIndex]

    val currentIndex: Int get() = currentFragIndex

}

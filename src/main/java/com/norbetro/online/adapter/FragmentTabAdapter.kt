package com.norbetro.online.adapter

import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 底部/顶部标签切换: the i-th child of the RadioGroup shows the i-th fragment in the container. The
 * first fragment is shown at once; the others are added the first time their tab is checked and
 * then only hidden and shown again, so they keep their state.
 */
class FragmentTabAdapter(
    private val activity: FragmentActivity,
    private val fragments: List<Fragment>,
    private val containerId: Int,
    radioGroupId: Int
) : RadioGroup.OnCheckedChangeListener {

    open class OnRgsExtraCheckedChangedListener {
        open fun OnRgsExtraCheckedChanged(radioGroup: RadioGroup?, checkedId: Int, index: Int) {}
    }

    private var currentTab = 0

    /** The fragment of the tab shown now. */
    val currentFragment: Fragment get() = fragments[currentTab]
    private var extraListener: OnRgsExtraCheckedChangedListener? = null

    init {
        if (fragments.isNotEmpty()) {
            activity.supportFragmentManager.beginTransaction().add(containerId, fragments[0]).commit()
        }
        activity.findViewById<RadioGroup>(radioGroupId)?.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        for (i in 0 until radioGroup.childCount) {
            if (radioGroup.getChildAt(i).id == checkedId && i < fragments.size) {
                showTab(i)
                extraListener?.OnRgsExtraCheckedChanged(radioGroup, checkedId, i)
                break
            }
        }
    }

    private fun showTab(index: Int) {
        if (index == currentTab) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        val target = fragments[index]
        if (!target.isAdded) {
            transaction.add(containerId, target)
        }
        transaction.hide(fragments[currentTab]).show(target).commitAllowingStateLoss()
        currentTab = index
    }

    fun setOnRgsExtraCheckedChangedListener(listener: OnRgsExtraCheckedChangedListener) {
        extraListener = listener
    }
}

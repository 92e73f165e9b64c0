/*
 * Hosts an area filter fragment and a store filter fragment in one container, and switches between
 * them with a radio group. When only one authority is granted, a fixed title is shown instead of
 * the radio group. setUpViewAndData binds the views, collects both fragments into fragList, lets
 * the authorities choose the first fragment and only then attaches the listeners. showFrag tracks
 * the visible fragment in currentFragment and hides the previous one in the same transaction that
 * shows the next.
 */
package com.norbetro.online.activity.dashboard

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kunteng.eye.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.maindashboard.CusFilterBaseFragment
import com.norbetro.online.util.setGone

/**
 * 区域/门店切换界面 父类
 */
abstract class BaseAreaStoreSwitcher : BaseFragmentActivity() {

    private lateinit var areaFrag: CusFilterBaseFragment<*>
    private lateinit var storeFrag: CusFilterBaseFragment<*>
    /**
     * Index 0 holds the area fragment and index 1 the store fragment; showFrag and fragTag rely on
     * this order.
     */
    protected var fragList = (arrayListOf<Fragment>())
    private lateinit var backIcon: View
    private lateinit var rg: RadioGroup
    private lateinit var titleTv: TextView

    open val defaultTitle: String
        get() = "客流对比"
    private var currentFragment: Fragment? = null

    //布局 LayoutId
    abstract fun getLayoutId(): Int

    //界面上的跟 view
    abstract fun getVp(): ViewGroup

    //与分组相关的Fragment
    abstract fun getAreaFrag(): CusFilterBaseFragment<*>

    //与门店相关的Fragment
    abstract fun getStoreFrag(): CusFilterBaseFragment<*>;

    abstract fun getGroupAuthority(): Boolean;

    abstract fun getStoreAuthority(): Boolean;

    private var defaultMode = "GROUP";

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(getLayoutId())
        bindView()

        initFragment()
        // Runs after bindView and initFragment because it uses rg, titleTv and fragList, and
        // before setListener so the first fragment is picked without a radio callback.
        refreshAuthority();
        initView()
        setListener()
    }

    private fun refreshAuthority() {
        val groupAuth = getGroupAuthority();
        val storeAuth = getStoreAuthority();
        titleTv.text = defaultTitle;
        // rg and titleTv get opposite flags: with both authorities rg gets true and titleTv false,
        // and with either authority missing the flags flip.
        rg.setGone(groupAuth && storeAuth);
        titleTv.setGone(!groupAuth || !storeAuth)
        // Only store-without-group selects index 1; both, group only or neither all fall through
        // to index 0.
        if (!groupAuth && storeAuth) {
            defaultMode = "STORE";
            showFrag(1)
        } else {
            defaultMode = "GROUP";
            showFrag(0)
        }
    }

    open fun initView() {

    }

    private fun bindView(vp: ViewGroup = getVp()) {
        backIcon = vp.findViewById(R.id.action_back)
        rg = vp.findViewById(R.id.radio_group)
        titleTv = vp.findViewById(R.id.title_tv)
    }

    open fun initFragment() {
        // After recreation the fragment manager still holds the fragments under their tags, so
        // they are reused instead of creating second copies.
        areaFrag = (supportFragmentManager.findFragmentByTag(fragTag(0)) as? CusFilterBaseFragment<*>) ?: getAreaFrag();
        storeFrag = (supportFragmentManager.findFragmentByTag(fragTag(1)) as? CusFilterBaseFragment<*>) ?: getStoreFrag();
        fragList.add(areaFrag)
        fragList.add(storeFrag)
    }

    fun setListener() {
        backIcon.setOnClickListener { onBackPressed() }
        rg.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_area -> showFrag(0)
                R.id.rb_store -> showFrag(1)
                else -> {
                }
            }
        }
    }

    private fun showFrag(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.apply {
            onPause()
            transaction.hide(this)
        }

        val frag = fragList[index]
        if (currentFragment == null) {
            // On the first call, fragments restored by the manager may already be attached and
            // visible, so every one but the target is hidden.
            fragList.forEach { if (it !== frag && it.isAdded) transaction.hide(it) }
        }
        if (frag.isAdded) {
            if (frag.isResumed) frag.onResume()
            transaction.show(frag)
        } else {
            // Added under the fragTag name so initFragment can find it again, e.g. index 1 gives
            // area_store_frag_1.
            transaction.add(R.id.frag_lay, frag, fragTag(index))
        }
        currentFragment = frag
        transaction.commit()
    }

    private fun fragTag(index: Int) = "area_store_frag_$index"


}

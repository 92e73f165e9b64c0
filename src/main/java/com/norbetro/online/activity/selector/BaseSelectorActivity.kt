package com.norbetro.online.activity.selector

import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.widget.selector.CommonListWidget
import org.greenrobot.eventbus.EventBus

abstract class BaseSelectorActivity : BaseFragmentActivity(),
    CommonListWidget.CommListListener {
    open fun initData() {

    }

    protected var selectedItemIds: ArrayList<String> = ArrayList()

    override fun onSingleChoose(node: CommonListNode) {

    }

    protected var rootParent: CommonListNode =
        CommonListNode()

    companion object {
        const val SELECT_SINGLE = 0
        const val SELECT_MULTI = 1
    }

    /**
     * Starts in multi-select; subclasses may switch it to SELECT_SINGLE from the companion
     * constants.
     */
    protected var selectType = SELECT_MULTI

    // Subclasses register with EventBus and unregister when finishing; a destroy without finishing,
    // such as a recreation, releases the subscription here.
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}

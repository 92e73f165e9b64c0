/*
 * Shows a flat, selectable list of users and reports the choice back over EventBus. The activity
 * registers for a sticky SelectorRequestEvent when its view is set up. That event supplies the
 * user ids, the preselected ids and the request identifiers, then builds leaf nodes and hands them
 * to the list widget. The widget's callbacks post a UserSelectorResultEvent and close the screen.
 */
package com.norbetro.online.activity.selector

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.widget.selector.CommonListWidget
import kotlinx.android.synthetic.main.activity_simpleuserselector.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SimpleUserSelectorActivity : BaseSelectorActivity(), CommonListWidget.CommListListener {
    private val userIdList = ArrayList<String>()
    private val selectedIds = ArrayList<String>()
    /**
     * Set only in onRequestDetail, so a widget callback that arrives before the request event
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var requestParam: SelectorRequestParam

    data class UserSelectorParams(var userIdList:List<String>)

    private var currentRoot: CommonListNode = CommonListNode()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_simpleuserselector)
        /**
         * Because the subscription is sticky, a request posted before this screen opened is
         * delivered once registration happens.
         */
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initNodeList() {
        rootParent.nodeName = DataManager.getInstance().loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        currentRoot = rootParent
        userIdList.forEach {
            val node = CommonListNode()
            node.nodeId = it
            node.nodeName = DataManager.getInstance().findContactByUUid(it).nickname
            node.parentId=currentRoot.nodeId
            node.isLeafNode = true
            node.isSelected=selectedIds.contains(it)
            node.sortLetters = CharacterParser.getFirstLetter(node.nodeName)
            // A null nickname sorts under the empty key.
            node.sortKey = node.nodeName ?: ""
            rootParent.childrenNodeList.add(node)
        }
    }


    private fun initView() {
        list_widget.setLis(this)
        list_widget.setMainRoot(currentRoot)
        list_widget.showAllNode()
    }


    override fun onSelectFinish() {
        // Sends the whole root, so the result carries every child together with its isSelected
        // flag.
        EventBus.getDefault().post(UserSelectorResultEvent(SelectorResultParam(rootParent,requestParam.requestCode,requestParam.requestUid,requestParam.requestClassName)))
        finish()
    }

    override fun onSingleChoose(node: CommonListNode) {
        // Sends only the tapped node instead of the root.
        EventBus.getDefault().post(UserSelectorResultEvent(SelectorResultParam(node,requestParam.requestCode,requestParam.requestUid,requestParam.requestClassName)))
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onRequestDetail(event:SelectorRequestEvent){
        requestParam=event.param.copy()
        //update list
        requestParam.filterParam?.let {
            // A filter of any other type throws ClassCastException here; a null filter keeps the
            // earlier id list.
            val filterParam =it as UserSelectorParams
            userIdList.clear()
            userIdList.addAll(filterParam.userIdList)
        }
        //update last select
        selectedIds.clear()
        selectedIds.addAll(requestParam.selectNodeIdList)

        // Both id lists must be filled before the nodes are built, and the nodes before the widget
        // reads the root.
        initNodeList()
        initView()
    }

}

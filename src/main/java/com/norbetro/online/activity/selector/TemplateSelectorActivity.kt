/*
 * Lets the user pick patrol templates from a one-level list and returns the choice through
 * EventBus. The request arrives as a sticky event that is delivered while the activity registers,
 * so the request and any template filter are set before the nodes and the widget are built. Nodes
 * come from the cached template list under a single root, with earlier selections marked. Single
 * and multiple choice each post a result event and finish.
 */
package com.norbetro.online.activity.selector

import android.os.Bundle
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.activityparam.SelectorResultParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.widget.selector.CommonListWidget
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplateSelectorActivity : BaseSelectorActivity() {

    /**
     * Optional filter a requester can pass in the request; the defaults allow multiple choice and
     * keep disabled templates.
     */
    data class TemplateFilterParam(
            var isSingleChoose : Boolean = false,
            var filterDisableTemplate : Boolean = false,
            var templateType : Int? = null
    )
    private lateinit var param: SelectorRequestParam
    private var nodeList = ArrayList<CommonListNode>()
    private var templateFilterParam = TemplateFilterParam()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.template_selector_activity)

        // Registering before initData matters: the sticky request event is delivered here, and
        // initData and initView read the param and filter it sets.
        EventBus.getDefault().register(this)
        initData()
        initView()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering only when finishing keeps the subscription through ordinary stops such as
        // going to the background. A destroy without finishing is released in the base class.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onSelectFinish() {
        // Sends the whole root, whose children carry their selected flags, rather than a list of
        // chosen nodes.
        EventBus.getDefault().post(
            TemplateSelectorResultEvent(
                SelectorResultParam(
                    rootParent,
                    requestClassName = param.requestClassName
                )
            )
        )
        finish()
    }

    private fun initView() {
        findViewById<CommonListWidget>(R.id.list_widget).setMainRoot(rootParent)
        findViewById<CommonListWidget>(R.id.list_widget).showTopHeader(false)
        findViewById<CommonListWidget>(R.id.list_widget).showSwitchView(false)
        if (templateFilterParam.isSingleChoose) {
            findViewById<CommonListWidget>(R.id.list_widget).singleChoose()
        }
        findViewById<CommonListWidget>(R.id.list_widget).setLis(this)
    }

    override fun onBackPressed() {
        // Back goes to the widget instead of the default handling, so the activity does not finish
        // here on its own.
        findViewById<CommonListWidget>(R.id.list_widget).pressBackKey()
    }

    override fun initData() {
        super.initData()
        // Duplicate requested ids collapse in the set, which also gives a constant-time lookup for
        // each template below.
        val selectIdSet = HashSet<String>()
        for (id in param.selectNodeIdList) {
            selectIdSet.add(id)
        }

        nodeList.clear()

        rootParent.nodeName = DataManager.instance.loginResp?.enterprise?.abbrName
        rootParent.nodeId = "ROOT_PARENT_ID"
        nodeList.add(rootParent)

        for (template in DataManager.instance.patrolTemplateList) {
            // Skip templates explicitly disabled when the caller asks to filter them out
            if(templateFilterParam.filterDisableTemplate  && template.enabled == false){
                continue
            }
            val node = CommonListNode()
            node.nodeId = template.id
            node.nodeName = template.name
            // Every template is a leaf directly under the root, so the list has a single level.
            node.parentId = "ROOT_PARENT_ID"
            node.isLeafNode = true
            node.isSelected = selectIdSet.contains(node.nodeId)
            node.sortLetters = CharacterParser.getFirstLetter(node.nodeName)
            nodeList.add(node)
            rootParent.childrenNodeList.add(node)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRequestDetail(event: SelectorRequestEvent) {
        param = event.param.copy()
        if (param.filterParam != null) {
            // A filter of any other type fails this cast with an exception.
            templateFilterParam = param.filterParam as TemplateFilterParam
        }
    }

    override fun onSingleChoose(node: CommonListNode) {
        // Unlike the multiple-choice result, this one carries the request code along with the
        // chosen node.
        EventBus.getDefault()
                .post(TemplateSelectorResultEvent(SelectorResultParam(node, param.requestCode, requestClassName = param.requestClassName)))
        finish()
    }


}

/*
 * Vertical list widget that shows one row per PatrolScoreListItem, either as an indented TextView
 * or as a PatrolScoreItemV2 that receives this list's listeners and flags. setData stores the
 * items and rebuilds every child through refreshView, so flags and listeners must be set before
 * setData or refreshContent to reach the rows. Each row reports back to this list as its
 * PatrolScoreItemListener. The list then forwards capture, photo and menu events to its own
 * listeners, or edits patrolScoreList and rebuilds. getHeightAt maps a template node id to a
 * vertical offset, relying on child index matching list index.
 */
package com.norbetro.online.widget.patrol

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreItemListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoneScrollListView

import org.jetbrains.anko.leftPadding

/**
 * 带有扣分项明细的巡查打分列表
 */

class PatrolScoreListV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PatrolScoreItemListener {

    /**
     * When true, each row is a plain text view showing only patrolScoreName, and no row listeners
     * are attached.
     */
    var onlyShowText = false
    var patrolScoreList = ArrayList<PatrolScoreListItem>()
    var pCaptureLis :PatrolScoreListListener? = null
    var menuListener: PatrolMenuListener? = null
    var takePhotoLis: TakePhotoListener? = null
    var patrolScoreItemLis: PatrolScoreItemListener? = null
    var isRefreshScoreByLiablePerson = false
    var editMode = false
    var customizedConfig = false
    var parentScoreItem: PatrolScoreItemV2? = null
    var processPatrolSupported = true //重点整改任务是否支持处理
    /**
     * Id sent up to patrolScoreItemLis when the last item is deleted, so the owner can remove this
     * now-empty parent node.
     */
    var parentId: String? = null


    init {
        initView()
    }

    fun setData(ptList:ArrayList<PatrolScoreListItem>,onlyShowText: Boolean = false, parentId:String? = null) {
        this@PatrolScoreListV2.onlyShowText = onlyShowText
        // The list is kept by reference, so deletions in onMultiuseClickListener also remove items
        // from the caller's list.
        patrolScoreList = ptList
        this@PatrolScoreListV2.parentId = parentId
        refreshView()
    }

    private fun refreshView() {
        // Every child is removed and recreated, so row view state not stored in the item is lost
        // on each refresh.
        removeAllViews()
        patrolScoreList.forEach { item ->
            if (onlyShowText) {
                val textView = TextView(context)
                textView.text = item.patrolScoreName
                textView.leftPadding = dip2px(15f)
                addView(textView)
            } else {
                val v = PatrolScoreItemV2(context)
                v.isRefreshScoreByLiablePerson = isRefreshScoreByLiablePerson
                v.menuListener = menuListener
                v.takePhotoLis = takePhotoLis
                v.pCaptureLis = pCaptureLis
                v.customizedConfig = customizedConfig
                v.parentScoreItem = parentScoreItem
                v.processPatrolSupported = processPatrolSupported
                // Rows report to this list rather than to patrolScoreItemLis directly, so
                // deletions and state changes update patrolScoreList before anything is forwarded.
                v.patrolScoreItemLis = this@PatrolScoreListV2
                v.setPatrolItem(item,editMode)
                v.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                v.setReferencefigureOnClickListener {
                    val standardPictures = item.standardPictures
                    if (standardPictures != null) {
                        // Opens the photo viewer at the first picture; the context must be an
                        // Activity for this cast.
                        PhotoViewActivity.gotoPhotoView(context as Activity, 0, standardPictures)
                    }
                }
                addView(v)
            }
        }
        setGone(this, childCount > 0)
    }


    // 跳到对应的位置
    fun jumpToPostion(nodId: String) {
        var scrollHeight = 0
        // Adds up child heights of content_list_view up to and including the first item whose
        // ancestorsSet contains nodId, then smooth-scrolls that list to the item's index.
        patrolScoreList.forEachIndexed { index, listItem ->
            scrollHeight  += (findViewById<NoneScrollListView>(R.id.content_list_view).getChildAt(index)).height
            if (!listItem.ancestorsSet.contains(nodId)) {
                return@forEachIndexed
            }
            context.koToast("-------- scroll height = $scrollHeight")
            findViewById<NoneScrollListView>(R.id.content_list_view).smoothScrollToPosition(index)
            return
        }
    }

    /**
     * Returns the y of the first row whose item matches nodId or is the first item under that
     * ancestor; DETAIL_RULES_SUM rows also search detailRegulations, e.g. a row at y 300 with the
     * rule 40 px inside gives 340. Returns 0 when nothing matches.
     */
    fun getHeightAt(nodId: String): Int {
        patrolScoreList.forEachIndexed { index, listItem ->
            if (listItem.templateNodeId == nodId || (listItem.isFirstOfSameAncestor && listItem.ancestorsSet.contains(nodId))) {
                return this.getChildAt(index).y.toInt()
            } else {
                //如果是扣分项明细 检查是否包含对应项
                if (listItem.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                    val detailRegulations = listItem.detailRegulations
                    if (!detailRegulations.isNullOrEmpty()) {
                        listItem.detailRegulations?.let {
                            it.forEach {detailItem->
                                if (detailItem.templateNodeId == nodId) {
                                    // A text-only row has no rule offsets, so the row's own y is
                                    // returned instead.
                                    val parent = this.getChildAt(index) as? PatrolScoreItemV2 ?: return this.getChildAt(index).y.toInt()
                                    return (parent.y + parent.getHeightAtRule(nodId)).toInt()
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0
    }

    fun refreshContent() {
        refreshView()
    }

    private fun initView() {
        widgetInflate(R.layout.patrol_score_list_v2)
        orientation = VERTICAL
    }

    override fun onMultiuseClickListener(displayMode: Int, itemId: String) {
        // Mode 0 forwards a capture request, 1 deletes the item, 2 forwards a photo request; any
        // other value is ignored.
        when(displayMode) {
            0 -> {pCaptureLis?.doScoreCapture(itemId)}
            1 -> {
                // Only the first item with this id is removed; an unknown id changes nothing.
                val deleteItem = patrolScoreList.firstOrNull { item -> item.templateNodeId == itemId }
                deleteItem?.apply {
                    patrolScoreList.remove(this)
                    //如果没有子节点了 要把父节点删除掉
                    if (patrolScoreList.isEmpty()) {
                        val pid = this@PatrolScoreListV2.parentId
                        if (pid != null) {
                            // Passed up with the same delete mode and parentId, so the parent list
                            // deletes its own entry for this node.
                            patrolScoreItemLis?.onMultiuseClickListener(displayMode, pid)
                        }
                    }
                    // The menu listener is told a rectifier was removed only when the deleted item
                    // had one assigned.
                    if (this.assignRectifyPerson != null) {
                        menuListener?.onItemDeleteRectifier()
                    }
                    refreshView()
                }
            }
            2 -> {takePhotoLis?.doScoreCapture(itemId)}
        }
    }

    override fun onHandleStateChanged(currentState: Int, itemId: String) {
        // Only the first matching item is updated, because return exits the method; an unknown id
        // does nothing.
        patrolScoreList.forEach { item ->
            if (item.templateNodeId == itemId) {
                item.hasProblem = currentState
                pCaptureLis?.onHandleStateChange()
                refreshView()
                return
            }
        }
    }

    /**
     * A null item is dropped rather than forwarded.
     */
    override fun onMenuClick(item: PatrolScoreItemV2?) {
        item?.let { menuListener?.onMenuClick(it) }
    }

    override fun onDeleteRectifier() {
        menuListener?.onItemDeleteRectifier()
    }

}

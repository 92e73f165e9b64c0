/*
 * A selectable tree list with a breadcrumb header, a letter side bar, a search box, a count of
 * selected items and a popup of chosen items. setMainRoot passes the root node to the
 * CommonListRecyclerAdapter and to the header. The adapter reports clicks and changes to the
 * visible rows back through the CommonListClickListener callbacks. Selection counts, reset and
 * submit all read from the stored root, never from the node currently shown. The adapter's switch
 * mode (0 or 1), the search text and hasFilter together decide whether the header and the mode
 * switch are visible.
 */
package com.norbetro.online.widget.selector

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gjiazhe.wavesidebar.WaveSideBar
import com.norbetro.online.R
import com.norbetro.online.adapter.common.CommonListRecyclerAdapter
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ChoosePopWindowCommon
import com.norbetro.online.widget.CommonListHeader
import kotlinx.android.synthetic.main.common_list_widget.view.*

open class CommonListWidget: LinearLayout,CommonListRecyclerAdapter.CommonListClickListener,
    ChoosePopWindowCommon.CancelChooseListener{
    // Holds an empty CommonListNode until setMainRoot replaces it; header clicks and mode switches
    // pass it along but never reassign it.
    private var rootNode_:CommonListNode= CommonListNode() //原始的root，不管切换的点啥
    private var lis: CommListListener?=null
    private var showTopHeaderView=true
    private var showSwitchBtn=true
    private var minSelection_=0
    private var maxSelection_=0
    private var disableSameDepth_=false
    // Copied into the adapter only inside setMainRoot, so set it before calling setMainRoot.
    private var parentClickNextEnabled=false //点击父节点就进入下一层
    // Like parentClickNextEnabled, this reaches the adapter only through setMainRoot.
    private var selectTip:String?=null //单选竖着时候的提示
    // Read only when the header is clicked while its breadcrumb holds a single node.
    private var canSelectTopNode=false //是否能选择顶层节点
    private var nodeListAdapter:CommonListRecyclerAdapter?=null
    private var mChooseController: ChoosePopWindowCommon? = null
    // Set by doneFilter whenever the filter list is non-empty; refreshTopView then hides the
    // header and the mode switch.
    private var hasFilter:Boolean=false //当筛选条件不为空的时候不能让用户重新从顶层


    // onSelectFinish comes from onSubmitClick. onSingleChoose comes from a single-choose row
    // click, or from a top-level header click when canSelectTopNode is true.
    interface CommListListener{
        fun onSelectFinish()
        fun onSingleChoose(node:CommonListNode)
    }

    public fun getLis():CommListListener?{
        return lis
    }
    public fun setLis(lis: CommListListener?){
        this.lis=lis
    }
    fun getParentClickNextEnabled():Boolean{
        return parentClickNextEnabled
    }
    fun setParentClickNextEnabled(enable:Boolean){
        parentClickNextEnabled=enable
    }
    fun getSelectTip():String?{
        return selectTip
    }
    fun setSelectTip(str:String?){
        selectTip=str
    }
    fun getCanSelectTopNode():Boolean{
        return canSelectTopNode
    }

    protected var rootNode: CommonListNode
        get() = rootNode_
        set(rootNode) {
            rootNode_ = rootNode
        }
    fun setCanSelectTopNode(enable:Boolean){
        canSelectTopNode=enable
    }

    protected var minSelection: Int
        get() = minSelection_
        set(min) {
            minSelection_ = min
        }
    protected var maxSelection: Int
        get() = maxSelection_
        set(max) {
            maxSelection_ = max
        }
    fun setMinMax(min:Int=0,max:Int=0){
        minSelection_=min
        maxSelection_=max
    }
    fun setUnlikeDepthEnabled(enable:Boolean=false){
        // Passing true here sets disableSameDepth_ to true; the setter name and the field name
        // differ.
        disableSameDepth_=enable
    }
    protected var disableSameDepth: Boolean
        get() = disableSameDepth_
        set(disable) {
            disableSameDepth_ = disable
        }

    @JvmOverloads
    constructor(context: Context,attr:AttributeSet?=null,defStyleAttr: Int = 0):super(context,attr,defStyleAttr){
        // The layout must be inflated first, because the synthetic view references below resolve
        // against these inflated children.
        LayoutInflater.from(context).inflate(R.layout.common_list_widget, this)
        findViewById<TextView>(R.id.filter_icon).visibility=View.GONE
        // getAdapter is open and is called from the constructor, so an override runs before the
        // subclass's own properties are initialised.
        nodeListAdapter = getAdapter()
        nodeListAdapter?.let {
            it.clickListener = this@CommonListWidget
        }
        node_recycler_view.layoutManager=LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        node_recycler_view.adapter=nodeListAdapter
        mChooseController = ChoosePopWindowCommon(context)
        mChooseController?.lis = this@CommonListWidget
        no_content_view.initNocentView()
        no_content_view.setBgColor(Color.TRANSPARENT)
        initListener()
    }
    open fun getAdapter():CommonListRecyclerAdapter{
        return CommonListRecyclerAdapter()
    }
    // notifyDataSetChanged makes the rows rebind after isMultiSelection is switched off.
    open fun singleChoose(){
        findViewById<RelativeLayout>(R.id.bottom_lay).visibility=View.GONE
        nodeListAdapter?.isMultiSelection = false
        nodeListAdapter?.notifyDataSetChanged()
    }

    // Both views appear only if their flag is set, the adapter is in mode 0, the search box is
    // empty and no filter is active. For example, in mode 1 both are hidden whatever the flags
    // say.
    private fun refreshTopView(){
        val adapter = nodeListAdapter
        if (showTopHeaderView&&adapter!=null&&adapter.getCurrentSwitchMode()==0&&TextUtils.isEmpty(edit_txt.getContenText())&&!hasFilter){
            header_view.visibility= View.VISIBLE
        }else{
            header_view.visibility=View.GONE
        }
        if (showSwitchBtn&&adapter!=null&&adapter.getCurrentSwitchMode()==0&&TextUtils.isEmpty(edit_txt.getContenText())&&!hasFilter){
            mode_switch.visibility=View.VISIBLE
        }else{
            mode_switch.visibility=View.GONE
        }
    }
    fun showTopHeader(show:Boolean){
        showTopHeaderView=show
        refreshTopView()
    }
    fun showSwitchView(show:Boolean){
        showSwitchBtn=show
        refreshTopView()
    }
    // Called after an item is removed in the popup; the rows are rebound and the count is read
    // again from rootNode_.
    override fun cancelChoose(currentNode: CommonListNode, position: Int) {
        nodeListAdapter?.notifyDataSetChanged()
        refreshBottomView()
    }

    // Called when the popup closes, so the arrow goes back to pointing up.
    override fun canel() {
        iv_image.setImageResource(R.mipmap.up_arrow)
    }

    override fun onListShowChange(currentShowList: List<CommonListNode>) {
        if (currentShowList.isNotEmpty()){
            node_recycler_view.visibility=View.VISIBLE
            no_content_view.visibility=View.GONE
        }else{
            node_recycler_view.visibility=View.GONE
            no_content_view.visibility=View.VISIBLE
        }
        // The letters are deduplicated in the order first seen, so rows lettered A, A, B, A give
        // the side bar A, B. This replaces any index set by setParentNodeIndexName.
        val realKeyList=ArrayList<String>()
        val keySet=HashSet<String>()
        for ( item in currentShowList){
            if (!keySet.contains(item.sortLetters)){
                keySet.add(item.sortLetters)
                realKeyList.add(item.sortLetters)
            }
        }
        refreshNodeIndexName(realKeyList)
    }

    override fun onItemClick(commonListNode: CommonListNode, position: Int, clickType: Int) {
        if (clickType== CommonListRecyclerAdapter.CommonListClickListener.CLICK_FOR_CHOOSE){
            refreshBottomView()
        }else if (clickType== CommonListRecyclerAdapter.CommonListClickListener.CLICK_FOR_SELECT_ALL){
            refreshBottomView()
        }else if (clickType== CommonListRecyclerAdapter.CommonListClickListener.CLICK_FOR_JUMP){
            // A jump adds the node to the header breadcrumb. Clearing the search text then fires
            // afterTextChanged, which resets the adapter key and the top views.
            header_view.pushParentNode(commonListNode)
            if(!TextUtils.isEmpty(edit_txt.getContenText())){
                edit_txt.clearContentText()
            }
        }else if (clickType==CommonListRecyclerAdapter.CommonListClickListener.CLICK_SINGLE_CHOOSE){
            lis?.onSingleChoose(commonListNode)
        }
    }
    fun setParentNodeIndexName(str:String?){
        // A non-empty label is put before A–Z and "#", giving 28 entries. Null or empty gives only
        // the 27 letter entries.
        if (!TextUtils.isEmpty(str)){
            side_bar.setIndexItems(str,"A","B","C","D","E","F","G","H","I","J","K","L",
                "M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#")
        }else{
            side_bar.setIndexItems("A","B","C","D","E","F","G","H","I","J","K","L",
                "M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#")
        }

    }

    private fun refreshNodeIndexName(keyList:List<String>){
        side_bar.setIndexItems(*(keyList.toTypedArray()))
    }
    open fun refreshBottomView(){
        // The count is the size of rootNode_.getSelectedLeaves(), formatted into
        // R.string.str_selected.
        tv_choose.text=String.format(context.getString(R.string.str_selected),rootNode_.getSelectedLeaves().size)
    }

    /**
     * description: this function is for init listeners of widget
     */
    private fun initListener(){
        mll_layout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The popup opens or closes only when at least one leaf is selected; otherwise a
                // toast asks the user to choose. The arrow points down while the popup is open.
                if (rootNode_.getSelectedLeaves().size>0){
                    if (!mChooseController!!.isShowing()) {
                        iv_image.setImageResource(R.mipmap.down_arrow)
                        mChooseController?.let {
                            it.showUp(bottom_divider)
                        }
                        // The data is set after showUp, from the leaves selected at the moment of
                        // opening.
                        mChooseController?.setData(rootNode_.getSelectedLeaves())
                    }else{
                        iv_image.setImageResource(R.mipmap.up_arrow)
                        mChooseController!!.dismiss()
                    }
                }else{
                    context?.let{
                        it.koToast(context.getString(R.string.txt_please_choose_hint))
                    }
                }
            }
        })
        reset_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After clearing, the rows are rebound, the count is refreshed and the popup is
                // closed, so it cannot keep listing cleared leaves.
                resetData()
                nodeListAdapter?.notifyDataSetChanged()
                refreshBottomView()
                iv_image.setImageResource(R.mipmap.up_arrow)
                if (mChooseController!!.isShowing()) {
                    mChooseController!!.dismiss()
                }
            }
        })
        view_title.findViewById<ImageView>(R.id.action_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                pressBackKey()
            }
        })
        btn_submit.setOnClickListener(object : OnClickListener{
            override fun onClick(p0: View?) {
                onSubmitClick()
            }
        })
        mode_switch.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The switch restarts from rootNode_, and the header is reset to match. In mode 1,
                // refreshTopView hides this switch itself, so the way back is pressBackKey.
                nodeListAdapter?.switchMode(rootNode_)
                header_view.resetRoot(rootNode_)
                refreshTopView()
            }
        })
        header_view.setLis(object : CommonListHeader.HeaderClickListener{
            override fun onHeaderClick(currentRoot: CommonListNode) {
                Log.e("jq","jq--header: "+header_view.nodeList.size)
                // A breadcrumb of size 1 means the user is at the top. There the root can only be
                // picked as a single choice, and only when canSelectTopNode is true.
                if (header_view.nodeList.size==1){
                    if (canSelectTopNode)lis?.onSingleChoose(rootNode_)
                }else {
                    // Deeper in the breadcrumb, the adapter shows the clicked level.
                    nodeListAdapter?.setMyRoot(currentRoot)
                }
            }
        })
        side_bar.setOnSelectIndexItemListener(object : WaveSideBar.OnSelectIndexItemListener{
            override fun onSelectIndexItem(index: String?) {
                // The position is -1 when there is no adapter or the letter has no row. A null
                // index throws because of the !! operator.
                val position= nodeListAdapter?.findSortLetterPosition(index!!)?:-1
                if (position!=-1){
                    node_recycler_view.scrollToPosition(position)
                }
            }

        })
        edit_txt.setTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable) {
                // refreshTopView runs only when the header's visibility disagrees with whether the
                // search box is empty. setKey runs on every change.
                if (TextUtils.isEmpty(et.toString())&&header_view.visibility==View.GONE){
                    refreshTopView()
                }else if (!TextUtils.isEmpty(et.toString())&&header_view.visibility==View.VISIBLE){
                    refreshTopView()
                }
                nodeListAdapter?.setKey(et.toString())
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }
        })
    }


    open fun resetData(){
        // The selection is cleared through the stored root, not through the level being shown.
        rootNode_.unSelecteCurrentNode()
    }
    open fun onSubmitClick(){
        // Submitting needs at least one selected leaf id. The min and max values are not checked
        // here.
        if (rootNode_.getSelectedLeaveNodeIdList().isEmpty()){
            context.koToast(context.getString(R.string.txt_please_choose_hint))
        }else{
            lis?.onSelectFinish()
        }
    }
    fun pressBackKey() {
        // In mode 1, Back returns to the other mode instead of leaving. If search text is present,
        // clearing it lets the text watcher refresh the top views.
        if (nodeListAdapter!=null&&nodeListAdapter!!.getCurrentSwitchMode()==1){
            nodeListAdapter?.switchMode(rootNode_)
            header_view.resetRoot(rootNode_)
            if (TextUtils.isEmpty(edit_txt.getContenText())){
                refreshTopView()
            }else{
                edit_txt.clearContentText()
            }
        }else{
            (context as Activity).finish()
        }
    }
    fun setMainRoot(rootNode:CommonListNode){
        rootNode_=rootNode
        // The flags are copied before the roots are set, so the first rendering of the root
        // already uses them.
        nodeListAdapter?.parentClickNextEnabled = parentClickNextEnabled
        nodeListAdapter?.selectTip = selectTip
        nodeListAdapter?.setSearchRoot(rootNode)
        nodeListAdapter?.setMyRoot(rootNode)
        // The root becomes the first breadcrumb entry, which is the size-1 case the header click
        // checks.
        header_view.pushParentNode(rootNode)
        refreshBottomView()
    }
    fun showAllNode(){
        // Forces mode 1, so refreshTopView then hides the header and the switch.
        nodeListAdapter?.switchMode(rootNode_,1)
        header_view.resetRoot(rootNode_)
        refreshTopView()
    }
    fun setSwitchAllNodeShown(shown:Boolean){
        nodeListAdapter?.setSwitchAllNodeShown(shown)
    }

    /**
     * @param filterText text shown in the filter option box
     * @param filter filter params; a non-empty list hides the top header
     * @param isMix passed on to the adapter's filter
     */
    fun doneFilter(filterText:String,filter:List<String>,isMix: Boolean=false){
        findViewById<TextView>(R.id.tv_option_filter).text=filterText
        // An empty list clears hasFilter, which lets the header come back if the other conditions
        // in refreshTopView hold.
        hasFilter=!filter.isEmpty()
        nodeListAdapter?.setFilterParam(filter,isMix)
        refreshTopView()
    }
    private var filterOptionIndex=0
    // Shows the filter text and attaches the caller's listener; the text can be replaced later by
    // doneFilter.
    fun setFilterOption(filterText:String,listener:View.OnClickListener){
        findViewById<TextView>(R.id.tv_option_filter).text=filterText
        findViewById<TextView>(R.id.tv_option_filter).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_option_filter).setOnClickListener(listener)
    }

    // Property form of setParentNodeIndexName, as the check-people screen sets it.
    var parentNodeIndexName: String? = null
        // A plain property setter would get the JVM name setParentNodeIndexName(String), clashing
        // with the function of that name, so it is renamed.
        @JvmName("assignParentNodeIndexName") set(value) {
            field = value
            setParentNodeIndexName(value)
        }
}

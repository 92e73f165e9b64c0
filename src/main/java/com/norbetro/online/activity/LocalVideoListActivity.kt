/*
 * Shows the current user's locally recorded videos in a list grouped by store and filtered by a
 * store-name keyword. It has a scan mode for playback and swipe deletion, and an edit mode for
 * checking videos one at a time, by store or all at once, then deleting them. A load runs a
 * background query, regroups the records into videoList, then filters them into showvideoList,
 * which the adapter renders. Every selection, mode or filter change ends in the adapter's
 * notifyDataSetChanged, which also updates the select-all icon and the empty-state view.
 * selectionSet, groupDeviceMap and currentMode are shared by the rows, the bottom bar and the
 * delete dialog.
 */
package com.norbetro.online.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.greendaoentity.VideoRecordEntityV2
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.koToast
import com.norbetro.online.view.SwipeMenuView
import java.io.File
import kotlinx.android.synthetic.main.local_video_list_activity.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LocalVideoListActivity : BaseFragmentActivity() {
    /**
     * Holds every loaded record after groupBy, with each store's videos next to each other. The
     * keyword filter always starts from this list.
     */
    var videoList: ArrayList<VideoRecordEntityV2> = ArrayList()
    /**
     * Holds the filtered subset that the adapter renders. Its order follows videoList, so the
     * header check in getView still sees each store as one run.
     */
    var showvideoList: ArrayList<VideoRecordEntityV2> = ArrayList()

    /**
     * Holds the videos checked for deletion. A swipe delete replaces its contents with the single
     * swiped row. It is cleared when a single delete is cancelled, after any confirmed delete, and
     * when back leaves edit mode.
     */
    private var selectionSet: HashSet<VideoRecordEntityV2> = HashSet()
    /**
     * DELET_SINGLE marks a swipe delete, whose selection is dropped on cancel. DELET_MULTI keeps
     * the edit-mode selection when the dialog is cancelled.
     */
    val DELET_SINGLE = 0
    val DELET_MULTI = 1
    /**
     * MODE_SCAN shows search and allows swipe and playback. MODE_EDIT shows the checkboxes and the
     * delete bar.
     */
    val MODE_SCAN = 0
    val MODE_EDIT = 1
    private var currentMode: Int = MODE_SCAN
    companion object {
        /**
         * REQ_PLAY tags the playback request. RESULT_DEL is the result code that makes
         * onActivityResult reload the list.
         */
        const val REQ_PLAY = 101
        const val RESULT_DEL = 201
    }

    var myAdapter: MyAdapter? = null
    /**
     * Maps each storeId to that store's records and is rebuilt by groupBy. It covers all loaded
     * records, not just the filtered ones, and drives per-store toggling and the store checkbox.
     */
    private val groupDeviceMap = HashMap<String, ArrayList<VideoRecordEntityV2>>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // initView runs before the load, so the adapter is attached before the async callback
        // refreshes it.
        setContentView(R.layout.local_video_list_activity)
        initView()
        getVideoList_2()
        initListener()

    }

    private fun initListener() {
        action_back.setOnClickListener { onBackPressed() }
        select_all_lay.setOnClickListener { addSelection() }
        // With nothing checked, only a toast is shown and no dialog opens.
        delet_submit.setOnClickListener {
            if(selectionSet.isEmpty()){
                koToast(getString(R.string.pls_choose_video_first))
            }else{
                perFormDelet(DELET_MULTI)

            }

        }
        // Each text edit re-filters the full list at once.
        edit_txt.setTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable) {
                onKeyword(et.toString())
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

        })
        edit_btn.setOnClickListener {
            currentMode = MODE_EDIT
            refreshEditBtnAndBottom()
        }
    }

    /**
     * Asks for confirmation; the left button cancels and the right one deletes. On confirm, each
     * selected record is removed from the database and its file from storage. The list then
     * reloads, so videoList and groupDeviceMap only hold what is left.
     */
    private fun perFormDelet(type : Int){
       val dialog =  MyDialog.comfirm(this, resources.getString(R.string.notify), resources.getString(R.string.confirm_to_delet),object : MyDialog.SureCallback{
            override fun onClick(tag: Int) {
                if(tag == MyDialog.SureCallback.LEFT){
                    if (type == DELET_SINGLE){
                        selectionSet.clear()
                    }
                }else{
                    /*delet*/
                    for(v in selectionSet){
                        GreenDaoSQLUtils.getInstance().removeVideoRecord(v)
                        FileHelper.deletMyFile(v.videoPath ?: "")
                    }
                    selectionSet.clear()
                    getVideoList_2()
                }
            }
        })
        // The dialog may be null, so styling goes through safe calls after the callback is
        // attached.
        dialog?.setLeftTxtColor(findColorByColorId(R.color.text_title_color))
        dialog?.setRightTxtColor(findColorByColorId(R.color.theme_color))
        dialog?.setLeftTxt(getResources().getString(R.string.btn_canel))
        dialog?.setRightTxt(getResources().getString(R.string.confirm))

    }

    /**
     * If the record's file is gone, the record is dropped from the database and the list reloads
     * instead of playing. Otherwise storage permissions are requested first. The player opens only
     * once they are granted, with the id, path and name passed as extras.
     */
    internal fun gotoPlay(currentVideo: VideoRecordEntityV2) {
        if (!File(currentVideo.videoPath).exists()){
            GreenDaoSQLUtils.getInstance().removeVideoRecordById(currentVideo.id)
            getVideoList_2()
            koToast(getString(R.string.str_file_not_exist))
        }else{
            PermissionManager.with(this)
                    .permission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    .callback(object : PermissionManager.PermissionCallback() {
                        override fun onPermissionGranted() {
                            val intent = Intent(this@LocalVideoListActivity, CloudVideoFullScreenActivit::class.java)
                            intent.putExtra("VIDEO_ID", currentVideo.id)
                            intent.putExtra("LODD_KEY", currentVideo.videoPath)
                            intent.putExtra("DEVICE_NAME", currentVideo.videoName)
                            startActivityForResult(intent, REQ_PLAY)
                        }
                    }).request()

        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a playback that returns RESULT_DEL causes a reload; other results leave the list as
        // it is.
        if(requestCode == REQ_PLAY && resultCode == RESULT_DEL){
            getVideoList_2()
        }
    }
    override fun onBackPressed() {
        // In edit mode, back leaves edit mode and drops the selection instead of closing the
        // screen.
        if(currentMode == MODE_EDIT){
            selectionSet.clear()
            currentMode = MODE_SCAN
            refreshEditBtnAndBottom()
        }else{
            super.onBackPressed()
        }
    }

    private fun refreshEditBtnAndBottom() {
        if(currentMode == MODE_SCAN){
            edit_btn.visibility = View.VISIBLE
            search_lay.visibility = View.VISIBLE
            title_txt.visibility = View.GONE
            edit_lay.visibility = View.GONE
        }else{
            edit_btn.visibility = View.GONE
            search_lay.visibility = View.GONE
            title_txt.visibility = View.VISIBLE
            edit_lay.visibility = View.VISIBLE
        }
        // The adapter refresh rebinds every row, so checkboxes and swipe enablement follow the new
        // mode.
        if(myAdapter != null){
            myAdapter?.notifyDataSetChanged()
        }

    }


    private fun initView() {
        no_content_view.setBgColor(Color.TRANSPARENT)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)
        myAdapter = MyAdapter()
        video_list.adapter = myAdapter
        myAdapter?.notifyDataSetChanged()
    }

    private fun getVideoList_2(){
        // The database query runs off the main thread. The list rebuild and the adapter refresh
        // run only on the UI thread, through refreshList.
        doAsync {
            val records = GreenDaoSQLUtils.getInstance().findVideoByUser(DataManager.getInstance().mUserInfo?.id ?: "")
            uiThread {
                // Both lists are cleared before regrouping, so repeated loads don't append
                // duplicates.
                videoList.clear()
                showvideoList.clear()
                groupBy(records)
                showvideoList.addAll(videoList)
                refreshList()
            }

        }

    }

    // Rebuilds videoList so that videos of the same store sit next to each other
    internal fun groupBy(totalList : List<VideoRecordEntityV2>){
        // ss keeps storeIds in the order they first appear. Example: records A1, B1, A2 become A1,
        // A2, B1, so each store forms one run and gets one header in getView.
        val ss: MutableList<String> = ArrayList()
        groupDeviceMap.clear()
        for(v in totalList){
            if (!groupDeviceMap.containsKey(v.storeId)){
                ss.add(v.storeId)
                groupDeviceMap[v.storeId] = ArrayList()
            }
            groupDeviceMap[v.storeId]?.add(v)
        }
        videoList.clear()
        for (s in ss){
            groupDeviceMap[s]?.let { videoList.addAll(it) }
        }

    }

    /**
     * Binds the rows of showvideoList, and getView reads each row directly by position.
     */
    inner class MyAdapter : BaseAdapter(){

        override fun getCount(): Int {
            return showvideoList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }


        /**
         * Rows are recycled through the ViewHolder kept in the view tag. Every visibility, icon
         * and click listener is therefore set on each bind, not only when the view is inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var tmpView: View? = null
            if(convertView == null){
                tmpView= LayoutInflater.from(this@LocalVideoListActivity).inflate(R.layout.item_localvideo, null)
                holder = ViewHolder()
                holder.shopName = tmpView.findViewById(R.id.shop_name)
                holder.shopNameLay = tmpView.findViewById(R.id.shop_name_lay)
                holder.itemLay = tmpView.findViewById(R.id.item_lay)
                holder.swipDelet = tmpView.findViewById(R.id.swip_delet)
                holder.tv_name = tmpView.findViewById(com.kunteng.eye.R.id.tv_name)
                holder.tv_time = tmpView.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.singleChoose = tmpView.findViewById(R.id.single_choose)
                holder.groupChoose = tmpView.findViewById(R.id.group_choose)
                holder.swipLay = tmpView.findViewById(R.id.swipe_lay)
                tmpView.tag = holder
            }else{
                tmpView = convertView
                holder = tmpView.tag as ViewHolder
            }
            // Swiping is enabled only in scan mode.
            holder.swipLay?.setSwipeEnable(currentMode == MODE_SCAN)
            val v = showvideoList[position]
            holder.tv_name?.text = v.videoName
            holder.tv_time?.text = v.dateStr
            // A store header shows on the first row and wherever storeId differs from the row
            // above. Example: stores A, A, B give headers at positions 0 and 2.
            if((position == 0) || (position > 0 && v.storeId != showvideoList[position -1].storeId)){
                holder.shopNameLay?.visibility = View.VISIBLE
                holder.shopName?.text = v.storeName
            }else{
                holder.shopNameLay?.visibility = View.GONE
            }
            if(currentMode == MODE_SCAN){
                holder.singleChoose?.visibility = View.GONE
                holder.groupChoose?.visibility = View.GONE
                holder.itemLay?.setOnClickListener{ gotoPlay(v) }
                // The empty listener replaces an edit-mode store toggle left on a recycled view.
                holder.shopNameLay?.setOnClickListener { }
            }else{
                holder.singleChoose?.visibility = View.VISIBLE
                holder.groupChoose?.visibility = View.VISIBLE

                // The store checkbox reflects all of that store's loaded records, read through
                // groupDeviceMap, including ones the filter hides.
                if(isStoreAllChecked(v.storeId)){
                    holder.groupChoose?.setImageResource(R.mipmap.check_icon)
                }else{
                    holder.groupChoose?.setImageResource(R.mipmap.uncheck_icon)
                }

                if(selectionSet.contains(v)){
                    holder.singleChoose?.setImageResource(R.mipmap.check_icon)
                }else{
                    holder.singleChoose?.setImageResource(R.mipmap.uncheck_icon)
                }
                // In edit mode, a row tap toggles that video and a header tap toggles the whole
                // store.
                holder.itemLay?.setOnClickListener{ addSelection(v) }
                holder.shopNameLay?.setOnClickListener { addSelection(v.storeId) }
            }

            // A swipe delete folds the menu, replaces any selection with this one row, then asks
            // for confirmation.
            holder.swipDelet?.setOnClickListener {
                holder.swipLay?.smoothClose()
                selectionSet.clear()
                selectionSet.add(v)
                perFormDelet(DELET_SINGLE)
            }

            return tmpView!!
        }

        /**
         * Every selection, mode or filter change passes through here, so the select-all icon and
         * the empty view track the rows.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            refreshSelectAllBtn()
            if(showvideoList.isEmpty()){
                no_content_view.visibility = View.VISIBLE
            }else{
                no_content_view.visibility = View.GONE
            }
        }

        inner class ViewHolder {
            var shopName: TextView? = null
            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var swipDelet : TextView? = null
            var shopNameLay: LinearLayout? = null
            var itemLay: LinearLayout? = null
            var singleChoose : ImageView? = null
            var groupChoose : ImageView? = null
            var swipLay : SwipeMenuView? = null
        }

    }

    internal fun refreshList(){
        // Reapplies the current search text, so a reload keeps the active filter.
        onKeyword(edit_txt.getContenText())

    }

    /**
     * Toggles a single video in or out of the selection.
     */
    private fun addSelection(bean: VideoRecordEntityV2){
        if(selectionSet.contains(bean)){
            selectionSet.remove(bean)
        }else{
            selectionSet.add(bean)
        }
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * If any of the store's videos is unchecked, all of them get checked; only if all were already
     * checked are they all unchecked. Example: 2 of 3 checked becomes 3 of 3, and 3 of 3 becomes
     * 0. A store with no records counts as all checked, and nothing changes.
     */
    private fun addSelection(storeId : String){
        var isAll = true
        val dataList = groupDeviceMap[storeId] ?: emptyList<VideoRecordEntityV2>()
        for (rr in dataList){
            if(!selectionSet.contains(rr)){
                isAll = false
                selectionSet.add(rr)
            }
        }
        if(isAll){
            for (r in dataList){
                selectionSet.remove(r)
            }
        }
        myAdapter?.notifyDataSetChanged()
    }

    private fun addSelection() {
        // Compares counts: if fewer are selected than shown, every shown video is added; otherwise
        // the selection is cleared. Example: 5 shown and 2 selected gives 5 selected; 5 shown and
        // 5 selected gives none.
        if (showvideoList.size > selectionSet.size){
            for(v in showvideoList){
                selectionSet.add(v)
            }
        }else{
            selectionSet.clear()
        }
        myAdapter?.notifyDataSetChanged()
    }

    private fun refreshSelectAllBtn() {
        // The icon is checked only when the selection count equals the shown count.
        if(showvideoList.size == selectionSet.size){
            select_all_icon.setImageResource(R.mipmap.check_icon)
        }else{
            select_all_icon.setImageResource(R.mipmap.uncheck_icon)
        }
    }

    /**
     * A store with no records returns true.
     */
    private fun isStoreAllChecked(storeId: String): Boolean {
        val dataList = groupDeviceMap[storeId] ?: emptyList<VideoRecordEntityV2>()
        for (r in dataList){
            if(!selectionSet.contains(r)){
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds showvideoList from videoList in grouped order. An empty keyword keeps every record;
     * otherwise the store name must contain the keyword, case-sensitively. Example: "Ma" matches
     * "Main St" but not "main st".
     */
    private fun onKeyword(keyWord: String){
        showvideoList.clear()
        val it = videoList.iterator()
        while(it.hasNext()){
            val r = it.next()
            if(TextUtils.isEmpty(keyWord)){
                showvideoList.add(r)
            }else{
                if(r.storeName.contains(keyWord)){
                    showvideoList.add(r)
                }
            }
        }
        myAdapter?.notifyDataSetChanged()
    }
}

/*
 * Shows a pull-to-refresh grid of video tiles with a keyword box and a filter button.
 * setUpViewAndData sets the layout first, then initView attaches the adapter and initLisener wires
 * the listeners, each looking up the same grid by id. Pulling down resets pageNum to 0, pulling up
 * increments it, and typing a keyword resets pageNum and sets contentType to 2. The adapter
 * reports a fixed ten tiles and sizes each tile's height from the screen width and numColumns. The
 * filter button opens VideoGalleryFilterActivity for a result, and tapping a tile opens
 * CloudVideoFullScreenActivit.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.norbetro.online.R
import com.norbetro.online.activity.CloudVideoFullScreenActivit
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.widget.EditTextWithClearBtn

class CashierVideoActivity : BaseFragmentActivity() {

    /** 关键词  */
    var keyword: String? = null

    /** 页码  */
    var pageNum: Int = 0

    /** 显示列数  */
    var numColumns: Int = 2

    /** Grid宽度  */
    var gridWidth: Int = 0

    /**
     * Created in initView, so it stays null until setUpViewAndData has run.
     */
    private var mCashierVideoAdapter:CashierVideoAdapter?=null

    /** 过滤类型  */
    var contentType = 1

    /**
     * Created in initLisener with this activity, so it is null before setUpViewAndData runs.
     */
    var mContentView: NoContentManager? = null

    /**
     * setContentView has to come first because initView and initLisener both call findViewById on
     * this layout.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_uploadvideo)
        initView()
        initLisener()
    }

    private fun initView(){
        mCashierVideoAdapter = CashierVideoAdapter()
        // The adapter's getView reads numColumns and writes gridWidth on this activity, so
        // changing either field affects tiles inflated later.
        findViewById<PullToRefreshGridView>(R.id.video_gridview).setAdapter(mCashierVideoAdapter)
    }

    private fun  initLisener(){
        mContentView = NoContentManager(this)
        //添加上下拉刷新监听
        findViewById<PullToRefreshGridView>(R.id.video_gridview).mode = PullToRefreshBase.Mode.BOTH
        // OnRefreshListener2 gives a separate callback for each direction, and both fire because
        // the mode above is BOTH.
        findViewById<PullToRefreshGridView>(R.id.video_gridview).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<GridView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<GridView>) {
                // A pull-down starts again from the first page.
                pageNum = 0
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<GridView>) {
                // Each pull-up moves one page on, for example from 0 to 1 on the first pull-up
                // after a refresh.
                pageNum++
            }
        })

        //内容过滤
        findViewById<TextView>(R.id.filter_icon).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@CashierVideoActivity, VideoGalleryFilterActivity::class.java)
                intent.putExtra("KEY_CHOOSE_TYPE", 1)
                // The extra KEY_CHOOSE_TYPE is 1, and the result comes back to onActivityResult
                // with request code 100.
                startActivityForResult(intent, 100)
            }
        })

        findViewById<EditTextWithClearBtn>(R.id.edit_txt).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                // This runs after every edit and stores the whole current text, so clearing the
                // box leaves an empty keyword rather than null.
                keyword = et.toString()
                // A new keyword means a new search, so paging starts again at 0, and contentType
                // changes from its default of 1 to 2.
                pageNum = 0
                contentType = 2
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }
        })


        //视频
        findViewById<PullToRefreshGridView>(R.id.video_gridview).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this@CashierVideoActivity, CloudVideoFullScreenActivit::class.java)
            startActivity(intent)
        }

    }

    inner class CashierVideoAdapter: BaseAdapter() {

        override fun getCount(): Int {
            // The grid always shows ten tiles, whatever the page or keyword.
            return 10
        }

        override fun getItem(position: Int): Any? {
            // No data backs the rows, so every position gives a null item and an id of 0.
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * A tile is inflated and sized only when no recycled view is passed in, and a recycled
         * view is returned as it is.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView: View? = convertView
            val viewHolder: ViewHolder
            if (convertView == null) {
                viewHolder = ViewHolder()
                // Passing parent with attachToRoot false lets the layout use the grid's parameters
                // without adding the view to it, because the grid adds the views returned by
                // getView itself.
                convertView = LayoutInflater.from(parent?.context).inflate(R.layout.item_uploadvideo, parent, false)

                // For example, with a screen width of 1080 px and dip2px returning 6 for the value
                // 2, gridWidth is 1074. The added 0 does not change the value.
                gridWidth = getScreenWidth(this@CashierVideoActivity) - dip2px(this@CashierVideoActivity, numColumns.toFloat() + 0)
                // Width fills the column, and height is gridWidth divided by numColumns using
                // integer division, so 1074 / 2 gives tiles 537 px tall.
                convertView!!.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridWidth / numColumns)
                // These ids come from com.kunteng.eye.R, so they must match views in
                // item_uploadvideo, or findViewById returns null.
                viewHolder.ivImage = convertView.findViewById<ImageView>(com.kunteng.eye.R.id.iv_image)
                viewHolder.tvText = convertView.findViewById<TextView>(com.kunteng.eye.R.id.tv_text)
                viewHolder.tvTime = convertView.findViewById<TextView>(com.kunteng.eye.R.id.tv_time)
                // The holder is stored in the tag so a recycled tile carries its view references
                // with it.
                convertView.tag = viewHolder
            }
            return convertView
        }

        inner class ViewHolder {
            var ivImage: ImageView? = null
            var tvText: TextView? = null
            var tvTime: TextView? = null
        }

    }
}

/*
 * Shows a report's comments as a paged, pull-to-refresh list and lets the user post comments with
 * @-mentions or delete their rows. Intent extras supply the report id, the store id and an
 * optional version. initData requests the first page and the count, then observes the view model's
 * results for pages, count, deletion and submission. Paging is driven by pageNum, which
 * refreshCommentData resets while clearing commentData, the list the adapter renders. Mentions are
 * picked in UserSelectorActivity and come back as an EventBus event, so the activity stays
 * registered from setup until onDestroy.
 */
package com.norbetro.online.activity.comment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.iyao.eastat.User
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.adapter.commnet.CommentListAdapter
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.dialog.MessageDialog
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.comment.CommentSubmitData
import com.norbetro.online.model.comment.ContentInfo
import com.norbetro.online.model.comment.ReportCommentData
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.CommentViewModel

import kotlinx.android.synthetic.main.activity_comment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentActivity: BaseAndroidXActivity<CommentViewModel>() {
    companion object{
        const val RESULT_CODE = 20004
        const val PARAM_REPORT_ID = "reportId"
        const val PARAM_REPORT_VER = "reportVer"
        const val PARAM_STORE_ID = "storeId"
    }
    /**
     * Set in initData from the intent, falling back to "" when the extra is absent; storeId works
     * the same way.
     */
    private lateinit var reportId :String
    private lateinit var storeId :String
    private lateinit var commentListAdapter: CommentListAdapter
    /**
     * Zero-based page index sent with each load; it only advances after a successful page that has
     * not yet reached the reported total.
     */
    private  var pageNum = 0
    /**
     * The same list instance is handed to CommentListAdapter, so every change here must be
     * followed by an adapter notify call.
     */
    val commentData = arrayListOf<ReportCommentData>()
    private var reportVer:String? = null

    /**
     * Built once in initData and reused for every send; its contentInfo and relationUser lists are
     * cleared before each new comment is assembled.
     */
    private lateinit var param:CommentSubmitData
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_comment)
        // Registration is needed for onUserChoose to receive selector results, and it is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        //设置表情兼容器全部替换所有表情
        val config =BundledEmojiCompatConfig(this)
        config.setReplaceAll(true)
        EmojiCompat.init(config)
    }

    override fun initVM() {
        viewModel = ViewModelProvider(this).get(CommentViewModel::class.java)
    }

    override fun initView() {
        // The title string carries a %d placeholder, shown as 0 until the commentCount observer
        // supplies the real number.
        tb_title.setTitle(getString(R.string.title_comment).replace("%d","0"))
        no_content_view.initNocentView()
        no_content_view.setOnClick(View.OnClickListener {
            refreshCommentData()
        })
        commentListAdapter = CommentListAdapter(commentData,this)
        rv_comment.layoutManager = LinearLayoutManager(this)
        rv_comment.adapter = commentListAdapter
        no_content_view.setOnClick(View.OnClickListener {
            refreshCommentData()
        })
        //@按钮点击事件，打开人员选择
        btn_at.setOnClickListener {
            // Limits the selector to a single user from this report's store; the request is posted
            // sticky so UserSelectorActivity can still read it after it starts.
            val filterParam = UserSelectorActivity.UserSlectorFilterParam()
            filterParam.singleChoose = true
            filterParam.storeIdsToFilterUser = arrayListOf(storeId)
            val param = SelectorRequestParam(selectNodeIdList, filterParam)
            EventBus.getDefault().postSticky(SelectorRequestEvent(param))
            startActivity(Intent(this,UserSelectorActivity::class.java))
        }
        //删除事件
        commentListAdapter.setDeleteClickLisener {
            val dialog = MessageDialog(this@CommentActivity).setTitle(getString(R.string.txt_sure_delete)).setHintContent(getString(R.string.txt_delete_tips))
            dialog.setConfirmClickListener {
                // it is the adapter position, passed through so deleteStatsData can report which
                // row to remove.
                viewModel.deleteComment(commentData[it].id,it,this)
            }.show()

        }
        btn_send.setOnClickListener {
            param.contentInfo.clear()
            param.relationUser.clear()
            val ats = et_comment.ats
            //@符号分割
            var content = et_comment.text.toString().trim()
            // Walks the mentions in order and splits the remaining text at the first "@name". For
            // "hi @Ann see @Bob ok" this yields the segments "hi ", at(Ann), " see ", at(Bob), and
            // finally " ok" from the line after the loop.
            ats.forEach { user ->
                val split = content.split("@${user.name}", limit = 2)
                val first = split.first()
                param.contentInfo.add(ContentInfo(first))
                param.contentInfo.add(ContentInfo(type = "at",userId = user.id))
                param.relationUser.add(user.id)
                content = split.last()
            }
            // Adds whatever text follows the last mention, or the whole text when there are no
            // mentions; this segment can be empty.
            param.contentInfo.add(ContentInfo(content))
            viewModel.submitComment(param)
        }
        //评论输入框变化监听
        et_comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s==null)return
                // Send is enabled only while the trimmed text is non-empty, so whitespace-only
                // input cannot be submitted.
                btn_send.isEnabled = s.toString().trim().isNotEmpty()
                // Caps input at 1000 characters by deleting the excess and placing the cursor at
                // the end. The deletion fires this watcher again with length 1000, which passes
                // the check.
                if (s.length>1000){
                    et_comment.text.delete(1000,et_comment.text.length)
                    et_comment.setSelection(1000)
                    koToast(this@CommentActivity,getString(R.string.str_input_string_max),3000)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Pull-down restarts from page 0, while pull-up requests the page held in pageNum.
        sr_comment.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshCommentData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getCommentData()
            }
        })
    }

    override fun initData() {
        reportVer = intent.getStringExtra(PARAM_REPORT_VER)
        reportId = intent.getStringExtra(PARAM_REPORT_ID)?:""
        storeId = intent.getStringExtra(PARAM_STORE_ID)?:""
        param = CommentSubmitData(reportId = reportId)
        viewModel.getCommentCount(reportId)
        getCommentData()
        //评论数据
        viewModel.datas.observe(this){
            // An empty result shows the placeholder. A non-200 response also calls setTxtVis(3) on
            // it and ends the refresh as failed.
            if (it.metadata?.totalElements?:0 <1){
                if (it.respCode!=200){
                    no_content_view.setTxtVis(3)
                    sr_comment.finishRefresh(false)
                } else {
                    sr_comment.finishRefresh()
                }
                no_content_view.show()
            }else{
                no_content_view.hide()
                sr_comment.finishRefresh()
            }
            val content = it.content
            // Pages are appended, so a refresh depends on refreshCommentData having cleared the
            // list first.
            content?.let { it1 -> commentData.addAll(it1) }
            commentListAdapter.notifyDataSetChanged()
            val metadata = it.metadata
            // A failed response keeps pageNum so the same page is requested again. Once every
            // element has been loaded, paging stops. Otherwise pageNum moves on to the next page
            // for the next load-more.
            if (it.respCode != 200){
                sr_comment.finishLoadMore(false)
            }else if (metadata != null && commentData.size == metadata.totalElements){
                sr_comment.finishLoadMoreWithNoMoreData()
            }else{
                pageNum ++
                sr_comment.finishLoadMore()
            }
          }
        //评论数量
        viewModel.commentCount.observe(this){
            // The reported count replaces %d in the same title template used in initView.
            tb_title.setTitle(getString(R.string.title_comment).replace("%d",it.toString()))
        }
        //删除评论
        viewModel.deleteStatsData.observe(this){
            // Only a value above -1 is treated as a row position to remove. The count is fetched
            // again in every case.
            if (it > -1){
                commentData.removeAt(it)
                commentListAdapter.notifyItemRemoved(it)
            }
            viewModel.getCommentCount(reportId)
        }
        //发表评论
        viewModel.submitStatsData.observe(this){
            // On success the input is cleared and the list reloads from page 0, which also fetches
            // the count again.
            if (it){
                et_comment.text.clear()
                refreshCommentData()

            }
        }
    }
    private fun  getCommentData(){
        // Uses the current pageNum; the datas observer advances it once the page arrives
        // successfully.
        viewModel.getCommentData(reportId,pageNum)
    }
    private val selectNodeIdList: ArrayList<String> = ArrayList()
    //刷新列表数据
    private fun refreshCommentData(){
        // The list is cleared and the adapter notified before the request, so the new first page
        // is appended to an empty list and no old rows remain.
        pageNum = 0
        commentData.clear()
        commentListAdapter.notifyDataSetChanged()
        getCommentData()
        viewModel.getCommentCount(reportId)
    }

    //@特定用户评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChoose(result: UserSelectorResultEvent) {
        // Builds the mentioned user from the selector's root node, using "" for a null id or name.
        // A false callback means the mention was not inserted, reported with the max-length toast.
        et_comment.addAt(User(result.param.rootNode.nodeId?:"", result.param.rootNode.nodeName?:"")){
            if (!it){
                koToast(this@CommentActivity,getString(R.string.str_input_string_max),3000)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Without a version, back behaves normally. "V2" and "V3" reopen
        // PatrolReportDetailActivityV2, and any other value reopens NewShopReportDetailsActivity,
        // both with the report id under "rePortId" and the slide-right exit animation.
        if (reportVer == null){
            super.onBackPressed()
            return
        }
        if (reportVer == "V2" || reportVer == "V3"){
            startActivity(
                Intent(
                    this,
                    PatrolReportDetailActivityV2::class.java
                ).putExtra("rePortId", reportId)
            )
            overridePendingTransition(
                0,
                R.anim.slide_right_out
            )
            finish()
            return
        }
        startActivity(
            Intent(
                this,
                NewShopReportDetailsActivity::class.java
            ).putExtra("rePortId", reportId)
        )
        overridePendingTransition(
            0,
            R.anim.slide_right_out
        )
        finish()
    }
}

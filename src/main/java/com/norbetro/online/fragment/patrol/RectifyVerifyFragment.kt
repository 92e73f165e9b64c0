/*
 * Shows the validation (pass/refuse) comments of a rectification as a list. The list arrives as a
 * sticky RectifyVerifyDetailEvent: registering in onCreateView makes EventBus deliver the stored
 * event at once, before onViewCreated builds the adapter from rectifyVerifyResultList. Each row
 * shows the outcome colour and label, the time, the text and the attached pictures.
 */
package com.norbetro.online.fragment.patrol

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.event.RectifyVerifyDetailEvent
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.pic.HorPicShowWidget
import kotlinx.android.synthetic.main.rectify_verify_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RectifyVerifyFragment : BaseFragment() {

    /**
     * Replaced, not filled, by the event; the adapter keeps whichever list instance exists when
     * initView runs, so later events do not change what is shown.
     */
    var rectifyVerifyResultList = arrayListOf<CommentsModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Registered here, not in onViewCreated, so the sticky list is already in place when
        // initView runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.rectify_verify_fragment, container, false)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Sticky with MAIN mode; registering on the main thread delivers it synchronously during
     * register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun onVerifyResultEvent(evt: RectifyVerifyDetailEvent) {
        rectifyVerifyResultList = evt.recList
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        verify_list_rv.layoutManager = LinearLayoutManager(context)
        verify_list_rv.adapter = RectifyVerifyAdapter(rectifyVerifyResultList)
    }

    inner class RectifyVerifyAdapter(dataList: List<CommentsModel>) :
        BaseQuickAdapter<CommentsModel, BaseViewHolder>(R.layout.rectify_verify_item, dataList) {
        override fun convert(helper: BaseViewHolder?, item: CommentsModel) {
            helper?.run {
                // Any comment type other than VALIDATION_PASSED, including null, shows as not
                // passed in red.
                val (color, verifyStatus) = when (item.commentType) {
                    "VALIDATION_PASSED" -> Pair(findColorByColorId(R.color.theme_color), getString(R.string.str_pass_v2))
                    else -> Pair(Color.parseColor("#F14C36"), getString(R.string.str_not_pass_v2))
                }
                setTextColor(R.id.verify_result_status_tv, color)
                setText(R.id.verify_result_status_tv, verifyStatus)
                setText(
                    R.id.verify_result_date_tv,
                    longToString(item.createdTime ?: 0L, "yyyy-MM-dd HH:mm:ss")
                )
                setText(R.id.comment_detail_tv, item.content)

                val shortPicList = arrayListOf<HorPicShowWidget.HorPicShowModel>()
                // Each attached file becomes one thumbnail by URL; no files leaves the strip
                // empty.
                item.files?.forEach {
                    shortPicList.add(HorPicShowWidget.HorPicShowModel(it.fileUrl))
                }

                getView<HorPicShowWidget>(R.id.add_rectify_wt)
                    .setPicDataList(shortPicList)
            }
        }
    }
}

/*
 * Renders a mixed list of headers, dividers, rank rows, table rows and an empty-state row. Each
 * nested bean reports its kind as the ordinal of HotspotType. The adapter registers one layout per
 * ordinal in init. convert then dispatches on the holder's view type to a bind method that casts
 * the item back to its bean. The only outward effect is the header's mode view, which posts a
 * HeaderModeChangeEvent on the default EventBus for whatever subscribes.
 */
package com.norbetro.online.adapter.hotspot

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.view.SimpleProgress
import com.norbetro.online.widget.NoContentLoadView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor

/**
 * 热点比较 列表适配器
 */

class HotspotCompareMultiAdapter(data: MutableList<MultiItemEntity>?): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each type id is an enum ordinal, so reordering HotspotType changes which layout a bean gets;
     * the enum, these registrations and every getItemType must stay in step.
     */
    init {
        addItemType(HotspotType.TYPE_HEADER.ordinal,R.layout.hot_spot_compare_header)
        addItemType(HotspotType.TYPE_DIVIDER.ordinal,R.layout.hot_spot_divider_item)
        addItemType(HotspotType.TYPE_RANK_ITEM.ordinal,R.layout.hot_spot_rank_item)
        addItemType(HotspotType.TYPE_TABLE_ITEM.ordinal,R.layout.hot_spot_table_item)
        addItemType(HotspotType.TYPE_NO_CONTENT.ordinal,R.layout.hot_spot_no_content)
    }

    /**
     * Each bind method rechecks the item's class and does nothing on null or a mismatched bean,
     * and a view type with no branch here is left unbound.
     */
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when(helper?.itemViewType){
            HotspotType.TYPE_HEADER.ordinal -> bindHeaderView(helper,item)
            HotspotType.TYPE_DIVIDER.ordinal -> bindDivider(helper,item)
            HotspotType.TYPE_RANK_ITEM.ordinal -> bingRankItem(helper,item)
            HotspotType.TYPE_TABLE_ITEM.ordinal -> bindTableView(helper,item)
            HotspotType.TYPE_NO_CONTENT.ordinal -> bindNoContent(helper,item)
        }
    }

    private fun bindNoContent(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // The empty-state row carries no data; binding only calls initNocentView on the layout's
        // NoContentLoadView.
        if(helper != null && item != null && item is NoContentBean){
            (helper.getView<View>(R.id.no_content) as NoContentLoadView).initNocentView()
        }
    }

    /**
     * 绑定表格
     * @param helper
     * @param item
     */
    private fun bindTableView(helper: BaseViewHolder?, item: MultiItemEntity?) {
        if(helper != null && item != null && item is TableBean){
            var tvIds = ArrayList<Int>()
            arrayListOf(R.id.tv_1,R.id.tv_2,R.id.tv_3,R.id.tv_4,R.id.tv_5).forEach {
                tvIds.add(it)
            }
            // Entry i goes to the i-th of tv_1 to tv_5, all in the row's single textColor. With
            // three entries, tv_4 and tv_5 are not touched, so a recycled row keeps their previous
            // text.
            for (i in 0 until item.itemShowList.size){
                refreshTableTv(helper.getView<TextView>(tvIds.get(i)),item.textColor,item.itemShowList.get(i))
            }
        }
    }

    private fun refreshTableTv(tv : TextView, color: Int, content : String){
        tv.textColor = color
        tv.text = content
    }

    private fun bindHeaderView(helper: BaseViewHolder?, item: MultiItemEntity?) {
        if(helper != null && item != null && item is HeaderBean){
            helper.setText(com.kunteng.eye.R.id.title_tv,item.titleTx)
            helper.setText(com.kunteng.eye.R.id.mode_tv,item.modeTx)
            // mode_tv is visible when showModeTv is true and gone otherwise, so a HeaderBean built
            // with the default false hides the mode switch.
            helper.setGone(com.kunteng.eye.R.id.mode_tv,item.showModeTv)
            // The listener is replaced on each bind and captures this item's typeChangeKey;
            // subscribers can tell headers apart only by that key.
            helper.getView<View>(com.kunteng.eye.R.id.mode_tv).setOnClickListener({
                EventBus.getDefault().post(HeaderModeChangeEvent(item.typeChangeKey))
            })
        }
    }

    private fun bingRankItem(helper: BaseViewHolder?, item: MultiItemEntity?) {
        if(helper != null && item != null && item is RankBean){
            helper.setText(R.id.num_tv,item.numTxt)
            helper.setText(com.kunteng.eye.R.id.title_tv,item.titleTx)
            (helper.getView<View>(R.id.simple_progress) as SimpleProgress).showProgress(item.progress)
        }
    }

    private fun bindDivider(helper: BaseViewHolder?, item: MultiItemEntity?) {
        if(helper != null && item != null && item is DividerBean){
            // dividerHeight is in dp and is converted through dip2px before being written into the
            // view's existing layout params; dividerBgColor is used as a color value, not a
            // resource id.
            helper.getView<View>(R.id.divider_view).layoutParams.height = dip2px(mContext,item.dividerHeight)
            helper.setBackgroundColor(R.id.divider_view,item.dividerBgColor)
        }
    }

    /**
     * Declaration order fixes the view type ids that the beans return.
     */
    enum class HotspotType{
        TYPE_HEADER, TYPE_DIVIDER, TYPE_RANK_ITEM, TYPE_TABLE_ITEM, TYPE_NO_CONTENT
    }

    /**
     * 表格
     */
    class TableBean(var itemShowList : ArrayList<String>, var textColor : Int) : MultiItemEntity{
        var textSize = 14f
        var firstWeight = 1f
        override fun getItemType(): Int {
            return HotspotType.TYPE_TABLE_ITEM.ordinal
        }
    }

    /**
     * 标题头
     */
    class HeaderBean(var showModeTv : Boolean = false, var titleTx : String,
                     var modeTx : String, tpKey : String = "") : MultiItemEntity {
        var typeChangeKey = tpKey

        override fun getItemType(): Int {
            return HotspotType.TYPE_HEADER.ordinal
        }
    }

    /**
     * Carries the key of the header whose mode view was tapped.
     */
    data class HeaderModeChangeEvent(val typeKey : String = "")

    /**
     * 分割线
     */
    class DividerBean(var dividerBgColor : Int, var dividerHeight : Float) : MultiItemEntity{
        override fun getItemType(): Int {
            return HotspotType.TYPE_DIVIDER.ordinal
        }
    }

    /**
     * 排名item
     */
    class RankBean(var titleTx : String, var numTxt : String, var progress: Float = 0f) : MultiItemEntity{
        /**
         * progress is passed unchanged to SimpleProgress.showProgress when the row is bound.
         */
        override fun getItemType(): Int {
            return HotspotType.TYPE_RANK_ITEM.ordinal
        }
    }

    /**
     * 无内容状态
     */
    class NoContentBean : MultiItemEntity{
        override fun getItemType(): Int {
            return HotspotType.TYPE_NO_CONTENT.ordinal
        }
    }
}

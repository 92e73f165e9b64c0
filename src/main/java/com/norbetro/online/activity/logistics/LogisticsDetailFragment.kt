/*
 * Shows one logistics record that arrives as a LogisticsDetailEvent on the EventBus, filling the
 * header, info rows, totals, goods table and read-only picture strip from it. The tag icon asks
 * the LogisticsVm to mark or unmark the current record. When the view model's markRespData emits,
 * a LogisticsRefreshDataEvent with the record id is posted. setVm must be called before the view
 * is created, because onViewCreated reads vm. EventBus registration happens in onViewCreated and
 * is released in onDestroy.
 */
package com.norbetro.online.activity.logistics

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.norbetro.online.R
import com.norbetro.online.activity.PicScannerActivityCommon
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.appendMao
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.CashierInspectionTicketView
import com.norbetro.online.widget.ContentShowView
import com.norbetro.online.widget.pic.HorPicShowCommon
import com.norbetro.online.widget.pic.IPicShowModel
import com.norbetro.online.widget.pic.PicShowModeBase
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogisticsDetailFragment : BaseFragment() {
    /**
     * Set only through setVm. Reading it before that, as observeData does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vm: LogisticsVm
    /**
     * Holds the record from the latest LogisticsDetailEvent. It is null until one arrives, or when
     * an event carries no record, and then the tag click and the mark response do nothing.
     */
    var currentDetail: LogisticsDetailBean? = null
    /**
     * Returns this so the call can be chained where the fragment is built.
     */
    fun setVm(vm: LogisticsVm): LogisticsDetailFragment {
        this.vm = vm
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.logistics_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        setListener()
        observeData()
    }

    fun observeData() {
        // The observer is bound to the view lifecycle, so it stops with the view. The emitted
        // string is ignored, and any emission posts a refresh for the current record, with "" when
        // it has no id and false as the second argument.
        vm.markRespData.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String) {
                currentDetail?.let {
                    EventBus.getDefault()
                        .post(LogisticsRefreshDataEvent(it.id ?: "", false))
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<ContentShowView>(R.id.ticket_number_csv)
            .setLeftText(appendMao(R.string.str_freight_bill_no))


        // Pictures can't be edited here, and tapping one opens PicScannerActivityCommon at that
        // position.
        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common).myEditAble = false
        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
            .setMyListener(object : HorPicShowCommon.BasicClickListener() {

                override fun onPicClick(position: Int, data: IPicShowModel) {
                    val intent =
                        Intent(activity, PicScannerActivityCommon::class.java)
                    intent.putExtra("index", position)
                    // The whole image list from the strip goes along with the tapped index.
                    intent.putExtra(
                        "PICMODEL_LIST",
                        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
                            .getRealImgList() as Serializable
                    )
                    intent.putExtra("IMG_EDITABLE", false)
                    activity?.startActivity(intent)
                }

            })
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.tag_iv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                currentDetail?.let {
                    // The request is the opposite of the current state, so a tagged record sends
                    // NON_MARK and an untagged one sends MARK. The icon is not changed here; it is
                    // only redrawn by refreshView when a new detail event arrives.
                    if(it.tagStatus){
                        vm.markLogisticsStatus(it.id ?: "","NON_MARK")
                    }else{
                        vm.markLogisticsStatus(it.id ?: "","MARK")
                    }
                }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.expand_lay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips the goods list state, sets the arrow and label to match it, and then
                // applies the visibility.
                showTicketList = !showTicketList
                if (showTicketList) {
                    requireView().findViewById<ImageView>(R.id.expand_arrow_iv)
                        .setImageResource(R.mipmap.up_arrow)
                    requireView().findViewById<TextView>(R.id.expand_ticket_list_tv)
                        .text = getString(R.string.str_collapse)
                } else {
                    requireView().findViewById<ImageView>(R.id.expand_arrow_iv)
                        .setImageResource(R.mipmap.down_arrow)
                    requireView().findViewById<TextView>(R.id.expand_ticket_list_tv)
                        .text = getString(R.string.str_expand)
                }
                refreshTicketListView()
            }
        })
    }

    private  fun refreshTicketListView() {
        // Passes the show flag for goods_lay to setGone. It is called after each toggle and after
        // each rebuild of the goods table.
        setGone(requireView().findViewById(R.id.goods_lay), showTicketList)
    }

    /**
     * Starts true, and its value is kept across detail events because refreshGoodsView reapplies
     * it after rebuilding.
     */
    var showTicketList = true

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailEvent(event: LogisticsDetailEvent) {
        // Assigned even when the event holds null, but the views are only redrawn for a non-null
        // record, so the old content stays on screen.
        currentDetail = event.logisticsDetail
        event.logisticsDetail?.let {
            refreshView(it)
        }
    }

    private fun refreshView(detail: LogisticsDetailBean) {
        requireView().findViewById<ContentShowView>(R.id.ticket_number_csv)
            .setRightText(detail.logisticsNo)

        refreshTagView(detail.tagStatus)

        // Clears the old rows first so that repeated events do not stack duplicate info rows.
        requireView().findViewById<LinearLayout>(R.id.info_lay).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.info_lay)
            .addView(buildInfoTv(appendMao(R.string.str_type), detail.eventType ?: ""))
        requireView().findViewById<LinearLayout>(R.id.info_lay)
            .addView(buildInfoTv(appendMao(R.string.passenger_time), detail.getFormattedOperationTime()))
        requireView().findViewById<LinearLayout>(R.id.info_lay)
            .addView(buildInfoTv(appendMao(R.string.str_dealer), detail.operator ?: ""))
        requireView().findViewById<LinearLayout>(R.id.info_lay)
            .addView(buildInfoTv(appendMao(R.string.str_warehouse_store), detail.storeName ?: ""))

        // The total row gets only its label here; its right text is never set in this method.
        requireView().findViewById<ContentShowView>(R.id.total_csv)
            .setLeftText(appendMao(R.string.str_total_v2))
        requireView().findViewById<ContentShowView>(R.id.count_csv)
            .setLeftText(appendMao(R.string.str_product_quantity))

        requireView().findViewById<ContentShowView>(R.id.count_csv)
            .setRightText(FormatUtils.formatStringSimpleV2(detail.quantity))
        requireView().findViewById<ContentShowView>(R.id.real_payment_csv)
            .setLeftText(getString(R.string.str_receipt_real_payment_space))
        requireView().findViewById<ContentShowView>(R.id.real_payment_csv)
            .setRightText(
                FormatUtils.formatStringSimpleV2(
                    detail.amount
                )
            )

        refreshGoodsView(detail)
        // Wraps each image URL in a non-editable picture model. A null URL list gives an empty
        // list, which clears the strip.
        val l = mutableListOf<PicShowModeBase>()
        detail.logisticsImageUrls?.forEach {
            l.add(object : PicShowModeBase() {
                override fun getImageAbsUrl(): String {
                    return it
                }

                override fun getImageEditable(): Boolean {
                    return false
                }

            })
        }
        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
            .setImgData(l)

    }

    private fun refreshGoodsView(detail: LogisticsDetailBean) {
        // Rebuilds the table with a header row of column titles, then one row per goods record, in
        // list order.
        requireView().findViewById<LinearLayout>(R.id.goods_lay).removeAllViews()
        val odtv =
            CashierInspectionTicketView(requireContext())
        odtv.setGoodsContent(
            getString(R.string.str_product),
            getString(R.string.str_goods_no),
            getString(R.string.str_product_quantity),
            getString(R.string.str_unit),
            getString(R.string.str_unit_price),
            getString(R.string.str_total_price)
        )
        requireView().findViewById<LinearLayout>(R.id.goods_lay).addView(odtv)
        detail.goodsRecords?.forEach {
            val odtv =
                CashierInspectionTicketView(requireContext())
            odtv.setGoodsContent(
                it.goodsName,
                it.goodsNo,
                FormatUtils.formatStringSimpleV2(it.goodsNumber),
                it.unit,
                FormatUtils.formatStringSimpleV2(it.goodsPrice, describeLeft = "￥"),
                FormatUtils.formatStringSimpleV2(it.goodsAmount, describeLeft = "￥")
            )
            requireView().findViewById<LinearLayout>(R.id.goods_lay).addView(odtv)
        }
        // A rebuilt table would otherwise ignore a collapsed state chosen earlier by the user.
        refreshTicketListView()
    }

    private fun buildInfoTv(leftTxt: String, rightTxt: String): ContentShowView {
        // The padding is 15dp, converted to pixels, on the left, top and right, with none at the
        // bottom. Stacked rows are therefore spaced only by their top padding.
        val p = dip2px(15f)
        val ctv = ContentShowView(requireContext())
        // Labels are grey and values are dark, both at size 13. Each row fills the parent's width
        // and wraps its height.
        ctv.setLeftParam(13f, Color.parseColor("#999999"), leftTxt)
        ctv.setRightParam(13f, Color.parseColor("#333333"), rightTxt)
        ctv.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        ctv.setPadding(p, p, p, 0)
        return ctv
    }

    private fun refreshTagView(tagStatus: Boolean) {
        // A red tag means the record is marked and a blue tag means it is not, matching the MARK
        // and NON_MARK requests in setListener.
        if(tagStatus){
            requireView().findViewById<ImageView>(R.id.tag_iv).setImageResource(R.drawable.tag_red)
        }else{
            requireView().findViewById<ImageView>(R.id.tag_iv).setImageResource(R.drawable.tag_blue)
        }
    }
}

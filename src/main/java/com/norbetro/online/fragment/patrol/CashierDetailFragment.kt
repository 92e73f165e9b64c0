/*
 * Shows the detail of one inspected cashier ticket, taken from the activity-scoped
 * CashierInspectionVm, and lets the user mark the ticket or open a filtered warning list. When
 * cashierDetailData emits a model, it is stored in cashierDetail; refreshView then fills the text
 * fields, goods rows, totals and status, and refreshTagView sets the tag icon. A tag click flips
 * currentTagStatus and calls changeTagStatus. The reply arrives through onTagChangeData, which
 * either redraws the icon or reverts the flag. The listeners and refresh methods all share
 * cashierDetail, currentTagStatus and showTicketList.
 */
package com.norbetro.online.fragment.patrol

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PosWarningListActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PaymentHelper
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.CashierInspectionVm
import com.norbetro.online.widget.CashierInspectionTicketView
import com.norbetro.online.widget.ContentShowView
import com.norbetro.online.widget.DotView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CashierDetailFragment : BaseFragment() {

    /**
     * Holds the mark state shown by the tag icon. It is seeded from the latest detail's tagStatus
     * and flipped before each change request is sent.
     */
    private var currentTagStatus: Boolean = false
    /**
     * Starts true and is toggled by the expand row. refreshTicketListView passes it to setGone on
     * goods_lay.
     */
    private var showTicketList = true;
    /**
     * The latest model emitted by the view model. It stays null until the first emission, so the
     * listeners fall back to empty strings until then.
     */
    private var cashierDetail: CashierPollDetailsModel? = null
    private lateinit var viewModel: CashierInspectionVm
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cahsier_inspection_fragment, container, false)
    }

    /**
     * Returns the fragment so calls can be chained. onViewCreated later replaces whatever was
     * stored here with the instance scoped to the hosting activity.
     */
    fun setVm(vm: CashierInspectionVm): CashierDetailFragment {
        this.viewModel = vm
        return this
    }

    /**
     * The view model must be assigned before observeData subscribes. initView and setListener run
     * here because they need the inflated view, which is non-null at this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[CashierInspectionVm::class.java]
        initView()
        setListener()
        observeData()
    }

    private fun observeData() {
        // Each emission repaints the whole screen and resets the tag state from the server value.
        // Any unconfirmed local toggle is dropped.
        viewModel.cashierDetailData.observe(viewLifecycleOwner) {
            cashierDetail = it
            cashierDetail?.let { detail -> currentTagStatus = detail.tagStatus }
            refreshView()
            refreshTagView(currentTagStatus)
        }

        // Only the exact string "true" counts as success. Any other value flips currentTagStatus
        // back. The icon is never redrawn on click, so after a failure it still shows the old
        // state.
        viewModel.onTagChangeData.observe(viewLifecycleOwner) {
            if (it == "true") { //修改成功,保持当前状态
                refreshTagView(currentTagStatus)
            } else { //失败变成原来状态
                currentTagStatus = !currentTagStatus
            }
        }
    }

    private fun refreshTagView(status: Boolean) {
        if (status) { //标记
            view?.findViewById<ImageView>(R.id.tag_iv)?.setImageResource(R.drawable.tag_red)
        } else {
            view?.findViewById<ImageView>(R.id.tag_iv)?.setImageResource(R.drawable.tag_blue)
        }
    }

    private fun setListener() {
        // Flips the flag optimistically and sends "MARK" or "NON_MARK". If uuid is null, an empty
        // string is sent.
        view?.findViewById<ImageView>(R.id.tag_iv)?.setOnClickListener {
            currentTagStatus = !currentTagStatus
            val tag = if (currentTagStatus) {
                "MARK"
            } else {
                "NON_MARK"
            }
            viewModel.changeTagStatus(cashierDetail?.uuid ?: "", tag)
        }

        // The click is ignored when the field shows "--", which refreshView sets when memberCardNo
        // is null. The sticky post comes before startActivity so that PosWarningListActivity can
        // read the filter after it starts, since EventBus keeps the last sticky event of a type.
        view?.findViewById<ContentShowView>(R.id.member_id_csv)?.setOnClickListener {
            if (view?.findViewById<ContentShowView>(R.id.member_id_csv)?.getRightText() != "--") {
                EventBus.getDefault().postSticky(
                    PosWarningListActivity.MainFilter(
                        contentShow = getString(R.string.txt_card_number) + "\n " + cashierDetail?.memberCardNo,
                        keyWord = cashierDetail?.memberCardNo ?: ""
                    )
                )
                activity?.startActivity<PosWarningListActivity>()
            }
        }

        // Follows the same pattern as the member card field, using the cashier name as the keyword
        // and the staff label as the heading.
        view?.findViewById<ContentShowView>(R.id.cahier_csv)?.setOnClickListener {
            if (view?.findViewById<ContentShowView>(R.id.cahier_csv)?.getRightText() != "--") {
                EventBus.getDefault().postSticky(
                    PosWarningListActivity.MainFilter(
                        contentShow = getString(R.string.str_stuff) + "\n " + cashierDetail?.cashier,
                        keyWord = cashierDetail?.cashier ?: ""
                    )
                )
                activity?.startActivity<PosWarningListActivity>()
            }
        }

        // Uses the same staff label as the cashier field, but filters by seller.
        view?.findViewById<ContentShowView>(R.id.sales_person_csv)?.setOnClickListener {
            if (view?.findViewById<ContentShowView>(R.id.sales_person_csv)?.getRightText() != "--") {
                EventBus.getDefault().postSticky(
                    PosWarningListActivity.MainFilter(
                        contentShow = getString(R.string.str_stuff) + "\n " + cashierDetail?.seller,
                        keyWord = cashierDetail?.seller ?: ""
                    )
                )
                activity?.startActivity<PosWarningListActivity>()
            }
        }

        // Swaps the arrow icon and the expand or collapse label to match the new flag, then
        // reapplies the goods list visibility.
        view?.findViewById<RelativeLayout>(R.id.expand_lay)?.setOnClickListener {
            showTicketList = !showTicketList
            if (showTicketList) {
                view?.findViewById<ImageView>(R.id.expand_arrow_iv)
                    ?.setImageResource(R.mipmap.up_arrow)
                view?.findViewById<TextView>(R.id.expand_ticket_list_tv)?.text =
                    getString(R.string.str_collapse)
            } else {
                view?.findViewById<ImageView>(R.id.expand_arrow_iv)
                    ?.setImageResource(R.mipmap.down_arrow)
                view?.findViewById<TextView>(R.id.expand_ticket_list_tv)?.text =
                    getString(R.string.str_expand)
            }
            refreshTicketListView()
        }
    }

    /**
     * Applies the starting showTicketList value to goods_lay before any data arrives.
     */
    private fun initView() {
        refreshTicketListView()
    }

    /**
     * Does nothing while cashierDetail is null. Every field is rewritten on each call, so repeated
     * emissions replace the previous ticket instead of adding to it.
     */
    private fun refreshView() {
        cashierDetail?.let {
            refreshTicketListView()
            view?.findViewById<ContentShowView>(R.id.ticket_number_csv)?.setRightText(it.ticketNo)
            // Joins each non-empty ruleName with a trailing semicolon, for example ["R1", "",
            // "R2"] gives "R1;R2;". The label's visibility then follows whether the result is
            // empty.
            val sb = StringBuffer()
            it.abnormalInfo?.forEach {
                if (!TextUtils.isEmpty(it.ruleName)) {
                    sb.append(it.ruleName + ";")
                }
            }
            view?.findViewById<TextView>(R.id.abnormal_reason_tv)?.text = sb.toString()
            view?.findViewById<TextView>(R.id.abnormal_reason_tv)
                ?.setGone(!TextUtils.isEmpty(sb.toString()))
            view?.findViewById<ContentShowView>(R.id.date_csv)
                ?.setRightText((it.purchaseTime ?: 0L).longToString("yyyy-MM-dd HH:mm:ss"))
            view?.findViewById<ContentShowView>(R.id.store_csv)?.setRightText(it.storeName)
            view?.findViewById<ContentShowView>(R.id.member_id_csv)?.setRightText(it.memberCardNo ?: "--")
            // A separator is added only when the buffer already has text. For example, if
            // getPayment returns "" and then "X", the result is "X" with no leading semicolon. If
            // nothing is collected, "--" is shown.
            val sbPayment = StringBuffer()
            it.paymentInfo?.apply {
                forEachIndexed { index, paymentType ->
                    if (sbPayment.isNotEmpty() && index != 0) {
                        sbPayment.append(";")
                    }
                    sbPayment.append(
                        PaymentHelper.getPayment(
                            paymentType.paymentType ?: ""
                        )
                    )
                }
            }
            if (!sbPayment.isEmpty()) {
                view?.findViewById<ContentShowView>(R.id.cash_type_csv)
                    ?.setRightText(sbPayment.toString())
            } else {
                view?.findViewById<ContentShowView>(R.id.cash_type_csv)?.setRightText("--")
            }

            view?.findViewById<ContentShowView>(R.id.cahier_csv)?.setRightText(it.cashier ?: "--")
            view?.findViewById<ContentShowView>(R.id.sales_person_csv)?.setRightText(it.seller ?: "--")
            // The remark row is hidden for a null or empty description and shown otherwise. The
            // "--" fallback therefore never appears in practice.
            if (TextUtils.isEmpty(it.description)) {
                view?.findViewById<ContentShowView>(R.id.cashier_remark_csv)?.visibility = View.GONE
            } else {
                view?.findViewById<ContentShowView>(R.id.cashier_remark_csv)?.visibility = View.VISIBLE
                view?.findViewById<ContentShowView>(R.id.cashier_remark_csv)
                    ?.setRightText(it.description ?: "--")
            }
            // The goods rows are cleared first because refreshView runs on every emission. Without
            // this, rows would accumulate. With n goods records, the layout ends up with n+1
            // children, because the first row has no goods content.
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.removeAllViews()
            (it.goodsRecords ?: emptyList()).apply {
                if (isNotEmpty()) {
                    // first row is added without goods content
                    view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(
                        CashierInspectionTicketView(
                            requireContext()
                        )
                    )
                    forEach {
                        view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(
                            CashierInspectionTicketView(requireContext()).apply {
                                // Both the unit price and the paid amount get a "￥" prefix.
                                // Discount and count go through the same formatter with other
                                // arguments.
                                setGoodsContent(
                                    name = it.goodsName,
                                    goodsId = it.goodsNo,
                                    singlePrice = FormatUtils.formatStringSimpleV2(
                                        it.goodsPrice,
                                        describeLeft = "￥"
                                    ),
                                    discount = FormatUtils.formatStringSimpleV2(
                                        it.discount,
                                        4
                                    ),
                                    count = FormatUtils.formatStringSimpleV2(
                                        it.goodsNumber
                                    ),
                                    realPay = FormatUtils.formatStringSimpleV2(
                                        it.goodsAmount,
                                        describeLeft = "￥"
                                    ),
                                )
                            })
                    }

                }
            }

            // The ticket totals use the same formatter as the goods rows: amount and actualAmount
            // get the currency prefix, and posDiscount uses the same extra argument as a goods row
            // discount.
            view?.findViewById<ContentShowView>(R.id.total_price_csv)?.setRightText(
                FormatUtils.formatStringSimpleV2(
                    it.amount,
                    describeLeft = "￥"
                )
            )
            view?.findViewById<ContentShowView>(R.id.discount_csv)?.setRightText(
                FormatUtils.formatStringSimpleV2(
                    it.posDiscount,
                    4
                )
            )
            view?.findViewById<ContentShowView>(R.id.real_payment_csv)?.setRightText(
                FormatUtils.formatStringSimpleV2(
                    it.actualAmount,
                    describeLeft = "￥"
                )
            )
            // When status is true, the dot and label get a fixed parsed colour and the normal
            // text. When it is false, both use the app_red resource colour and the abnormal text.
            if (it.status) { //正常
                val color = Color.parseColor("#29C387")
                view?.findViewById<DotView>(R.id.abnormal_dot)?.setDotColor(color)
                view?.findViewById<TextView>(R.id.ticket_status)?.setTextColor(color)
                view?.findViewById<TextView>(R.id.ticket_status)?.text = getString(R.string.str_normal)
            } else {
                val color = R.color.app_red.findColorByColorId()
                view?.findViewById<DotView>(R.id.abnormal_dot)?.setDotColor(color)
                view?.findViewById<TextView>(R.id.ticket_status)?.setTextColor(color)
                view?.findViewById<TextView>(R.id.ticket_status)?.text = getString(R.string.str_abnormal)
            }
        }
    }

    /**
     * Passes showTicketList directly to setGone on goods_lay. It is called from initView,
     * refreshView and the expand toggle, so the rows always follow the flag.
     */
    private fun refreshTicketListView() {
        view?.findViewById<LinearLayout>(R.id.goods_lay)?.setGone(showTicketList)
    }

    /**
     * Appends six CashierInspectionTicketView rows with no goods content, and only while a context
     * is available.
     */
    private fun testView() {
        context?.apply {
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
            view?.findViewById<LinearLayout>(R.id.goods_lay)?.addView(CashierInspectionTicketView(this))
        }
    }
}

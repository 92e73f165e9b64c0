/*
 * Shows a receipt's bill details and a set of avatar images for the member whose id arrives in the
 * "MEMBER_ID" extra, and lets the user pick avatars to pass on to auto-registration.
 * setUpViewAndData loads the layout, reads the id, registers the activity as the avatar widget's
 * selection listener, then starts the background fetch. The fetched model fills confirmModel and
 * the info, goods and avatar layouts. The widget reports picks as indexes into confirmModel.icons;
 * the confirm button turns them into icon beans, posts them and opens MemberAutoRegisterActivity.
 * An OK result from that screen closes this one with OK as well.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.MemberAutoRegisterActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.PaymentHelper
import com.norbetro.online.event.MemberAutoRegisterEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.CustomerConfirmModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.widget.ConfirmMemberInfoWidget
import com.norbetro.online.widget.GoodsShowWidget
import com.norbetro.online.widget.MemberAvatarSelectWidget

import kotlinx.android.synthetic.main.confirm_member_avatar_activity.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ConfirmMemberAvatarActivity : BaseFragmentActivity() ,MemberAvatarSelectWidget.AvatarSelectionListener{
    companion object {
        /**
         * Request code for the auto-register screen, checked again in onActivityResult.
         */
        private const val REQUEST_FOR_AUTO_REGISTER: Int = 300
    }

    /**
     * Null until the fetch result is assigned on the UI thread.
     */
    var confirmModel: CustomerConfirmModel?=null
    /**
     * Positions in confirmModel.icons, in the order the avatar widget reports them.
     */
    var avatarSelectionList = arrayListOf<Int>()
    var currentCustomerId:String?=null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.confirm_member_avatar_activity)
        initData()
        initView()
        initListener()
        getCustomerConfirmIcons()
    }

    private fun initListener() {
        confirm_btn.setOnClickListener {
            // Stops here with a toast if nothing is picked, so no empty event is posted.
            if (avatarSelectionList.isEmpty()){
                koToast(getString(R.string.toast_please_header))
                return@setOnClickListener
            }
            val resultList = arrayListOf<CustomerConfirmModel.IconsBean>()
            avatarSelectionList.forEach {
                // If icons is null, nothing is added for any index.
                confirmModel?.icons?.get(it)?.let {
                    resultList.add(it)
                }
            }
            // The event is sticky, so the next screen can still receive it after it starts and
            // subscribes, which is after this post.
            EventBus.getDefault().postSticky(MemberAutoRegisterEvent(resultList,currentCustomerId))
            startActivityForResult (Intent(this, MemberAutoRegisterActivity::class.java), REQUEST_FOR_AUTO_REGISTER)
        }
    }

    override fun onSelection(dataList: MutableList<Int>) {
        // Clears the list and then refills it, so the list holds only the latest selection and
        // never an earlier one merged with it.
        avatarSelectionList.clear()
        avatarSelectionList.addAll(dataList)
    }


    private fun initData() {
        try {
            // Returns null when the extra is missing, and the fetch then sends an empty id.
            currentCustomerId = intent.getStringExtra("MEMBER_ID")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun initView() {
        avatar_widget.setSelectionLis(this)

    }

    fun refreshInfoLay(data: CustomerConfirmModel?) {
        // Clears the rows first, so calling this again does not add duplicate rows; fields missing
        // from the response show as empty text.
        info_lay.removeAllViews()
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_x_ticket_num),data?.billDetails?.ticketNo?:""))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_consumption_shop),data?.billDetails?.storeName?:""))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_consumption_time),DateUtils.longToStringNew(data?.billDetails?.purchaseTime?:0L,"yyyy-MM-dd HH:mm:ss")))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_receipt_member_number),data?.billDetails?.memberCardNo?:""))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.x_cashier_person),data?.billDetails?.cashier?:""))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_x_sale),data?.billDetails?.seller?:""))
        info_lay.addView(ConfirmMemberInfoWidget(this).showContent(getString(R.string.str_payment_method), PaymentHelper.getPayment(data?.billDetails?.paymentType?:"")))
        goods_lay.removeAllViews()
        data?.billDetails?.goodsRecords?.forEach {
            val goodsWidget = GoodsShowWidget(this)
            goodsWidget.setGoodsInfo(it)
            goods_lay.addView(goodsWidget)
        }

        // URLs are added in icon order, so widget position i matches icons[i], which the confirm
        // handler relies on; a null URL becomes "".
        val contentList = arrayListOf<String>()
        data?.icons?.forEach {
            contentList.add(it.url?:"")
        }
        // A missing amount is shown as 0.0.
        total_num.text = kotFloatRoundStr(data?.billDetails?.amount?:0.0)
        avatar_widget.setContetnList(contentList)

    }

    // Loads the bill details and selectable avatars for the current customer, then shows them on the UI thread
    private fun getCustomerConfirmIcons() {
        doAsync {
            // The default response lets a failed call still reach uiThread, so the screen is
            // refreshed and toastWhenFail runs.
            var commonResp: CommonResp<CustomerConfirmModel> = CommonResp()
            try {
                val response = RetrofitManager.transFormer(RetrofitManager.getMemberService().getCustomerConfirmIcons(currentCustomerId?:"")?.execute())
                commonResp = response
            }catch (e:Exception){
                e.printStackTrace()
            }
            uiThread {
                // Stored before the refresh, so avatars picked from the refreshed widget resolve
                // against this model.
                confirmModel = commonResp.data

                refreshInfoLay(commonResp.data)
                commonResp.toastWhenFail()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves this screen open, so the user can choose again.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_AUTO_REGISTER) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}

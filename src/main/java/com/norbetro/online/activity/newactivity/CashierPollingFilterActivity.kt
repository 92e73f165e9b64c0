/*
 * Lets the user edit a purchase filter for cashier polling and sends it back through EventBus. The
 * filter arrives as a sticky CashierPollingFilterRequestEvent when the activity registers. If no
 * such event is waiting, initData creates an empty PurchaseFilterParam. Each row opens a picker
 * whose callback writes the choice into filterModel and then calls refreshFilterView, which
 * redraws every row from the model. Stores are chosen in StoreSelectorActivity through a sticky
 * SelectorRequestEvent and come back as a StoreSelectorResultEvent. Confirm posts filterModel in a
 * CashierPollingFilterRespEvent and closes the screen.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.event.CashierPollingFilterRequestEvent
import com.norbetro.online.event.CashierPollingFilterRespEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateWeekModel
import com.norbetro.online.model.purchase.PurchaseFilterParam
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.PickerViewHelper.OnDatePickListener
import com.norbetro.online.widget.MultiChoicePicker
import kotlinx.android.synthetic.main.cahier_polling_filter.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CashierPollingFilterActivity : BaseFragmentActivity(), OnDatePickListener {

    /**
     * The one filter object that every picker callback changes and every redraw reads. It is
     * either the object taken from the request event or a new empty one, and confirm posts this
     * same reference.
     */
    lateinit var filterModel: PurchaseFilterParam

    public override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registering comes first because a waiting sticky event can be delivered during register.
        // That lets onFilterRequest set filterModel before initData checks whether it is set.
        EventBus.getDefault().register(this)
        setContentView(R.layout.cahier_polling_filter)
        initData()
        refreshFilterView()
        setListener()
    }

    override fun onDestroy() {
        // Unregistering stops store results and filter requests from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Sticky lets this receive a request that was posted before the activity was created.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterRequest(event: CashierPollingFilterRequestEvent){
        filterModel = event.filterParam
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent){
        // The selection replaces the stored ids rather than adding to them. Only the selected
        // leaf-node ids from the selector tree are kept.
        filterModel.storeIds.clear()
        filterModel.storeIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
    }

    private fun initData() {
        // no filter handed over by a sticky request event: start with an empty one
        if (!::filterModel.isInitialized) {
            filterModel = PurchaseFilterParam()
        }
    }

    private fun refreshFilterView() {
        date_filter_pt.setRightText(filterModel.getDateDescribe())
        store_filter_pt.setRightText(filterModel.getStoreDescribe())
        status_filter_pt.setRightText(filterModel.getStatusDescribe(this))
        // The abnormal-info row turns off when the status key is the string "true". The colour
        // below greys its label to match.
        abnormal_info_filter_pt.isEnabled  = filterModel.status != "true"
        if (abnormal_info_filter_pt.isEnabled){
            abnormal_info_filter_pt.setLeftTextColor(ContextCompat.getColor(this,R.color.text_title_color))
        }else{
            abnormal_info_filter_pt.setLeftTextColor(ContextCompat.getColor(this,R.color.text_explain_color))
        }
        abnormal_info_filter_pt.setRightText(filterModel.getAbnormalReasonInfo())
        inspect_status_filter_pt.setRightText(filterModel.getInspectStatusDescribe(this))
        trade_type_filter_pt.setRightText(filterModel.getTradeTypeDescribe(this))
        payment_type_filter_pt.setRightText(filterModel.getPaymentTypeName(this))
        consume_type_filter_pt.setRightText(filterModel.getConsumeTypeName(this))
        tag_status_filter_pt.setRightText(filterModel.getTagStatusDescribe(this))
        cashier_photo_filter_pt.setRightText(filterModel.getCashierPhotoOption(this))
    }


    /**
     * Going back only finishes the screen. No response event is posted, since only btn_confirm
     * posts one.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun setListener() {
        btn_confirm.setOnClickListener {
            EventBus.getDefault().post(CashierPollingFilterRespEvent(filterModel))
            finish()
        }
        btn_reset.setOnClickListener {
            // After the model is reset, every row is redrawn so the labels match the cleared
            // values.
            filterModel.resetData()
            refreshFilterView()
        }

        date_filter_pt.setOnClickListener {
            val customPickedTitleList = listOf(
                getString(R.string.last_seven_day),
                getString(R.string.str_last_30d),
                getString(R.string.str_natural_day),
                getString(R.string.str_natural_week),
                getString(R.string.str_natural_month),
                getString(R.string.custom_xml)
            )

            // date modes matching the titles above
            val customPickedIndexList = listOf(0, 1, 2, 3, 4, 6)

            // The picker row picked is turned into a date mode before the date picker for that
            // mode is shown. For example, row 5 (custom) becomes mode 6. Mode 5 is never offered.
            val customPicker =
                PickerViewHelper.buildPicker(this) { positionIn, _, _, _ ->
                    PickerViewHelper.showPickerView(customPickedIndexList[positionIn], this, this)
                }
            customPicker.setPicker(customPickedTitleList)
            // Maps the stored date mode back to its row, for example mode 3 gives row 3. If
            // pickedDate is null or its mode is not in the list, indexOf gives -1.
            customPicker.setSelectOptions(
                customPickedIndexList.indexOf(
                    filterModel.pickedDate?.dateMode
                )
            )
            customPicker.show()
        }
        store_filter_pt.setOnClickListener {
            // The request is posted sticky, and before the activity starts, so
            // StoreSelectorActivity can still receive it when it registers later.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }
        status_filter_pt.setOnClickListener {
            val statusPicker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.setStatusByPosition(index)
                refreshFilterView()
            }
            statusPicker.setPicker(filterModel.getStatusDescribeList(this))
            // The current status key is looked up in statusKeyList to find the preselected row,
            // and a missing key gives -1. The inspect, trade-type and tag pickers below follow the
            // same key-to-row pattern.
            statusPicker.setSelectOptions(PurchaseFilterParam.statusKeyList.indexOf(filterModel.status))
            statusPicker.show()
        }
        abnormal_info_filter_pt.setOnClickListener {
            MultiChoicePicker.Builder(this, object : MultiChoicePicker.OnMultiSelectedListener {
                override fun onMultiSelected(checkedIndexList: List<Int>) {
                    // The picker returns row positions, and the model stores them as indexes into
                    // getAbnormalReasonList.
                    filterModel.setAbnormalInfoList(checkedIndexList)
                    refreshFilterView()
                }
            })
                .setPicker(filterModel.getAbnormalReasonList())
                .setSelection(filterModel.abnormalIndexList)
                .build().show()
        }
        inspect_status_filter_pt.setOnClickListener {
            val inspectPicker = PickerViewHelper.buildPicker(this) { index, _, _, _ ->
                filterModel.setInspectByPosition(index)
                refreshFilterView()
            }
            inspectPicker.setPicker(filterModel.getInspectNameList(this))
            inspectPicker.setSelectOptions(PurchaseFilterParam.inspectKeyList.indexOf(filterModel.inspectStatus))
            inspectPicker.show()
        }
        trade_type_filter_pt.setOnClickListener {
            val tradePicker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.setTradeKeyByPosition(index)
                refreshFilterView()
            }
            tradePicker.setPicker(filterModel.getTradeTypeNameList(this))
            tradePicker.setSelectOptions(PurchaseFilterParam.tradeTypeKeyList.indexOf(filterModel.tradeType))
            tradePicker.show()
        }
        payment_type_filter_pt.setOnClickListener {
            val filterPicker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.setPaymentTypeSelection(index)
                refreshFilterView()
            }
            filterPicker.setPicker(filterModel.getPaymentTypeOptions(this))
            // Payment type keeps a stored row index instead of a key, so that index is passed in
            // directly. Consume type and cashier photo work the same way.
            filterPicker.setSelectOptions(filterModel.paymentIndex)
            filterPicker.show()
        }
        consume_type_filter_pt.setOnClickListener {
            val filterPicker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.setConsumeTypeSelection(index)
                refreshFilterView()
            }
            filterPicker.setPicker(filterModel.getConsumeTypeOptions(this))
            filterPicker.setSelectOptions(filterModel.consumeIndex)
            filterPicker.show()
        }
        tag_status_filter_pt.setOnClickListener {
            val tradePicker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.setTagKeyByPosition(index)
                refreshFilterView()
            }
            tradePicker.setPicker(filterModel.getTagStatusNameList(this))
            tradePicker.setSelectOptions(PurchaseFilterParam.tagStatusKeyList.indexOf(filterModel.tagStatus))
            tradePicker.show()
        }
        cashier_photo_filter_pt.setOnClickListener {
            val picker = PickerViewHelper.buildPicker(this){ index,_,_,_ ->
                filterModel.cashierPhotoIndex = index
                refreshFilterView()
            }
            picker.setPicker(filterModel.getCashierPhotoOptions(this))
            picker.setSelectOptions(filterModel.cashierPhotoIndex)
            picker.show()
        }
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // The request starts from the currently stored store ids.
        val mutiTap = SelectorRequestParam(filterModel.storeIds)
        val filterParam =
            StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoDeviceGroup = true
        filterParam.filterNoStore = true
        filterParam.mUseNewInterface = true//使用新接口
        // The enum constant's name is passed as the auth module string.
        filterParam.authModules = listOf(AuthModules.POS_BILL_MANAGER_COMMON.name)
        mutiTap.requestCode = 0xff0001
        mutiTap.filterParam = filterParam
        return SelectorRequestEvent(mutiTap)
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        // week mode shows a single week
        if (date.dateMode == 3){
            // The display callback is swapped for the single-week formatter before the date is
            // stored, so the date row shows one week.
            date.setDateShowCbk(PickerDateWeekModel.getDateForMatterOfSingleWeek())
        }
        // The stored date drives getDateDescribe and the row preselected the next time the date
        // picker opens.
        filterModel.pickedDate = date
        refreshFilterView()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Custom date ranges are picked in a separate activity. The request code comes from
        // PickerViewHelper.
        startActivityForResult(customIntent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                // Only request code 201 with RESULT_OK is handled. Its data goes to
                // PickerViewHelper.onCustomResult with this activity as listener, and any other
                // result is ignored.
                201 ->{
                    PickerViewHelper.onCustomResult(data,this)
                }
            }
        }
    }

}

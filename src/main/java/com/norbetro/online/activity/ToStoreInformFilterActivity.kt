/*
 * Drives a filter screen whose result is a time range, a set of stores and either a visit count or
 * a sex and VIP type, depending on the page type passed in the Intent. Setup runs in a fixed
 * order: register with EventBus, which delivers any sticky FilterStartEvent that seeds the fields;
 * add the VIP fragment; reset the row labels to placeholders; then show the seeded values. Time
 * ranges come back through onActivityResult, and stores come back as a StoreSelectorResultEvent.
 * Visit count and sex come from a shared list dialog, and the VIP type comes from the drawer
 * fragment's callback. Submit both posts a FilterSuccessEvent and returns the same values as
 * Activity extras.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper

import kotlinx.android.synthetic.main.activity_tostoreinformsrceen.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for both the list dialog and the VIP fragment, so selections flow back into
 * this activity's fields.
 */
class ToStoreInformFilterActivity : BaseFragmentActivity(), ListChooseDialog.OnItemChooseListener, ChooseVIPFragment.VipChangeListener {
    companion object {
        // 要求这个可以传入两个不同的页面
        // 两种页面的区别，就是第一个页面有一个选择到店次数的
        // 而第二个页面有一个选择性别、vip的
        var TYPE = "content_type"
        // 第一个页面
        // 就是去过门店页面,有到店次数的位置
        const val TO_STORE = 1
        // 第二个页面
        // 就是回头客页面
        const val EMBER_LIST = 2

        // 选择到店次数的结果返回
        const val CHOOSE_NUM = "CHOOSE_NUM"

        // 选择性别的结果返回
        const val CHOOSE_SEX = "CHOOSE_SEX"

        /**
         * Result extra keys read by the caller of this screen, filled in by the submit handler.
         */
        const val CHOOSE_VIP = "CHOOSE_VIP"
        const val CHOOSE_TIME_START = "CHOOSE_TIME_START"
        const val CHOOSE_TIME_END = "CHOOSE_TIME_END"
        const val CHOOSE_SHOP_ID = "CHOOSE_SHOP_ID"

        /**
         * Values for CHOOSE_STATUS that tell onItemChoose which list the shared dialog is showing.
         */
        const val CHOOSE_STATUS_NUM = 3
        const val CHOOSE_STATUS_SEX = 4
        const val CHOOSE_STATUS_VIP = 5

        /**
         * Request code used for both time rows; onActivityResult only handles this code.
         */
        const val RESULT_CODE_TIME = 100

        /**
         * Not used by any code in this class.
         */
        const val RESULT_CODE_TASK_STROE = 101

        /**
         * Lives in the companion object, so it is shared by every instance. Each dialog-opening
         * click sets it just before showing the dialog so that onItemChoose can route the chosen
         * position.
         */
        var CHOOSE_STATUS = 0
    }

    // 选择到店次数的结果
    private var chooseNum: String? = null

    // 选择VIP类型的结果
    private var chooseVip: String? = null

    // 开始时间
    private var startTime: Long = 0

    // 结束时间
    private var endTime: Long = 0

    // 当前页面的类型，1表示去过门店，其他表示回头客
    var type: Int = -1
    // 到店次数的列表
    private var numList: java.util.ArrayList<String> = java.util.ArrayList()
    // Vip的选择列表
    private var vipList: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Created with the activity and added to R.id.second_frame in initFragment; its selections
     * arrive through onVipChange.
     */
    var chooseVipFragment: ChooseVIPFragment = ChooseVIPFragment()

    // 到店次数对应的返回值
    private val NumList = listOf("ONE", "TWO", "THREE", "MORE_THAN_THREE", "ALL")

    /**
     * Replaced as a whole, never modified in place: by the sticky start event, by the store
     * selector result, or by reset. An empty list blocks submit.
     */
    private var selectedShopIdList: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * -1 means no sex chosen; otherwise it is an index into both sexName and sexList.
     */
    private var sexSelectIndex: Int = -1

    /**
     * Code from sexList sent as the CHOOSE_SEX extra; reset sets it to an empty string rather than
     * null.
     */
    private var sexSelect: String? = null

    /**
     * Filled once here and filled again in setUpViewAndData with getString, so the dialog labels
     * come from the activity's own resources.
     */
    private var sexName = arrayListOf(findStrByResId(R.string.str_male), findStrByResId(R.string.str_female))

    /**
     * Indexed in parallel with sexName, so dialog position 0 gives "MALE" and position 1 gives
     * "FEMALE".
     */
    private val sexList = listOf("MALE", "FEMALE", "UNKNOWN")

    /**
     * An empty value means no VIP type was chosen, and initData then leaves the placeholder in
     * place.
     */
    private var memberSelectName = ""
    /**
     * Path reported by the VIP fragment; it is passed through unchanged in the FilterSuccessEvent.
     */
    private var memberSelectPath: List<Int> = java.util.ArrayList()

    /**
     * Registering before initData matters: EventBus delivers a pending sticky FilterStartEvent
     * when this activity registers, so the fields are seeded by the time initData draws them.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_tostoreinformsrceen)
        EventBus.getDefault().register(this)

        // Runs after field initialisation, with the activity's own resources now available.
        sexName = arrayListOf(getString(R.string.str_male), getString(R.string.str_female))

        // initView must run before initData, because initView resets every row to its placeholder
        // and initData then overwrites the rows that have values.
        initFragment()
        initView()
        initListener()
        initData()
    }

    /**
     * Both time rows share one range. It is shown only when both ends are non-zero, because 0
     * means unset throughout this class.
     */
    private fun initData() {
        if (startTime != 0L && endTime != 0L) {
            val startTimeString = getYearMonth(startTime)
            val endTimeString = getYearMonth(endTime)
            tv_visit_time.setRightText("$startTimeString - $endTimeString")
            tv_register_time.setRightText("$startTimeString - $endTimeString")
        }

        if (selectedShopIdList.isNotEmpty()) {
            // The count is inserted into the have_choosen_stores format, for example 3 selected
            // stores gives that string formatted with 3.
            val selectCount = getString(R.string.have_choosen_stores).format(selectedShopIdList.size)
            tv_visit_store.setRightText(selectCount)
            tv_register_store.setRightText(selectCount)
        }

        if (sexSelectIndex != -1) {
            tv_sex.setRightText(sexName[sexSelectIndex])
        }

        if (!memberSelectName.isEmpty()) {
            tv_vip_type.setRightText(memberSelectName)
        }
    }

    /**
     * Unregisters early only when the activity is finishing, so StoreSelectorResultEvent can still
     * arrive while StoreSelectorActivity covers this screen.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // The isRegistered check covers the case where onStop has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.second_frame, chooseVipFragment)
        fragmentTransaction.commit()
        // Wires the callback so that onVipChange receives drawer selections.
        chooseVipFragment.mVipChangeListener = this
    }

    private fun initView() {
        // 从传入的Activity中取出View是那种样式
        type = intent.getIntExtra(TYPE, -1)

        // 1表示是到店列表
        if (type == TO_STORE) {
            to_store.visibility = View.VISIBLE
            ember_list.visibility = View.GONE
        } else {
            to_store.visibility = View.GONE
            ember_list.visibility = View.VISIBLE
        }

        resetSelectionView()
    }

    /**
     * Only the labels are reset here; the reset button clears the backing fields separately.
     */
    private fun resetSelectionView() {
        tv_visit_time.setRightText(resources.getString(R.string.toast_edit_task_time))
        tv_visit_store.setRightText(resources.getString(R.string.toast_choose_task_shop))
        tv_visit_num.setRightText(resources.getString(R.string.to_store_choose_num))
        tv_register_time.setRightText(resources.getString(R.string.to_store_choose_time))
        tv_register_store.setRightText(resources.getString(R.string.to_store_choose_register_store))
        tv_sex.setRightText(resources.getString(R.string.to_store_choose_sex))
        tv_vip_type.setRightText(resources.getString(R.string.to_store_choose_vip_type))
    }

    /**
     * Sends the current selection so the selector can pre-check it, limits it to stores through
     * filterNoStore, and adds a permission-based cab list on the new app version.
     */
    private fun packStoreRequestEvent() : SelectorRequestEvent {
        val requestParam = SelectorRequestParam(selectedShopIdList)

        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoStore = true
        if (DataManager.getInstance().isAppNewVersion) {
            val authorityCabList = AuthorityHelper.getFlowCabsByAuthorityMode(AuthorityHelper.AUTHORITY_MODE.ACCURATE)
            filterParam.cabList = authorityCabList
        }
        requestParam.filterParam = filterParam

        return SelectorRequestEvent(requestParam)
    }

    private fun initListener() {
        // When no range exists yet, the current time is sent as both ends; otherwise the saved
        // range is sent so the picker reopens on it.
        tv_visit_time.setOnClickListener {
            val intent = Intent(this, SelectTimeActivity::class.java)
            if (startTime != 0.toLong() && endTime != 0.toLong()) {
                intent.putExtra("startTime", startTime)
                intent.putExtra("endTime", endTime)
            } else {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 0x00FF01)
            startActivityForResult(intent, RESULT_CODE_TIME)
        }

        tv_visit_store.setOnClickListener {
            // The request is posted as sticky so StoreSelectorActivity can still receive it after
            // it starts and registers.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }

        tv_visit_num.setOnClickListener {
            CHOOSE_STATUS = CHOOSE_STATUS_NUM
            val selectDialog = ListChooseDialog(this@ToStoreInformFilterActivity)
            val title = resources.getString(R.string.tostore_num)
            selectDialog.setTitleTxt(title)
            // The list is rebuilt on each click, so its five entries stay aligned by index with
            // NumList.
            numList.clear()
            numList.add("1\u6b21")
            numList.add("2\u6b21")
            numList.add("3\u6b21")
            numList.add("3\u6b21\u4ee5\u4e0a")
            numList.add(findStrByResId(R.string.txt_all))
            selectDialog.setContentList(numList)

            selectDialog.lis = this@ToStoreInformFilterActivity
            selectDialog.show()
        }

        tv_register_time.setOnClickListener {
            val intent = Intent(this, SelectTimeActivity::class.java)
            if (startTime != 0.toLong() && endTime != 0.toLong()) {
                intent.putExtra("startTime", startTime)
                intent.putExtra("endTime", endTime)
            } else {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            }
            // Uses a different TIME_TYPE from the visit-time row but the same request code, so
            // both rows update the same startTime and endTime.
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 0x00000002)
            startActivityForResult(intent, RESULT_CODE_TIME)
        }

        tv_register_store.setOnClickListener {
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }

        tv_sex.setOnClickListener {
            CHOOSE_STATUS = CHOOSE_STATUS_SEX
            val selectDialog = ListChooseDialog(this@ToStoreInformFilterActivity)
            val title = resources.getString(R.string.to_store_choose_sex)
            selectDialog.setTitleTxt(title)
            selectDialog.setContentList(sexName)
            selectDialog.lis = this@ToStoreInformFilterActivity
            selectDialog.show()
        }

        tv_vip_type.setOnClickListener {
            // VIP types are picked from the right-hand drawer holding ChooseVIPFragment rather
            // than from the list dialog.
            if (!drawer_root_view.isDrawerOpen(Gravity.RIGHT)) drawer_root_view.openDrawer(Gravity.RIGHT)
        }

        // Clears the backing fields to their unset values (0, -1, empty) but does not touch the
        // VIP fragment.
        reset_btn.setOnClickListener {
            resetSelectionView()

            startTime = 0L
            endTime = 0L

            chooseNum = ""
            chooseVip = ""
            memberSelectPath = java.util.ArrayList()
            memberSelectName = ""

            selectedShopIdList = java.util.ArrayList()

            sexSelectIndex = -1
            sexSelect = ""
        }

        submit.setOnClickListener {
            // A store selection is required, and the other filters are optional.
            if (selectedShopIdList.isEmpty()) {
                koToast(this@ToStoreInformFilterActivity, getString(R.string.toast_choose_task_shop))
                return@setOnClickListener
            }

            val filterEvent = FilterSuccessEvent()
            filterEvent.startTime = startTime
            filterEvent.endTime = endTime
            filterEvent.storeSelectList = selectedShopIdList
            filterEvent.sexIndex = sexSelectIndex
            filterEvent.memberSelectPath = memberSelectPath
            filterEvent.memberName = memberSelectName
            EventBus.getDefault().post(filterEvent)

            val intent = Intent()
            intent.putExtra(CHOOSE_TIME_START, startTime)
            intent.putExtra(CHOOSE_TIME_END, endTime)
            // Joins the IDs with commas and no trailing separator, for example ["a","b","c"] gives
            // "a,b,c", and a single ID gives just that ID.
            val shopIdTmp = StringBuffer()
            for (index in selectedShopIdList.indices) {
                shopIdTmp.append(selectedShopIdList[index])
                if (index < selectedShopIdList.size - 1) {
                    shopIdTmp.append(",")
                }
            }
            intent.putExtra(CHOOSE_SHOP_ID, shopIdTmp.toString())

            // Only the extras that match the page type are returned; a caller reading the other
            // keys gets nothing.
            if (type == TO_STORE) {
                intent.putExtra(CHOOSE_NUM, chooseNum)
            } else {
                intent.putExtra(CHOOSE_SEX, sexSelect)
                intent.putExtra(CHOOSE_VIP, chooseVip)
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE_TIME) {
            // A missing Intent or a missing extra gives 0, which the rest of the class treats as
            // an unset time.
            startTime = data?.getLongExtra("startTime", 0.toLong()) ?: 0.toLong()
            endTime = data?.getLongExtra("endTime", 0.toLong()) ?: 0.toLong()
            val startTimeString = getYearMonth(startTime)
            val endTimeString = getYearMonth(endTime)
            tv_visit_time.setRightText("$startTimeString - $endTimeString")
            tv_register_time.setRightText("$startTimeString - $endTimeString")
        }
    }

    override fun onBackPressed() {
        // Back first closes an open VIP drawer and only leaves the screen when the drawer is
        // already closed.
        if (drawer_root_view.isDrawerOpen(Gravity.RIGHT)) {
            drawer_root_view.closeDrawer(Gravity.RIGHT)
        } else super.onBackPressed()
    }

    // 共用同一个Dialog的返回值
    override fun onItemChoose(position: Int) {
        // The position is mapped through the list chosen by the last click. For example, with
        // CHOOSE_STATUS_NUM, position 3 stores "MORE_THAN_THREE" and shows the fourth label in
        // numList.
        when (CHOOSE_STATUS) {
            CHOOSE_STATUS_NUM -> {
                chooseNum = NumList[position]
                tv_visit_num.setRightText(numList[position])
            }
            CHOOSE_STATUS_SEX -> {
                sexSelect = sexList[position]
                tv_sex.setRightText(sexName[position])
                sexSelectIndex = position
            }
            CHOOSE_STATUS_VIP -> {
                chooseVip = vipList[position]
                tv_vip_type.setRightText(vipList[position])
            }
        }
    }

    override fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>) {
        // The drawer closes on each pick, so the user returns straight to the filter rows.
        drawer_root_view.closeDrawer(Gravity.RIGHT)
        chooseVip = vipId
        memberSelectName = vipName
        memberSelectPath = selectPath

        // An empty name is shown as the txt_all string, and that string is also what the
        // FilterSuccessEvent carries as memberName.
        if (TextUtils.isEmpty(memberSelectName)) memberSelectName = resources.getString(R.string.txt_all)

        tv_vip_type.setRightText(memberSelectName)
    }


    /**
     * Sticky, so it is delivered at registration in setUpViewAndData, before initData runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFilterStartEvent(filterStartEvent: FilterStartEvent) {
        // Null ends become 0, which keeps the time rows showing their placeholders.
        startTime = filterStartEvent.startTime ?: 0L
        endTime = filterStartEvent.endTime ?: 0L
        selectedShopIdList = filterStartEvent.storeSelectList
        // -1 leaves both sexSelectIndex and sexSelect as they were, so no sex is shown.
        if (filterStartEvent.sexIndex != -1) {
            sexSelectIndex = filterStartEvent.sexIndex
            sexSelect = sexList[sexSelectIndex]
        }
        memberSelectName = filterStartEvent.memberName
        memberSelectPath = filterStartEvent.memberSelectPath
        chooseVip = filterStartEvent.vipTypeId
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosen(storeSelectorResultEvent: StoreSelectorResultEvent) {
        // The result is copied, and only the IDs of the selected leaf nodes under its root are
        // kept as the shop list.
        val resultParam = storeSelectorResultEvent.param.copy()
        val selectedStoreList = resultParam.rootNode.selectedLeaveNodeIdList
        selectedShopIdList = selectedStoreList

        val selectCount = getString(R.string.have_choosen_stores).format(selectedShopIdList.size)
        // Both store rows show the same count because they share selectedShopIdList.
        tv_visit_store.setRightText(selectCount)
        tv_register_store.setRightText(selectCount)
    }

}

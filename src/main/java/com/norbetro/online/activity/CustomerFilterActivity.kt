/*
 * Collects customer filter criteria and returns them to the calling activity as Intent extras: a
 * time range, a set of stores, sex, member type and an associated salesperson. Store choice goes
 * through EventBus: a sticky SelectorRequestEvent carries a request uid, and onStoreChoose accepts
 * only the StoreSelectorResultEvent whose resultUid matches it. Time, salesperson and member type
 * come back through onActivityResult, sex through ListChooseDialog's onItemChoose callback, and
 * member type also through the drawer-hosted ChooseVIPFragment's onVipChange. EventBus
 * registration in setUpViewAndData is paired with unregistration in onDestroy. Submit requires a
 * non-empty taskShopID before setting RESULT_OK and finishing.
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
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper

import kotlinx.android.synthetic.main.activity_customer_filter.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CustomerFilterActivity : BaseFragmentActivity(), ListChooseDialog.OnItemChooseListener, ChooseVIPFragment.VipChangeListener {

    /**
     * Comma-joined store IDs, sent back under CHOOSE_SHOP_ID and passed as "storeId" to the
     * salesperson picker; null or empty blocks submit.
     */
    private var taskShopID: String? = null

    /**
     * Read only in onItemChoose's CHOOSE_STATUS_NUM branch, indexed by dialog position.
     */
    val numList = listOf("ONE", "TWO", "THREE", "MORE_THAN_THREE", "ALL")

    /**
     * Codes stored in chooseSex, indexed in step with the sexList labels built by the sex row
     * listener: position 0 gives "MALE" and the str_male label.
     */
    val sexNumList: List<String> = listOf("MALE", "FEMALE", "UNKNOWN")

    private var chooseVip: String? = null
    private var chooseNum: String? = null
    private var chooseSex: String? = null
    // 销售ID
    var mSaleAssociatedId: String? = null
    // 会员类型ID
    private var mChosenMemberTypeId: String? = null
    /**
     * Called by ChooseVIPFragment through the mVipChangeListener set in initFragment; keeps the id
     * as chooseVip, which submit sends under CHOOSE_VIP, shows the name, and closes the end drawer
     * that the vip row opened.
     */
    override fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>) {
        tv_vip_type.setRightText(vipName)
        chooseVip = vipId
        drawer_root_view.closeDrawer(Gravity.END)
    }

    /**
     * Created by the field initializer and added to second_frame once in initFragment.
     */
    private var chooseVipFragment = ChooseVIPFragment()

    /**
     * Epoch millis from SelectTimeActivity; 0 means unset, and submit sends 0 unchanged.
     */
    private var startTime = 0L
    private var endTime = 0L
    /**
     * Kept in step with taskShopID by onStoreChoose and the RESULT_CODE_TASK_STROE branch, and
     * passed as the preselection to the store selector.
     */
    var selectedShopIdList = arrayListOf<String>()
    /**
     * Read from the TYPE extra in initView; -1 when the extra is absent, which shows ember_list
     * like any value other than TO_STORE.
     */
    var contentType = -1
    /**
     * One dialog callback serves several lists, so it dispatches on the companion CHOOSE_STATUS
     * that the opening listener set. Example: the sex row sets CHOOSE_STATUS_SEX, so picking
     * position 1 stores "FEMALE" and shows the second label. Any other status value is ignored.
     */
    override fun onItemChoose(position: Int) {
        when (CHOOSE_STATUS) {
            CHOOSE_STATUS_NUM -> {
                chooseNum = numList[position]
            }
            CHOOSE_STATUS_SEX -> {
                chooseSex = sexNumList[position]
                tv_sex.setRightText(sexList[position])
            }
            CHOOSE_STATUS_VIP -> {
                chooseVip = vipList[position]
                tv_vip_type.setRightText(vipList[position])
            }
        }
    }

    var sexList = ArrayList<String>()

    private var vipList = ArrayList<String>()

    /**
     * Registration comes first so store result events reach onStoreChoose; the content view must
     * be set before initView and initListener touch the synthetic views.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_customer_filter)
        initFragment()
        initView()
        initListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Replaced on each store row click so that only the result for the latest request is applied.
     */
    var storeRequestUid: String = ""
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoose(result: StoreSelectorResultEvent) {
        // Results for other selector requests carry a different resultUid and are dropped.
        if (storeRequestUid == result.param.resultUid) {
            selectedShopIdList.clear()
            selectedShopIdList.addAll(result.param.rootNode.selectedLeaveNodeIdList)
            tv_store.setRightText(String.format(this@CustomerFilterActivity.getString(R.string.have_choosen_stores_short), selectedShopIdList.size))
            // Joins IDs with commas and no trailing comma, so [a, b, c] becomes "a,b,c"; an empty
            // selection gives an empty string, which submit rejects.
            val sb = StringBuilder()
            selectedShopIdList.forEachIndexed { index, s ->
                sb.append(s)
                if (index < selectedShopIdList.size - 1) {
                    sb.append(",")
                }
            }
            taskShopID = sb.toString()
        }

    }

    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.second_frame, chooseVipFragment)
        transaction.commit()
        chooseVipFragment.mVipChangeListener = this
    }

    private fun initView() {
        // TO_STORE hides the member list; EMBER_LIST or any other value shows it.
        contentType = intent.getIntExtra(TYPE, -1)
        if (contentType == TO_STORE) {
            ember_list.visibility = View.GONE
        } else {
            ember_list.visibility = View.VISIBLE
        }
        tv_time.setRightText(this@CustomerFilterActivity.getString(R.string.toast_edit_task_time))
        tv_store.setRightText(this@CustomerFilterActivity.getString(R.string.toast_choose_task_shop))
        tv_sex.setRightText(this@CustomerFilterActivity.getString(R.string.to_store_choose_sex))
        tv_vip_type.setRightText(this@CustomerFilterActivity.getString(R.string.to_store_choose_vip_type))
        // 默认显示可关联销售
        tv_sale_associated.setRightText(this@CustomerFilterActivity.getString(R.string.please_choose_sale_associated))
    }

    private fun initListener() {
        tv_time.setOnClickListener {
            val intent = Intent(this, SelectTimeActivity::class.java)
            // The previous range is reopened only when both ends are set; otherwise both ends
            // start at the current time.
            if (startTime != 0L && endTime != 0L) {
                intent.putExtra("startTime", startTime)
                intent.putExtra("endTime", endTime)
            } else {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, RESULT_CODE_TIME)
        }

        tv_store.setOnClickListener {
            // Passing the current list preselects the stores; the request uid is kept for matching
            // in onStoreChoose.
            val param = SelectorRequestParam(selectNodeIdList = selectedShopIdList)
            storeRequestUid = param.requestUid
            val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
            filterParam.filterNoStore = true
            //数据管理网店选择器过滤CAB的传参。只有新版本才走这里
            if (DataManager.getInstance().isAppNewVersion) {
                filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(
                    AuthorityHelper.AUTHORITY_MODE.ACCURATE
                )
            }
            param.filterParam = filterParam
            // A sticky post lets StoreSelectorActivity read the request after it starts; the
            // answer returns as StoreSelectorResultEvent, not through onActivityResult.
            EventBus.getDefault().postSticky(SelectorRequestEvent(param))
            startActivity<StoreSelectorActivity>()
        }
        tv_sex.setOnClickListener {
            // Set before showing the dialog so onItemChoose knows which list the position refers
            // to.
            CHOOSE_STATUS = CHOOSE_STATUS_SEX
            var listChooseDialog = ListChooseDialog(this@CustomerFilterActivity)
            listChooseDialog.setTitleTxt(this.resources.getString(R.string.to_store_choose_sex))
            sexList.clear()
            sexList.add(this.resources.getString(R.string.str_male))
            sexList.add(this.resources.getString(R.string.str_female))

            listChooseDialog.setContentList(sexList)
            listChooseDialog.lis = this
            listChooseDialog.show()
        }
        tv_vip_type.setOnClickListener {
            if (!drawer_root_view.isDrawerOpen(Gravity.END)) {
                drawer_root_view.openDrawer(Gravity.END)
            }
        }
        submit.setOnClickListener {
            // Store is the only required field; time may be 0 and sex, vip and salesperson may be
            // null.
            if (TextUtils.isEmpty(taskShopID)) {
                this@CustomerFilterActivity.koToast(getString(R.string.toast_choose_task_shop))
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(CHOOSE_TIME_START, startTime)
            intent.putExtra(CHOOSE_TIME_END, endTime)
            intent.putExtra(CHOOSE_SHOP_ID, taskShopID)
            intent.putExtra(CHOOSE_SEX, chooseSex)
            intent.putExtra(CHOOSE_VIP, chooseVip)
            intent.putExtra(CHOOSE_SALE_ASSOCIATED, mSaleAssociatedId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // 选择销售
        tv_sale_associated.setOnClickListener {
            // isEmpty also covers null, so the else branch always has a value for taskShopID!!.
            if (TextUtils.isEmpty(taskShopID)) {
                startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST)
            } else {
                startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST, "storeId" to taskShopID!!)
            }
        }
    }


    /**
     * Only RESULT_OK results are applied; a cancelled picker leaves the previous values in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RESULT_CODE_TIME -> {
                    startTime = data?.getLongExtra("startTime", 0L) ?: 0L
                    endTime = data?.getLongExtra("endTime", 0L) ?: 0L
                    tv_time.setRightText("${getYearMonth(startTime)} - ${getYearMonth(endTime)}")
                }
                RESULT_CODE_TASK_STROE -> {
                    // Splits the comma-joined string back into the list, the inverse of
                    // onStoreChoose's join: "a,b" gives [a, b].
                    taskShopID = data?.getStringExtra("shopIds")
                    selectedShopIdList.clear()
                    selectedShopIdList.addAll(
                        taskShopID?.split(",".toRegex()) ?: emptyList()
                    )
                    tv_store.setRightText(String.format(this@CustomerFilterActivity.getString(R.string.have_choosen_stores_short), selectedShopIdList.size))
                }
                CHOOSE_SALE_ASSOCIATED_REQUEST -> {
                    mSaleAssociatedId = data?.getStringExtra("sale_associated_id")
                    tv_sale_associated.setRightText(data?.getStringExtra("sale_associated_nick_name"))
                }
                CHOOSE_MEMBER_TYPE_REQUEST -> {
                    // Stored in mChosenMemberTypeId, separate from chooseVip; the row shows the
                    // returned name.
                    mChosenMemberTypeId = data?.getStringExtra("member_type_id")
                    tv_vip_type.setRightText(data?.getStringExtra("member_type_name"))
                }
            }
        }
    }

    /**
     * Back closes an open end drawer first, and only a further press leaves the activity.
     */
    override fun onBackPressed() {
        if (drawer_root_view.isDrawerOpen(Gravity.END)) {
            drawer_root_view.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Request codes matched by the onActivityResult branches; they must stay distinct from
         * each other and from 6 and 7 below.
         */
        const val RESULT_CODE_TIME = 100
        const val RESULT_CODE_TASK_STROE = 101

        /**
         * Extra keys under which submit returns the chosen values to the caller.
         */
        const val CHOOSE_TIME_START = "CHOOSE_TIME_START"
        const val CHOOSE_TIME_END = "CHOOSE_TIME_END"
        const val CHOOSE_SHOP_ID = "CHOOSE_SHOP_ID"
        const val CHOOSE_SEX = "CHOOSE_SEX"
        const val CHOOSE_VIP = "CHOOSE_VIP"

        // 可关联销售
        const val CHOOSE_SALE_ASSOCIATED = "choose_sale_associated"
        const val CHOOSE_SALE_ASSOCIATED_REQUEST = 6

        // 会员列表请求码
        const val CHOOSE_MEMBER_TYPE_REQUEST = 7

        const val CHOOSE_STATUS_NUM = 3
        const val CHOOSE_STATUS_SEX = 4
        const val CHOOSE_STATUS_VIP = 5

        /**
         * Mutable companion state shared by every instance; written by the list-opening listener
         * and read in onItemChoose.
         */
        var CHOOSE_STATUS = 0

        const val TO_STORE = 1
        const val EMBER_LIST = 2
        /**
         * Extra key read in initView for contentType.
         */
        var TYPE = "content_type"
    }
}

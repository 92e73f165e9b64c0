/*
 * Lets the user pick a time range and a set of stores, then hands both back to the caller as a
 * FilterModel. An incoming FilterModel in the intent seeds the fields. Times come back from
 * SelectTimeActivity through onActivityResult. Stores go out as a sticky SelectorRequestEvent and
 * come back as a StoreSelectorResultEvent on EventBus. Each route updates the fields and then
 * refreshes its row, and confirm returns the model only when both times and at least one store are
 * set.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FilterActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Request code for the time picker, checked again in onActivityResult.
         */
        const val RESULT_CODE_TIME = 100
        const val RESULT_CODE_SHOP = 102
        /**
         * Intent extra key used both for the incoming model and for the returned result.
         */
        const val KEY_FILTER_CONTENT = "KEY_FILTER_CONTENT"
    }

    /**筛选条件*/
    private var filterContent: FilterModel? = null

    /** 默认时间 */
    private var startTime: Long = 0
    /**
     * A zero in either time means no range is chosen; the views and confirm test that both are
     * nonzero.
     */
    private var endTime: Long = 0

    /**
     * Comma-joined form of selectedShopIdList, rebuilt in onstoreChoose and set to null on reset.
     */
    private var selectedShopIds: String? = null
    private var selectedShopIdList: ArrayList<String> = ArrayList()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {

        // Registered before the store selector can be opened so its result event reaches
        // onstoreChoose; paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.filter_activity)

        // initData must run before initView so the refresh calls show the values from the incoming
        // model.
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initView() {

        refreshTimeView()
        refreshStoreView()
    }

    private fun initData() {

        try {

            // If the extra is missing or of another type, the cast throws and is caught below.
            // filterContent stays null and the fields keep their defaults.
            val s = intent.getSerializableExtra(KEY_FILTER_CONTENT) as FilterModel
            filterContent = s
            // 默认时间
            startTime = s.startTime
            endTime = s.endTime
            selectedShopIds = s.selectedStoreIds
            selectedShopIdList = s.selectedShopIdList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onstoreChoose(event: StoreSelectorResultEvent) {

        selectedShopIdList = event.param.rootNode.selectedLeaveNodeIdList
        val build = StringBuffer()

        (0 until selectedShopIdList.size).forEach {

            build.append(selectedShopIdList[it])

            if (it < selectedShopIdList.size - 1) {

                build.append(",")
            }
        }

        selectedShopIds = build.toString()

        refreshStoreView()
    }

    /**
     * Carries the current selection with filterNoStore set, and adds cabList only when
     * isAppNewVersion is true.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {

        val param = SelectorRequestParam(selectedShopIdList)

        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()

        filterParam.filterNoStore = true

        if (DataManager.instance.isAppNewVersion) {

            filterParam.cabList = arrayListOf(32)
        }

        param.filterParam = filterParam

        return SelectorRequestEvent(param)
    }

    private fun initListener() {

        findViewById<PreferenceTxt>(R.id.tv_choose_time).setOnClickListener {

            val intent = Intent(this, SelectTimeActivity::class.java)

            // The saved range is passed only when both ends are set; otherwise both extras are the
            // current time.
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

        findViewById<PreferenceTxt>(R.id.tv_choose_shop).setOnClickListener {

            // Posted sticky so EventBus keeps it for StoreSelectorActivity to receive after it
            // starts.
            EventBus.getDefault().postSticky(packStoreRequestEvent())

            startActivity(Intent(this, StoreSelectorActivity::class.java))
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {

            // Null here when the intent held no valid model, so a fresh one is filled in.
            if (filterContent == null) {

                filterContent = FilterModel()
            }

            // Time is checked first: with no range the date toast shows even if no store is
            // chosen.
            if (startTime != 0L && endTime != 0L) {

                if (selectedShopIdList.isEmpty()) {

                    koToast(findStrByResId(R.string.pls_choose_query_store))

                    return@setOnClickListener
                }

                // For example, 5 ids selected out of 5 stores from this list sets storeSelectAll
                // to true; 4 of 5 sets it to false.
                val size = DataManager.instance.getStoreListByAuthority(32).size

                val isSelectAll = selectedShopIdList.size == size

                filterContent?.startTime = startTime
                filterContent?.endTime = endTime
                filterContent?.selectedStoreIds = selectedShopIds
                filterContent?.selectedShopIdList = selectedShopIdList
                filterContent?.storeSelectAll = isSelectAll
                val intent = Intent()
                intent.putExtra(KEY_FILTER_CONTENT, filterContent)
                setResult(Activity.RESULT_OK, intent)
                finish()

            } else {

                koToast(findStrByResId(R.string.pls_choose_query_date))
            }
        }

        // Clears only local state and the views; the caller sees nothing until confirm.
        findViewById<Button>(R.id.btn_reset).setOnClickListener {

            startTime = 0L
            endTime = 0L
            selectedShopIds = null
            selectedShopIdList.clear()
            refreshTimeView()
            refreshStoreView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_CODE_TIME) {

                // Missing extras fall back to 0, which leaves the row showing the prompt.
                startTime = data?.getLongExtra("startTime", 0) ?: 0
                endTime = data?.getLongExtra("endTime", 0) ?: 0

                refreshTimeView()
            }
        }
    }

    private fun refreshTimeView() {

        if (startTime != 0L && endTime != 0L) {

            // Both ends are shown through getYearMonth, joined by " - ".
            findViewById<PreferenceTxt>(R.id.tv_choose_time).rightText = getYearMonth(startTime) + " - " + getYearMonth(endTime)

        } else {
            findViewById<PreferenceTxt>(R.id.tv_choose_time).rightText = findStrByResId(R.string.pls_choose)
        }
    }

    private fun refreshStoreView() {

        if (selectedShopIdList.size > 0) {

            // The selected count is formatted into the have_choosen_stores string.
            findViewById<PreferenceTxt>(R.id.tv_choose_shop).rightText = String.format(findStrByResId(R.string.have_choosen_stores), selectedShopIdList.size)

        }else{

            findViewById<PreferenceTxt>(R.id.tv_choose_shop).rightText = findStrByResId(R.string.pls_choose)
        }
    }

}

/*
 * An Android screen that edits the logistics list filters (date, store, tag and type text) and
 * hands the result back over EventBus. Setup lays out the view and registers with EventBus. It
 * then takes the filters from the "filters" intent extra, or builds defaults with every store
 * selected, and wires the listeners. Finally it fills each row's right-hand text. The IFilterCtl
 * overrides expose the date and store filters, their row views, the activity and a per-instance
 * request id, along with the two refresh methods for those rows. Confirm copies the typed text
 * into typeStrFilter, posts a LogisticsFilterRespEvent with the filters object and closes; reset
 * clears the date, store, type and tag filters and redraws.
 */
package com.norbetro.online.activity.logistics

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.minterface.IFilterCtl
import com.norbetro.online.model.filter.DateFilter
import com.norbetro.online.model.filter.FilterTypes
import com.norbetro.online.model.filter.NormalStrFilter
import com.norbetro.online.model.filter.StoreFilter
import com.norbetro.online.model.filter.TagFilter
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogisticsFilterActivity : BaseFragmentActivity(), IFilterCtl {

    override fun getDateFilter(): DateFilter = filters.dateFilter

    override fun getStoreFilter(): StoreFilter = filters.storeFilter

    override fun getStoreLay(): View = findViewById<PreferenceTxt>(R.id.store_filter)

    override fun getTimerLay(): View = findViewById<PreferenceTxt>(R.id.date_filter)

    override fun getActivityContext(): ComponentActivity = this

    /**
     * Generated once per activity instance and returned unchanged by getStoreRequestUid for its
     * whole life.
     */
    private val storeRequestGUid = GuidHelper.getGuid()

    override fun getStoreRequestUid() = storeRequestGUid

    override fun refreshDateFilterView() {
        val filter = findViewById<PreferenceTxt>(R.id.date_filter)
        filter.setRightText(filters.dateFilter.getFilterStrShow(this))
    }

    override fun refreshStoreFilterView() {
        val filter = findViewById<PreferenceTxt>(R.id.store_filter)
        filter.setRightText(filters.storeFilter.getFilterStrShow(this))
    }


    /**
     * Assigned only in initData, so any getter or refresh that runs before setUpViewAndData
     * throws. All listeners mutate this one object in place, and that same object is what confirm
     * posts.
     */
    lateinit var filters: LogisticsFilters

    /**
     * 初始化数据
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // The layout must be set first because every listener and refresh looks views up by id.
        // initData must precede the refresh calls, which read filters.
        setContentView(R.layout.logistics_filter_activity)
        // Paired with the unregister in onDestroy; without it onStoreChoosed would never be
        // delivered.
        EventBus.getDefault().register(this)
        initData()
        initListener()
        initFilters()
        refreshTagFilterView()
        refreshEditContent()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The annotation is what makes EventBus deliver this event to the activity, on the main
     * thread; the handling itself is the inherited implementation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onStoreChoosed(
        event: StoreSelectorResultEvent
    ) {
        super.onStoreChoosed(event)
    }

    private fun refreshTagFilterView() {
        val filter = findViewById<PreferenceTxt>(R.id.tag_filter)
        filter.setRightText(filters.tagFilter.getFilterStrShow(this))
    }

    private fun refreshEditContent() {
        val editContentView = findViewById<PreferenceTxt>(R.id.type_filter)
        // The type filter is shown as editable text rather than a label; it is only read back when
        // confirm is pressed.
        editContentView.setRightEditContent(filters.typeStrFilter.getFilterStrShow(this))
    }

    internal fun refreshFilterView() {
        refreshDateFilterView()
        refreshStoreFilterView()
        refreshTagFilterView()
        refreshEditContent()
    }

    private fun initData() {
        // The safe cast yields null both when the extra is absent and when it is another type, and
        // either case falls through to the defaults.
        val intentFilter = intent.getSerializableExtra("filters") as? LogisticsFilters
        if (intentFilter == null) {
            val request = NativeTreeRequestParam(false, false)
            val storeList = StoreAreaDataManager.getStoreList(request.paramKey)
            // A store with a null id contributes an empty string. The same list object is passed
            // as both StoreFilter arguments.
            val initStoreIds = storeList.map { it.id ?: "" }.toMutableList()
            filters = LogisticsFilters(
                DateFilter(),
                StoreFilter(initStoreIds, initStoreIds),
                NormalStrFilter(),
                NormalStrFilter(),
                TagFilter()
            )
        } else {
            filters = intentFilter
        }
    }

    private fun initListener() {
        val tagFilter = findViewById<PreferenceTxt>(R.id.tag_filter)
        tagFilter.setOnClickListener {
            // Maps the picker row index to a tag type, e.g. row 2 gives TAG_UN_MARK; any other
            // index falls back to TAG_ALL. This assumes getFilterNames lists its names in this
            // order.
            val tagPosiMap = hashMapOf(
                0 to FilterTypes.TAG_ALL,
                1 to FilterTypes.TAG_MARKED,
                2 to FilterTypes.TAG_UN_MARK
            )
            // Single-column picker, so only options1 is read.
            val pickerView = PickerViewHelper.buildPicker(this, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
                filters.tagFilter.setCurrentFilter(tagPosiMap[options1] ?: FilterTypes.TAG_ALL)
                refreshFilterView()
            })
            pickerView.setPicker(filters.tagFilter.getFilterNames(this))
            pickerView.show()
        }


        val confirmBtn = findViewById<RoundTextView>(R.id.btn_confirm)
        confirmBtn.setOnClickListener {
            val editTypeFilter = findViewById<PreferenceTxt>(R.id.type_filter).getRightEditContent()
            // Typed text is committed only here, so edits made before leaving the screen any other
            // way are dropped.
            filters.typeStrFilter.setCurrentFilter(editTypeFilter)
            EventBus.getDefault().post(LogisticsFilterRespEvent(filters))
            finish()
        }

        val resetBtn = findViewById<RoundTextView>(R.id.btn_reset)
        resetBtn.setOnClickListener {
            // Reset posts nothing; the cleared values reach a listener only if confirm is pressed
            // afterwards.
            filters.dateFilter.resetFilter()
            filters.storeFilter.resetFilter()
            filters.typeStrFilter.resetFilter()
            filters.tagFilter.resetFilter()
            refreshFilterView()
        }
    }
}

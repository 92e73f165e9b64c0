/*
 * Provides a filter screen whose rows and result depend on the mode passed under KEY_CHOOSE_TYPE:
 * video, shop gallery, customer tracking or cashier poll. Earlier choices arrive as a sticky
 * FilterStartEvent and are rendered by initData. New choices come in through four paths that all
 * write the same private fields: the area drawer fragment, ListChooseDialog callbacks,
 * startActivityForResult for time and person, and a StoreSelectorResultEvent for stores. Confirm
 * turns those fields into two outputs: a FilterSuccessEvent holding list indices and display
 * values, and a FilterModel result holding the resolved query values.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout

import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.homefragment.TaskAreaChooseFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.widget.preferenceview.PreferenceTxt

import java.io.Serializable
import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AreaChangeListener so the drawer fragment can report an area pick, and
 * OnItemChooseListener so every ListChooseDialog opened here reports back to onItemChoose.
 */
class VideoGalleryFilterActivity : BaseFragmentActivity(), TaskAreaChooseFragment.AreaChangeListener,
    ListChooseDialog.OnItemChooseListener {
    /**
     * areaID and groupID are written only by onAreaChange and cleared by reset. They reach the
     * caller only through FilterModel, not through FilterSuccessEvent.
     */
    private var areaID // 选择的区域ID
            : String? = null
    private var groupID //选择的柜台的分组ID
            : String? = null
    /**
     * The area picker is added to the drawer container once in initView and receives this activity
     * as its listener.
     */
    private var chooseAreaFrag = TaskAreaChooseFragment()
    /**
     * Records which list dialog is open (1 face type, 2 cashier status, 3 poll status, 4 remark),
     * so onItemChoose can route the shared callback; each click handler sets it before it shows
     * the dialog.
     */
    private var chooseType = 1
    /**
     * The screen mode read from the intent in initView; a value outside 1..4, including the
     * default 0, matches no branch and leaves the layout's own visibility.
     */
    var choosenType = 0
    /**
     * Epoch milliseconds from SelectTimeActivity; 0 means no range, and confirm turns 0 into null
     * in FilterModel.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Display text for the area, sent back in FilterSuccessEvent; an empty string makes initData
     * show the hint.
     */
    private var areaName: String = ""
    private var areaSelectPath: List<Int> = ArrayList<Int>()
    private var faceType: String? = null
    /**
     * Query values in the same order as faceTypeName, so one dialog position indexes both; "ALL"
     * is never kept and becomes a null faceType.
     */
    private val faceTypeList = Arrays.asList("ALL", "NEW", "REGULAR", "MEMBER") // 人员类型列表
    private lateinit var faceTypeName: List<String>
    /**
     * Indices are -1 when nothing has been chosen; every place that renders or restores them skips
     * -1.
     */
    private var faceTypeIndex = -1
    /**
     * Selected store ids as a list (used for the count and the selector preselection); storesIds
     * holds the comma-joined string form that goes into FilterModel.
     */
    private var selectedShopIdList = ArrayList<String>() //选择的柜台
    private var storesIds //选择的柜台的id
            : String? = null
    private lateinit var cashStatusName: List<String>
    private lateinit var inspectStatusName //巡检
            : List<String>
    private lateinit var remarkName //备注
            : List<String>
    /**
     * Shared by the cashier, poll and remark dialogs: position 0 gives null (no filter), 1 gives
     * true, 2 gives false, matching the three entries of each name list.
     */
    private val cashStatusList: List<Boolean?> = listOf<Boolean?>(null, true, false) //状态列表
    /**
     * Positions of the last pick in each three-entry status dialog, kept so initData and
     * FilterSuccessEvent can restore the same row.
     */
    private var cashStatusIndex = -1
    private var inspectStatusIndex = -1
    private var remarkStatusIndex = -1
    /**
     * Name and id come as a pair from CheckPeopleActivity; initData shows the name only when both
     * are non-empty.
     */
    private var personSelectName //选择的人员
            : String? = null

    private var personSelectId //选择的人员
            : String? = null

    /**
     * Resolved from cashStatusList; null means the status is not filtered.
     */
    private var cashStatusSelect //状态
            : Boolean? = null

    private var inspectStatus //巡检
            : Boolean? = null

    private var remarkStatus //备注
            : Boolean? = null

    /**
     * The order matters: registering first lets a pending sticky FilterStartEvent fill the fields,
     * the name lists are built next, and initData renders last.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_videogalleryfiltr)
        // EventBus hands a stored sticky event to a MAIN-mode subscriber during register when
        // called on the main thread, so onFilterStartEvent has run before initData. The handler
        // reads only faceTypeList and cashStatusList, which exist from construction, not the
        // lateinit name lists built below.
        EventBus.getDefault().register(this)
        // Each name list has exactly the same number of entries as the value list it labels;
        // onItemChoose and initData index both with one position.
        cashStatusName = ArrayList<String>(
            Arrays.asList(
                getString(R.string.txt_all),
                getString(R.string.normal_state), getString(R.string.abnormal_state)
            )
        )
        faceTypeName = Arrays.asList(
            getString(R.string.txt_all),
            getString(R.string.txt_news), getString(R.string.txt_returned),
            getString(R.string.txt_vip)
        )
        inspectStatusName = ArrayList<String>(
            Arrays.asList(
                getString(R.string.txt_all),
                getString(R.string.processed_state), getString(R.string.no_processed_state)
            )
        )
        remarkName = ArrayList<String>(
            Arrays.asList(
                getString(R.string.txt_all),
                getString(R.string.has_mark), getString(R.string.no_mark)
            )
        )
        // initView must run before initData, because it sets the hint texts that initData then
        // replaces with any restored values.
        initView()
        setListener()
        initData()
    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            // The subscriber is kept while the activity is merely stopped, such as when
            // StoreSelectorActivity covers it, so StoreSelectorResultEvent still reaches
            // onStoreSelect. It is dropped when the screen is finishing, or else when destroyed.
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // Covers the case where onStop never unregistered because the activity was not finishing
        // then; the check avoids unregistering a subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun initView() {
        // A missing extra gives 0, which is TYPE_SINGLE_CHOOSE and falls through every branch
        // below.
        choosenType = if (intent != null) intent.getIntExtra(KEY_CHOOSE_TYPE, 0) else 0
        when (choosenType) {
            // Video mode shows area and time only: face type, store and the cashier block are
            // hidden.
            TYPE_FILTER_VIDEO -> {
                findViewById<LinearLayout>(R.id.to_video).setVisibility(View.VISIBLE)
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.video_choose_store).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.to_gallery).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.view_cashier).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.video_choose_area).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
            }

            // Gallery mode uses the separate gallery block with its own time and person rows.
            TYPE_SHOP_GALLERY -> {
                findViewById<LinearLayout>(R.id.to_gallery).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.to_video).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.view_cashier).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.gallery_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.gallery_choose_person).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
            }

            // Customer tracking shows area, time and face type; the store row is hidden, so its
            // hint text is set but not seen.
            TYPE_SHOP_CUSTOMER_TRACKING -> {
                findViewById<LinearLayout>(R.id.to_video).setVisibility(View.VISIBLE)
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setVisibility(View.VISIBLE)
                findViewById<PreferenceTxt>(R.id.video_choose_store).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.to_gallery).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.view_cashier).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.video_choose_area).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_store).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
            }

            // Cashier poll swaps the area row for the store row and shows the three status rows of
            // the cashier block.
            TYPE_SHOP_CASHIER_POLL -> {
                findViewById<LinearLayout>(R.id.to_video).setVisibility(View.VISIBLE)
                findViewById<PreferenceTxt>(R.id.video_choose_store).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.view_cashier).setVisibility(View.VISIBLE)
                findViewById<PreferenceTxt>(R.id.video_choose_area).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.to_gallery).setVisibility(View.GONE)
                findViewById<PreferenceTxt>(R.id.video_choose_store).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.cashier_status).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.poll_status).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.remark).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
            }
        }
        // The fragment is added on every creation of this activity; commit is asynchronous, so the
        // fragment attaches later.
        val transaction =
            getSupportFragmentManager().beginTransaction()
        transaction.add(R.id.second_frame_lay, chooseAreaFrag)
        transaction.commit()
        // Set after commit; this is fine because the listener is used only when the user picks an
        // area, long after the fragment is attached.
        chooseAreaFrag.areaChangeListener = this
    }

    /**
     * Routes one callback for four dialogs through chooseType, storing both the resolved value and
     * the position so the row can be rendered again later.
     */
    override fun onItemChoose(position: Int) {
        when (chooseType) {
            1 -> {
                // Example: position 2 gives "REGULAR" and shows faceTypeName[2]; position 0 gives
                // "ALL", which is stored as null while faceTypeIndex stays 0.
                faceType = faceTypeList[position]
                if (TextUtils.equals(faceType, "ALL")) {
                    faceType = null
                }
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setRightText(faceTypeName[position])
                faceTypeIndex = position
            }

            2 -> {
                // Position 1 gives true and shows the normal-state label; position 0 gives null,
                // meaning all.
                cashStatusSelect = cashStatusList[position]
                findViewById<PreferenceTxt>(R.id.cashier_status).setRightText(cashStatusName[position])
                cashStatusIndex = position
            }

            3 -> {
                // The poll and remark dialogs reuse cashStatusList, so their positions map to the
                // same null, true and false values.
                inspectStatus = cashStatusList[position]
                findViewById<PreferenceTxt>(R.id.poll_status).setRightText(inspectStatusName[position])
                inspectStatusIndex = position
            }

            4 -> {
                remarkStatus = cashStatusList[position]
                findViewById<PreferenceTxt>(R.id.remark).setRightText(remarkName[position])
                remarkStatusIndex = position
            }
        }
    }

    /**
     * Renders whatever the sticky FilterStartEvent restored; each row keeps its initView hint when
     * its value is unset (empty, 0 or -1).
     */
    private fun initData() {
        if (TextUtils.isEmpty(areaName)) findViewById<PreferenceTxt>(R.id.video_choose_area)
            .setRightText(resources.getString(R.string.txt_please_choose_hint)) else findViewById<PreferenceTxt>(
            R.id.video_choose_area
        ).setRightText(areaName)
        // A range is shown only when both ends are set, and it is written to the video and gallery
        // time rows alike, since both edit the same fields.
        if (startTime != 0L && endTime != 0L) {
            findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                getYearMonth(startTime) + " - " + getYearMonth(
                    endTime
                )
            )
            findViewById<PreferenceTxt>(R.id.gallery_choose_time).setRightText(
                getYearMonth(startTime) + " - " + getYearMonth(
                    endTime
                )
            )
        }
        if (faceTypeIndex != -1) {
            findViewById<PreferenceTxt>(R.id.video_choose_facetype)
                .setRightText(faceTypeName[faceTypeIndex])
        }
        // Shows a count, not names: for example three selected ids render the
        // have_choosen_stores_short format with 3.
        if (!selectedShopIdList.isEmpty()) findViewById<PreferenceTxt>(R.id.video_choose_store).setRightText(
            String.format(
                getString(R.string.have_choosen_stores_short),
                selectedShopIdList.size
            )
        )
        if (cashStatusIndex != -1) {
            findViewById<PreferenceTxt>(R.id.cashier_status).setRightText(cashStatusName[cashStatusIndex])
        }
        if (inspectStatusIndex != -1) {
            findViewById<PreferenceTxt>(R.id.poll_status).setRightText(inspectStatusName[inspectStatusIndex])
        }
        if (remarkStatusIndex != -1) {
            findViewById<PreferenceTxt>(R.id.remark).setRightText(remarkName[remarkStatusIndex])
        }
        // The non-empty checks guarantee personSelectName is non-null, which makes the !! safe to
        // reach.
        if (!TextUtils.isEmpty(personSelectName) && !TextUtils.isEmpty(personSelectId)) findViewById<PreferenceTxt>(
            R.id.gallery_choose_person
        ).setRightText(
            personSelectName!!
        )
    }

    /**
     * 回调区域选择
     */
    override fun onAreaChange(
        groupId: String, areaId: String,
        groupName: String,
        selectPath: List<Int>
    ) {
        // Stores the ids, the path and the name first, then picks the label: with no area and no
        // group the row shows the localized "all" text and areaName becomes a fixed literal.
        // Otherwise groupName is shown.
        areaID = areaId
        groupID = groupId
        areaSelectPath = selectPath
        areaName = groupName
        // Both non-empty branches show groupName, so the label depends only on whether both ids
        // are empty.
        if (TextUtils.isEmpty(areaId)) {
            if (TextUtils.isEmpty(groupID)) {
                findViewById<PreferenceTxt>(R.id.video_choose_area)
                    .setRightText(resources.getString(R.string.txt_all))
                areaName = "全部"
            } else {
                findViewById<PreferenceTxt>(R.id.video_choose_area).setRightText(groupName)
            }
        } else {
            findViewById<PreferenceTxt>(R.id.video_choose_area).setRightText(groupName)
        }
        // Closing the right drawer after a pick returns the user to the filter rows.
        findViewById<DrawerLayout>(R.id.drawer_root_view)
            .closeDrawer(Gravity.RIGHT) //关闭右侧抽屉
    }

    /**
     * Builds the request that StoreSelectorActivity reads: the current ids for preselection, with
     * showNoDeviceStore set to false.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(selectedShopIdList)
        val slectorParam =
            StoreSelectorActivity.StoreSlectorFilterParam()
        slectorParam.showNoDeviceStore = false
        param.filterParam = slectorParam
        return SelectorRequestEvent(param)
    }

    /**
     * 控件点击处理
     */
    private fun setListener() {
        // The area row only opens the right drawer that hosts chooseAreaFrag; the pick itself
        // arrives through onAreaChange.
        findViewById<PreferenceTxt>(R.id.video_choose_area)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!findViewById<DrawerLayout>(R.id.drawer_root_view)
                            .isDrawerOpen(Gravity.RIGHT)
                    ) {
                        findViewById<DrawerLayout>(R.id.drawer_root_view)
                            .openDrawer(Gravity.RIGHT)
                    }
                }
            })
        findViewById<PreferenceTxt>(R.id.video_choose_store)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Posted sticky before starting the selector, so the new activity can still
                    // receive it when it registers after this call returns. The answer comes back
                    // as a StoreSelectorResultEvent to onStoreSelect.
                    EventBus.getDefault().postSticky(packStoreRequestEvent())
                    startActivity(
                        Intent(
                            this@VideoGalleryFilterActivity,
                            StoreSelectorActivity::class.java
                        )
                    )
                }
            })
        findViewById<PreferenceTxt>(R.id.video_choose_time)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        this@VideoGalleryFilterActivity,
                        SelectTimeActivity::class.java
                    )
                    // Sends the current range when one is set; otherwise both ends are set to the
                    // current time, which gives the picker a starting point.
                    if (startTime != 0L && endTime != 0L) {
                        intent.putExtra("startTime", startTime)
                        intent.putExtra("endTime", endTime)
                    } else {
                        intent.putExtra("endTime", System.currentTimeMillis())
                        intent.putExtra("startTime", System.currentTimeMillis())
                    }
                    // Both time rows send the same extras and request code, so onActivityResult
                    // updates both rows from one result.
                    intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
                    startActivityForResult(intent, RESULT_CODE_TIME)
                }
            })
        findViewById<PreferenceTxt>(R.id.video_choose_facetype)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Sets chooseType before the dialog is shown, so the later onItemChoose call
                    // is read as a face type pick.
                    chooseType = 1
                    val dialog = ListChooseDialog(this@VideoGalleryFilterActivity)
                    dialog.setTitleTxt(
                        resources.getString(R.string.toface_type)
                    )
                    dialog.setContentList(faceTypeName)
                    dialog.lis = this@VideoGalleryFilterActivity
                    dialog.show()
                }
            })
        findViewById<PreferenceTxt>(R.id.gallery_choose_person)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        this@VideoGalleryFilterActivity,
                        CheckPeopleActivity::class.java
                    )
                    intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.TASKSCREEN_TYPE)
                    // Passes the current person id so the picker can preselect it; null when
                    // nobody is chosen.
                    intent.putExtra("SELECTION_PERSON_ID", personSelectId)
                    startActivityForResult(intent, PERSON_RESULT_CODE)
                }
            })
        findViewById<PreferenceTxt>(R.id.gallery_choose_time)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        this@VideoGalleryFilterActivity,
                        SelectTimeActivity::class.java
                    )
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
            })
        findViewById<PreferenceTxt>(R.id.cashier_status)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    chooseType = 2
                    val dialog = ListChooseDialog(this@VideoGalleryFilterActivity)
                    dialog.setTitleTxt(resources.getString(R.string.collect_state))
                    dialog.setContentList(cashStatusName)
                    dialog.lis = this@VideoGalleryFilterActivity
                    dialog.show()
                }
            })
        findViewById<PreferenceTxt>(R.id.poll_status)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    chooseType = 3
                    val dialog = ListChooseDialog(this@VideoGalleryFilterActivity)
                    dialog.setTitleTxt(resources.getString(R.string.polling_state))
                    dialog.setContentList(inspectStatusName)
                    dialog.lis = this@VideoGalleryFilterActivity
                    dialog.show()
                }
            })
        findViewById<PreferenceTxt>(R.id.remark)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    chooseType = 4
                    val dialog = ListChooseDialog(this@VideoGalleryFilterActivity)
                    dialog.setTitleTxt(resources.getString(R.string.sign_state))
                    dialog.setContentList(remarkName)
                    dialog.lis = this@VideoGalleryFilterActivity
                    dialog.show()
                }
            })
        // Confirm emits the state twice: FilterSuccessEvent carries indices, the list and display
        // names so a later FilterStartEvent can restore the screen, while FilterModel carries the
        // resolved query values for the caller's result.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val event = FilterSuccessEvent()
                event.areaSelectPath = areaSelectPath
                event.areaName = areaName
                event.startTime = startTime
                event.endTime = endTime
                event.faceTypeIndex = faceTypeIndex
                event.cashStatusIndex = cashStatusIndex
                event.storeSelectList = selectedShopIdList
                event.inspectStatusIndex = inspectStatusIndex
                event.remarkStatusIndex = remarkStatusIndex
                event.person = personSelectName
                event.personID = personSelectId
                // Posted non-sticky, so only subscribers registered at this moment receive it.
                EventBus.getDefault().post(event)
                val model = FilterModel()
                // A 0 time means no range and is sent as null. For example, start set but end 0
                // sends a start with a null end.
                if (startTime == 0L) {
                    model.startTime = null
                } else {
                    model.startTime = startTime
                }
                if (endTime == 0L) {
                    model.endTime = null
                } else {
                    model.endTime = endTime
                }
                model.choosePersonId = personSelectId
                model.groupID = groupID
                model.areaID = areaID
                model.faceType = faceType
                model.storesIds = storesIds
                model.cashierstatus = cashStatusSelect
                model.pollstatus = inspectStatus
                model.remarkstatus = remarkStatus
                // The launch intent is reused as the result data, so its extras, including
                // KEY_CHOOSE_TYPE, go back with FilterModel.
                val data = getIntent()
                if (data != null) {
                    data.putExtra("FilterModel", model)
                }
                setResult(RESULT_OK, data)
                finish()
            }
        })
        // Reset clears every value, index and label but posts nothing and sets no result; the
        // caller sees the cleared filter only after confirm.
        findViewById<Button>(R.id.btn_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startTime = 0
                endTime = 0
                areaID = null
                groupID = null
                personSelectId = null
                personSelectName = null
                areaSelectPath = ArrayList<Int>()
                faceType = null
                storesIds = null
                cashStatusSelect = null
                inspectStatus = null
                remarkStatus = null
                areaName = ""
                selectedShopIdList.clear()
                cashStatusIndex = -1
                inspectStatusIndex = -1
                remarkStatusIndex = -1
                faceTypeIndex = -1
                findViewById<PreferenceTxt>(R.id.video_choose_area).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.gallery_choose_time).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.gallery_choose_person).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_facetype).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.video_choose_store).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.cashier_status).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.poll_status).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
                findViewById<PreferenceTxt>(R.id.remark).setRightText(
                    resources.getString(R.string.txt_please_choose_hint)
                )
            }
        })
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves the previous time and person
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RESULT_CODE_TIME -> {
                    // A missing extra or null data gives 0 for that end, which the confirm handler
                    // then sends as null.
                    startTime = data?.getLongExtra("startTime", 0) ?: 0
                    endTime = data?.getLongExtra("endTime", 0) ?: 0
                    findViewById<PreferenceTxt>(R.id.video_choose_time).setRightText(
                        getYearMonth(startTime) + " - " + getYearMonth(
                            endTime
                        )
                    )
                    findViewById<PreferenceTxt>(R.id.gallery_choose_time).setRightText(
                        getYearMonth(startTime) + " - " + getYearMonth(
                            endTime
                        )
                    )
                }

                PERSON_RESULT_CODE -> {
                    // Name and id are taken as the picker returns them, either may be null, and
                    // the row shows the name as returned.
                    personSelectId = data?.getStringExtra("SELECTION_PERSON_ID")
                    personSelectName = data?.getStringExtra("SELECTION_PERSON_NAME")
                    findViewById<PreferenceTxt>(R.id.gallery_choose_person).setRightText(
                        personSelectName
                    )
                }
            }
        }
    }

    /**
     * 接受筛选条件
     * 已有条件默认展示
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterStartEvent(event: FilterStartEvent) {
        // Restores state from the caller's previous FilterSuccessEvent-style values. An index of
        // -1 leaves the current default, while area, times, stores and person are copied as given.
        areaName = event.areaName
        startTime = event.startTime ?: 0L
        endTime = event.endTime ?: 0L
        // The value is derived from the index again rather than sent, so faceTypeList order must
        // match the one used when the index was saved.
        if (event.faceTypeIndex != -1) {
            faceTypeIndex = event.faceTypeIndex
            faceType = faceTypeList[faceTypeIndex]
            if (TextUtils.equals(faceType, "ALL")) {
                faceType = null
            }
        }
        // The list object from the event is kept as is, not copied.
        selectedShopIdList = event.storeSelectList
        // The id string a store pick gives, so a confirm without a new pick keeps these stores.
        if (selectedShopIdList.isNotEmpty()) storesIds = selectedShopIdList.joinToString(",")
        if (event.cashStatusIndex != -1) {
            cashStatusIndex = event.cashStatusIndex
            cashStatusSelect = cashStatusList[cashStatusIndex]
        }
        if (event.inspectStatusIndex != -1) {
            inspectStatusIndex = event.inspectStatusIndex
            inspectStatus = cashStatusList[inspectStatusIndex]
        }
        if (event.remarkStatusIndex != -1) {
            remarkStatusIndex = event.remarkStatusIndex
            remarkStatus = cashStatusList[remarkStatusIndex]
        }
        personSelectName = event.person
        personSelectId = event.personID
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreSelect(event: StoreSelectorResultEvent) { //接收到选择的柜台
        // Works on a copy of the returned param. The leaf ids become both the list and the joined
        // string, and the row then shows their count.
        val param = event.param.copy()
        selectedShopIdList =
            param.rootNode.getSelectedLeaveNodeIdList()
        storesIds = param.rootNode.getSelectedLeaveNodeIdStr()
        findViewById<PreferenceTxt>(R.id.video_choose_store).setRightText(
            String.format(
                getString(R.string.have_choosen_stores_short), selectedShopIdList.size
            )
        )
    }

    /**
     * The result payload put into the Intent; Serializable lets putExtra carry it. Null in any
     * field means that filter is not applied: times are null for 0, and the booleans are null for
     * the "all" position.
     */
    class FilterModel : Serializable {
        var startTime: Long? = null
        var endTime: Long? = null
        var areaID: String? =
            null // 选择的区域ID
        var groupID //选择的柜台的分组ID
                : String? = null
        var choosePersonId // 选择人员的id
                : String? = null
        var faceType: String? =
            null // 人员类型
        var storesIds //选择的柜台的id
                : String? = null
        var cashierstatus //状态
                : Boolean? = null
        var pollstatus //巡检
                : Boolean? = null
        var remarkstatus //备注
                : Boolean? = null
    }

    companion object {
        /**
         * Intent extra key read in initView; its value must be one of the TYPE constants below.
         */
        const val KEY_CHOOSE_TYPE: String = "KEY_CHOOSE_TYPE"

        /**
         * 类型单选
         */
        const val TYPE_SINGLE_CHOOSE: Int = 0
        /**
         * 视频检索
         */
        const val TYPE_FILTER_VIDEO: Int = 1
        /**
         * 照片检索
         */
        const val TYPE_SHOP_GALLERY: Int = 2
        /**
         * 客流跟踪
         */
        const val TYPE_SHOP_CUSTOMER_TRACKING: Int = 3

        /**
         * 收银巡检
         */
        const val TYPE_SHOP_CASHIER_POLL: Int = 4
        /**
         * Request codes for startActivityForResult, matched in onActivityResult: one for both time
         * rows and one for the person picker.
         */
        const val RESULT_CODE_TIME = 100
        const val PERSON_RESULT_CODE = 101

        //选择的站点
        const val STORE_RESULT_CODE = 102
    }
}

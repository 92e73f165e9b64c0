/*
 * Edits an existing customer member record passed in the intent extra "data": it fills a form from
 * that model, gathers changes through dialogs, a date picker, a drawer fragment, an EventBus store
 * selector and child activities, then checks the form and submits a CreateArchiveBody. Setup runs
 * in a main-thread coroutine that registers for EventBus, inflates the layout, fills sexMap,
 * attaches the VIP fragment, then populates the views and wires listeners. Two horizontal face
 * lists (member faces and follower faces) share HeadAdapter and keep an empty HeadModel as their
 * last entry, and most index arithmetic here relies on that trailing entry. Results from child
 * activities come back through onActivityResult, keyed by the companion request codes, and
 * overwrite the same fields that checkDataValid later copies into the request body.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.entity.AddHeadBody
import com.norbetro.online.entity.CreateArchiveBody
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.model.CarModel
import com.norbetro.online.model.HeadModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.Util
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ViewClickListener
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_member_edit.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

/**
 * Acts as the ListChooseDialog listener for sex choices and as the ChooseVIPFragment listener for
 * member-type choices, so both pickers report straight into this activity's fields.
 */
class MemberEditActivity : BaseFragmentActivity(), ListChooseDialog.OnItemChooseListener, ChooseVIPFragment.VipChangeListener {
    /**
     * Built in setUpViewAndData from Dispatchers.Main plus mainJob, so any use before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var mMemberModel: CustomerMemberModel
    /**
     * Face entries built from the model's icons, followed by a trailing empty HeadModel that
     * HeadAdapter draws as the add button. Its real face count is therefore size - 1.
     */
    private lateinit var mMemberList: MutableList<HeadModel>
    /**
     * Follower faces built only from image URLs, also ending with the shared add-button entry. The
     * follower count label shows size - 1.
     */
    internal lateinit var mFollowersList: MutableList<HeadModel>
    private lateinit var mMemberHeadAdapter: HeadAdapter
    internal lateinit var mFollowersHeadAdapter: HeadAdapter
    /**
     * Holds a server code ("MALE", "FEMALE", "UNKNOWN", or "" after a head result). It stays
     * uninitialized when the model has no sex and the user never picks one, which is why
     * checkDataValid tests isInitialized.
     */
    lateinit var sex: String
    private var pvTime: TimePickerView? = null
    var mChosenStoreId: String? = null
    var mChosenMemberTypeId: String? = null
    var mSaleAssociatedId: String? = null
    /**
     * Custom tag id to name. It is null when the model had no tags and none were chosen, and only
     * the keys are sent on save.
     */
    var mSelfTagsMap: MutableMap<String, String?>? = null
    /**
     * Standard tag id to name, with the same null meaning as mSelfTagsMap. Its keys become
     * standardTagUpdates.
     */
    var mStandardTagsMap: MutableMap<String, String?>? = null
    /**
     * Birthday in epoch milliseconds. Zero means unset and is sent as a null birthday.
     */
    private var mBirthdayLong: Long = 0L
    /**
     * Maps server sex codes to localized labels. It is filled in setUpViewAndData before initView
     * reads it.
     */
    private val sexMap: HashMap<String, String> = HashMap()
    private var mCarModels: MutableList<CarModel>? = null
    private var remark: String? = null
    /**
     * Rebuilt each time the dialog opens. Its order (male, female, unknown) is the order
     * onItemChoose decodes by position.
     */
    var sexList: ArrayList<String> = arrayListOf()
    private val mainJob: CompletableJob = SupervisorJob()
    var chooseVipFragment: ChooseVIPFragment = ChooseVIPFragment()

    /**
     * Shows the chosen type name, keeps its id for the save body and closes the right drawer that
     * holds the fragment. selectPath is not used here.
     */
    override fun onVipChange(VipId: String, VipName: String, selectPath: MutableList<Int>) {
        tv_vip.text = VipName
        mChosenMemberTypeId = VipId
        drawer_root_view.closeDrawer(Gravity.RIGHT)
    }

    /**
     * Decodes the dialog position by the order set in showChooseSexDlg. For example, position 1
     * shows the female label and stores "FEMALE", and any position other than 0 or 1 stores
     * "UNKNOWN".
     */
    override fun onItemChoose(position: Int) {
        tv_sex.text = sexList[position]
        sex = when (position) {
            0 -> "MALE"
            1 -> "FEMALE"
            else -> "UNKNOWN"
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registered before anything else so onStoreGet can receive results. onDestroy undoes
        // this.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_member_edit)

        mainScope = CoroutineScope(Dispatchers.Main + mainJob)
        // The body runs on the main dispatcher. After the withContext(Dispatchers.IO) block
        // returns, execution is back on the main thread, where touching views is allowed.
        mainScope.launch {
            withContext(Dispatchers.IO) {
            }
            title_bar.setTitle(getString(R.string.btn_edit))
            // The map must be filled before initView, which looks up the model's sex code in it.
            sexMap["MALE"] = resources.getString(R.string.str_male)
            sexMap["FEMALE"] = resources.getString(R.string.str_female)
            sexMap["UNKNOWN"] = resources.getString(R.string.unknown)
            // Order matters: the fragment is attached first, then initView sets mMemberModel and
            // both face lists, and only after that are the save listener and touch handling wired.
            initFrag()
            initView()
            initLisener()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no EventBus delivery reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Adds the member-type fragment into second_frame and makes this activity its change listener,
     * so choices arrive in onVipChange.
     */
    private fun initFrag() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.second_frame, chooseVipFragment)
        transaction.commit()
        chooseVipFragment.mVipChangeListener = this
    }

    private fun initView() {
        // Lets the scroll view itself take focus, which the touch listener in initLisener uses to
        // pull focus out of the text fields.
        scroll_view.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scroll_view.isFocusable = true
        scroll_view.isFocusableInTouchMode = true
        // All population is in one try block. The first exception (for example, a missing "data"
        // extra or a null createdTime hitting !!) is printed, and every later field keeps its
        // layout default.
        try {
            mMemberModel = intent.getSerializableExtra("data") as CustomerMemberModel
            // Runs before the text fields are filled because it builds mMemberList and
            // mFollowersList, which checkDataValid and the adapters need.
            initHeadData()
            et_name.setText(mMemberModel.name)
            // Unknown or null sex codes fall back to the unknown label. The sex field itself is
            // set only when the code is non-null.
            tv_sex.text = if (sexMap[mMemberModel.sex] != null) {
                sexMap[mMemberModel.sex]
            } else {
                resources.getString(R.string.unknown)
            }
            if (mMemberModel.sex != null) {
                sex = mMemberModel.sex!!
            }
            et_phone.setText(mMemberModel.mobile)
            // Both null and 0 count as no birthday. Only a real date pre-builds the picker
            // positioned on that date.
            if (mMemberModel.birthday != null && mMemberModel.birthday != 0L) {
                tv_birthday.text = getYearMonth(mMemberModel.birthday!!)
                mBirthdayLong = mMemberModel.birthday!!
                initBirthdayPicker(mMemberModel.birthday!!)
            }
            if (mMemberModel.storeId != null) {
                // The store label is looked up in nameMap by store id. If the id has no entry, the
                // label is null.
                tv_shop.text = mMemberModel.nameMap?.get(mMemberModel.storeId)
                mChosenStoreId = mMemberModel.storeId
            }
            if (mMemberModel.memberType != null) {
                tv_vip.text = mMemberModel.memberType?.name
                mChosenMemberTypeId = mMemberModel.memberType?.id
            }
            // Copies the vehicle models into a new mutable list, so later replacement from
            // CarModelListActivity leaves the model's list untouched.
            if (mMemberModel.memberVehicleModels?.isNotEmpty() == true) {
                mCarModels = mutableListOf()
                mCarModels?.addAll(mMemberModel.memberVehicleModels!!)
                tv_car_model_expect.text = String.format(getString(R.string.expected_car_model_count), mMemberModel.memberVehicleModels!!.size)
            }
            tv_create_time.text = getYearMonth(mMemberModel.createdTime!!)
            tv_followers_number.text = mMemberModel.entouragesCount.toString()
            tv_id_number.text = mMemberModel.id
            mSaleAssociatedId = mMemberModel.enterpriseUserId
            if (mMemberModel.nameMap != null) {
                if (mMemberModel.enterpriseUserId != null) {
                    // The salesperson label comes from getKeyByValue over nameMap with the
                    // enterprise user id. It is only attempted when both are present.
                    tv_sale_associated.text = getKeyByValue(mMemberModel.nameMap!!, mMemberModel.enterpriseUserId!!)
                }
            }
            // Counts entries from both tag lists. For example, 2 custom tags and 3 standard tags
            // show 5. A map stays null when its list is empty, which decides what the tags click
            // passes on and whether save sends that tag field.
            var sumTags = 0
            mMemberModel.tags?.apply {
                if (this.isNotEmpty()) {
                    sumTags += this.size
                    mSelfTagsMap = hashMapOf()
                    this.forEach {
                        // A null id throws and ends population. Duplicate ids collapse into one
                        // map entry, so the map can be smaller than the count added to sumTags.
                        mSelfTagsMap!![it.id!!] = it.name
                    }
                }
            }
            mMemberModel.standardTags?.apply {
                if (this.isNotEmpty()) {
                    sumTags += this.size
                    mStandardTagsMap = hashMapOf()
                    this.forEach {
                        mStandardTagsMap!![it.id!!] = it.name
                    }
                }
            }
            tv_tags.text = String.format(getString(R.string.sum_tag_number, sumTags))
            remark = mMemberModel.desc
            // The label only switches to the edit hint. The text itself is kept in remark for
            // AddRemarkActivity and the save body.
            if (remark != null && !TextUtils.isEmpty(remark)) {
                tv_remark.text = getString(R.string.txt_edit_remark_hint)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initLisener() {
        // touching the form moves focus away from the input fields
        scroll_view.setOnTouchListener { v, _ ->
            v.requestFocus()
            false
        }
        tv_save.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(v: View) {
                checkDataValid()
            }
        })
    }

    private fun initHeadData() {
        // One empty HeadModel instance is appended to both lists as the add-button entry.
        val addModel = HeadModel()
        mMemberList = arrayListOf()
        if (mMemberModel.icons != null && mMemberModel.icons!!.isNotEmpty()) {
            for (i in mMemberModel.icons!!) {
                val model = HeadModel()
                model.faceKey = i.faceKey
                model.faceImgKey = i.iconKey
                model.faceImgUrl = i.iconUrl
                model.id = i.id
                model.isFav = i.isFav
                mMemberList.add(model)
            }
        }
        mFollowersList = arrayListOf()
        if (mMemberModel.entouragesIconUrls != null && mMemberModel.entouragesIconUrls!!.isNotEmpty()) {
            for (j in mMemberModel.entouragesIconUrls!!) {
                val model = HeadModel()
                model.faceImgUrl = j
                mFollowersList.add(model)
            }
        }
        mMemberList.add(addModel)
        recycler_view_head_member.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mMemberHeadAdapter = HeadAdapter(mMemberList)
        // Only a tap on the last position (the add entry) opens MemberEditHeadActivity with type 1
        // and the current uuids of both lists.
        mMemberHeadAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mMemberList.size - 1) {
                val memberIds = arrayListOf<String>()
                // Stops before the last index to skip the add entry. For example, 3 faces plus the
                // add entry give size 4, so indices 0..2 are sent. A null uuid is sent as "".
                for (i in 0 until mMemberList.size - 1) {
                    memberIds.add(mMemberList[i].uuid ?: "")
                }
                val followerIds = arrayListOf<String>()
                for (i in 0 until mFollowersList.size - 1) {
                    followerIds.add(mFollowersList[i].uuid ?: "")
                }
                startActivityForResult<MemberEditHeadActivity>(MEMBER_HEAD_REQUEST,
                        "type" to 1, "members" to memberIds, "data" to mMemberModel, "followers" to followerIds)
            }
        }
        // The minus icon removes that row. HeadAdapter never shows the minus icon on the add
        // entry, so the entry stays last.
        mMemberHeadAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.iv_minus) {
                mMemberList.removeAt(position)
                mMemberHeadAdapter.notifyDataSetChanged()
            }
        }
        recycler_view_head_member.adapter = mMemberHeadAdapter

        mFollowersList.add(addModel)
        recycler_view_head_followers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mFollowersHeadAdapter = HeadAdapter(mFollowersList)
        mFollowersHeadAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mFollowersList.size - 1) {
                val memberIds = arrayListOf<String>()
                for (i in 0 until mMemberList.size - 1) {
                    memberIds.add(mMemberList[i].uuid ?: "")
                }
                val followerIds = arrayListOf<String>()
                for (i in 0 until mFollowersList.size - 1) {
                    followerIds.add(mFollowersList[i].uuid ?: "")
                }
                // Same as the member add tap, but with type 2 and also the comma-joined store ids
                // of the member faces under "STORE_IDS".
                startActivityForResult<MemberEditHeadActivity>(FOLLOWER_HEAD_REQUEST,
                        "type" to 2, "data" to mMemberModel, "followers" to followerIds, "STORE_IDS" to memberStoreIDs, "members" to memberIds)
            }
        }
        mFollowersHeadAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.iv_minus) {
                mFollowersList.removeAt(position)
                mFollowersHeadAdapter.notifyDataSetChanged()
                // Recomputed from the list so the label, which checkDataValid parses, still
                // excludes the add entry.
                tv_followers_number.text = (mFollowersList.size - 1).toString()
            }
        }
        recycler_view_head_followers.adapter = mFollowersHeadAdapter
    }

    /**
     * Joins the distinct non-empty storeId values of mMemberList with commas in first-seen order.
     * For example, stores A, B, A and one empty value give "A,B".
     */
    private val memberStoreIDs: String
        get() {
            val storeIdSet = HashSet<String>()
            val sbf = StringBuffer()
            for (model in mMemberList) {
                if (!TextUtils.isEmpty(model.storeId) && !storeIdSet.contains(model.storeId)) {
                    storeIdSet.add(model.storeId ?: "")
                    if (sbf.isNotEmpty()) {
                        sbf.append(",")
                    }
                    sbf.append(model.storeId)
                }
            }
            return sbf.toString()
        }


    /**
     * Checks run in order, and the first failure shows a toast and returns without sending
     * anything. A member list of size 1 or less holds only the add entry, meaning no face.
     */
    private fun checkDataValid() {
        if (mMemberList.size <= 1) {
            koToast(resources.getString(R.string.toast_Please_select_profile_avatar))
            return
        }
        val name = et_name.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            koToast(resources.getString(R.string.input_name))
            return
        }
        if (TextUtils.isEmpty(tv_sex.text.toString())) {
            koToast(resources.getString(R.string.to_store_choose_sex))
            return
        }
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            koToast(resources.getString(R.string.toast_input_phone))
            return
        }
        if (!Util.isPhone(phone)) {
            koToast(resources.getString(R.string.login_txt_right_phone))
            return
        }
        val chooseStore = tv_shop.text.toString()
        if (TextUtils.isEmpty(chooseStore.trim())) {
            koToast(resources.getString(R.string.choose_district_store))
            return
        }
        // tv_tags holds a formatted count, so this only fails when the label was never set.
        val customerTag = tv_tags.text.toString()
        if (TextUtils.isEmpty(customerTag.trim())) {
            koToast(resources.getString(R.string.choose_customer_label))
            return
        }
        val archiveBody = CreateArchiveBody()
        archiveBody.apply {
            this.name = name
            this.memberId = mMemberModel.id
            this.mobile = phone
            // Sex is left unset in the body when it was never initialized or is "" (for example,
            // after a head result with no sexType).
            if (this@MemberEditActivity::sex.isInitialized && !TextUtils.isEmpty(this@MemberEditActivity.sex)) {
                this.sex = this@MemberEditActivity.sex
            }
            if (mBirthdayLong != 0L) {
                this.birthday = mBirthdayLong
            } else {
                this.birthday = null
            }
            this.desc = remark
            if (mSaleAssociatedId != null) {
                this.enterpriseUserId = mSaleAssociatedId!!
            }
            if (mChosenStoreId != null) {
                this.storeId = mChosenStoreId!!
            }
            if (mChosenMemberTypeId != null) {
                this.typeId = mChosenMemberTypeId!!
            }
            // The follower count is parsed from the label rather than the list. A label that is
            // not an integer throws NumberFormatException here.
            this.entouragesCount = tv_followers_number.text.toString().toInt()
            if (mStandardTagsMap != null) {
                // Only ids are sent. Tag names in the map are used just for display and for
                // TagsActivity.
                var standardTagIds = emptyArray<String>()
                for (entry in mStandardTagsMap!!) {
                    standardTagIds += entry.key
                }
                this.standardTagUpdates = CreateArchiveBody.StandardTag(standardTagIds)
            }
            if (mSelfTagsMap != null) {
                var customTagIds = emptyArray<String>()
                for (entry in mSelfTagsMap!!) {
                    customTagIds += entry.key
                }
                this.tagIds = customTagIds
            }
            // An empty vehicle list leaves memberVehicleModelUpdates unset, the same as a null
            // list.
            if (mCarModels != null) {
                if (mCarModels!!.isNotEmpty()) {
                    val vehicles = arrayListOf<CreateArchiveBody.Vehicle>()
                    for (carModel in mCarModels!!) {
                        vehicles.add(CreateArchiveBody.Vehicle(carModel.modelNumber, carModel.vehicleModelId))
                    }
                    this.memberVehicleModelUpdates = vehicles
                }
            }
            // Size 2 or more means at least one real follower besides the add entry. A null URL is
            // sent as "".
            if (mFollowersList.size >= 2) {
                var entourageIconUrls = emptyArray<String>()
                for (i in 0 until mFollowersList.size - 1) {
                    entourageIconUrls += mFollowersList[i].faceImgUrl ?: ""
                }
                this.entouragesIconUrls = entourageIconUrls
            }
            if (mMemberList.size >= 2) {
                var icons = emptyArray<CreateArchiveBody.Icon>()
                for (i in 0 until mMemberList.size - 1) {
                    // The first face is always sent with isFav true, and the rest keep their own
                    // flag. For example, with three faces, index 0 is true and indices 1 and 2
                    // send their stored isFav values.
                    if (i == 0) {
                        icons += CreateArchiveBody.Icon(mMemberList[i].id, mMemberList[i].faceKey, mMemberList[i].faceImgKey, mMemberList[i].faceImgUrl, true)
                    } else {
                        icons += CreateArchiveBody.Icon(mMemberList[i].id, mMemberList[i].faceKey, mMemberList[i].faceImgKey, mMemberList[i].faceImgUrl, mMemberList[i].isFav)
                    }
                }
                this.icons = icons
            }
        }
        updateMemberInfo(archiveBody)
    }

    private fun updateMemberInfo(body: CreateArchiveBody) {
        showWaitDialog(false)
        // The blocking update runs off the main thread; MemberInfoUpdateTask shows the result.
        doAsync(task = MemberInfoUpdateTask(this, body))
    }

    /**
     * Asks the store selector for a single choice in which only store nodes are selectable, with
     * filterNoStore set.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.filterNoStore = true
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_STORE)
        param.filterParam = filterParam
        return SelectorRequestEvent(param)
    }

    /**
     * Delivered on the main thread. A null node name or id is stored as "" rather than null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreGet(event: StoreSelectorResultEvent) {
        tv_shop.text = event.param.rootNode.nodeName ?: ""
        mChosenStoreId = event.param.rootNode.nodeId ?: ""
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tv_birthday -> {
                showTimePicker()
            }
            R.id.tv_sex -> {
                showChooseSexDlg()
            }
            R.id.tv_shop -> {
                // postSticky keeps the event in EventBus so a subscriber that registers later
                // still receives it. The chosen store comes back through onStoreGet, not
                // onActivityResult.
                EventBus.getDefault().postSticky(packStoreRequestEvent())
                startActivity(Intent(this, StoreSelectorActivity::class.java))
            }
            R.id.tv_vip -> {
                if (!drawer_root_view.isDrawerOpen(Gravity.RIGHT)) {
                    drawer_root_view.openDrawer(Gravity.RIGHT)
                }
            }
            R.id.tv_car_model_expect -> {
                // Car models need a store id. Existing models are passed along only when the list
                // is non-empty.
                if (mChosenStoreId == null) {
                    ToastUtils.show(this, resources.getString(R.string.choose_before_district_store))
                } else if (mCarModels != null && !mCarModels.isNullOrEmpty()) {
                    startActivityForResult<CarModelListActivity>(CHOOSE_CAR_MODEL_REQUEST, "store_id" to mChosenStoreId!!, "car_models" to mCarModels!!)
                } else {
                    startActivityForResult<CarModelListActivity>(CHOOSE_CAR_MODEL_REQUEST, "store_id" to mChosenStoreId!!)
                }
            }
            R.id.tv_remark -> {
                if (!TextUtils.isEmpty(remark)) {
                    startActivityForResult<AddRemarkActivity>(REMARK_REQUEST, "remarkinfo" to remark!!)
                } else {
                    startActivityForResult<AddRemarkActivity>(REMARK_REQUEST)
                }
            }
            R.id.tv_sale_associated -> {
                // Unlike the car-model branch, this check treats "" the same as null.
                if (TextUtils.isEmpty(mChosenStoreId)) {
                    ToastUtils.show(this, resources.getString(R.string.choose_before_district_store))
                } else {
                    startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST, "storeId" to mChosenStoreId!!)
                }
            }
            R.id.tv_tags -> {
                // Passes whichever tag maps exist, so TagsActivity gets zero, one or two map
                // extras.
                if (mStandardTagsMap != null && mSelfTagsMap != null) {
                    startActivityForResult<TagsActivity>(CHOOSE_TAGS_REQUEST, "standard_tags_map" to mStandardTagsMap!!, "self_tags_map" to mSelfTagsMap!!)
                } else if (mStandardTagsMap != null) {
                    startActivityForResult<TagsActivity>(CHOOSE_TAGS_REQUEST, "standard_tags_map" to mStandardTagsMap!!)
                } else if (mSelfTagsMap != null) {
                    startActivityForResult<TagsActivity>(CHOOSE_TAGS_REQUEST, "self_tags_map" to mSelfTagsMap!!)
                } else {
                    startActivityForResult<TagsActivity>(CHOOSE_TAGS_REQUEST)
                }
            }
            // Needs both a chosen store and a member id. A missing member id silently does
            // nothing.
            R.id.tv_revisit_record -> {
                if (!TextUtils.isEmpty(mChosenStoreId)) {
                    if (mMemberModel.id != null) {
                        startActivity<MemberRevisitRecordActivity>("member_id" to mMemberModel.id!!, "store_id" to mChosenStoreId!!)
                    }
                } else {
                    koToast(resources.getString(R.string.choose_district_store))
                }
            }
        }
    }

    private fun showChooseSexDlg() {
        val dialog = ListChooseDialog(this)
        dialog.setTitleTxt(getString(R.string.to_store_choose_sex))
        sexList.clear()
        sexList.add(getString(R.string.str_male))
        sexList.add(getString(R.string.str_female))
        sexList.add(getString(R.string.unknown))
        dialog.setContentList(sexList)
        dialog.lis = this
        dialog.show()
    }

    /**
     * Fetches snapshots for each face that has a customerId on a background thread, iterating a
     * toList copy. On the UI thread it replaces mMemberList with the results plus a new add entry,
     * but only when at least one snapshot came back; otherwise the list is untouched.
     */
    private fun getAllRecordSnaps(memberHeaderList: MutableList<HeadModel>) {
        doAsync {
            val snaps = arrayListOf<HeadModel>()
            for (model in memberHeaderList.toList()) {
                if (!TextUtils.isEmpty(model.customerId)) {
                    snaps.addAll(getRecordSnaps(model.customerId, model.storeId, null))
                }
            }
            uiThread {
                if (snaps.isNotEmpty()) {
                    insertAddButtonAtEnd(snaps)
                    mMemberList = snaps
                    mMemberHeadAdapter.setNewData(mMemberList)
                }
            }
        }
    }

    /**
     * Blocking network call through call.execute, so it must run off the main thread, as
     * getAllRecordSnaps does. It passes 0 and 1000 to getMemberHeads. Any exception is printed,
     * and it returns an empty list, as it also does for null data or content.
     */
    fun getRecordSnaps(customerId: String?, storeId: String?, preciseTime: Long?): List<HeadModel> {
        val retrofitService = RetrofitManager.retrofitService
        val body = AddHeadBody()
        body.apply {
            this.currentCustomerId = customerId
            this.storeIds = storeId
            this.preciseTime = preciseTime
        }
        val call = retrofitService.getMemberHeads(body, 0, 1000)
        var commonResp: CommonResp<PageListContainer<HeadModel>>? = null
        try {
            val response = call.execute()
            commonResp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (commonResp != null && commonResp.data != null && commonResp.data!!.content != null) {
            return commonResp.data!!.content!!
        }
        return listOf()
    }

    /**
     * Appends the empty HeadModel that HeadAdapter draws as the add button. Callers rely on it
     * being last.
     */
    fun insertAddButtonAtEnd(dataList: MutableList<HeadModel>) {
        val addModel = HeadModel()
        dataList.add(addModel)
    }

    private fun packData(dataNew: List<HeadModel>) {
        val dataSortOld = arrayListOf<HeadModel>()
        val idSet = HashSet<String>()
        for (model in mMemberList) {
            if (!TextUtils.isEmpty(model.id) && !idSet.contains(model.id)) {
                dataSortOld.add(model)
                idSet.add(model.id!!)
            }
        }
        for (model in dataNew) {
            if (!TextUtils.isEmpty(model.id) && !idSet.contains(model.id)) {
                idSet.add(model.id!!)
                dataSortOld.add(model)
            }
        }
        // Refilled in place rather than reassigned, so the adapter still bound to this list sees
        // the change on the next notify. The result is dataNew followed by a new add entry.
        mMemberList.clear()
        mMemberList.addAll(dataNew)
        insertAddButtonAtEnd(mMemberList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child activities change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MEMBER_HEAD_REQUEST -> {
                    // The type check guards the cast. A missing or non-list extra becomes an empty
                    // list, leaving only the add entry.
                    val dataNew = if (data?.getSerializableExtra("member_head_list") is ArrayList<*>) {
                        data.getSerializableExtra("member_head_list") as ArrayList<HeadModel>
                    } else {
                        null
                    }
                    packData(dataNew ?: emptyList())
                    if (mMemberList.size > 0) {
                        val firstModel = mMemberList[0]
                        tv_id_number.text = firstModel.customerId
                        // The first face supplies the member id label and the sex code. A null
                        // sexType stores "", which checkDataValid then omits from the body, and
                        // the sex label is left unchanged.
                        sex = firstModel.sexType ?: ""
                        if (!TextUtils.isEmpty(firstModel.sexType)) {
                            tv_sex.text = when (firstModel.sexType) {
                                "MALE" -> {
                                    getString(R.string.str_male)
                                }
                                "FEMALE" -> {
                                    getString(R.string.str_female)
                                }
                                else -> {
                                    getString(R.string.unknown)
                                }
                            }
                        }
                    } else {
                        tv_id_number.text = ""
                    }
                    // The adapter is notified now with the returned heads. The snapshot lookup may
                    // replace the list later.
                    getAllRecordSnaps(mMemberList)
                    mMemberHeadAdapter.notifyDataSetChanged()
                }
                FOLLOWER_HEAD_REQUEST -> {
                    val dataNew = if (data?.getSerializableExtra("follower_head_list") is ArrayList<*>) {
                        data.getSerializableExtra("follower_head_list") as ArrayList<HeadModel>
                    } else {
                        null
                    }
                    // Keeps the current last entry (the add button), drops entries that carry a
                    // uuid, removes the last remaining entry, adds the returned heads and
                    // re-appends the kept entry. When the add entry has no uuid, [a (no uuid), b
                    // (uuid), add] with results [x, y] becomes [a, x, y, add] and the label shows
                    // 3.
                    val addModel = mFollowersList.last()
                    mFollowersList.removeAll { !it.uuid.isNullOrEmpty() }
                    mFollowersList.removeAt(mFollowersList.size - 1)
                    if (dataNew != null && dataNew.isNotEmpty()) {
                        mFollowersList.addAll(dataNew)
                    }
                    mFollowersList.add(addModel)
                    tv_followers_number.text = (mFollowersList.size - 1).toString()
                    mFollowersHeadAdapter.notifyDataSetChanged()
                }
                CHOOSE_STORE_REQUEST -> {
                    val storeName = data?.getStringExtra("KEY_STORE_NAME")
                    tv_shop.text = storeName
                    mChosenStoreId = data?.getStringExtra("KEY_STORE_ID")
                }
                CHOOSE_MEMBER_TYPE_REQUEST -> {
                    mChosenMemberTypeId = data?.getStringExtra("member_type_id")
                    tv_vip.text = data?.getStringExtra("member_type_name")
                }
                CHOOSE_SALE_ASSOCIATED_REQUEST -> {
                    mSaleAssociatedId = data?.getStringExtra("sale_associated_id")
                    tv_sale_associated.text = data?.getStringExtra("sale_associated_nick_name")
                }
                CHOOSE_TAGS_REQUEST -> {
                    mStandardTagsMap = data?.getSerializableExtra("standard_tags_map") as HashMap<String, String?>
                    mSelfTagsMap = data?.getSerializableExtra("self_tags_map") as HashMap<String, String?>
                    // Sums both maps with a missing map counted as 0. For example, 4 standard and
                    // 1 custom tag show 5.
                    val sumTags = (mStandardTagsMap?.size ?: 0) + (mSelfTagsMap?.size ?: 0)
                    tv_tags.text = String.format(getString(R.string.sum_tag_number, sumTags))
                }
                CHOOSE_CAR_MODEL_REQUEST -> {
                    // A non-list extra sets mCarModels to null and leaves the count label as it
                    // was.
                    mCarModels = if (data?.getSerializableExtra("car_models") is ArrayList<*>) {
                        data.getSerializableExtra("car_models") as ArrayList<CarModel>
                    } else {
                        null
                    }
                    if (mCarModels != null) {
                        tv_car_model_expect.text = String.format(getString(R.string.expected_car_model_count), mCarModels!!.size)
                    }
                }
                REMARK_REQUEST -> {
                    // A missing extra stores "". The label switches to the hint only for a
                    // non-empty remark.
                    remark = data?.getStringExtra("remark") ?: ""
                    if (!TextUtils.isEmpty(remark)) {
                        tv_remark.text = getString(R.string.txt_edit_remark_hint)
                    }
                }
            }
        }
    }

    private fun showTimePicker() {
        // Builds the picker on first use. A birthday from the model has already built it on that
        // date.
        initBirthdayPicker()
        if (null != pvTime) {
            pvTime?.show()
        }
    }


    /**
     * The picker is built only once, showing year, month and day fields only. A selection updates
     * both the label and mBirthdayLong. A time of 0 leaves the picker's current date as it is.
     */
    private fun initBirthdayPicker(time: Long = 0L) {
        if (pvTime == null) {
            pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
                tv_birthday.text = getYearMonth(date.time)
                mBirthdayLong = date.time
            })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText(getString(R.string.btn_canel))//取消按钮文字
                    .setSubmitText(getString(R.string.btn_confirm))//确认按钮文字
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)// 点击屏幕，点在控件外部范围时，是否取消显示
                    .isDialog(false)//是否显示为对话框样式
                    .build()
        }
        if (time != 0L) {
            if (pvTime != null) {
                val calendar = Calendar.getInstance()
                calendar.time = Date(time)
                pvTime!!.setDate(calendar)
            }
        }
    }

    /**
     * Draws one face per row in three cases: a row with an image URL loads it and shows its minus
     * icon, an empty last row is the add button, and any other empty row shows the default icon.
     * The last row is then shown only when showRealPhoto is on and its position is below 5, which
     * caps faces at five. For example, five faces put the add row at position 5, so it is hidden.
     */
    inner class HeadAdapter(list: MutableList<HeadModel>) : BaseQuickAdapter<HeadModel, BaseViewHolder>(R.layout.item_image, list) {

        override fun convert(helper: BaseViewHolder?, item: HeadModel?) {
            val img = helper!!.getView<ImageView>(R.id.iv)
            // Registers the minus icon for child clicks, which the activity's child-click
            // listeners handle by removing the row.
            helper.addOnClickListener(R.id.iv_minus)
            if (!TextUtils.isEmpty(item?.faceImgUrl)) {
                this@MemberEditActivity.commonImgLoad(img, item?.faceImgUrl, true)
                helper.setGone(R.id.iv_minus, true)
            } else // 最后一个为添加按钮 存放默认图
                if (helper.adapterPosition == mData.size - 1) { // 添加按钮
                    if (helper.adapterPosition == 5) {
                        helper.setGone(R.id.iv_minus, true)
                        helper.itemView.visibility = View.GONE
                    } else {
                        helper.itemView.visibility = View.VISIBLE
                        helper.setGone(R.id.iv_minus, false) // 最后一个删除按钮不显示
                        this@MemberEditActivity.commonImgLoad(img, R.mipmap.ic_add, true)
                    }
                } else { // 已添加头像
                    helper.setGone(R.id.iv_minus, true)
                    this@MemberEditActivity.commonImgLoad(img, R.mipmap.defalut_p_icon, true)
                }
            // Applied after the cases above, so for the last row this visibility rule overrides
            // the one set earlier.
            if (helper.adapterPosition == mData.size - 1) {
                if (DataManager.getInstance().showRealPhoto && helper.adapterPosition < 5) {
                    helper.itemView.visibility = View.VISIBLE
                } else {
                    helper.itemView.visibility = View.GONE
                }
            }
            // With real photos off, every minus icon is hidden, so no row can be removed.
            if (!DataManager.getInstance().showRealPhoto) {
                helper.setGone(R.id.iv_minus, false)
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell which child activity returned.
     */
    companion object {
        val RESULT_CODE_TIME = 100
        const val MEMBER_HEAD_REQUEST = 1
        const val FOLLOWER_HEAD_REQUEST = 2
        const val CHOOSE_STORE_REQUEST = 3
        const val CHOOSE_MEMBER_TYPE_REQUEST = 4
        const val CHOOSE_SALE_ASSOCIATED_REQUEST = 5
        const val CHOOSE_TAGS_REQUEST = 6
        const val CHOOSE_CAR_MODEL_REQUEST = 7
        const val REMARK_REQUEST = 8
    }

}

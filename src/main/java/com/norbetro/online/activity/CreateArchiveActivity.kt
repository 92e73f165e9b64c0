/*
 * Collects a new customer archive (face heads, follower heads, name, sex, phone, store, tags, car
 * models, birthday and remark) and posts it as a CreateArchiveBody. When opened from a details
 * screen, setup reads the launch intent and prefills heads and fields from either a RegularModel
 * or an ExtrasBean. Two HeadAdapter lists each end with an empty HeadModel that acts as the add
 * button, so the number of real heads in each is size minus one. Picker screens are started for a
 * result and their answers arrive in onActivityResult; store choice instead goes out as a sticky
 * EventBus request and comes back through onStoreGet. Saving checks the fields in a fixed order,
 * builds the body and sends it on a background thread, then finishes with RESULT_OK when the call
 * returns data.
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
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.RegularModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.Util
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.view.ViewClickListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import kotlinx.android.synthetic.main.activity_create_archive.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult

class CreateArchiveActivity : BaseFragmentActivity(), ListChooseDialog.OnItemChooseListener, ChooseVIPFragment.VipChangeListener {


    internal lateinit var mFollowersHeadAdapter: HeadAdapter
    /**
     * Follower heads shown in recycler_view_head_followers. The last entry is the empty add slot,
     * so the follower count shown and sent is size minus one.
     */
    lateinit var mFollowersList: MutableList<HeadModel>
    /**
     * Filled from a background thread by getAllRecordSnaps, so each add goes through a lock on
     * this list.
     */
    private val allRecordSnapList = ArrayList<RecordSnap>()
    private lateinit var mMemberHeadAdapter: HeadAdapter
    /**
     * Member (customer face) heads, with the same trailing add slot as mFollowersList. At save
     * time the entry at index 0 is always sent as the favourite icon.
     */
    private lateinit var mMemberList: MutableList<HeadModel>
    /**
     * Launch source read from the TYPE extra, defaulting to FROM_LIST. Only FROM_DETAILS triggers
     * prefill in initView.
     */
    private var mType = 0
    /**
     * Prefill kind used with FROM_DETAILS: 2 reads a RegularModel from "data", and 1 (also the
     * default) reads an ExtrasBean from "bean".
     */
    private var mDataType = 0
    private var mRegularModel: RegularModel? = null
    /**
     * Tag maps returned by TagsActivity. They stay null until the first tag result, are passed
     * back to TagsActivity when present, and only their keys are sent at save.
     */
    private var mSelfTagsMap: Map<String, String>? = null
    private var mStandardTagsMap: Map<String, String>? = null

    /**
     * Car models returned by CarModelListActivity. If this is null or empty, no vehicle list is
     * put in the body.
     */
    private var mCarModels: MutableList<CarModel>? = null

    /**
     * Sex code sent at save, one of "MALE", "FEMALE" or "UNKNOWN". It is set by prefill, by
     * onItemChoose or by the first returned member head.
     */
    var sex: String? = null

    /**
     * Set only by the type-1 prefill. When non-null it is forwarded to AddHeadActivity and put
     * back into the result intent on a successful save.
     */
    var extras: NewsContentModel.ExtrasBean? = null

    var mMemberId: String? = null

    /**
     * Main-thread scope for setup. Its SupervisorJob, mainJob, is cancelled in onDestroy.
     */
    private lateinit var mainScope: CoroutineScope
    private val mainJob = SupervisorJob()


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registration comes first so that onStoreGet can receive StoreSelectorResultEvent while
        // this screen is alive. onDestroy undoes it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_create_archive)

        // Setup starts undispatched on the main thread, so views and listeners are wired before
        // this method returns. Cancelling mainJob in onDestroy stops the coroutine if the activity
        // goes away first.
        mainScope = CoroutineScope(Dispatchers.Main + mainJob)
        mainScope.launch(start = CoroutineStart.UNDISPATCHED) {
            initFrag()
            initView()
            initListener()
            // The empty IO hop suspends once, after initFrag, initView and initListener have run.
            withContext(Dispatchers.IO) {}
        }
    }

    override fun onDestroy() {
        // Cancel and unregister before super so that no setup step or store event touches views
        // after destruction starts.
        mainJob.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Puts the VIP chooser into second_frame and makes this activity its listener, so a pick in
     * the drawer reaches onVipChange.
     */
    private fun initFrag() {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.second_frame, chooseVipFragment)
            commit()
        }
        chooseVipFragment.mVipChangeListener = this
    }

    /**
     * A property initializer, so the fragment already exists by the time initFrag runs during
     * setUpViewAndData.
     */
    private val chooseVipFragment = ChooseVIPFragment()
    private fun initView() {
        // The scroll view takes focus ahead of its children. Together with the touch listener in
        // initListener, this keeps focus on the container when the user touches it.
        scroll_view.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scroll_view.isFocusable = true
        scroll_view.isFocusableInTouchMode = true
        // One empty HeadModel instance is appended to both lists below as their add slot.
        val p = HeadModel()

        mMemberList = ArrayList()
        mFollowersList = ArrayList()
        mType = intent.getIntExtra(TYPE, FROM_LIST)
        // Prefill runs only for FROM_DETAILS. A FROM_LIST launch starts with both lists holding
        // just the add slot.
        if (mType == FROM_DETAILS) {
            mDataType = intent.getIntExtra("type", 1)
            when (mDataType) {
                2 -> {
                    // Safe cast, so a missing or different "data" extra leaves mRegularModel null
                    // and every later field read becomes null.
                    mRegularModel = intent.getSerializableExtra("data") as? RegularModel
                    mChosenStoreId = mRegularModel?.storeId


                    // A non-null icons list wins, even when it is empty. Each icon becomes a
                    // member head that keeps its id and favourite flag.
                    if (mRegularModel?.icons != null) {
                        if (mRegularModel?.icons!!.isNotEmpty()) {
                            for (icon in mRegularModel!!.icons!!) {
                                val head = HeadModel()
                                head.faceKey = icon.faceKey
                                head.faceImgKey = icon.iconKey
                                head.faceImgUrl = icon.iconUrl
                                head.id = icon.id
                                head.isFav = icon.isFav

                                mMemberList.add(head)
                            }
                        }
                    } else {
                        // Without an icons list, a single head is built from the model's own face
                        // fields, and only if it has an image URL.
                        if (!TextUtils.isEmpty(mRegularModel?.faceImgUrl)) {
                            val head = HeadModel().apply {
                                faceImgUrl = mRegularModel?.faceImgUrl
                                faceKey = mRegularModel?.faceKey
                                faceImgKey = mRegularModel?.faceImgKey
                            }
                            mMemberList.add(head)
                        }
                    }
                    mRegularModel?.let {
                        // Follower heads from the model carry only an image URL, so they have no
                        // uuid. FOLLOWER_HEAD_REQUEST handling keeps such heads when it rebuilds
                        // the list.
                        if (!it.entouragesIconUrls.isNullOrEmpty()) {
                            it.entouragesIconUrls?.forEach { k ->
                                val s = HeadModel()
                                s.faceImgUrl = k

                                mFollowersList.add(s)
                            }
                        }
                    }

                    remark = mRegularModel?.desc
                    tv_remark.text = remark
                    sex = mRegularModel?.sex
                    tv_id_number.text = mRegularModel?.customerId
                    // The shop label is filled only when both nameMap and storeId are present.
                    // Otherwise it stays empty and the save check on the shop field will fail.
                    mRegularModel?.nameMap?.let {
                        mRegularModel?.storeId?.let {
                            tv_shop.text = getKeyByValue(mRegularModel!!.nameMap!!, mRegularModel!!.storeId!!)
                        }
                    }
                }
                1 -> {
                    // The ExtrasBean supplies only the avatar URL, customer id and sex type. The
                    // face keys and id are set to empty strings and the head is marked not
                    // favourite.
                    extras = intent.getSerializableExtra("bean") as NewsContentModel.ExtrasBean
                    tv_id_number.text = extras?.customerId
                    // 设置头像
                    val s = HeadModel()
                    s.faceKey = ""
                    s.faceImgKey = ""
                    s.faceImgUrl = extras?.avatar
                    s.id = ""
                    s.isFav = false
                    s.sexType = extras?.sexType
                    s.customerId = extras?.customerId

                    sex = extras?.sexType

                    mMemberList.add(s)
                }
            }
        }
        // Appending after prefill keeps the placeholder last. The click handlers and HeadAdapter
        // rely on that position.
        mMemberList.add(p)
        recycler_view_head_member.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // A limit of 5 hides the add slot once five member heads fill positions 0–4, because the
        // slot then sits at position 5.
        mMemberHeadAdapter = HeadAdapter(5, mMemberList)
        recycler_view_head_member.adapter = mMemberHeadAdapter

        mFollowersList.add(p)
        recycler_view_head_followers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Integer.MAX_VALUE means the follower add slot is never hidden because of the count.
        mFollowersHeadAdapter = HeadAdapter(Integer.MAX_VALUE, mFollowersList)
        recycler_view_head_followers.adapter = mFollowersHeadAdapter
        // The label is set only when there is at least one real follower. For example, two
        // prefilled URLs plus the slot give size 3 and the text "2".
        if (mFollowersList.size >= 2) {
            tv_followers_number.text = (mFollowersList.size - 1).toString()
        }
        tv_create_time.text = getYearMonth(System.currentTimeMillis())
        // 默认值为自己
        tv_sale_associated.text = SPHelper.getStringValue("USERNICKNAME")

        // Maps the stored code to a localized label. An unrecognized non-empty code gives a blank
        // label, which then fails the sex check at save.
        if(!TextUtils.isEmpty(sex)){
            tv_sex.text = when(sex){
                "MALE" -> getString(R.string.str_male)
                "FEMALE" -> getString(R.string.str_female)
                "UNKNOWN" -> getString(R.string.unknown)
                else -> ""
            }
        }
    }

    private fun initListener() {
        // 触摸滚动区域时让 ScrollView 取得焦点
        scroll_view.setOnTouchListener { v, _ ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            v.requestFocus()
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls after
            // taking focus.
            false
        }
        // The minus badge removes that head directly. The placeholder's badge is hidden, so the
        // add slot stays last.
        mMemberHeadAdapter.setOnItemChildClickListener { adapter, view, position ->
            val id = view?.id
            when (id) {
                R.id.iv_minus -> {
                    mMemberList.removeAt(position)
                    mMemberHeadAdapter.notifyDataSetChanged()
                }
            }
        }
        // Only a tap on the last position, the add slot, acts. The uuids of every real member and
        // follower head, with the placeholder excluded, are sent so AddHeadActivity knows what is
        // already picked.
        mMemberHeadAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mMemberList.size - 1) {
                val uuidList = mutableListOf<String>()
                for (j in 0 until mMemberList.size - 1) {
                    uuidList.add(mMemberList[j].uuid ?: "")
                }
                val followUuidList = mutableListOf<String>()
                for (j in 0 until mFollowersList.size - 1) {
                    followUuidList.add(mFollowersList[j].uuid ?: "")
                }
                if (extras != null) {
                    // Whichever prefill source exists is forwarded, with extras taking priority
                    // over mRegularModel.
                    startActivityForResult<AddHeadActivity>(MEMBER_HEAD_REQUEST, "type" to 1, "members" to uuidList, "bean" to extras!!, "followers" to followUuidList)
                } else if (mRegularModel != null) {
                    startActivityForResult<AddHeadActivity>(MEMBER_HEAD_REQUEST, "type" to 1, "members" to uuidList, "data" to mRegularModel!!, "followers" to followUuidList)
                } else {
                    startActivityForResult<AddHeadActivity>(MEMBER_HEAD_REQUEST, "type" to 1, "members" to uuidList, "followers" to followUuidList)
                }
            }
        }
        mFollowersHeadAdapter.setOnItemChildClickListener { adapter, view, position ->
            val id = view?.id
            when (id) {
                R.id.iv_minus -> {
                    mFollowersList.removeAt(position)
                    mFollowersHeadAdapter.notifyDataSetChanged()
                    tv_followers_number.text = (mFollowersList.size - 1).toString()
                }
            }
        }
        // Followers can be added only after at least one member head exists, because size 1 means
        // only the add slot. STORE_IDS carries the members' stores to the picker.
        mFollowersHeadAdapter.setOnItemClickListener { adapter, view, position ->
            if (mMemberList.size == 1) {
                koToast(this.resources.getString(R.string.toast_please_select_customer_header))
            } else if (position == mFollowersList.size - 1) {
                val uuidList = mutableListOf<String>()
                for (j in 0 until mMemberList.size - 1) {
                    uuidList.add(mMemberList[j].uuid ?: "")
                }
                val followUuidList = mutableListOf<String>()
                for (j in 0 until mFollowersList.size - 1) {
                    followUuidList.add(mFollowersList[j].uuid ?: "")
                }
                if (extras != null) {
                    startActivityForResult<AddHeadActivity>(FOLLOWER_HEAD_REQUEST, "type" to 2, "members" to uuidList, "bean" to extras!!, "STORE_IDS" to getMemberStoreIDs(), "followers" to followUuidList)
                } else if (mRegularModel != null) {
                    startActivityForResult<AddHeadActivity>(FOLLOWER_HEAD_REQUEST, "type" to 2, "data" to mRegularModel!!, "followers" to followUuidList, "STORE_IDS" to getMemberStoreIDs(), "members" to uuidList)
                } else {
                    startActivityForResult<AddHeadActivity>(FOLLOWER_HEAD_REQUEST, "type" to 2, "members" to uuidList, "STORE_IDS" to getMemberStoreIDs(), "followers" to followUuidList)
                }
            }
        }
        tv_save.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(v: View) {
                checkDataValid()
            }
        })
    }

    /**
     * Joins the distinct, non-empty storeIds of the member heads in list order. For example, heads
     * with "A", "", "A", "B" give "A,B", and no stores give "".
     */
    private fun getMemberStoreIDs(): String {
        val idSet = mutableSetOf<String>()
        val stringBuffer = StringBuffer()
        mMemberList.forEach {
            val storeId = it.storeId
            if (!TextUtils.isEmpty(storeId)) {
                if (!idSet.contains(storeId)) {
                    idSet.add(storeId?:"")
                    if (stringBuffer.isNotEmpty()) {
                        stringBuffer.append(",")
                    }
                    stringBuffer.append(it.storeId)
                }
            }
        }
        return stringBuffer.toString()
    }

    /**
     * Checks, in order: at least one member head, name, sex label, phone present and valid, shop
     * label, tags label. The first failure shows its toast and stops, so nothing is sent.
     */
    private fun checkDataValid() {
        val memberHeadCount = mMemberList.size - 1
        var isValid = memberHeadCount > 0
        if (!isValid) {
            koToast(this.resources.getString(R.string.toast_Please_select_profile_avatar))
            return
        }
        val name = et_name.text.toString().trim()
        isValid = !TextUtils.isEmpty(name)
        if (!isValid) {
            koToast(this.resources.getString(R.string.input_name))
            return
        }
        val sexText = tv_sex.text.toString()
        isValid = !TextUtils.isEmpty(sexText)
        if (!isValid) {
            koToast(this.resources.getString(R.string.to_store_choose_sex))
            return
        }
        val phone = et_phone.text.toString().trim()
        isValid = !TextUtils.isEmpty(phone)
        if (!isValid) {
            koToast(this.resources.getString(R.string.toast_input_phone))
            return
        }
        isValid = Util.isPhone(phone)
        if (!isValid) {
            koToast(this.resources.getString(R.string.login_txt_right_phone))
            return
        }
        val shopName = tv_shop.text.toString()
        isValid = !TextUtils.isEmpty(shopName.trim())
        if (!isValid) {
            koToast(this.resources.getString(R.string.choose_district_store))
            return
        }
        val tags = tv_tags.text.toString()
        isValid = !TextUtils.isEmpty(tags.trim())
        if (!isValid) {
            koToast(this.resources.getString(R.string.choose_customer_label))
            return
        }

        // An unchosen store or member type is sent as "". With no associate picked, the logged-in
        // user id from SPHelper is used.
        val storeId = mChosenStoreId ?: ""
        val saleAssociatedId = mSaleAssociatedId
                ?: SPHelper.getStringValue("USERID")
        val memberTypeId = mChosenMemberTypeId ?: ""
        // The follower count is read back from its label, which the follower list changes keep at
        // size minus one.
        val followCount = tv_followers_number.text.toString().toInt()
        val archiveBody = CreateArchiveBody()
        archiveBody.mobile = phone
        archiveBody.name = name
        archiveBody.sex = sex
        // 0 marks "no birthday picked", so the field is left null rather than sent as epoch 0.
        archiveBody.birthday = mBirthdayLong.takeIf { it != 0L }
        archiveBody.desc = remark
        archiveBody.storeId = storeId
        archiveBody.enterpriseUserId = saleAssociatedId
        archiveBody.typeId = memberTypeId
        archiveBody.entouragesCount = followCount
        // 标准标签
        var standardArray = arrayOf<String>()
        // Only tag keys are sent. Standard tag keys are wrapped in StandardTag, and custom tag
        // keys go straight into tagIds.
        mStandardTagsMap?.apply {
            for ((k, v) in this) {
                standardArray += k
            }
        }
        archiveBody.standardTagCreates = CreateArchiveBody.StandardTag(standardArray)
        var customArray = arrayOf<String>()
        mSelfTagsMap?.apply {
            for ((k, v) in this) {
                customArray += k
            }
        }
        archiveBody.tagIds = customArray

        // A vehicle entry is built from each chosen CarModel's modelNumber and vehicleModelId.
        mCarModels?.apply {
            if (this.isNotEmpty()) {
                val carList = ArrayList<CreateArchiveBody.Vehicle>()
                forEach {
                    carList.add(CreateArchiveBody.Vehicle(it.modelNumber, it.vehicleModelId))
                }
                archiveBody.memberVehicleModelCreates = carList
            }
        }
        var followerHeadUrlSet = arrayOf<String>()
        // Follower heads are sent as image URLs only. A missing URL becomes "", and the trailing
        // add slot is skipped by stopping at size minus one.
        if (mFollowersList.size != 1) {
            for (j in 0 until mFollowersList.size - 1) {
                followerHeadUrlSet += mFollowersList[j].faceImgUrl?:""
            }
        }
        archiveBody.entouragesIconUrls = followerHeadUrlSet
        var memberHeadSet = arrayOf<CreateArchiveBody.Icon>()
        if (mMemberList.size != 1) {
            for (j in 0 until mMemberList.size - 1) {
                // The first member head is forced to favourite. For example, with three heads,
                // icon 0 is sent with isFav true and icons 1 and 2 keep their own flags.
                val isFav = if (j == 0) true else mMemberList[j].isFav
                memberHeadSet += CreateArchiveBody.Icon(mMemberList[j].id, mMemberList[j].faceKey, mMemberList[j].faceImgKey, mMemberList[j].faceImgUrl, isFav)
            }
        }
        archiveBody.icons = memberHeadSet
        createArchive(archiveBody)
    }

    /**
     * Shows a wait dialog, then makes the call on an Anko background thread. Each UI step is
     * posted back with runOnUiThread.
     */
    private fun createArchive(body: CreateArchiveBody) {
        showWaitDialog(false)
        doAsync {
            try {
                val createMember = Api.createMember(body)?.data
                // The dialog is dismissed as soon as the call returns, before success is checked.
                // The catch block dismisses it on failure.
                runOnUiThread { cancleDialog() }
                // Only a non-null data payload counts as success. A response without data shows
                // the server error toast and keeps the screen open.
                if (createMember != null) {
                    val param = Intent()
                    // The caller receives the follower count under "Follower_counts" and, for an
                    // ExtrasBean launch, the same bean back.
                    param.putExtra("Follower_counts", tv_followers_number.text.toString().toInt())
                    if (extras != null) {
                        param.putExtra("bean", extras!!)
                    }
                    this@CreateArchiveActivity.setResult(Activity.RESULT_OK, param)
                    runOnUiThread {
                        koToast(this@CreateArchiveActivity.resources.getString(R.string.toast_save_successfully))
                        this@CreateArchiveActivity.finish()
                    }
                } else {
                    runOnUiThread { koToast(this@CreateArchiveActivity.resources.getString(R.string.server_request_error)) }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    cancleDialog()
                    koToast(this@CreateArchiveActivity.resources.getString(R.string.server_request_error))
                }
            }
        }
    }

    /**
     * Builds the sticky request that StoreSelectorActivity reads: single choice, stores only, and
     * only store nodes selectable.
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
     * Receives the store pick on the main thread. An absent name or id is stored as "", which
     * later counts as "no store" in the TextUtils.isEmpty checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreGet(event: StoreSelectorResultEvent) {
        tv_shop.text = event.param.rootNode.nodeName?:""
        mChosenStoreId = event.param.rootNode.nodeId?:""
    }

    /**
     * Dispatches taps by view id. Each branch opens the matching picker, dialog or drawer.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tv_shop -> {
                // Posted sticky before the selector starts, so the selector can still read the
                // request once it is up.
                EventBus.getDefault().postSticky(packStoreRequestEvent())
                val intent = Intent(this, StoreSelectorActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_vip -> {
                if(!drawer_root_view.isDrawerOpen(Gravity.END)){
                    drawer_root_view.openDrawer(Gravity.END)
                }
            }
            R.id.tv_tags -> {
                // Whichever tag maps already exist are passed, so TagsActivity can show the
                // current choices.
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
            R.id.tv_sale_associated -> {
                // Without a chosen store, the associate picker opens with no store filter. With
                // one, the store id is passed, plus the current associate id if there is one.
                if (TextUtils.isEmpty(mChosenStoreId)) {
                    startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST)
                } else {
                    if (TextUtils.isEmpty(mSaleAssociatedId)) {
                        startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST, "storeId" to mChosenStoreId!!)
                    } else {
                        startActivityForResult<SaleAssociatedActivity>(CHOOSE_SALE_ASSOCIATED_REQUEST, "storeId" to mChosenStoreId!!, "sale_associated_id" to mSaleAssociatedId!!)
                    }
                }
            }
            R.id.tv_birthday -> {
                showTimePicker()
            }
            R.id.tv_car_model_expect -> {
                // Car models depend on the store, so a store must be chosen first. The current
                // list is passed back when it exists.
                if (TextUtils.isEmpty(mChosenStoreId)) {
                    koToast(this.resources.getString(R.string.choose_before_district_store))
                } else {
                    mCarModels?.apply {
                        startActivityForResult<CarModelListActivity>(CHOOSE_CAR_MODEL_REQUEST, "store_id" to mChosenStoreId!!, "car_models" to this)
                    } ?: startActivityForResult<CarModelListActivity>(CHOOSE_CAR_MODEL_REQUEST, "store_id" to mChosenStoreId!!)
                }
            }
            R.id.tv_remark -> {
                // An existing remark is passed as "remarkinfo" so it can be edited rather than
                // retyped.
                if (TextUtils.isEmpty(remark)) {
                    startActivityForResult<AddRemarkActivity>(REMARK_REQUEST)
                } else {
                    startActivityForResult<AddRemarkActivity>(REMARK_REQUEST, "remarkinfo" to remark!!)
                }
            }
            R.id.tv_sex -> {
                showChooseSexDlg()
            }
        }
    }

    /**
     * sexList is rebuilt on every call in the order male, female, unknown. onItemChoose maps
     * positions 0, 1 and other to codes by that order.
     */
    private fun showChooseSexDlg(){
        val chooseListDlg = ListChooseDialog(this)
        val title = getString(R.string.to_store_choose_sex)
        chooseListDlg.setTitleTxt(title)
        sexList.clear()
        sexList.add(getString(R.string.str_male))
        sexList.add(getString(R.string.str_female))
        sexList.add(getString(R.string.unknown))
        chooseListDlg.setContentList(sexList)
        chooseListDlg.lis = this
        chooseListDlg.show()
    }


    /**
     * Leaves mMemberList as exactly dataNew in its given order, followed by a freshly appended add
     * slot.
     */
    private fun packData(dataNew: List<HeadModel>) {
        val dataList = ArrayList<HeadModel>()
        val idSet = HashSet<String?>()
        for (item in mMemberList) {
            val uuid = item.id
            if (!TextUtils.isEmpty(uuid) && !idSet.contains(uuid)) {
                dataList.add(item)
                idSet.add(uuid)
            }
        }
        for (item in dataNew) {
            val uuid = item.id
            if (!TextUtils.isEmpty(uuid) && !idSet.contains(uuid)) {
                idSet.add(uuid)
                dataList.add(item)
            }
        }
        mMemberList.clear()
        mMemberList.addAll(dataNew)
        insertAddButtonAtEnd(mMemberList)
    }

    /**
     * Only RESULT_OK results are handled. A cancelled picker leaves every field as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MEMBER_HEAD_REQUEST -> {
                    try {
                        val dataNew = ArrayList<HeadModel>()
                        // A missing or wrongly typed extra gives an empty dataNew. Any element
                        // that is not a HeadModel throws, and the catch block then leaves the list
                        // untouched.
                        val list = data?.getSerializableExtra("member_head_list") as? ArrayList<*>
                        if (list != null) {
                            for (obj in list) {
                                dataNew.add(obj as HeadModel)
                            }
                        }
                        packData(dataNew = dataNew)
                        // The first member head decides the shown customer id and, when it has a
                        // sex type, the sex code and label. Unknown codes show the "unknown"
                        // label.
                        if (mMemberList.size > 0) {
                            val memberHeadModel = mMemberList[0]
                            tv_id_number.text = memberHeadModel.customerId
                            if(!TextUtils.isEmpty(memberHeadModel.sexType)){
                                this.sex = memberHeadModel.sexType
                                tv_sex.text = when(memberHeadModel.sexType){
                                    "MALE" -> getString(R.string.str_male)
                                    "FEMALE" -> getString(R.string.str_female)
                                    else -> getString(R.string.unknown)
                                }
                            }
                        } else {
                            tv_id_number.text = ""
                        }
                        // Starts a background fetch of record snaps for every entry now in the
                        // list, including the add slot.
                        getAllRecordSnaps(mMemberList)
                        mMemberHeadAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                FOLLOWER_HEAD_REQUEST -> {
                    val list = data?.getSerializableExtra("follower_head_list") as? ArrayList<*>
                    // The add slot is kept aside, heads with a uuid are dropped, the last
                    // remaining entry is removed and the new list is appended before the slot. For
                    // example, [f1, f2, add] becomes [add], then [], then [g1, add], and the count
                    // label reads "1".
                    val addHead = mFollowersList.last()

                    mFollowersList.removeAll { !TextUtils.isEmpty(it.uuid) }
                    mFollowersList.removeAt(mFollowersList.size - 1)
                    if (list != null) {
                        for (obj in list) {
                            mFollowersList.add(obj as HeadModel)
                        }
                    }
                    mFollowersList.add(addHead)
                    tv_followers_number.text = (mFollowersList.size - 1).toString()
                    mFollowersHeadAdapter.notifyDataSetChanged()
                }
                CHOOSE_STORE_REQUEST -> {
                    tv_shop.text = data?.getStringExtra("KEY_STORE_NAME")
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
                    // Untyped serialized maps are copied into String-to-String maps. A map is
                    // replaced only when its extra is present, so a missing extra keeps the
                    // earlier choice.
                    val stardardTagsMap = data?.getSerializableExtra("standard_tags_map") as? HashMap<*,*>
                    stardardTagsMap?.apply {
                        val map = hashMapOf<String,String>()
                        for ((k,v) in this) {
                            map[k as String] = v as String
                        }
                        mStandardTagsMap = map
                    }
                    val selfTagsMap = data?.getSerializableExtra("self_tags_map") as? HashMap<*,*>
                    selfTagsMap?.apply {
                        val map = hashMapOf<String,String>()
                        for ((k,v) in this) {
                            map[k as String] = v as String
                        }
                        mSelfTagsMap = map
                    }
                    // The label shows the total number of standard plus custom tags.
                    val standardTagsCount = mStandardTagsMap?.size?:0
                    val selfTagsCount = mSelfTagsMap?.size?:0
                    val sumTagCount = standardTagsCount + selfTagsCount
                    tv_tags.text = String.format(getString(R.string.sum_tag_number, sumTagCount))
                }
                CHOOSE_CAR_MODEL_REQUEST -> {
                    // The list is replaced only when the extra is present. The label shows the
                    // count whenever a list exists.
                    val list = data?.getSerializableExtra("car_models") as? ArrayList<*>
                    list?.apply {
                        mCarModels = arrayListOf()
                        for (obj in list) {
                            mCarModels?.add(obj as CarModel)
                        }
                    }
                    mCarModels?.let {
                        tv_car_model_expect.text = String.format(getString(R.string.expected_car_model_count),it.size)
                    }
                }
                REMARK_REQUEST -> {
                    // A non-empty remark switches the label to the edit hint. An empty result
                    // leaves the label as it was while clearing the stored remark.
                    remark = data?.getStringExtra("remark")
                    if (!remark.isNullOrEmpty()) {
                        tv_remark.text = getString(R.string.txt_edit_remark_hint)
                    }
                }
            }
        }
    }

    /**
     * Makes a blocking Retrofit call with execute(), so it must run off the main thread. It
     * requests page 0 with up to 1000 heads, and any exception or missing data, page or content
     * gives an empty list.
     */
    internal fun getRecordSnaps(storeId: String?, preciseTime: Long?, customerId: String? = null): List<HeadModel> {
        val body = AddHeadBody()
        body.currentCustomerId = customerId
        body.storeIds = storeId
        body.preciseTime = preciseTime
        val call = RetrofitManager.getRetrofitService().getMemberHeads(body, 0, 1000)
        var response: CommonResp<PageListContainer<HeadModel>>? = null
        try {
            response = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        response?.let {
            it.data?.let { data ->
                data.content?.let { content ->
                    return content
                }
            }
        }
        return emptyList()
    }

    /**
     * Adds the empty HeadModel used as the add slot. Callers invoke it after filling the list so
     * the slot ends up last.
     */
    fun insertAddButtonAtEnd(dataList: MutableList<HeadModel>) {
        val addModel = HeadModel()
        dataList.add(addModel)
    }

    /**
     * Renders one list of heads. maxSelectCount is the position at which the trailing add slot is
     * hidden.
     */
    inner class HeadAdapter(
            private val maxSelectCount: Int, list: List<HeadModel>) : BaseQuickAdapter<HeadModel, BaseViewHolder>(R.layout.item_image, list) {

        override fun convert(helper: BaseViewHolder, item: HeadModel?) {
            val iv = helper.getView<ImageView>(R.id.iv)
            helper.addOnClickListener(R.id.iv_minus)
            // A head with an image shows it and shows its minus badge, since setGone with true
            // makes a view visible. An imageless last entry is the add slot. Other imageless heads
            // get the default avatar and keep their badge.
            if (!TextUtils.isEmpty(item?.faceImgUrl)) {
                this@CreateArchiveActivity.commonImgLoad(iv, item?.faceImgUrl, true)
                helper.setGone(R.id.iv_minus, true)
            } else {
                if (helper.adapterPosition == mData.size - 1) {
                    if (helper.adapterPosition != maxSelectCount) {
                        helper.itemView.visibility = View.VISIBLE
                        helper.setGone(R.id.iv_minus, false)
                        this@CreateArchiveActivity.commonImgLoad(iv, R.mipmap.ic_add, true)
                    } else {
                        helper.setGone(R.id.iv_minus, true)
                        helper.itemView.visibility = View.GONE
                    }
                } else {
                    helper.setGone(R.id.iv_minus, true)
                    this@CreateArchiveActivity.commonImgLoad(iv, R.mipmap.defalut_p_icon, true)
                }
            }
            // This block decides the add slot's final visibility. It shows only when showRealPhoto
            // is on and its position is below maxSelectCount.
            if (helper.adapterPosition == mData.size - 1) {
                if (DataManager.getInstance().showRealPhoto) {
                    if (helper.adapterPosition < maxSelectCount) {
                        helper.itemView.visibility = View.VISIBLE
                    } else {
                        helper.itemView.visibility = View.GONE
                    }
                } else {
                    helper.itemView.visibility = View.GONE
                }
            }

            // With showRealPhoto off, no head can be removed, because every minus badge is hidden.
            if (!DataManager.getInstance().showRealPhoto) {
                helper.setGone(R.id.iv_minus, false)
            }
        }
    }

    /**
     * The position indexes sexList as filled in showChooseSexDlg. 0 maps to MALE, 1 to FEMALE and
     * any other value to UNKNOWN.
     */
    override fun onItemChoose(position: Int) {
        tv_sex.text = sexList[position]
        sex = if(position == 0){
            "MALE"
        } else if (position == 1){
            "FEMALE"
        } else {
            "UNKNOWN"
        }
    }

    /**
     * Called by the chooser fragment. It stores the type id sent at save, shows the name and
     * closes the end drawer.
     */
    override fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>) {
        tv_vip.text = vipName
        mChosenMemberTypeId = vipId
        drawer_root_view.closeDrawer(Gravity.END)
    }

    /**
     * Built on the first showTimePicker call and reused afterwards.
     */
    private var pvTime: TimePickerView? = null

    /**
     * Store id used for saving, the car model list and the associate list. It is set by
     * RegularModel prefill, onStoreGet or CHOOSE_STORE_REQUEST.
     */
    var mChosenStoreId: String? = null
    private var mChosenMemberTypeId: String? = null
    /**
     * Chosen sales associate. Null at save falls back to the logged-in user id.
     */
    var mSaleAssociatedId: String? = null
    /**
     * Birthday in epoch milliseconds. 0 means not chosen and is sent as null.
     */
    private var mBirthdayLong: Long = 0L
    private var remark: String? = null
    /**
     * Labels shown by the sex dialog. Their order defines the codes chosen in onItemChoose.
     */
    var sexList = ArrayList<String>()

    /**
     * The picker shows only year, month and day. A confirmed date updates both the label and
     * mBirthdayLong.
     */
    private fun showTimePicker() {
        if (pvTime == null) {
            pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
                tv_birthday.text = dateFormat(date)
                mBirthdayLong = date.time
            }).setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText(getString(R.string.btn_canel))
                    .setSubmitText(getString(R.string.btn_confirm))
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .isDialog(false)
                    .build()
        }
        pvTime?.show()
    }

    /**
     * Formats the picked date as yyyy-MM-dd for the birthday label.
     */
    private fun dateFormat(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Copies the list first so the background loop does not iterate mMemberList while the UI
     * thread changes it. Each head's fetch failure is caught on its own, so one failed fetch does
     * not stop the rest.
     */
    private fun getAllRecordSnaps(memberHeaderList: MutableList<HeadModel>) {
        val heads = ArrayList(memberHeaderList)
        doAsync {
            heads.forEach {
                try {
                    val recordSnap = RecordSnap()
                    val list = getRecordSnaps(it.storeId ?: "", it.preciseTime, it.customerId)
                    recordSnap.records = list
                    recordSnap.customerId = it.customerId ?: ""
                    recordSnap.custeomerAvatar = it.faceImgUrl
                    synchronized(allRecordSnapList) { allRecordSnapList.add(recordSnap) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell picker results apart.
     */
    companion object {
        const val MEMBER_HEAD_REQUEST = 1
        const val FOLLOWER_HEAD_REQUEST = 2
        const val CHOOSE_STORE_REQUEST = 3
        const val CHOOSE_MEMBER_TYPE_REQUEST = 4
        const val CHOOSE_SALE_ASSOCIATED_REQUEST = 5
        const val CHOOSE_TAGS_REQUEST = 6
        const val CHOOSE_CAR_MODEL_REQUEST = 7
        const val REMARK_REQUEST = 8

        const val RESULT_CODE_TIME = 100

        /**
         * Intent extra key and values for the launch source read in initView.
         */
        const val TYPE = "from_data_type"
        const val FROM_LIST = 1
        const val FROM_DETAILS = 2

    }
}

/*
 * Registers a walk-in customer as a new member, or edits an existing member, and submits the form
 * as a CreateMemberModel through AddMembersAsyncTask. setUpViewAndData runs the setup steps in a
 * fixed order inside a main-thread coroutine: initData fills fields and mHeadList from the intent,
 * initView builds the head adapter over that list, and initLisener attaches handlers to that
 * adapter. User choices come back by several routes, and each one writes into shared fields such
 * as storeId, sex, birthdayLong, cityId, currentBrandId, remark and mSelfTagsMap. The drawer
 * fragment, the sex dialog, an EventBus store result and onActivityResult are those routes.
 * mHeadList always ends with one empty HeadModel that acts as the "add face" tile. Code that
 * counts or submits faces skips that last entry.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.lujun.androidtagview.TagView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.entity.SelfTagModel
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.model.HeadModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.BrandModel
import com.norbetro.online.retrofit.model.CreateMemberModel
import com.norbetro.online.retrofit.model.member.CredentialModel
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.ToStoreModel
import com.norbetro.online.util.Util
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dateFormat
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_tostoreinformregister.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

/**
 *  到店登记
 */
class ToStoreInformRegisterActivity : BaseFragmentActivity(), ChooseVIPFragment.VipChangeListener,
        ListChooseDialog.OnItemChooseListener {
    /**
     * Called by ChooseVIPFragment in the end drawer. It stores the chosen member type id that
     * checkCreateMember sends as the type id, then closes the drawer.
     */
    override fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>) {
        tv_vip_sort.text = vipName
        memberTypeId = vipId
        drawer_root_view.closeDrawer(GravityCompat.END)
    }

    //性别选择回调
    override fun onItemChoose(position: Int) {
        // The position indexes sexList as filled by showChooseSexDlg, which is male, female,
        // unknown. The mapping below must keep that same order.
        tv_sex.text = sexList[position]

        sex = when (position) {
            0 -> "MALE"
            1 -> "FEMALE"
            else -> "UNKNOWN"
        }
    }

    /**
     * 选择的城市名称
     */
    var cityName: String? = null

    /**
     * 所选城市的id
     */
    var cityId: String? = null
    /**
     * 所选门店id
     */
    var storeId: String? = null

    /**
     * Created together with the activity. initFrag attaches it to second_frame and registers this
     * activity as its change listener.
     */
    private val chooseVipFragment = ChooseVIPFragment()

    /**
     * Rebuilt every time the sex dialog opens, so index 0/1/2 always means male/female/unknown for
     * onItemChoose.
     */
    var sexList = ArrayList<String>()
    /**
     * Chooses the mode, CHOOSE_TYPE_NEW or CHOOSE_TYPE_EDIT. Any other value, including the
     * default TYPE_SINGLE_CHOOSE (0), runs neither branch of initData, and only the placeholder
     * head is added.
     */
    var choosenType: Int = 0
    /**
     * 0 means "no birthday chosen". initView and showTimePicker skip 0, and checkCreateMember
     * sends null for it.
     */
    private var birthdayLong: Long? = 0
    /**
     * Face entries shown in head_member. Real faces come first and one empty HeadModel is always
     * last; HeadAdapter, the click handlers and checkCreateMember all rely on that placeholder.
     */
    var mHeadList = ArrayList<HeadModel>()
    val mCustomList = ArrayList<SelfTagModel>()
    var customerbean: ToStoreModel? = null
    var mHeadAdapter: HeadAdapter? = null
    /**
     * In edit mode this holds the uuid of the favourite icon. If several icons are favourites, it
     * holds the last one's uuid.
     */
    private var mUUID: String? = null
    /**
     * Source list for the brand picker. A picked row index is used directly as an index into this
     * list.
     */
    internal var brandList = ArrayList<BrandModel>()

    /**
     * 所选会员类型
     */
    var memberTypeId: String? = null
    /**
     * 所选会员性别
     */
    var sex: String? = null
    /**
     * 所选标签Map,key为标签id,value为标签名称
     */
    private var mSelfTagsMap: MutableMap<String, String>? = null

    /**
     * Parent job of mainScope. Cancelling it in onDestroy stops the setup coroutine if it is still
     * running.
     */
    private val mainJob = SupervisorJob()

    var memberDetails: CustomerMemberModel? = null

    private lateinit var mainScope: CoroutineScope

    var remark: String? = null

    /**
     * Required before submitting. It is set from the member's brandId in edit mode, or by the
     * brand picker.
     */
    internal var currentBrandId: String? = null

    /**
     * Level-1 area nodes copied from DataManager by dealAreaData.
     */
    private var mLevel1 = ArrayList<AreaListModel>()
    /**
     * Province names. options0ItemsId holds their ids at the same indices.
     */
    private var options0Items: MutableList<String> = ArrayList()
    private var options0ItemsId: MutableList<String> = ArrayList()
    /**
     * For each province index, the names of its child areas. options2ItemsId mirrors it with ids,
     * so [i][j] in both lists refers to the same area.
     */
    private var options2Items = ArrayList<ArrayList<String>>()
    private var options2ItemsId = ArrayList<ArrayList<String>>()

    /**
     * Built once on first use and then reused, so the date it starts on comes from birthdayLong at
     * the first opening.
     */
    private var pvTime: TimePickerView? = null

    /**
     * Registers for EventBus first so that onStoreGet can receive results. Content is set before
     * the coroutine touches any synthetic views.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_tostoreinformregister)
        mainScope = CoroutineScope(Dispatchers.Main + mainJob)
        // Runs on Main. The area lists are swapped for fresh empty lists on IO, and the remaining
        // steps then continue on Main in order.
        mainScope.launch {
            withContext(Dispatchers.IO) {
                options0Items = ArrayList()
                options0ItemsId = ArrayList()
                options2Items = ArrayList()
                options2ItemsId = ArrayList()
            }
            // Order matters: initView needs mHeadList and memberDetails from initData, and
            // initLisener needs the mHeadAdapter that initView creates. dealAreaData must run
            // after the lists are reset so that the lists it fills are the ones the picker reads.
            initFrag()
            initData()
            dealAreaData()
            initView()
            initLisener()
            getBrand()
        }
    }

    override fun onDestroy() {
        // Cancels pending setup work before unregistering from EventBus and letting the base class
        // finish.
        mainJob.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initFrag() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.second_frame, chooseVipFragment)
        transaction.commit()
        chooseVipFragment.mVipChangeListener = this
    }

    private fun initData() {
        // Reads the mode from the intent. A missing extra falls back to TYPE_SINGLE_CHOOSE.
        choosenType = intent?.getIntExtra(KEY_CHOOSE_TYPE, TYPE_SINGLE_CHOOSE) ?: 0
        val headModel = HeadModel()
        when (choosenType) {
            CHOOSE_TYPE_NEW -> {
                tv_title.setTitle(resources.getString(R.string.txt_register))
                submit.text = resources.getString(R.string.confirm)
                // The nullable cast lets a missing "customerbean" extra become null, so every
                // later use goes through safe calls.
                customerbean = intent.getSerializableExtra("customerbean") as ToStoreModel?
                var age = 0
                // A non-numeric age becomes 0 through the catch. A birthday is only derived when
                // the age is positive.
                try {
                    age = customerbean?.getAge()?.toInt() ?: 0
                } catch (e: Exception) {
                    age = 0
                }
                if (age > 0) {
                    val birthLong = CalendarTool.caculateBirthdayFromAge(age)
                    birthdayLong = birthLong
                }
                // The visit's captured face becomes the first head entry and is not marked as
                // favourite.
                if (customerbean != null) {
                    val headerBean = HeadModel()
                    headerBean.faceKey = customerbean?.getFaceKey()
                    headerBean.faceImgKey = customerbean?.getFaceImgKey()
                    headerBean.faceImgUrl = customerbean?.getFaceImgUrl()
                    headerBean.id = customerbean?.getId()
                    headerBean.uuid = customerbean?.getUuid()
                    headerBean.setFav(false)
                    mHeadList.add(headerBean)
                }
                // The store label is looked up with getKeyByValue on the record's nameMap, using
                // the store id.
                if (customerbean?.getNameMap() != null && customerbean?.getStoreId() != null) {
                    storeId = customerbean?.getStoreId()
                    tv_store.text = getKeyByValue(customerbean?.getNameMap()!!, customerbean?.getStoreId()!!)
                }
                if (customerbean?.getSexType() != null) {
                    sex = customerbean?.getSexType()
                    val sexType = when (customerbean?.getSexType()) {
                        "FEMALE" -> resources.getString(R.string.str_female)
                        "MALE" -> resources.getString(R.string.str_male)
                        else -> resources.getString(R.string.unknown)
                    }
                    tv_sex.text = sexType
                }
            }
            CHOOSE_TYPE_EDIT -> {
                tv_title.setTitle(resources.getString(R.string.btn_edit))
                submit.text = resources.getString(R.string.txt_save)

                // Edit mode reads the member record from the "MemberDetails" extra.
                memberDetails = intent.getSerializableExtra("MemberDetails") as CustomerMemberModel
                // Builds a ToStoreModel with only the store and customer id. The head click
                // handler later passes it to HeadRegisterActivity in the same shape as in new
                // mode.
                customerbean = ToStoreModel()
                customerbean?.setStoreId(memberDetails?.storeId)
                customerbean?.setCustomerId(memberDetails?.id)

                currentBrandId = memberDetails?.brandId

                /**
                 * 保证主图往上放
                 */
                val creatModel = memberDetails?.icons
                // Favourite icons go to the front and the others keep their order after them. For
                // example, icons [A, B(fav), C] give mHeadList [B, A, C], and then the
                // placeholder.
                if (creatModel != null && creatModel.size > 0) {
                    var thisList = ArrayList<HeadModel>()
                    for (item in creatModel) {
                        val headerBean = HeadModel()
                        headerBean.faceKey = item.faceKey
                        headerBean.faceImgKey = item.iconKey
                        headerBean.faceImgUrl = item.iconUrl
                        headerBean.id = item.id
                        headerBean.uuid = item.uuid
                        headerBean.setFav(item.isFav)
                        if (item.isFav) {
                            mUUID = item.uuid
                            mHeadList.add(headerBean)
                        } else {
                            thisList.add(headerBean)
                        }
                    }
                    mHeadList.addAll(thisList)
                }
                if (memberDetails?.nameMap != null && memberDetails?.storeId != null) {
                    storeId = memberDetails?.storeId
                    tv_store.text = getKeyByValue(memberDetails?.nameMap!!, memberDetails?.storeId!!)
                }
                et_phone.setText(memberDetails?.mobile)
                et_vip_num.setText(memberDetails?.memberCode)
                et_vip_name.setText(memberDetails?.name)
                if (memberDetails?.memberType != null) {
                    memberTypeId = memberDetails?.memberType?.id
                    tv_vip_sort.text = memberDetails?.memberType?.name
                }
                if (memberDetails?.sex != null) {
                    sex = memberDetails?.sex
                    val sexType = when (memberDetails?.sex) {
                        "FEMALE" -> resources.getString(R.string.str_female)
                        "MALE" -> resources.getString(R.string.str_male)
                        else -> resources.getString(R.string.unknown)
                    }
                    tv_sex.text = sexType
                }
                if (memberDetails?.birthday != null) {
                    birthdayLong = memberDetails?.birthday
                    // This text is replaced again by initView, which formats a non-zero
                    // birthdayLong as yyyy-MM-dd.
                    tv_birthday.text = getYearMonth(memberDetails?.birthday!!)
                }
                et_id_num.setText(memberDetails?.credentials?.ID)
                cityId = memberDetails?.area
                if (memberDetails?.nameMap != null && cityId != null) {
                    tv_choose_city.text = getKeyByValue(memberDetails?.nameMap!!, cityId!!)
                }
                et_address.setText(memberDetails?.address)
                remark = memberDetails?.desc
                // Only the hint text changes here. The remark itself stays in the remark field,
                // which is passed to AddRemarkActivity and submitted.
                if (remark != null && !TextUtils.isEmpty(remark)) {
                    tv_remark.text = getString(R.string.txt_edit_remark_hint)
                }
                // tagsList holds the tags to display, and mSelfTagsMap below records the same tags
                // as chosen. In edit mode every displayed tag therefore starts highlighted.
                val tagList = memberDetails?.tags
                val tagsList = ArrayList<SelfTagModel>()
                if (tagList != null) {
                    for (item in tagList) {
                        val tagsModel = SelfTagModel()
                        tagsModel.setId(item.id)
                        tagsModel.setName(item.name)
                        tagsList.add(tagsModel)
                    }
                }
                val thisTagList = memberDetails?.tags
                if (thisTagList != null && !thisTagList.isEmpty()) {
                    mSelfTagsMap = HashMap<String, String>()

                    for (thisItem in thisTagList) {
                        // A tag with a null name is stored as an empty string.
                        mSelfTagsMap!!.put(thisItem.id!!, thisItem.name ?: "")
                    }
                }
                //计算已经选择的自定义标签
                processSelfTags(tagsList)
                val tagNum = mSelfTagsMap?.size ?: 0
                // The tag counter shows the number of chosen tags, which is 0 when there are none.
                tv_tags.text = String.format(getString(R.string.sum_tag_number, tagNum))
            }
        }
        // Appends the trailing placeholder in every mode, after any real faces.
        mHeadList.add(headModel)
    }

    private fun initView() {
        // Fills the birthday label from birthdayLong, whether it came from the derived age or the
        // edit record.
        if (birthdayLong != null && birthdayLong != 0L) {
            tv_birthday.text = birthdayLong?.longToString("yyyy-MM-dd")
        }
        head_member!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter is given mHeadList itself, so later changes to that list show after
        // notifyDataSetChanged.
        mHeadAdapter = HeadAdapter(MAX_SELECT_COUNT, mHeadList)
        head_member!!.setAdapter(mHeadAdapter)

        tv_id_type.text = resources.getString(R.string.to_store_idcard) //前置固定值
        //nameMap的key为品牌id
        var brandStr = memberDetails?.nameMap?.let {
            memberDetails!!.nameMap!![currentBrandId]
        }

        if (brandStr == null) {
            brandStr = ""
        }


        if (!TextUtils.isEmpty(brandStr)) {
            tv_brand.text = brandStr
        }

    }

    /**
     * 选择门店结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreGet(event: StoreSelectorResultEvent) {
        // Result of StoreSelectorActivity. A null name or id is stored as an empty string.
        tv_store.text = event.param.rootNode.nodeName ?: ""
        storeId = event.param.rootNode.nodeId ?: ""
    }

    /**
     * Builds a single-choice store request in which only store nodes can be selected and entries
     * without a store are filtered out.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(listOf())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        //单选
        filterParam.singleChoose = true
        //不显示无门店
        filterParam.filterNoStore = true
        //节点类型
        val selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_STORE)
        filterParam.selectAbleSet = selectAbleSet
        requestParam.filterParam = filterParam
        return SelectorRequestEvent(requestParam)
    }

    private fun initLisener() {
        view_store.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Posted sticky before the activity starts. EventBus keeps sticky events, so
                // StoreSelectorActivity can still receive the request after it registers.
                EventBus.getDefault().postSticky(packStoreRequestEvent())
                startActivity(Intent(this@ToStoreInformRegisterActivity, StoreSelectorActivity::class.java))
            }
        })
        view_vip_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the member-type drawer only if it is not already open.
                if (!drawer_root_view.isDrawerOpen(GravityCompat.END)) {
                    drawer_root_view.openDrawer(GravityCompat.END)
                }
            }
        })

        view_sex.setOnClickListener {
            showChooseSexDlg()
        }

        //选择品牌
        view_brand.setOnClickListener {
            // Names are built in brandList order, so the picker's options1 maps straight back to
            // brandList. If brandList is empty, the picker has no rows.
            val brandNames = ArrayList<String>()
            for (brand in brandList) {
                brandNames.add(brand.name ?: "")
            }
            val pvBrand = OptionsPickerView.Builder(this,
                    object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                            currentBrandId = brandList[options1].id
                            tv_brand.text = brandList[options1].name
                        }
                    })
                    .setCancelColor(ContextCompat.getColor(this, R.color.text_explain_color))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
                    .setLineSpacingMultiplier(2f)
                    .build<Any>()
            pvBrand?.setPicker(brandNames)
            pvBrand?.show()
        }

        view_remark.setOnClickListener {
            // An existing remark is passed as "remarkinfo". The result returns in onActivityResult
            // under REMARK_REQUEST.
            if (remark.isNullOrEmpty()) {
                startActivityForResult<AddRemarkActivity>(REMARK_REQUEST)
            } else {
                startActivityForResult<AddRemarkActivity>(REMARK_REQUEST, "remarkinfo" to remark!!)
            }
        }
        view_birthday.setOnClickListener {
            showTimePicker()
        }
        view_city.setOnClickListener {
            showAreaPicker()
        }
        submit.setOnClickListener {
            checkCreateMember()
        }

        view_tags.setOnClickListener {
            if (mSelfTagsMap != null) {
                // Passes the current selection, when there is one, so the tags screen receives it.
                // The result arrives under TAGS_REQUEST.
                startActivityForResult<CommonTagsActivity>(TAGS_REQUEST, "self_tags_map" to mSelfTagsMap!!)
            } else {
                startActivityForResult<CommonTagsActivity>(TAGS_REQUEST)
            }
        }
        // Removes the face at the clicked position and redraws. The placeholder stays last.
        mHeadAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view?.id) {
                R.id.iv_minus -> {
                    mHeadList.removeAt(position)
                    mHeadAdapter?.notifyDataSetChanged()
                }
            }
        }
        // Only the last row, the placeholder, opens the face screen. The whole list, placeholder
        // included, is passed as "headers".
        mHeadAdapter?.setOnItemClickListener { _, _, position ->
            if (position == mHeadList.size - 1) {
                val intent = Intent(this@ToStoreInformRegisterActivity, HeadRegisterActivity::class.java)
                intent.putExtra("customerbean", customerbean as Serializable?)
                intent.putExtra("headers", mHeadList as Serializable)
                startActivityForResult(intent, HEAD_REQUEST)
            }
        }
    }

    /**
     * 选择性别
     */
    private fun showChooseSexDlg() {
        val listChooseDialog = ListChooseDialog(this)
        listChooseDialog.setTitleTxt(getString(R.string.to_store_choose_sex))
        // Cleared before filling so the list always has exactly three entries in the order
        // onItemChoose expects.
        sexList.clear()
        sexList.add(getString(R.string.str_male))
        sexList.add(getString(R.string.str_female))
        sexList.add(getString(R.string.unknown))
        listChooseDialog.setContentList(sexList)
        listChooseDialog.lis = this
        listChooseDialog.show()
    }

    /**
     * 显示选择日期Picker
     */
    private fun showTimePicker() {
        //时间选择器
        if (pvTime == null) {
            // Sets the label and birthdayLong from the picked date. birthdayLong is what gets
            // submitted.
            val builder = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    tv_birthday.text = date!!.dateFormat()
                    birthdayLong = date.time
                }
            })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText(getString(R.string.btn_canel))
                    .setSubmitText(getString(R.string.btn_confirm))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
                    .setCancelColor(ContextCompat.getColor(this, R.color.text_explain_color))
                    .isCenterLabel(false)
                    .setOutSideCancelable(true)
                    .setLineSpacingMultiplier(2.0f)
                    .isDialog(false)
            // Starts the picker on the known birthday. Without one, the library's default date is
            // used.
            if (birthdayLong != null && birthdayLong != 0L) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = birthdayLong!!
                builder.setDate(cal)
            }
            pvTime = builder.build()
        }
        pvTime?.show()
    }

    /**
     * 显示城市选择Picker
     */
    private fun showAreaPicker() {
        // Two-level province/area picker built from options0Items and options2Items.
        val pvOptions = OptionsPickerView.Builder(this,
                object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        try {
                            // If the area name contains one of four configured city strings, the
                            // area name alone is used. Otherwise the name is "province-area", for
                            // example "P-A" for province P and area A.
                            val str = options2Items[options1][option2]
                            this@ToStoreInformRegisterActivity.cityName = when {
                                (str.contains(resources.getString(R.string.city_shanghai)))
                                -> options2Items[options1][option2]
                                (str.contains(resources.getString(R.string.city_beijing)))
                                -> options2Items[options1][option2]
                                (str.contains(resources.getString(R.string.city_tianjing)))
                                -> options2Items[options1][option2]
                                (str.contains(resources.getString(R.string.city_chongqing)))
                                -> options2Items[options1][option2]
                                else -> options0Items[options1] + "-" + options2Items[options1][option2]
                            }
                            // The submitted area id is always the child area's id.
                            this@ToStoreInformRegisterActivity.cityId = options2ItemsId[options1][option2]
                            tv_choose_city.text = cityName
                        } catch (e: Exception) {
                            e.printStackTrace()
                            this@ToStoreInformRegisterActivity.cityName = options0Items[options1]
                            this@ToStoreInformRegisterActivity.cityId = options0ItemsId[options1]
                            tv_choose_city.text = cityName
                        }
                    }
                })
                .setCancelColor(ContextCompat.getColor(this, R.color.text_explain_color))
                .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
                .setDividerColor(ContextCompat.getColor(this, R.color.line))
                .setLineSpacingMultiplier(2f)
                .build<Any>()
        // Cast so the nested string lists fit the picker's second-level parameter type.
        pvOptions?.setPicker(options0Items, options2Items as List<MutableList<Any>>?)
        pvOptions?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and all current selections are kept.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                HEAD_REQUEST -> {
                    // Replaces the faces with the returned "head_list" and re-adds the
                    // placeholder. If the extra is missing, only the placeholder remains.
                    mHeadList.clear()
                    val list = data?.getSerializableExtra("head_list") as? ArrayList<HeadModel>
                    if (list != null) {
                        for (item in list) {
                            mHeadList.add(item)
                        }
                    }
                    val headModel = HeadModel()
                    mHeadList.add(headModel)
                    mHeadAdapter?.notifyDataSetChanged()
                }
                // Takes the store name and id from the result extras. A missing extra sets that
                // field to null.
                CHOOSE_STORE_REQUEST -> {
                    val storeStr = data?.getStringExtra("KEY_STORE_NAME")
                    tv_store.text = storeStr
                    storeId = data?.getStringExtra("KEY_STORE_ID")
                }
                REMARK_REQUEST -> {
                    // The remark is replaced even when it comes back null. The hint text only
                    // changes for a non-empty remark.
                    remark = data?.getStringExtra("remark")
                    if (!TextUtils.isEmpty(remark)) {
                        tv_remark.text = getString(R.string.txt_edit_remark_hint)
                    }
                }
                TAGS_REQUEST -> {
                    //标签
                    val thisMap = data?.getSerializableExtra("self_tags_map") as? HashMap<String, String>
                    if (thisMap != null) {
                        mSelfTagsMap = HashMap<String, String>()
                        for (item in thisMap) {
                            mSelfTagsMap?.put(item.key, item.value)
                        }
                    }
                    val customList = ArrayList<SelfTagModel>()
                    // The tags to display come from "self_tags_customList". If that extra is
                    // missing, an empty list is passed, which clears the displayed tags.
                    val thisCustomList = data?.getSerializableExtra("self_tags_customList") as?
                            ArrayList<SelfTagModel>
                    if (thisCustomList != null) {
                        for (item in thisCustomList) {
                            customList.add(item)
                        }
                    }
                    val thisSize = mSelfTagsMap?.size ?: 0
                    tv_tags.text = String.format(getString(R.string.sum_tag_number, thisSize))
                    processSelfTags(customList)

                    // Posted so the scroll runs after the current message, giving the new tag
                    // views a chance to lay out before scrolling to the bottom.
                    Handler().post {
                        scroll_view?.fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }
        }
    }

    /**
     * 处理当前标签
     */
    private fun processSelfTags(customList: List<SelfTagModel>?) {
        // mCustomList is rebuilt to match the displayed tags, so index i lines up with child i of
        // self_tags_layout. processSelfTagsChosenState depends on that.
        mCustomList.clear()
        val tagList = self_tags_layout
        customList?.let {
            val thisStringList = ArrayList<String>()
            for (item in customList) {
                thisStringList.add(item.getName())
                mCustomList.add(item)
            }
            // The tags are only replaced when a list is given. With null, the old tags stay on
            // screen while mCustomList is emptied.
            tagList.tags = thisStringList
        }
        processSelfTagsChosenState()
    }

    /**
     * 根据mSelfTagsMap切换标签选中状态
     */
    private fun processSelfTagsChosenState() {
        // Highlights each displayed tag whose id is a key of mSelfTagsMap. If the map is null, the
        // first check throws and the catch ends the loop with nothing highlighted.
        try {
            for (i in 0 until mCustomList.size) {
                if (mSelfTagsMap!!.containsKey(mCustomList.get(i).getId())) {
                    val tagView = self_tags_layout.getChildAt(i) as TagView
                    tagView.setTagTextColor(Color.parseColor("#338CFA"))
                    tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                    tagView.setHorizontalPadding(28)
                    tagView.setVerticalPadding(28)
                    tagView.invalidate()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否需隐藏软键盘
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Uses the EditText's position in window coordinates. For example, at (100, 200) with size
        // 300x50 the box is x 100..400, y 200..250; a touch at (50, 220) returns true and (150,
        // 220) returns false. Touches exactly on an edge count as outside.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return (event.x <= left || event.x >= right
                    || event.y <= top || event.y >= bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }


    /**
     * 检查是否已经选择品牌并创建会员到远程
     */
    private fun checkCreateMember() {
        // Checks run in this order: brand, at least one face, store label, phone format, card
        // number. The first failure shows a toast and stops before anything is sent.
        val body = CreateMemberModel()

        /**
         * 获取品牌
         */
        if (currentBrandId == null) {
            this@ToStoreInformRegisterActivity.koToast(findStrByResId(R.string.str_pls_select_brand))
            return
        }

        // A size of 1 means only the placeholder is present, so no real face exists.
        if (mHeadList.size <= 1) {
            this@ToStoreInformRegisterActivity.koToast(getResources().getString(R.string.toast_please_header))
            return
        }

        // Checks the visible store label rather than storeId.
        val thisStore = tv_store.text.toString()
        val phoneNum = thisStore.trim()
        if (TextUtils.isEmpty(phoneNum)) {
            this@ToStoreInformRegisterActivity.koToast(getResources().getString(R.string.to_store_choose_register_store))
            return
        }

        val phone = et_phone.text.toString()
        val phoneNumperfix = phone.trim()
        // The phone number is optional, but a non-empty value must pass Util.isPhone.
        if (!TextUtils.isEmpty(phoneNumperfix) && !Util.isPhone(phoneNumperfix)) {
            this@ToStoreInformRegisterActivity.koToast(getResources().getString(R.string.login_txt_right_phone))
            return
        }

        val vipNum = et_vip_num.text.toString()
        val vipNumStr = vipNum.trim()
        if (TextUtils.isEmpty(vipNumStr)) {
            this@ToStoreInformRegisterActivity.koToast(getResources().getString(R.string.txt_please_input_card_number_hint))
            return
        }
        body.setStoreId(storeId)
        body.setMobile(phoneNumperfix)
        body.setMemberCode(et_vip_num.text.toString().trim())
        val vipName = et_vip_name.text.toString()
        val vipNameStr = vipName.trim()
        if (!TextUtils.isEmpty(vipNameStr)) {
            body.setName(vipNameStr)
        }
        body.setTypeId(memberTypeId)
        body.setSex(sex)
        body.setBrandId(currentBrandId)

        // Converts the "unset" value 0 to null. Any other value, including null, is sent as it is.
        if (birthdayLong != null && birthdayLong == 0L) {
            body.setBirthday(null)
        } else {
            body.setBirthday(birthdayLong)
        }

        val credential = CredentialModel()
        // The ID field is always sent, even when it is an empty string.
        credential.ID = et_id_num.text.toString().trim()
        body.setCredentials(credential)

        var icons = arrayOf<CreateMemberModel.Icon>()

        //走到这里mHeadList 大小已经可大于1
        if (mHeadList.size >= 1) {
            // Stops at size - 2 so the placeholder is skipped. For example, four entries send
            // indices 0, 1 and 2. Index 0 is always sent as the favourite, and the rest keep their
            // own flag.
            for (i in 0..mHeadList.size - 2) {
                if (i == 0) {
                    icons += CreateMemberModel.Icon(mHeadList[i].id,
                            mHeadList[i].faceKey,
                            mHeadList[i].faceImgKey,
                            mHeadList[i].faceImgUrl,
                            true)
                } else {
                    icons += CreateMemberModel.Icon(mHeadList[i].id,
                            mHeadList[i].faceKey,
                            mHeadList[i].faceImgKey,
                            mHeadList[i].faceImgUrl,
                            mHeadList[i].isFav())
                }

            }
        }
        body.setIcons(icons)
        val tagList = ArrayList<String>()
        // Only the chosen tag ids, the map's keys, are submitted. An empty list is sent when
        // nothing is chosen.
        mSelfTagsMap?.let {
            for (item in mSelfTagsMap!!) {
                tagList.add(item.key)
            }
        }
        body.setTagIds(tagList)
        body.setArea(cityId)
        val address = et_address.text.toString()
        body.setAddress(address.trim())
        body.setDesc(remark)

        // Only reached when every check above has passed.
        addMembers(body)

    }

    /**
     * 远程创建会员
     */
    private fun addMembers(body: CreateMemberModel) {
        // Shows a wait dialog first, then runs the create request on a background thread through
        // Anko's doAsync.
        showWaitDialog(false)
        doAsync(task = AddMembersAsyncTask(this, body))
    }

    /**
     * 处理区域数据
     */
    private fun dealAreaData() {
        // Expects every level-1 and level-2 node to have a non-null name and id. A missing one
        // throws at the !! below.
        mLevel1.addAll(DataManager.getInstance().areabarrioList)

        for (item in mLevel1) {
            //省
            options0Items.add(item.context?.name!!)
            options0ItemsId.add(item.context?.id!!)
            //城市和地区
            val city1Option = ArrayList<String>()
            val city1OptionId = ArrayList<String>()
            // Every province gets an inner list, even an empty one, so options2Items keeps the
            // same indices as options0Items.
            if (item.children.size > 0) {
                for (city1 in item.children) {
                    //城市
                    city1Option.add(city1.context?.name!!)
                    city1OptionId.add(city1.context?.id!!)
                }
            }
            options2Items.add(city1Option)
            options2ItemsId.add(city1OptionId)
        }
    }

    /**
     * 拉取品牌
     */
    private fun getBrand() {
        // Runs GetBrandAsyncTask on a background thread through Anko's doAsync. It is the last
        // setup step.
        doAsync(task = GetBrandAsyncTask(this))
    }


    /**
     * Draws face images. An entry with an empty faceImgUrl is either the trailing add tile or a
     * default avatar. maxSelectCount limits how many faces can be added.
     */
    inner class HeadAdapter(private val maxSelectCount: Int, list: List<HeadModel>) :
            BaseQuickAdapter<HeadModel, BaseViewHolder>(R.layout.item_image, list) {

        override fun convert(helper: BaseViewHolder?, item: HeadModel?) {
            val imageView: ImageView? = helper?.getView<ImageView>(R.id.iv)
            helper?.addOnClickListener(R.id.iv_minus)
            // An entry with an image URL loads that image, whatever its position.
            if (!TextUtils.isEmpty(item?.faceImgUrl)) {
                this@ToStoreInformRegisterActivity.commonImgLoad(imageView, item?.faceImgUrl, true)
                helper?.setGone(R.id.iv_minus, true)
            } else {
                // The last row is the placeholder. It stays visible as the add tile only while its
                // position is below maxSelectCount; with 5 faces it sits at position 5 and is
                // hidden.
                if (helper != null && helper.adapterPosition == mData.size - 1) {
                    if (helper.adapterPosition < maxSelectCount) {
                        helper.itemView.visibility = View.VISIBLE
                        helper.setGone(R.id.iv_minus, false)
                        this@ToStoreInformRegisterActivity.commonImgLoad(imageView, R.mipmap.ic_add, true)
                    } else {

                        helper.setGone(R.id.iv_minus, true)
                        helper.itemView.visibility = View.GONE
                    }
                } else {

                    // An entry without an image that is not last gets the default avatar.
                    helper?.setGone(R.id.iv_minus, true)
                    this@ToStoreInformRegisterActivity.commonImgLoad(imageView, R.mipmap.defalut_p_icon, true)
                }
            }
            if (helper != null) {
                if (helper.adapterPosition == mData.size - 1) {
                    // This overrides the earlier choice for the last row: the add tile also needs
                    // DataManager's showRealPhoto flag.
                    if (DataManager.getInstance().showRealPhoto && helper.adapterPosition < maxSelectCount) {
                        helper.itemView.visibility = View.VISIBLE
                    } else {
                        helper.itemView.visibility = View.GONE
                    }
                }

                // When showRealPhoto is off, the minus control's visibility is set the same way
                // for every row.
                if (!DataManager.getInstance().showRealPhoto) {
                    helper.setGone(R.id.iv_minus, false)
                }
            }
        }
    }

    /**
     * Intent keys, mode values, the face limit and the request codes matched in onActivityResult.
     */
    companion object {
        /**
         * 注册或编辑点
         */
        const val KEY_CHOOSE_TYPE = "CHOOSE_TYPE"

        /**
         * 新注册点
         */
        const val CHOOSE_TYPE_NEW = 10

        /**
         * 编辑
         */
        const val CHOOSE_TYPE_EDIT = 11
        /**
         * 最多可选头像数
         */
        const val MAX_SELECT_COUNT = 5
        /**
         * 进行单一选择的图片item
         */
        const val TYPE_SINGLE_CHOOSE = 0
        /**
         * 选择门店
         */
        const val CHOOSE_STORE_REQUEST = 1
        /**
         * 新增备注
         */
        const val REMARK_REQUEST = 2
        /**
         * 来自于添加头像回调
         */
        const val HEAD_REQUEST = 3
        /**
         * 来自于标签选择
         */
        const val TAGS_REQUEST = 4
    }
}

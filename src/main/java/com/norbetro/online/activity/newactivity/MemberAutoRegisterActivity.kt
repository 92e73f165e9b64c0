/*
 * Confirms and submits a member registration built from face avatars handed over by a sticky
 * MemberAutoRegisterEvent. On setup it registers with EventBus first, so the sticky event fills
 * memberId and avatarList. It then turns the avatars into a draggable head list, loads the area
 * picker data, wires the field editors and starts the brand, member-detail and analysis requests
 * in the background. setData later copies the fetched memberDetails into the form, while the
 * drawer fragment, dialogs, pickers and child activities write later choices into fields such as
 * sex, cityId, remark, memberTypeId and mSelfTagsMap. On submit, checkCreateMember validates the
 * form and packs those fields and the head order into a CreateMemberModel for addMembers.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lujun.androidtagview.TagView

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener
import com.bigkoo.pickerview.TimePickerView
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.AddRemarkActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.ListChooseDialog
import com.norbetro.online.entity.SelfTagModel
import com.norbetro.online.event.MemberAutoRegisterEvent
import com.norbetro.online.fragment.secondfragment.ChooseVIPFragment
import com.norbetro.online.model.HeadModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.BrandModel
import com.norbetro.online.retrofit.model.CreateMemberModel
import com.norbetro.online.retrofit.model.CustomerConfirmModel
import com.norbetro.online.retrofit.model.member.CredentialModel
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.retrofit.model.member.TagsModel
import com.norbetro.online.util.Util
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dateFormat
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_member_auto_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

/**
 * Acts as the listener for both the VIP drawer fragment and the sex choice dialog, so their
 * choices land in memberTypeId and sex.
 */
class MemberAutoRegisterActivity : BaseFragmentActivity(), ChooseVIPFragment.VipChangeListener, ListChooseDialog.OnItemChooseListener {

    /**
     * Added to second_frame by initFrag and reports picks back through onVipChange.
     */
    private val chooseVipFragment = ChooseVIPFragment()
    /**
     * Read from the KEY_CHOOSE_TYPE intent extra in initData, falling back to TYPE_SINGLE_CHOOSE
     * (0).
     */
    var choosenType = 0                         //选择类型
    /**
     * Fetched member record, which setData copies into the form fields.
     */
    var memberDetails: CustomerMemberModel? = null
    var cityName: String? = null    //城市名称
    var cityId: String? = null      //城市Id
    /**
     * Rebuilt each time the sex dialog opens; its order (male, female, unknown) is what
     * onItemChoose maps positions against.
     */
    var sexList = ArrayList<String>()         //顾客性别列表
    var sex: String? = null                     //顾客性别
    var remark: String? = null                  //顾客备注
    /**
     * Epoch milliseconds; 0 and null both mean no birthday, and checkCreateMember sends 0 as null.
     */
    private var birthdayLong: Long? = 0L             //顾客生日
    /**
     * Customer id from the sticky event, sent as customerId on submit.
     */
    internal var memberId: String? = null
    var storeId: String? = null
    /**
     * Must be non-null for submit to proceed; setData creates it from memberDetails.brandId.
     */
    internal var currentBrand: BrandModel? = null
    var memberTypeId: String? = null
    /**
     * Order matters: after a drag, index 0 is the head passed to getMemberAna, and it is the one
     * checkCreateMember marks as favourite.
     */
    var mHeadList = ArrayList<HeadModel>()
    var mHeadAdapter: HeadAdapter? = null
    var mVibrator: Vibrator? = null
    val mCustomList = java.util.ArrayList<SelfTagModel>()
    /**
     * Selected tag id to name; null until member tags or a tags result arrive. Its keys become
     * tagIds on submit and decide which shown tags are highlighted.
     */
    private var mSelfTagsMap: MutableMap<String, String?>? = null

    internal var brandList = ArrayList<BrandModel>()    //品牌列表
    /**
     * Filled by onAutoRegisterEvent, which runs during EventBus registration and therefore before
     * initData reads it.
     */
    private var avatarList = ArrayList<CustomerConfirmModel.IconsBean>()

    /**
     * Single thread, so the member-detail and analysis fetches run one at a time in submit order;
     * onDestroy stops it with shutdownNow.
     */
    private val networkThreadPool = Executors.newSingleThreadExecutor()

    private var mLevel1 = java.util.ArrayList<AreaListModel>()
    /**
     * Parallel to options0ItemsId: both are indexed by the level-one position the picker reports.
     */
    private var options0Items: MutableList<String> = ArrayList()             //一级地址名称
    /**
     * Index i holds the level-two names of level-one entry i, aligned entry for entry with
     * options2ItemsId.
     */
    private var options2Items = java.util.ArrayList<java.util.ArrayList<String>>()//二级地址名称
    private var options0ItemsId: MutableList<String> = ArrayList()             //一级地址ID
    private var options2ItemsId = java.util.ArrayList<java.util.ArrayList<String>>()//二级地址ID

    /**
     * Called by ChooseVIPFragment; stores the type id for submit and closes the end drawer that
     * view_vip_sort opened.
     */
    override fun onVipChange(vipId: String, vipName: String, selectPath: MutableList<Int>) {
        this.tv_vip_sort.text = vipName
        memberTypeId = vipId
        drawer_root_view.closeDrawer(GravityCompat.END)
    }

    /**
     * Positions follow the sexList order from showChooseSexDlg: 0 gives MALE, 1 gives FEMALE, and
     * any other position (2) gives UNKNOWN.
     */
    override fun onItemChoose(position: Int) {
        this.tv_sex.text = sexList[position]
        sex = when (position) {
            0 -> "MALE"
            1 -> "FEMALE"
            else -> {
                "UNKNOWN"
            }
        }
    }

    /**
     * Order matters: register must come first so the sticky event fills avatarList before initData
     * copies it, and dealAreaData must run before the area picker can be used.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_member_auto_register)
        initFrag()
        initData()
        dealAreaData()
        initView()
        initLisener()
        getBrand()
        getMemberDetail()
        // Assumes the event supplied at least one avatar; the first avatar's id, or an empty
        // string, drives the initial analysis fetch.
        getMemberAna(avatarList[0].id ?: "")
    }

    /**
     * Sticky with MAIN mode, so an event posted earlier is delivered when register runs on the
     * main thread in setUpViewAndData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAutoRegisterEvent(event: MemberAutoRegisterEvent) {
        memberId = event.memberId
        avatarList.clear()
        avatarList.addAll(event.avatarList)
    }

    /**
     * Unregisters and cancels queued or running pool tasks before the base teardown.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        networkThreadPool.shutdownNow()
        super.onDestroy()
    }

    private fun initFrag() {
        val fm = supportFragmentManager.beginTransaction()
        fm.add(R.id.second_frame, chooseVipFragment)
        fm.commit()
        chooseVipFragment.mVipChangeListener = this
    }

    private fun initData() {
        choosenType = intent?.getIntExtra(KEY_CHOOSE_TYPE, TYPE_SINGLE_CHOOSE) ?: TYPE_SINGLE_CHOOSE
        // Copies each avatar into a HeadModel, keeping order: ossKey becomes iconKey and url
        // becomes faceImgUrl.
        avatarList.forEachIndexed { _, iconsBean ->
            val model = HeadModel()
            model.iconKey = iconsBean.ossKey
            model.faceImgUrl = iconsBean.url
            model.id = iconsBean.id
            mHeadList.add(model)
        }
    }

    /**
     * Fills the form from memberDetails. Store, VIP type, sex, birthday and city only overwrite
     * their defaults when the record has a value, while phone, code, name, ID and address are set
     * even when null.
     */
    internal fun setData() {
        currentBrand = BrandModel()
        currentBrand?.uuid = memberDetails?.brandId
        // The brand name is looked up in nameMap using brandId as the key.
        currentBrand?.name = memberDetails?.nameMap?.get(memberDetails?.brandId ?: "")
        memberDetails?.createdTime?.apply {
            register_date_tv.text = longToString(this, "yyyy-MM-dd")
        }
        if (memberDetails?.nameMap != null && memberDetails?.storeId != null) {
            storeId = memberDetails?.storeId
            tv_store.text = getKeyByValue(memberDetails?.nameMap!!, memberDetails?.storeId!!)
        }
        tv_brand.text = currentBrand?.name ?: ""
        et_phone.setText(memberDetails?.mobile)
        et_vip_num.setText(memberDetails?.memberCode)
        et_vip_name.setText(memberDetails?.name)
        if (memberDetails?.memberType != null) {
            memberTypeId = memberDetails?.memberType?.id
            tv_vip_sort.text = memberDetails?.memberType?.name
        }
        if (memberDetails?.sex != null) {
            sex = memberDetails?.sex
            // Maps server values to localized labels; any value other than FEMALE or MALE shows as
            // unknown, while sex keeps the raw value.
            val mSexStr = when (memberDetails?.sex) {
                "FEMALE" -> {
                    resources.getString(R.string.str_female)
                }
                "MALE" -> {
                    resources.getString(R.string.str_male)
                }
                else -> {
                    resources.getString(R.string.unknown)
                }
            }
            tv_sex.text = mSexStr
        }
        if (memberDetails?.birthday != null) {
            birthdayLong = memberDetails?.birthday
            tv_birthday.text = getYearMonth(memberDetails?.birthday!!)
        }
        et_id_num.setText(memberDetails?.credentials?.ID)
        cityId = memberDetails?.area
        if (memberDetails?.nameMap != null && cityId != null) {
            tv_choose_city.text = getKeyByValue(memberDetails?.nameMap!!, cityId!!)
        }
        et_address.setText(memberDetails?.address)
        val desc = memberDetails?.desc
        remark = desc
        // tv_remark shows the edit hint only when a remark exists; the text itself stays in remark
        // for the editor.
        if (desc != null && !TextUtils.isEmpty(desc)) {
            tv_remark.text = getString(R.string.txt_edit_remark_hint)
        }

        //tags
        val listTags: List<TagsModel>? = memberDetails?.tags
        val selfTagList = java.util.ArrayList<SelfTagModel>()
        listTags?.forEach {
            val tagModel = SelfTagModel()
            tagModel.id = it.id
            tagModel.name = it.name
            selfTagList.add(tagModel)
        }
        // The map is built only for non-empty tags, and before processSelfTags, because the
        // highlight step reads it.
        if (memberDetails?.tags != null && memberDetails?.tags?.isNotEmpty() == true) {// 顾客自定义标签
            mSelfTagsMap = HashMap()
            memberDetails?.tags?.forEach {
                // Tag ids must be non-null here because of the !!.
                mSelfTagsMap?.put(it.id!!, it.name)
            }
        }

        processSelfTags(selfTagList)

        val selfTagCount = mSelfTagsMap?.size ?: 0
        // Shows the number of entries in the map, or 0 while the map is null.
        tv_tags.text = String.format(getString(R.string.sum_tag_number, selfTagCount))
    }

    private fun getMemberAna(avatarId: String) {
        // Queued on networkThreadPool behind any earlier fetch; the task receives this activity
        // and the avatar id.
        doAsync(null, networkThreadPool, MemberAnaFetchTask(this, avatarId))
    }

    private fun initView() {
        select_store_right_icon.visibility = View.INVISIBLE
        tv_title.setTitle(getString(R.string.acknowledgmentMessage))
        register_date_lay.visibility = View.VISIBLE
        if (birthdayLong != null && birthdayLong != 0L)
            tv_birthday.text = longToString(birthdayLong!!, "yyyy-MM-dd")
        head_member.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mHeadAdapter = HeadAdapter(mHeadList)
        head_member.adapter = mHeadAdapter
        tv_id_type.text = resources.getString(R.string.to_store_idcard)
        // Enables drag reordering of the heads; see MyTouchHelper.
        val mItemTouchHelper = ItemTouchHelper(MyTouchHelper())
        mItemTouchHelper.attachToRecyclerView(head_member)
    }

    private fun initLisener() {
        // The member code cannot be edited here; it comes from memberDetails and is still checked
        // on submit.
        et_vip_num.isEnabled = false
        view_vip_sort.setOnClickListener {
            if (!drawer_root_view.isDrawerOpen(GravityCompat.END)) {
                drawer_root_view.openDrawer(GravityCompat.END)
            }
        }
        view_sex.setOnClickListener {
            //性别
            showChooseSexDlg()
        }
        view_brand.setOnClickListener(BrandPickClickListener(this))
        view_remark.setOnClickListener {
            //备注
            if (!TextUtils.isEmpty(remark)) {
                // Passes the current remark under remarkinfo only when it is non-empty; the result
                // returns through REMARK_REQUEST.
                startActivityForResult<AddRemarkActivity>(REMARK_REQUEST, "remarkinfo" to remark!!)
            } else {
                startActivityForResult<AddRemarkActivity>(REMARK_REQUEST)
            }
        }
        view_birthday.setOnClickListener {
            //生日
            showTimePicker()
        }
        view_city.setOnClickListener {
            //城市
            showAreaPicker()
        }
        submit.setOnClickListener {
            checkCreateMember()
        }
        view_tags.setOnClickListener {
            if (mSelfTagsMap != null) {
                // The current selection goes out under self_tags_map and comes back under the same
                // key in TAGS_REQUEST.
                startActivityForResult<CommonTagsActivity>(TAGS_REQUEST, "self_tags_map" to mSelfTagsMap!!)
            } else {
                startActivityForResult<CommonTagsActivity>(TAGS_REQUEST)
            }
        }
    }

    private fun showChooseSexDlg() {
        val chooseSexDialog = ListChooseDialog(this)
        chooseSexDialog.setTitleTxt(getString(R.string.to_store_choose_sex))
        // Cleared first so reopening does not append duplicates; the order here is the one
        // onItemChoose decodes.
        sexList.clear()
        sexList.add(getString(R.string.str_male))
        sexList.add(getString(R.string.str_female))
        sexList.add(getString(R.string.unknown));
        chooseSexDialog.setContentList(sexList)
        chooseSexDialog.lis = this
        chooseSexDialog.show()
    }

    /**
     * Built once and reused, so the preset date is the birthday known at the first open; later
     * calls only show the same instance.
     */
    private var pvTime: TimePickerView? = null
    private fun showTimePicker() {
        if (pvTime == null) {
            // The type flags follow year, month, day, hour, minute, second, so only the date
            // columns appear; a selection updates both the label and birthdayLong.
            val builder = TimePickerView.Builder(this@MemberAutoRegisterActivity,
                    OnTimeSelectListener { date, _ ->
                        tv_birthday.text = dateFormat(date)
                        birthdayLong = date.time
                    })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText(getString(R.string.btn_canel))
                    .setSubmitText(getString(R.string.btn_confirm))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
                    .setCancelColor(ContextCompat.getColor(this@MemberAutoRegisterActivity, R.color.text_explain_color))
                    .isCenterLabel(false)
                    .setOutSideCancelable(true)
                    .setLineSpacingMultiplier(2.0f)
                    .isDialog(false)
            // Presets the picker to the existing birthday only when one is set.
            if (birthdayLong != null && birthdayLong != 0L) {
                val selectedDate = Calendar.getInstance()
                selectedDate.timeInMillis = birthdayLong!!
                builder.setDate(selectedDate)
            }
            pvTime = builder.build()
        }
        pvTime?.show()
    }

    private fun showAreaPicker() {
        // Built fresh on each call from the lists prepared by dealAreaData.
        val pvOptions = OptionsPickerView.Builder(this@MemberAutoRegisterActivity,
                OnOptionsSelectListener { options1, option2, _, _ ->
                    try {
                        // Throws when the chosen level-one entry has no children, since its inner
                        // list is empty; the catch then uses the level-one name and id instead.
                        var data = options2Items[options1][option2]
                        // Level-two names containing any of the four city resource strings are
                        // shown alone; others get the level-one prefix, e.g. level one A and level
                        // two B give A-B.
                        if (!data.contains(resources.getString(R.string.city_shanghai))
                                && !data.contains(resources.getString(R.string.city_beijing))
                                && !data.contains(resources.getString(R.string.city_tianjing))
                                && !data.contains(resources.getString(R.string.city_chongqing))) {
                            data = options0Items[options1] + "-" + data
                        }
                        cityName = data
                        // The id comes from the same two indexes as the name, which relies on the
                        // name and id lists staying aligned.
                        cityId = options2ItemsId[options1][option2]
                        tv_choose_city.text = cityName
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cityName = options0Items[options1]
                        cityId = options0ItemsId[options1]
                        tv_choose_city.text = cityName
                    }
                })
                .setCancelColor(ContextCompat.getColor(this@MemberAutoRegisterActivity, R.color.text_explain_color))
                .setSubmitColor(ContextCompat.getColor(this@MemberAutoRegisterActivity, R.color.theme_color))
                .setDividerColor(ContextCompat.getColor(this@MemberAutoRegisterActivity, R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build<String>()
        // Two-level picker: the second column's list is chosen by the first column's index.
        pvOptions?.setPicker(options0Items, options2Items)
        pvOptions?.show()
    }

    /**
     * Shows mHeadList in place, so any change to that list needs a notify call.
     */
    inner class HeadAdapter(list: MutableList<HeadModel>)
        : BaseQuickAdapter<HeadModel, BaseViewHolder>(R.layout.item_image_auto_register, list) {
        override fun convert(helper: BaseViewHolder?, item: HeadModel?) {
            val iv = helper?.getView<ImageView>(R.id.iv)
            helper?.addOnClickListener(R.id.iv_minus)
            // The divider is hidden for the first item only, which is why a reorder needs a full
            // refresh afterwards.
            helper?.getView<View>(R.id.divider_view)?.setGone(helper.layoutPosition == 0)
            // Empty URLs skip loading, as with the blank HeadModel appended after HEAD_REQUEST.
            if (!TextUtils.isEmpty(item?.faceImgUrl)) {
                commonImgLoad(iv, item?.faceImgUrl, true)
            }
        }
    }

    //第二个参数为targetViewHolder即为目标位置的ViewHolder。
    /*ItemTouchHelper.DOWN | ItemTouchHelper.UP 表示上下拖动
    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT 表示左右拖动*/
    inner class MyTouchHelper : ItemTouchHelper.Callback() {
        /**
         * Dragging is allowed in all four directions; the swipe flags are 0, so swiping is
         * disabled and onSwiped is not triggered.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Swaps the backing list first so the list and adapter agree when notifyItemMoved
            // runs.
            Collections.swap(mHeadList, source.adapterPosition, target.adapterPosition)

            mHeadAdapter?.notifyItemMoved(source.adapterPosition, target.adapterPosition)

            // The new first head restarts the analysis fetch, queued on networkThreadPool.
            getMemberAna(mHeadList[0].id ?: "")

            // The delayed full refresh rebinds every row so the first-row divider rule applies to
            // the new order.
            recyclerView.postDelayed({
                mHeadAdapter?.notifyDataSetChanged()
            }, 100)
            // The data has already moved above; returning false only means ItemTouchHelper does
            // not call onMoved.
            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Vibrates when a drag starts, and only while mVibrator is set.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                mVibrator?.vibrate(60)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        // the screen whose avatar list this helper reorders (NotifyHeadAdapterRunnable reads it)
        val activity: MemberAutoRegisterActivity get() = this@MemberAutoRegisterActivity
    }

    /**
     * The request codes here are what onActivityResult switches on.
     */
    companion object {
        const val CHOOSE_TYPE_NEW = 10
        const val CHOOSE_TYPE_EDIT = 11
        const val CHOOSE_TYPE_AUTO_REGISTER = 12// 自动注册
        const val KEY_CHOOSE_TYPE = "CHOOSE_TYPE"
        const val TYPE_SINGLE_CHOOSE = 0
        const val CHOOSE_STORE_REQUEST = 1
        const val REMARK_REQUEST = 2
        const val HEAD_REQUEST = 3
        const val TAGS_REQUEST = 4

        const val MAX_SELECT_COUNT = 5
    }

    //判断是否在编辑框之外点击
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Only EditText views count, and points exactly on an edge count as outside. For an
        // EditText at window (100, 200) of size 300 by 50, a touch at (150, 220) gives false and
        // one at (450, 220) gives true.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    private fun dealAreaData() {
        // Only appends, so it must run once per activity; each name and id uses !!, so a missing
        // one throws.
        mLevel1.addAll(DataManager.getInstance().areabarrioList)

        for (i in mLevel1.indices) {
            options0Items.add(mLevel1[i].context?.name!!)
            options0ItemsId.add(mLevel1[i].context?.id!!)
            // 遍历level2的数据
            val options2Items_02 = ArrayList<String>()      //二级地址名称
            val options2ItemsId_02 = ArrayList<String>()        //二级地址id
            // Entries without children still get empty inner lists, keeping index i of all four
            // lists on the same level-one entry.
            if (mLevel1[i].children.size > 0) {
                for (j in mLevel1[i].children.indices) {
                    options2Items_02.add(mLevel1[i].children[j].context?.name!!)
                    options2ItemsId_02.add(mLevel1[i].children[j].context?.id!!)
                }
            }
            options2Items.add(options2Items_02)
            options2ItemsId.add(options2ItemsId_02)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_STORE_REQUEST -> {
                    // The store name and id arrive as separate extras; the id is what submit
                    // sends.
                    val storeName = data?.getStringExtra("KEY_STORE_NAME")
                    tv_store.text = storeName
                    storeId = data?.getStringExtra("KEY_STORE_ID")
                }
                REMARK_REQUEST -> {
                    // remark is replaced even when the result carries none, but the label only
                    // switches to the hint when it is non-empty.
                    remark = data?.getStringExtra("remark")
                    if (!TextUtils.isEmpty(remark)) {
                        tv_remark.text = getString(R.string.txt_edit_remark_hint)
                    }
                }
                HEAD_REQUEST -> {
                    // Replaces the heads with the returned list and appends one blank HeadModel at
                    // the end.
                    mHeadList.clear()
                    val tempList = data?.getSerializableExtra("head_list") as? ArrayList<HeadModel>
                    tempList?.forEach {
                        mHeadList.add(it)
                    }
                    val model = HeadModel()
                    mHeadList.add(model)
                    mHeadAdapter?.notifyDataSetChanged()
                }
                TAGS_REQUEST -> {
                    // Keys arrive as Any and are cast to String; a result without a map leaves the
                    // previous selection in place.
                    val tempMap = data?.getSerializableExtra("self_tags_map") as? HashMap<Any, String>
                    if (tempMap != null) {
                        mSelfTagsMap = HashMap()
                        tempMap.forEach {
                            mSelfTagsMap?.put(it.key as String, it.value)
                        }
                    }
                    val selfTagList = ArrayList<SelfTagModel>()
                    // Displayed tags come from self_tags_customList in order, while highlighting
                    // follows the map.
                    val serializableExtra = data?.getSerializableExtra("self_tags_customList")
                    val temp = serializableExtra as? ArrayList<Any>
                    temp?.forEach {
                        selfTagList.add(it as SelfTagModel)
                    }
                    val selfTagCount = mSelfTagsMap?.size ?: 0
                    tv_tags.text = String.format(getString(R.string.sum_tag_number, selfTagCount))
                    processSelfTags(selfTagList)
                    // Posted so the scroll happens after the new tags are laid out.
                    Handler().post { scroll_view.fullScroll(ScrollView.FOCUS_DOWN) } //滚动底部
                }
                else -> {
                }
            }
        }
    }

    /**
     * mCustomList is cleared on every call, but the tag layout is only replaced when a list is
     * given.
     */
    private fun processSelfTags(customList: MutableList<SelfTagModel>?) {
        mCustomList.clear()
        if (customList != null) {
            val tagsList = ArrayList<String>()
            customList.forEach {
                tagsList.add(it.name)
                mCustomList.add(it)
            }
            self_tags_layout.tags = tagsList
        }

        // 处理已选标签颜色
        processSelfTagsChosenState()
    }

    /**
     * Relies on child i of self_tags_layout being the tag at mCustomList index i, as set in
     * processSelfTags. A null mSelfTagsMap makes the !! throw, and the catch then leaves every tag
     * unstyled.
     */
    private fun processSelfTagsChosenState() {
        try {
            for (i in 0 until mCustomList.size) {
                if (mSelfTagsMap!!.containsKey(mCustomList[i].id)) {
                    val childAt = self_tags_layout.getChildAt(i)
                    val mTagView = childAt as TagView
                    mTagView.setTagTextColor(Color.parseColor("#338CFA"))
                    mTagView.setTagBorderColor(Color.parseColor("#338CFA"))
                    mTagView.setHorizontalPadding(28)
                    mTagView.setVerticalPadding(28)

                    mTagView.invalidate()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks run in the order brand, store label, phone via Util.isPhone, then member code; the
     * first failure shows a toast and returns without sending.
     */
    private fun checkCreateMember() {
        val mode = CreateMemberModel()
        if (currentBrand == null) {
            koToast(getString(R.string.str_pls_select_brand))
            return
        }
        val storeStr = tv_store.text.toString()
        if (TextUtils.isEmpty(storeStr.trim())) {
            koToast(resources.getString(R.string.to_store_choose_register_store))
            return
        }
        val phone = et_phone.text.toString().trim()
        if (!Util.isPhone(phone)) {
            koToast(resources.getString(R.string.login_txt_right_phone))
            return
        }
        val memberCodeText = et_vip_num.text.toString()
        if (TextUtils.isEmpty(memberCodeText.trim())) {
            koToast(resources.getString(R.string.txt_please_input_card_number_hint))
            return
        }
        mode.storeId = storeId
        mode.mobile = phone
        mode.memberCode = et_vip_num.text.toString().trim() //会员编号
        mode.name = et_vip_name.text.toString().trim()//会员名称
        mode.typeId = memberTypeId  //会员大类型
        mode.sex = sex              //会员性别
        mode.customerId = memberId
        mode.status = "FINISHED"
        mode.brandId = currentBrand?.uuid
        // A value of 0 is sent as null, null stays null, and any other value is sent unchanged.
        if (birthdayLong == null || birthdayLong != 0L)
            mode.birthday = birthdayLong
        else
            mode.birthday = null

        //用户证件
        val id = et_id_num.text.toString()
        // The credential is sent only when the ID text is not blank.
        if (!TextUtils.isEmpty(id.trim())) {
            val credentialModel = CredentialModel()
            credentialModel.ID = et_id_num.text.toString().trim()
            mode.credentials = credentialModel
        }

        //头像
        var icons = arrayOf<CreateMemberModel.Icon>()
        // The first head is sent with isFav true, so the drag order decides the favourite; the
        // rest keep their own flag.
        mHeadList.forEachIndexed { i, headModel ->
            icons += if (i == 0) {
                CreateMemberModel.Icon(headModel.id, headModel.faceKey, headModel.iconKey, headModel.faceImgUrl, true)
            } else {
                CreateMemberModel.Icon(headModel.id, headModel.faceKey, headModel.iconKey, headModel.faceImgUrl, headModel.isFav)
            }
        }
        mode.icons = icons

        //标签
        val tagKeys = ArrayList<String>()
        // The selected tag ids are the map keys.
        mSelfTagsMap?.forEach {
            tagKeys.add(it.key)
        }
        mode.tagIds = tagKeys

        //城市
        mode.area = cityId
        //地址
        mode.address = et_address.text.toString().trim()
        //备注
        mode.desc = remark

        addMembers(mode)
    }

    private fun addMembers(body: CreateMemberModel) {
        // Shows the waiting dialog before the task starts; the task runs on Anko's default
        // executor, not on networkThreadPool.
        showWaitDialog(false)
        doAsync(task = AddMembersTask(this@MemberAutoRegisterActivity, body))
    }

    private fun getMemberDetail() {
        // Called before getMemberAna in setup, so the single-thread pool runs the detail fetch
        // first.
        doAsync(null, networkThreadPool, MemberDetailFetchTask(this))
    }


    private fun getBrand() {
        // Runs on Anko's default executor, separate from networkThreadPool.
        doAsync {
            val result = RetrofitManager.getRetrofitService().getAreaByType("BRAND")
            try {
                brandList.clear()
                // brandList is cleared before the call runs, so a failed request leaves it empty.
                // A null body also gives an empty list. The (empty) UI-thread step runs in every case.
                brandList.addAll(result.execute().body() ?: emptyList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread(EmptyActivityAction())
        }
    }
}

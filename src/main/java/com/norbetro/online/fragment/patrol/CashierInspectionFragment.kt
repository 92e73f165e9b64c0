/*
 * Shows one cashier inspection record and lets the user submit a handling result while it is open,
 * or view its report once it is committed. All data arrives as LiveData from a
 * CashierInspectionVm, and observeData only subscribes when that view model is already set, so
 * setMyVm must be called before onViewCreated. The cashierExtraMsg emission drives each refresh:
 * it decides inspectStatus, then rebuilds the rule rows, the latest handling record and the
 * picture strips from the cached currentDetal and the rule list. Person choices travel as sticky
 * EventBus requests and come back through onPersonChosen, and picture edits come back through
 * onActivityResult. On submit, buildCashierUploadData packs the selections, radio choice, remark
 * and pictures into a model that the view model sends as a new or an updated report.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.PicScannerActivityCommon
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.MediaType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.CashierInspectNode
import com.norbetro.online.model.patrol.CashierInspectPicModel
import com.norbetro.online.retrofit.model.CashInspectUploadModel
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.FilesBean
import com.norbetro.online.retrofit.model.PosAbnormalInfo
import com.norbetro.online.retrofit.model.PosWarningRuleModel
import com.norbetro.online.retrofit.model.VerifyRecord
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.viewmodel.CashierInspectionVm
import com.norbetro.online.widget.patrol.CashierInspectionScoreItemView
import com.norbetro.online.widget.pic.HorPicShowCommon
import com.norbetro.online.widget.pic.IPicShowModel
import com.norbetro.online.widget.preferenceview.PreferenceTxt
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor

@Suppress("NAME_SHADOWING")
class CashierInspectionFragment : BaseFragment() {

    /**
     * Activity request code for PicScannerActivityCommon, checked in onActivityResult. The
     * person-selector codes in the companion object travel inside EventBus params instead, so they
     * never reach onActivityResult.
     */
    private val REQUEST_CODE_PIC_SCANNER = 100

    /**
     * Several click listeners call vm without checking isInitialized, so it has to be assigned
     * before the user can interact with the view.
     */
    lateinit var vm: CashierInspectionVm

    /**
     * Returns the fragment itself so the view model can be attached in the same expression that
     * creates the fragment.
     */
    fun setMyVm(v: CashierInspectionVm): CashierInspectionFragment {
        vm = v
        return this;
    }

    /**
     * Set at the end of onViewCreated; buildUploadData subtracts it from the current time to get a
     * duration in milliseconds.
     */
    private var patrolStartTime: Long = 0

    private lateinit var adapter: RecAdapter

    /**
     * Latest value from cashierDetailData. It stays null until the first emission, and while it is
     * null refreshView builds no rule rows, packOriginImgList returns an empty list and viewReport
     * sends an empty uuid.
     */
    private var currentDetal: CashierPollDetailsModel? = null

    /**
     * True while the normal-rule section is expanded. Header clicks toggle it, and
     * refreshAbnormalView resets it each time the rows are rebuilt.
     */
    private var expandShow = false

    /**
     * User ids picked in the selector. Each cashierExtraMsg clears them and onPersonChosen refills
     * them. The same list instances are passed in the selector request, so earlier picks go along
     * with it.
     */
    private var notifierList = ArrayList<String>()
    private var nextAuditorList = ArrayList<String>()

    /**
     * Backing list that RecAdapter holds directly, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val abnormalInfo = ArrayList<PosAbnormalInfo>()
    /**
     * Becomes true only when the fetched record status is COMMITTED. Starting as true keeps the
     * screen read-only until the first cashierExtraMsg arrives.
     */
    private var inspectStatus = true//是否已经处理
    /**
     * Rule rows built by refreshView. The same node objects go to the row views through setNode,
     * and buildCashierUploadData reads their reportRectifyResult at submit time.
     */
    private var nodeList = ArrayList<CashierInspectNode>()
    /**
     * Pictures attached for this handling. picUploadAns appends to it, onActivityResult edits or
     * extends it, and the delete callback removes entries by position.
     */
    private var currentImgList = ArrayList<IPicShowModel>()
    /**
     * Read-only pictures for hor_pic_wt. picDownloadData and posRecordsData each clear and refill
     * it.
     */
    private var sysImgList = ArrayList<IPicShowModel>()
    /**
     * Copy of vm.posRuleModelList, refreshed on each cashierExtraMsg before refreshView merges it
     * into nodeList.
     */
    private val posRuleList = ArrayList<PosWarningRuleModel>()
    /**
     * Status sent with the report. The radio group switches it between VALIDATING (forward to the
     * chosen auditors) and COMMITTED (finish); it stays VALIDATING if the group is never touched.
     */
    private var status = "VALIDATING"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.cashier_inspection_fragment, container, false)
    }

    /**
     * The EventBus registration is needed to receive UserSelectorResultEvent. initView runs before
     * observeData because observers use the adapter that initView creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        setListener()
        observeData()
        patrolStartTime = System.currentTimeMillis()
    }

    /**
     * Unregisters before the view goes away, because onPersonChosen calls requireView, which
     * throws once there is no view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initView() {
        // The adapter wraps the abnormalInfo field itself, not a copy.
        adapter = RecAdapter(abnormalInfo)
        requireView().findViewById<RecyclerView>(R.id.rv_processing_results).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_processing_results).adapter = adapter
        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt)
            .setMyListener(sysImgListener)
        requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
            .setMyListener(currentImgListener)
        // Choosing next-process shows the auditor picker. Choosing finish hides it, and
        // buildCashierUploadData then sends an empty handler list.
        requireView().findViewById<RadioGroup>(R.id.rg_process).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_next_process -> {
                        status = "VALIDATING"
                        requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor).visibility =
                            View.VISIBLE
                    }
                    R.id.rb_process_finish -> {
                        status = "COMMITTED"
                        requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor).visibility =
                            View.GONE
                    }
                }
            }
        })
        // Sets the arrow and section visibility for the initial expandShow of false.
        refreshExpandView()
    }

    /**
     * Every observer is bound to viewLifecycleOwner. If vm was never set, none of them are
     * registered and the screen stays unfilled.
     */
    private fun observeData() {
        if (::vm.isInitialized) {
            // Only caches the value. refreshView and packOriginImgList read it later, so it must
            // arrive before cashierExtraMsg for those steps to see data.
            vm.cashierDetailData.observe(this.viewLifecycleOwner, Observer {
                currentDetal = it
            })
            // Wraps a newly captured local path as a deletable, editable picture and hands it to
            // the view model to upload. The picture joins currentImgList only when the upload
            // answer comes back through picUploadAns.
            vm.picNewData.observe(this.viewLifecycleOwner, Observer {
                val img = CashierInspectPicModel()
                img.imgLocalPath = it
                img.deleteAble = true
                img.editAble = true
                vm.addUploadPic(arrayListOf(img))
            })
            vm.picDownloadData.observe(this.viewLifecycleOwner, Observer {
                sysImgList.clear()
                sysImgList.addAll(it)
                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).myEditAble = false
                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).setImgData(sysImgList)
                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).setGone(sysImgList.isNotEmpty())
            })
            // A non-empty answer is appended to the pictures already attached. An empty answer is
            // treated as a failed upload and only shows a toast.
            vm.picUploadAns.observe(this.viewLifecycleOwner, Observer {
                if (it.isNotEmpty()) {
                    currentImgList.addAll(it)
                    requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
                        .setImgData(currentImgList)
                } else {
                    koToast(getString(R.string.str_upload_fail))
                }
            })
            // Only the first record is used. sysImgList is cleared even when the list is empty, so
            // an empty result also empties the read-only strip.
            vm.posRecordsData.observe(this.viewLifecycleOwner, Observer {
                sysImgList.clear()
                if (it.isNotEmpty()) {
                    val posRecordModel = it[0]
                    val abNormalList = ArrayList<CashierInspectNode>()
                    val normalList = ArrayList<CashierInspectNode>()

                    posRecordModel.abnormalInfoList?.forEach { posAbnormalInfo ->
                        val node = CashierInspectNode().apply {
                            name = posAbnormalInfo.abnormalReason
                        }
                        // Splits the record's abnormal entries by isAbnormalStatus into problem
                        // and no-problem rows. These nodes carry only a name, and they are not
                        // added to nodeList, so they are never submitted.
                        if (posAbnormalInfo.isAbnormalStatus) {
                            node.reportRectifyResult = "HAS_PROBLEM"
                            abNormalList.add(node)
                        } else {
                            node.reportRectifyResult = "NO_PROBLEM"
                            normalList.add(node)
                        }
                    }
                    posRecordModel.files?.forEach {
                        val piModel = CashierInspectPicModel().apply {
                            imgRemoteUrl = it.fileUrl
                            editAble = false
                        }

                        sysImgList.add(piModel)
                    }
                    requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).myEditAble = false
                    requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).setImgData(sysImgList)
                    refreshAbnormalView(abNormalList, normalList)
                }
                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_wt).setGone(sysImgList.isNotEmpty())
            })
            // Order matters here. inspectStatus is set first because refreshView and
            // refreshAbnormalView read it, and posRuleList is refilled before refreshView merges
            // it. The selection and picture lists are cleared so picks from an earlier record do
            // not carry over.
            vm.cashierExtraMsg.observe(this.viewLifecycleOwner, Observer {
                inspectStatus = it?.data?.status == "COMMITTED"
                if (inspectStatus)
                    requireView().findViewById<LinearLayout>(R.id.abnormal_info_lay).visibility = View.GONE
                else
                    requireView().findViewById<LinearLayout>(R.id.abnormal_info_lay).visibility = View.VISIBLE

                // Requests the ticket pictures built from currentDetal; the answer comes back
                // through picDownloadData.
                vm.downloadPics(packOriginImgList())
                posRuleList.clear()
                posRuleList.addAll(vm.posRuleModelList ?: emptyList())
                notifierList.clear()
                nextAuditorList.clear()
                currentImgList.clear()
                refreshView()
                // The steps above run even on failure. For a null message, null == "COMMITTED" is
                // false, so inspectStatus becomes false and the form turns editable before the
                // error toast.
                if (it != null && it.isSucceed) {
                    val cashierDetailsModel = it.data
                    if (cashierDetailsModel != null) {
                        val verifyRecordList = cashierDetailsModel.verifyRecord
                        if (!verifyRecordList.isNullOrEmpty()) {
                            // The last entry of verifyRecord is taken as the latest handling and
                            // is the only one shown.
                            val verifyRecord = verifyRecordList.last()
                            requireView().findViewById<LinearLayout>(R.id.lately_record_lay).visibility = View.VISIBLE
                            //是否显示“查看报告按钮”
                            requireView().findViewById<TextView>(R.id.tv_view_report).setGone(!inspectStatus)
                            requireView().findViewById<TextView>(R.id.tv_view_report).setOnClickListener {
                                viewReport()
                            }
                            // A null description leaves just the label followed by a space.
                            val handleRemark = getString(R.string.str_handle_remark) + " " + (verifyRecord.description
                                ?: "")
                            requireView().findViewById<TextView>(R.id.tv_record_remark).text = handleRemark
                            // A missing createdTime is shown as the label followed by "--".
                            requireView().findViewById<TextView>(R.id.tv_processing_time).text = if (verifyRecord.createdTime != null) {
                                getString(R.string.str_processing_time) + ":" + DateUtils.longToString(verifyRecord.createdTime!!, "yyyy-MM-dd HH:mm:ss")
                            } else {
                                getString(R.string.str_processing_time) + ":" + "--"
                            }
                            // The handler id is resolved through nameMap; an id that is missing or
                            // maps to an empty name shows "--".
                            val handerName = cashierDetailsModel.nameMap?.get(verifyRecord.handler)
                            requireView().findViewById<TextView>(R.id.tv_processing_personnel).text = if (TextUtils.isEmpty(handerName)) {
                                getString(R.string.snapshot_handle_persin_xml) + ":--"

                            } else {
                                getString(R.string.snapshot_handle_persin_xml) + ":" + handerName
                            }

                            requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_record).myEditAble = false
                            if (!verifyRecord.files.isNullOrEmpty()) {
                                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_record).setGone(true)
                                val imgList = ArrayList<CashierInspectPicModel>()
                                val BigImgList = ArrayList<String>()
                                // Files with a null fileUrl are skipped in both lists together, so
                                // imgList and BigImgList stay index-aligned and a clicked position
                                // opens the same URL in the viewer.
                                verifyRecord.files?.forEach {
                                    it.fileUrl?.let { it1 ->
                                        run {
                                            val img = CashierInspectPicModel()
                                            img.imgRemoteUrl = it.fileUrl
                                            img.deleteAble = false
                                            img.editAble = false
                                            imgList.add(img)
                                            BigImgList.add(it.fileUrl!!)
                                        }
                                    }
                                }
                                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_record)
                                    .setImgData(imgList)
                                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_record)
                                    .setMyListener(object : HorPicShowCommon.HorPicItemClickListener {
                                        override fun onAddClick() {

                                        }

                                        override fun onDeleteClick(position: Int, data: IPicShowModel) {

                                        }

                                        override fun onPicClick(position: Int, data: IPicShowModel) {
                                            PhotoViewActivity.gotoPhotoView(
                                                requireActivity(),
                                                position,
                                                BigImgList
                                            )
                                        }

                                    })
                            } else {
                                requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_record).setGone(false)
                            }
                            // When the latest record has no abnormal entries, one placeholder row
                            // with a blank name and status NORMAL is shown. For example, an empty
                            // abnormalInfo list gives exactly one row tagged as normal.
                            abnormalInfo.clear()
                            if (verifyRecord.abnormalInfo.isNullOrEmpty()) {
                                abnormalInfo.add(PosAbnormalInfo().apply {
                                    ruleName = ""
                                    status = "NORMAL"
                                })
                            }
                            abnormalInfo.addAll(verifyRecord.abnormalInfo ?: emptyList())
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    koToast(getString(R.string.str_request_error))
                }
            })
        }
    }

    /**
     * Builds the read-only ticket pictures. It uses ticketImageUrls when that list is non-empty
     * and falls back to the single ticketImageUrl only otherwise. The imgKey is the URL path: a
     * URL whose path is /a/b.jpg gets imgKey "/a/b.jpg". With no currentDetal, or no URLs at all,
     * the result is empty.
     */
    fun packOriginImgList(): List<IPicShowModel> {
        val list = ArrayList<IPicShowModel>()
        currentDetal?.also {
            if (it.ticketImageUrls.isNullOrEmpty()) {
                if (!TextUtils.isEmpty(it.ticketImageUrl)) {
                    val model = CashierInspectPicModel()
                    model.imgRemoteUrl = it.ticketImageUrl
                    model.deleteAble = false
                    model.editAble = false
                    model.imgKey = Uri.parse(it.ticketImageUrl).path
                    model.picDescribe = "小票叠加图片，不可删除"
                    list.add(model)
                }
            } else {
                it.ticketImageUrls?.forEach { url ->
                    run {
                        val model = CashierInspectPicModel()
                        model.imgRemoteUrl = url
                        model.deleteAble = false
                        model.editAble = false
                        model.imgKey = Uri.parse(url).path
                        model.picDescribe = "小票叠加图片，不可删除"
                        list.add(model)
                    }
                }
            }
        }
        return list
    }

    /**
     * A null reportId is sent as an empty "uuid" extra.
     */
    private fun viewReport() {
        val intent = Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java)
        intent.putExtra("uuid", currentDetal?.reportId ?: "")
        startActivity(intent)
    }

    /**
     * Resets the form for the current inspectStatus. nodeList is cleared only when currentDetal is
     * set; when currentDetal is null, nodes from an earlier pass stay in place.
     */
    private fun refreshView() {
        currentDetal?.run {
            requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common).myEditAble = !inspectStatus
            requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common).setImgData(emptyList())
            val existIdSet = HashSet<String>()
            nodeList.clear()
            val abNormalList = ArrayList<CashierInspectNode>()
            val normalList = ArrayList<CashierInspectNode>()
            // In editable mode, nodeList lists the record's abnormal rules first as HAS_PROBLEM,
            // then adds every rule from posRuleList whose id is not already listed as NO_PROBLEM.
            // For example, abnormal A and B with rules A, B and C give A and B as problems and C
            // as no problem.
            if (!inspectStatus) {
                //即便得到的list是空的，也要重置UI
                this.abnormalInfo?.forEach { info ->
                    val node = CashierInspectNode().apply {
                        id = info.ruleId
                        reportRectifyResult = "HAS_PROBLEM"
                        name = info.ruleName
                    }
                    nodeList.add(node)
                    // A null rule id is stored as an empty string in the set.
                    existIdSet.add(node.id ?: "")
                    abNormalList.add(node)
                }
                posRuleList.forEach { model ->

                    if (existIdSet.contains(model.id))
                        return@forEach
                    val node = CashierInspectNode().apply {
                        id = model.id//规则ID
                        reportRectifyResult = "NO_PROBLEM"
                        name = model.ruleName
                    }
                    nodeList.add(node)
                    normalList.add(node)
                }
                refreshAbnormalView(abNormalList, normalList)
                requireView().findViewById<LinearLayout>(R.id.status_lay).visibility = View.GONE
            }
        }
        // The notifier, auditor and remark inputs appear only in editable mode. The radio group
        // also needs the pos_patrol_terminate authority. Both picker labels go back to the hint
        // because their lists were just cleared.
        requireView().findViewById<PreferenceTxt>(R.id.patrol_notifier).setGone(!inspectStatus)
        requireView().findViewById<RadioGroup>(R.id.rg_process).setGone(AuthorityHelper.checkAuthority(
            AuthorityTypes.pos_patrol_terminate) && !inspectStatus)
        requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor).setGone(!inspectStatus)
        requireView().findViewById<PreferenceTxt>(R.id.patrol_notifier)
            .setRightText(getString(R.string.txt_please_choose_hint))
        requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor)
            .setRightText(getString(R.string.txt_please_choose_hint))
        // Once the record is committed, the submit button doubles as the report button, matching
        // the branch in its click listener.
        if (inspectStatus) {
            requireView().findViewById<Button>(R.id.btn_submit).text =
                getString(R.string.str_receipt_view_inspection_report)
        } else {
            requireView().findViewById<Button>(R.id.btn_submit).text =
                getString(R.string.btn_submit)
        }
        refreshExpandView()
        requireView().findViewById<EditText>(R.id.remarks_et).setGone(!inspectStatus)
        requireView().findViewById<EditText>(R.id.remarks_et).setText("")
    }


    /**
     * Rebuilds both rule containers from scratch, and the rows can be edited only while the record
     * is not committed. The section starts expanded when there are no problem rows or the record
     * is committed; for example, 0 problem rows and 3 normal rows on an open record give
     * expandShow = true. refreshExpandView, which refreshView calls afterwards, brings the arrow
     * in line with this value.
     */
    private fun refreshAbnormalView(
        abnormalList: List<CashierInspectNode>,
        normalList: List<CashierInspectNode>
    ) {
        requireView().findViewById<LinearLayout>(R.id.score_item_no_problem_lay).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay).removeAllViews()
        abnormalList.forEach { n ->
            requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay)
                .addView(CashierInspectionScoreItemView(requireContext()).apply {
                    setNode(n)
                    setEditEnable(!inspectStatus)
                })
        }
        normalList.forEach { n ->
            requireView().findViewById<LinearLayout>(R.id.score_item_no_problem_lay)
                .addView(CashierInspectionScoreItemView(requireContext()).apply {
                    setNode(n)
                    setEditEnable(!inspectStatus)
                })
        }
        expandShow = abnormalList.isEmpty() || inspectStatus
        requireView().findViewById<LinearLayout>(R.id.expand_lay).setGone(normalList.isNotEmpty())
        requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay).setGone(abnormalList.isNotEmpty())
        requireView().findViewById<LinearLayout>(R.id.score_item_no_problem_lay).setGone(normalList.isNotEmpty())

        Log.e("*****","***************** abnormalSize = ${abnormalList.size}")
        Log.e("*****","***************** normalSize = ${normalList.size}")
        Log.e("*****","***************** inspectStatus = $inspectStatus")
        // A committed record with no problem rows hides all rule sections and shows only
        // status_lay.
        if (inspectStatus && abnormalList.isEmpty()) {
            Log.e("*****","***************** 如果已经处理 且 没有异常项 ")
            requireView().findViewById<LinearLayout>(R.id.expand_lay).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.score_item_no_problem_lay).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.status_lay).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.status_lay).visibility = View.GONE
        }

        // Removes the bottom divider from the last problem row. When that container is empty,
        // getChildAt(-1) returns null, the cast throws, and the catch below absorbs it.
        try {
            ((requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay)
                .getChildAt(requireView().findViewById<LinearLayout>(R.id.score_item_has_problem_lay).childCount - 1)) as CashierInspectionScoreItemView).enableBottomDivider(
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the up arrow while expanded and the down arrow while collapsed, and ties the
     * normal-rule container to the same flag.
     */
    private fun refreshExpandView() {
        if (expandShow) {
            requireView().findViewById<ImageView>(R.id.expand_arrow_iv)
                .setImageResource(R.mipmap.up_arrow)
        } else {
            requireView().findViewById<ImageView>(R.id.expand_arrow_iv)
                .setImageResource(R.mipmap.down_arrow)
        }
        requireView().findViewById<LinearLayout>(R.id.score_item_no_problem_lay)
            .setGone(expandShow)
    }

    private fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.expand_lay).setOnClickListener {
            expandShow = !expandShow
            refreshExpandView()
        }
        // The request is posted sticky before startActivity, so the selector can still read it
        // after it starts. The current notifierList goes along as the prior selection, and the
        // answer returns as UserSelectorResultEvent carrying REQ_NOTIFIER.
        requireView().findViewById<PreferenceTxt>(R.id.patrol_notifier).setOnClickListener {
            if (!inspectStatus) {
                val intent = Intent(activity, UserSelectorActivity::class.java)
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(
                            notifierList,
                            null,
                            REQ_NOTIFIER
                        )
                    )
                )
                startActivity(intent)
            }
        }
        requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor).setOnClickListener {
            if (!inspectStatus) {
                val intent = Intent(activity, UserSelectorActivity::class.java)
                // Auditor choice allows several people, is restricted by the authority code, and
                // is limited to the record's store when currentDetal has a storeId.
                val filter = UserSelectorActivity.UserSlectorFilterParam().apply {
                    singleChoose = false
                    authorityCode = "pos_bill"
                    currentDetal?.storeId?.let { storeIdsToFilterUser = arrayListOf(it) }
                }
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(
                            nextAuditorList,
                            filter,
                            REQ_AUDITOR
                        )
                    )
                )
                startActivity(intent)
            }
        }
        // Work runs only when ClickHelper.isFastClick returns true. On a committed record the
        // button opens the report. Otherwise, a missing reportId creates a new report and an
        // existing one is updated.
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if(ClickHelper.isFastClick()){
                if (inspectStatus)
                    viewReport()
                else {
                    if (currentDetal?.reportId == null) {
                        vm.newPosReport(buildCashierUploadData())
                    } else {
                        vm.updatePosReport(currentDetal?.reportId!!, buildCashierUploadData())
                    }
                }
            }
        }
    }

    /**
     * Handlers are sent only for VALIDATING; COMMITTED sends an empty list. The verify record's
     * handler is the user id stored under "USERID". Nodes marked NO_PROBLEM are skipped, so every
     * abnormal entry that reaches the list gets status ABNORMAL.
     */
    private fun buildCashierUploadData(): CashierExtraDetailsModel {
        val model = CashierExtraDetailsModel()
        if (status != "COMMITTED")
            model.handler = nextAuditorList
        else
            model.handler = ArrayList()
        model.notifier = notifierList
        model.purchaseRecordId = currentDetal?.uuid
        model.status = status
        val verifyRecord = VerifyRecord()
        verifyRecord.handler = SPHelper.getStringValue("USERID")
        verifyRecord.description = requireView().findViewById<EditText>(R.id.remarks_et).text.toString()
        verifyRecord.files = ArrayList<FilesBean>().apply {
            currentImgList.forEach {
                val e = FilesBean().apply {
                    key = it.getImageUploadKey()
                    mediaType = MediaType.IMAGE.name
                }
                add(e)
            }
        }
        verifyRecord.abnormalInfo = ArrayList<PosAbnormalInfo>().apply {
            nodeList.forEach {
                if (it.reportRectifyResult == "NO_PROBLEM")
                    return@forEach
                val info = PosAbnormalInfo().apply {
                    ruleId = it.id
                    ruleName = it.name
                    status = if (it.reportRectifyResult == "NO_PROBLEM" ) {
                        "NORMAL"
                    } else {
                        "ABNORMAL"
                    }
                }
                add(info)
            }
        }
        model.verifyRecord = arrayListOf(verifyRecord)
        return model
    }

    /**
     * Builds the flat CASHIER_INSPECT upload with fixed status COMMITTED. Notifier ids are joined
     * with commas, so [a, b, c] becomes "a,b,c".
     */
    private fun buildUploadData(): CashInspectUploadModel {
        val model = CashInspectUploadModel()
        model.duration = System.currentTimeMillis() - patrolStartTime

        val buffer = StringBuffer()
        notifierList.forEach {
            if (buffer.isNotEmpty()) {
                buffer.append(",")
            }
            buffer.append(it)
        }

        model.ver = "V2"
        model.handler = buffer.toString()
        model.patrolType = "CASHIER_INSPECT"
        model.purchaseRecordId = currentDetal?.uuid
        model.status = "COMMITTED"
        model.storeId = currentDetal?.storeId
        model.type = "CASHIER_INSPECT"

        val nodes = ArrayList<CashInspectUploadModel.DetailBean.NodesBean>()
        // Like buildCashierUploadData, this sends only nodes whose result is not NO_PROBLEM.
        nodeList.forEach {
            if (it.reportRectifyResult == "NO_PROBLEM")
                return@forEach
            val node = CashInspectUploadModel.DetailBean.NodesBean().apply {
                context = CashInspectUploadModel.DetailBean.NodesBean.ContextBean().apply {
                    id = it.id
                    name = it.name
                    reportRectifyResult = it.reportRectifyResult
                    isItem = true
                }
            }
            nodes.add(node)
        }

        val mapping = ArrayList<CashInspectUploadModel.DetailBean.MappingBean>()

        currentImgList.forEach {
            val map = CashInspectUploadModel.DetailBean.MappingBean().apply {
                key = it.getImageUploadKey()
                mediaType = MediaType.IMAGE.name
            }
            mapping.add(map)
        }

        model.detail = CashInspectUploadModel.DetailBean().apply {
            // The labelled this is needed because inside apply a bare nodes would name the
            // property itself, not the local list.
            this@apply.nodes = nodes
            this@apply.mapping = mapping
        }

        val remark =
            requireView().findViewById<EditText>(R.id.remarks_et).editableText?.toString() ?: ""
        // The remark is set only when non-empty, so an empty field leaves detail.remark untouched.
        if (!TextUtils.isEmpty(remark))
            model.detail?.remark = remark

        return model
    }

    /**
     * Copies the event param, then replaces the matching list with the chosen leaf ids and shows
     * their count in the picker label. Request codes other than the two known ones are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPersonChosen(event: UserSelectorResultEvent) {
        val resultParam = event.param.copy()
        when (resultParam.requestCode) {
            REQ_NOTIFIER -> {
                notifierList.clear()
                notifierList.addAll(resultParam.rootNode.selectedLeaveNodeIdList)
                requireView().findViewById<PreferenceTxt>(R.id.patrol_notifier)
                    .setRightText(String.format(getString(R.string.str_count_of_person),
                        notifierList.size))
            }
            REQ_AUDITOR -> {
                nextAuditorList.clear()
                nextAuditorList.addAll(resultParam.rootNode.selectedLeaveNodeIdList)
                requireView().findViewById<PreferenceTxt>(R.id.patrol_auditor)
                    .setRightText(String.format(getString(R.string.str_count_of_person),
                        nextAuditorList.size))
            }
        }
    }

    /**
     * Merges the pictures returned by the scanner. Existing entries are indexed by imageUUid so
     * edited pictures can find their originals.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PIC_SCANNER) {
            @Suppress("UNCHECKED_CAST")
            val editedList = data?.getSerializableExtra("PICEDIT_RESULT") as List<CashierInspectPicModel>
            val imgMap = HashMap<String?, IPicShowModel>()
            currentImgList.forEach { item ->
                imgMap[item.imageUUid] = item
            }
            editedList.forEach { item ->
                if (!item.getImageEditable()) {
                    // an edited read-only picture is kept as a new, removable picture
                    if (item.isImgEdited) {
                        // A fresh id keeps the new copy from replacing the read-only original in
                        // imgMap.
                        item.imageUUid = GuidHelper.getShortGuid()
                        item.isImgEdit = false
                        item.editAble = true
                        item.deleteAble = true
                        item.picDescribe = ""
                        imgMap[item.imageUUid] = item
                        currentImgList.add(item)
                    }
                    return@forEach
                }
                // An edited, editable picture updates its original in place with the new local
                // path and upload key. If its uuid is not in the map, it is dropped.
                if (item.isImgEdited) {
                    val origin = imgMap[item.imageUUid]
                    origin?.localPath = item.localPath
                    origin?.isImgEdited = false
                    origin?.setImgUploadKey(item.getImageUploadKey())
                }
            }
            requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
                .setImgData(currentImgList)
        }
    }

    /**
     * Listener for the read-only strip. Add and delete do nothing, and a tap opens the viewer over
     * all of sysImgList's remote URLs at the tapped position.
     */
    private val sysImgListener = object : HorPicShowCommon.HorPicItemClickListener {
        override fun onAddClick() {

        }

        override fun onDeleteClick(position: Int, data: IPicShowModel) {

        }

        override fun onPicClick(position: Int, data: IPicShowModel) {
            val BigImgList = ArrayList<String>()
            sysImgList.forEach {
                BigImgList.add(it.getRemoteUrl())
            }
            PhotoViewActivity.gotoPhotoView(requireActivity(), position, BigImgList)
        }

    }

    /**
     * Listener for the user's own pictures. Posting to captureData starts a capture, whose result
     * comes back through picNewData.
     */
    private val currentImgListener = object : HorPicShowCommon.HorPicItemClickListener {
        override fun onAddClick() {
            vm.captureData.postValue(0)
        }

        override fun onDeleteClick(position: Int, data: IPicShowModel) {
            // The position comes from the strip, which was last given currentImgList, so it
            // indexes the same list.
            currentImgList.removeAt(position)
            requireView().findViewById<HorPicShowCommon>(R.id.hor_pic_list_common)
                .setImgData(currentImgList)
        }

        // Opens the scanner on the whole list. Edits are allowed only on open records, and the
        // result returns under REQUEST_CODE_PIC_SCANNER.
        override fun onPicClick(position: Int, data: IPicShowModel) {
            val edit = Intent(activity, PicScannerActivityCommon::class.java)
            edit.putExtra("index", position)
            edit.putExtra("PICMODEL_LIST", currentImgList as Serializable)
           edit.putExtra("IMG_EDITABLE", !inspectStatus)
            startActivityForResult(edit, REQUEST_CODE_PIC_SCANNER)
        }

    }

    /**
     * Shows the latest handling's rule results. Only status "NORMAL" gets the normal label, theme
     * color and blue dot; any other status, null included, is shown as abnormal in red.
     */
    class RecAdapter(data: List<PosAbnormalInfo>) :
        BaseQuickAdapter<PosAbnormalInfo, BaseViewHolder>(R.layout.item_maunual_result, data) {
        override fun convert(helper: BaseViewHolder?, item: PosAbnormalInfo?) {
            helper?.getView<TextView>(R.id.tag)?.let { tag ->
                run {
                    if (item?.status == "NORMAL") {
                        tag.text = tag.context.getString(R.string.normal_state)
                        tag.textColor = ContextCompat.getColor(tag.context,
                            R.color.theme_color)
                        helper.getView<View>(R.id.dot_view).background =
                            ContextCompat.getDrawable(tag.context,
                                R.drawable.circle_blue_new)
                    } else {
                        tag.text = tag.context.getString(R.string.abnormal_state)
                        tag.textColor = ContextCompat.getColor(tag.context,
                            R.color.app_red)
                        helper.getView<View>(R.id.dot_view).background =
                            ContextCompat.getDrawable(tag.context,
                                R.drawable.circle_red)
                    }
                }
            }

            helper?.getView<TextView>(R.id.name)?.text = item?.ruleName ?: ""

        }

    }

    /**
     * Request codes carried in SelectorRequestParam and matched in onPersonChosen to tell notifier
     * picks from auditor picks.
     */
    companion object {
        const val REQ_NOTIFIER = 101
        const val REQ_AUDITOR = 102
    }
}

/*
 * Shows the summary page of a patrol: one list with the overall template score first and then each
 * category score, a list of additional-info items, and pickers for notifiers, rectifiers and
 * assigned rectifiers. All state is kept in the activity-scoped PatrolDetailsVm, so sibling pages
 * read and change the same person lists and item map. A person pick works in three steps: a sticky
 * SelectorRequestEvent carrying a request code and TAG is posted, UserSelectorActivity is started,
 * and the result comes back as a UserSelectorResultEvent. That result is written into the
 * ViewModel's lists before the matching widget is redrawn. onViewCreated fixes the setup order:
 * ViewModel, data, views, listeners, observers.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.adapter.patrol.AdditionInfoAdapter
import com.norbetro.online.adapter.patrol.CategoryScoreAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.fragment.PersonSelectionFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.view.PlainListView
import com.norbetro.online.viewmodel.PatrolDetailsVm
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import com.norbetro.online.dialog.MyDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor

/**
 * Lives inside a parent activity that also hosts the template and category score pages, switched
 * through the shared currentFragData.
 */
class PatrolScoreSummaryFragment : BaseFragment() {
    companion object {
        const val TAG = "PatrolScoreSummaryFragment"
        /**
         * Request codes tell the result handlers which list to update. 101 is the multi-select
         * rectifier pick used in process patrols, 102 is the notifier pick, and 105 is the single
         * rectify-person pick, which can come back through either onUserChosen or
         * onActivityResult.
         */
        private const val REQ_RECTIFIER = 101
        private const val REQ_NOTIFIER = 102
        private const val REQ_RECTIFY_PERSON = 105
    }

    //大页面传过来的统计结果
    private lateinit var patrolDetailsVm: PatrolDetailsVm

    // 分类得分 list adapter
    var categoryScoreAdapter: CategoryScoreAdapter? = null

    //除 分类得分项 的 附加信息 LinkedHashMap
    var additionInfoItemMap: LinkedHashMap<String, AdditionInfoItem> = linkedMapOf()

    // 附加信息 list adapter
    var additionInfoAdapter: AdditionInfoAdapter? = null

    // 处整改提示pop
    private var processRectifyPopup: PopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        // Registration follows the view's lifetime and visibility. It is undone in onDestroyView
        // and when hidden, and redone when shown, so a hidden page receives no selector results.
        // A view made while hidden registers when it is shown.
        if (!isHidden) EventBus.getDefault().register(this)
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.frag_patrolscoresummary, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before initData, which reads the lateinit field. Scoping the ViewModel to
        // the activity gives every page hosted by that activity the same instance.
        patrolDetailsVm = ViewModelProvider(requireActivity()).get(PatrolDetailsVm::class.java)
        initData()
        // initView must come before initListener, because the listener step attaches to
        // categoryScoreAdapter through a safe call; a null adapter would silently get no click
        // listener.
        initView()
        initListener()
        observeData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            EventBus.getDefault().unregister(this)
        } else {
            EventBus.getDefault().register(this)
            // Redraws the score rows on re-show, since other pages may have changed the scores
            // while this one was hidden.
            categoryScoreAdapter?.refreshView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // With no arguments the map stays empty and initRectifyPersonIdFirstIn is never called.
        arguments?.let {
            // A missing load_type reads as 0 and takes the new-report branch.
            val loadType = it.getInt("load_type", 0)
            when (loadType) {
                2, 3, 53 -> {
                    // These load types require a serialized draft under KEY_PATROL_REPORT_DRAFT;
                    // the non-null cast fails without it.
                    val patrolReportUploadModel = arguments?.getSerializable("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                    // Replaces the map instance, so the adapter built later in initView reads the
                    // draft's items.
                    additionInfoItemMap = patrolDetailsVm.buildAddInfoMapFromDraft(patrolReportUploadModel)
                    // LinkedHashMap extends HashMap, so the ViewModel holds the same instance with
                    // its insertion order.
                    patrolDetailsVm.additionInfoItemMap = additionInfoItemMap
                }
                else -> {
                    //新建取默认值
                   val addinfo = AdditionInfo()
                    // Fills the existing map from a default AdditionInfo instead of replacing it.
                    additionInfoItemMap.putAll( patrolDetailsVm.buildAddInfoMap(addinfo))
                    patrolDetailsVm.additionInfoItemMap = additionInfoItemMap
                }
            }
            //初始化默认整改人 / 驳回上次默认已选整改人
            patrolDetailsVm.initRectifyPersonIdFirstIn(loadType)

        }
    }

    private fun initView() {
        val notifierChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view)
        // A blank or null currentTaskId means no task, so notifiers can be removed freely. With a
        // task, the widget is read-only for removal and add-only.
        if (TextUtils.isEmpty(patrolDetailsVm.patrolScoreModel?.currentTaskId)) {
            notifierChooseWidget.editAble = true
        } else {
            //所有巡店业务，在有任务的情况下只能添加不能删除默认人员
            notifierChooseWidget.editAble = false
        }
        //仅在有任务的情况下只能添加人员
        notifierChooseWidget.addOnly = !TextUtils.isEmpty(patrolDetailsVm.patrolScoreModel?.currentTaskId)
        //默认是非处理整改巡店，隐藏指定整改人选择View
        val assignRectifierLay = requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay)
        // refreshNotifierLay, called at the end of initView, sets this layout and the tip button
        // again from the score list, so these early settings only hold until then.
        assignRectifierLay.visibility = View.GONE
        if (!patrolDetailsVm.isProcessPatrol) {
            val rectifyPersonChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)
            // Outside process patrols a report has at most one rectify person, which matches the
            // single-choice selector opened in selectPerson.
            rectifyPersonChooseWidget.setMaxCount(1)
            //非处理整改，隐藏指定整改人View
            assignRectifierLay.visibility = View.GONE

            requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip).visibility = View.GONE//处理整改提示，去掉
        } else {
            //指定整改人
            val rectifierChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view)
            // Assigned rectifiers can be removed but not added here; removal goes through the
            // confirm dialog set up in initListener.
            rectifierChooseWidget.editAble = true
            rectifierChooseWidget.addable = false

            rectifierChooseWidget.needUpdate = false
        }
        // Row 0 is always the template score and the rest follow the category map's iteration
        // order; the click listener depends on this. For example, with a template and three
        // categories there are four rows, and tapping row 2 opens categoryScoreFrag.
        val mList: ArrayList<TemplatePatrolScoreModel> = ArrayList()
        // Requires patrolScoreModel to be non-null, or the cast fails.
        mList.add(patrolDetailsVm.patrolScoreModel as TemplatePatrolScoreModel)
        mList.addAll(ArrayList(patrolDetailsVm.patrolScoreVmList.values))
        categoryScoreAdapter = CategoryScoreAdapter(context, mList)
        requireView().findViewById<PlainListView>(R.id.cs_list_view).setPlainAdapter(categoryScoreAdapter!!)

        // The adapter gets a new list holding the same item objects as the map; keys added to the
        // map later are not seen by it.
        val addInfoList = ArrayList<AdditionInfoItem>(additionInfoItemMap.values)
        additionInfoAdapter = AdditionInfoAdapter(context, addInfoList)
        requireView().findViewById<PlainListView>(R.id.si_list_view).setPlainAdapter(additionInfoAdapter!!)
        refreshNotifierLay()
    }

    private fun initListener() {
        // 处整改 点击提示
        requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip).setOnClickListener {
            // Tapping the tip again closes an open popup instead of stacking another one.
            if (processRectifyPopup?.isShowing == true) {
                processRectifyPopup?.dismiss()
            } else {
                // The popup is created once and reused, while its content TextView is rebuilt on
                // each show.
                if (processRectifyPopup == null) {
                    processRectifyPopup = PopupWindow(requireContext())
                    processRectifyPopup?.isOutsideTouchable = true
                }
                val textView = TextView(requireContext()).also {
                    it.textColor = ContextCompat.getColor(requireContext(), R.color.white)
                    it.horizontalPadding = dip2px(10f)
                    it.text = getString(R.string.str_process_rectify_tip)
                }
                processRectifyPopup?.contentView = textView

                // Anchored below the tip button, centred on it.
                PopupWindowCompat.showAsDropDown(processRectifyPopup!!,
                    requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip), 0, 0, Gravity.CENTER)
            }
        }
        //分类得分点击事件
        categoryScoreAdapter?.setOnItemClickListener(object : PlainListView.OnItemClickListener {
            override fun onItemClick(view: View, item: Any?, position: Int) {
            if (position != 0) {
                // Posts a page key to the shared LiveData; any index other than 0 is a category
                // row.
                patrolDetailsVm.currentFragData.value = "categoryScoreFrag"
            } else {
                patrolDetailsVm.currentFragData.value = "templateScoreFrag"
            }
            }
        })
        val notifierChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view)
        notifierChooseWidget.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                // Only people added by the user are sent as preselected, because fixed persons are
                // added back when the result arrives. For example, notifiers [a,b,c] with fixed
                // [a] sends [b,c].
                val notifiers: MutableList<String> = ArrayList()
                notifiers.addAll(patrolDetailsVm.notifiers)
                notifiers.removeAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                val intent = Intent(activity, UserSelectorActivity::class.java)
                // Posted sticky before starting the activity, so the selector can still receive
                // the request after it subscribes.
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(SelectorRequestParam(notifiers, requestCode = REQ_NOTIFIER,requestClassName = TAG)))
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // The widget's position is used as an index into notifiers, so the widget must
                // show people in the list's order.
                patrolDetailsVm.notifiers.removeAt(position)
                refreshNotifierView()
            }
        })
        val rectifyPersonChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)
        rectifyPersonChooseWidget.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                selectPerson()
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // Same index rule as for notifiers: the position must match the order of
                // rectifiers.
                patrolDetailsVm.rectifiers.removeAt(position)
                refreshRectifyPersonView()
            }
        })
        val rectifierChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view)
        rectifierChooseWidget.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            // Adding is disabled for assigned rectifiers; the list is filled elsewhere through the
            // ViewModel.
            override fun addPerson() {}
            override fun onPersonDelet(position: Int, uuid: String) {
                MyDialog.comfirm(activity, getString(R.string.notify), getString(R.string.str_default_rectifier_tip), object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag != LEFT) {//只有点击确定按键删除
                            val s = patrolDetailsVm.assignRectifiers.removeAt(position)
                            patrolDetailsVm.deleteAssignRectifier(s) //删除对应得分项中的选中指定整改人
                            refreshAssignRectifierView()
                        }
                    }
                })
            }
        })
        // Not sticky, so only subscribers registered at this moment refresh their scores.
        EventBus.getDefault().post(ScoreChangeEvent()) //刷新小page得分数据
    }

    /**
     * 观察数据
     */
    private fun observeData() {
        //监听处理整改人员
        patrolDetailsVm.processRectifiers.observe(viewLifecycleOwner, object : Observer<List<String>?> {
            // The observer is tied to this view, so it keeps firing while the fragment is hidden
            // and is removed when the view is destroyed.
            override fun onChanged(rectifierIds: List<String>?) {
                // Runs only when customizedConfig is exactly false; a null value skips it.
                if (patrolDetailsVm.customizedConfig.value == false) {
                    //未订制时，加入处理整改人
                    patrolDetailsVm.rectifiers.addAll(rectifierIds!!)
                    refreshRectifyPersonView()
                }
            }
        })
    }

    /**
     * 刷新列表，选择人员（包括检查人员、整改人员）都用这个方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {
        // isVisible is false while hidden or detached, and results addressed to another
        // requestClassName are ignored, so selector results go only to the page that asked for
        // them.
        if (isVisible&&event.param.requestClassName== TAG) {//消息发送给了正确的请求类
            val param = event.param.copy()
            //回调数据处理
            when (param.requestCode) {
                REQ_RECTIFIER -> {
                    val reporters: MutableList<String> = ArrayList()
                    // Replaces the rectifier list with the selected leaf ids in the order the
                    // selector returns them.
                    reporters.addAll(param.rootNode.selectedLeaveNodeIdList)
                    patrolDetailsVm.rectifiers.clear()
                    patrolDetailsVm.rectifiers.addAll(reporters)
                    refreshRectifyPersonView()
                }
                REQ_NOTIFIER -> {
                    patrolDetailsVm.notifiers.clear()
                    // Rebuilds notifiers with fixed persons first and then newly checked ids,
                    // skipping any already present. For example, fixed [a] and checked [a,b] gives
                    // [a,b].
                    patrolDetailsVm.notifiers.addAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())
                    val checked = param.rootNode.selectedLeaveNodeIdList
                    for (p in checked) {
                        if (!patrolDetailsVm.notifiers.contains(p)) {//这边过滤默认人员
                            patrolDetailsVm.notifiers.add(p)
                        }
                    }
                    refreshNotifierView()
                }
                REQ_RECTIFY_PERSON -> {
                    // In single-choice mode the root node is the chosen user. A null id or name is
                    // stored as "", both as a myNameMap key and as a rectifier entry.
                    val userNode = param.rootNode
                    patrolDetailsVm.rectifiers.clear()
                    patrolDetailsVm.myNameMap[userNode.nodeId?:""] = (userNode.nodeName?:"")
                    patrolDetailsVm.rectifiers.add(userNode.nodeId?:"")
                    refreshRectifyPersonView()
                }
            }
        }
    }

    private fun selectPerson() {
        if (!patrolDetailsVm.isProcessPatrol) {//只有不是处整改巡店才限制是店长选择
            // A null store means no manager preselection and no store filter, since both steps are
            // skipped.
            val store = DataManager.instance.findStoreInAllStoreMap(patrolDetailsVm.storeId)
            val intent = Intent(context, UserSelectorActivity::class.java)
            //设置过滤参数
            val fp: UserSelectorActivity.UserSlectorFilterParam = UserSelectorActivity.UserSlectorFilterParam()
            //默认选中店长
            val preSelected = if(store?.storeManagerId==null) emptyList () else listOf(store.storeManagerId!!)
            //只能选自己门店
            store?.id?.let {
                fp.storeIdsToFilterUser = arrayListOf(it)
            }
            fp.singleChoose = true //限单选
            fp.authorityCode = "patrol_report_manager" //拥有巡店功能权限的

            EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(preSelected, fp, REQ_RECTIFY_PERSON,
                requestClassName = TAG))) //传递通讯录的数据
            startActivity(intent)
        } else {
            val intent = Intent(context, UserSelectorActivity::class.java)
            val fp: UserSelectorActivity.UserSlectorFilterParam = UserSelectorActivity.UserSlectorFilterParam()
            fp.singleChoose = false //不限制多选
            fp.authorityCode = "patrol_report_manager" //拥有巡店功能权限的
            //只能选自己门店
            fp.storeIdsToFilterUser = arrayListOf( patrolDetailsVm.storeId)
            // Process patrols preselect the current rectifiers and allow several choices within
            // the ViewModel's store.
            EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(patrolDetailsVm.rectifiers, fp,
                REQ_RECTIFIER, requestClassName = TAG)))
            startActivity(intent)
        }
    }



    /**
     * 刷新指定整改人的View
     */
    fun refreshAssignRectifierView() {
        val assignRectifierLay = requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay)
        // The row is shown only while at least one assigned rectifier exists.
        assignRectifierLay.visibility = if (patrolDetailsVm.assignRectifiers.isEmpty()) View.GONE else View.VISIBLE
        val assignRectifierWidget = requireView().findViewById<PersonChooseWidget>(R.id.assign_rectifier_view)
        assignRectifierWidget.setChoosedPersons(patrolDetailsVm.assignRectifiers)
    }

    /**
     * 有没有得分项决定检察人、整改人显示与否
     */
    private fun refreshNotifierLay() {
        // The notifier and rectify-person rows depend on a non-empty score list; a null model or
        // null list counts as empty.
        setGone(requireView().findViewById<LinearLayout>(R.id.notifier_lay), patrolDetailsVm.patrolScoreModel?.patrolScoreList?.isNotEmpty() ==true  )
        setGone(requireView().findViewById<LinearLayout>(R.id.rectify_person_choose_lay), patrolDetailsVm.patrolScoreModel?.patrolScoreList?.isNotEmpty() ==true  )
        // True only in a process patrol that also has score items.
        val showProcessRectify = if (patrolDetailsVm.isProcessPatrol) patrolDetailsVm.patrolScoreModel?.patrolScoreList?.isNotEmpty() ==true  else false
        setGone(requireView().findViewById<LinearLayout>(R.id.assign_rectifier_lay), showProcessRectify) //指定整改
        setGone(requireView().findViewById<ImageButton>(R.id.iv_rectifier_tip), showProcessRectify) //处整改提示
        //指定整改人数据
        if (showProcessRectify){
            refreshAssignRectifierView()
        }
        refreshNotifierView()
        refreshRectifyPersonView()
    }

    private fun refreshNotifierView() {
        val notifierChooseWidget = requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view)
        // Fixed persons come from handlers and are set before the chosen notifiers, which
        // REQ_NOTIFIER relies on when it reads getFixedPersons.
        notifierChooseWidget.trySetFixedPersons(patrolDetailsVm.handlers)
        notifierChooseWidget.setChoosedPersons(patrolDetailsVm.notifiers)
    }

    fun refreshRectifyPersonView() {
        requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setChoosedPersons(patrolDetailsVm.rectifiers)
    }

    /**
     * 刷新整改人，同时刷新指定整改人
     */
    fun refreshRectifiers() {
        // Same redraw as refreshRectifyPersonView, followed by the assigned-rectifier row and its
        // visibility.
        requireView().findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view).setChoosedPersons(patrolDetailsVm.rectifiers)
        refreshAssignRectifierView()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. This path appends the picked id rather than replacing the
        // list as the event path for REQ_RECTIFY_PERSON does, and it caches the returned name in
        // myNameMap.
        if (Activity.RESULT_OK == resultCode ) {
            if (requestCode == REQ_RECTIFY_PERSON){
                val personName = data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_ID)
                if (personName != null) {
                    patrolDetailsVm.myNameMap[personName] = ( data?.getStringExtra(PersonSelectionFragment.SELECTION_PERSON_NAME)?:"")
                    patrolDetailsVm.rectifiers.add(personName)
                }
                // The widget is redrawn even when no id came back.
                refreshRectifyPersonView()
            }
        }
    }
}

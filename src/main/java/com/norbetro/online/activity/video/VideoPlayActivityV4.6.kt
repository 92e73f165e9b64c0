package com.norbetro.online.activity.video

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(),
    VideoBaseFragmentV2.CaptureListener,
    PatrolScoreListListener,
    PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    var loadType: Int = 0
    private var totalScoreHashMap = HashMap<String, PatrolScoreListItem>()
    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null
    var patrolScoreList = ArrayList<PatrolScoreListItem>()
    var currentNodeList = ArrayList<PatrolTemplateNode>()
    private var handlers = ArrayList<String>()
    private var notifierIdList = ArrayList<String>()
    var rectifiers = ArrayList<String>() // 可选整治人id
    private var currentStore: StoreModel? = null
    private var totalNodeMap = HashMap<String, PatrolTemplateNode>()
    private val aLock = Object()
    var draftModel: PatrolReportUploadModel? = null
    var storeId: String? = null
    val myNameMap = HashMap<String, String>()

    private fun initRectifyPersonIdFirstIn(updateType: Int) {

        // Update types 2, 3, 7, 53 and 57 never get the store manager pre-filled.
        if (updateType != 2 && updateType != 3 && updateType != 7 && updateType != 53 && updateType != 57) {
            // 首次上来填充可选整治人数据
            // 流程稽查不用默认添加自己
            if (isSupportProcessPatrol()) {
                return
            }
            currentStore?.storeManagerId?.let {
                // 如果整治人里面本身就有相机自己，那么就不重新添加了
                val myUserName = DataManager.getInstance().findContactByUUid(it).nickname ?: ""
                // The manager is added only if the contact has a non-empty nickname; the name is
                // also stored in myNameMap.
                if (!TextUtils.isEmpty(myUserName)) {
                    // Keeps rectifiers free of a second copy of the manager.
                    if (!rectifiers.contains(it)) {
                        rectifiers.add(it)
                    }
                    myNameMap.put(it, myUserName)
                }
            }
        }
    }

    /**
     * 刷新需要被通知的人
     */
    private fun refreshNotifierView() {
        mainScope.launch {
            // Fixed handlers and chosen notifiers are applied together under aLock.
            synchronized(aLock) {
                (findViewById<PersonChooseWidget>(R.id.notifier_choose_view)).trySetFixedPersons(handlers)
                (findViewById<PersonChooseWidget>(R.id.notifier_choose_view)).setChoosedPersons(
                    notifierIdList
                )
            }
        }
    }

    fun refreshRectifyPersonView() {
        // Posting defers the update to the layout's UI queue.
        findViewById<LinearLayout>(R.id.rectify_person_choose_lay)?.post {
            findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
        }
    }

    /**
     * 判断是否启动了流程报备，如果开启了，就需要先报备
     */
    private fun getPatrolProcessInstance() {
        // 流程巡检未支持，直接返回
        if (!PatrolProcessManager.processInspectionCommon) {
            return
        }
        // If there is a draft without a processInstanceId, no request is made.
        if (draftModel == null) {
            // 没有草稿，就按门店调用 patrolProcessInstanceByStore
            storeId?.let {
                lifecycleScope.launch {
                    patrolProcessInstanceByStore(it, this@VideoPlayActivityV4)
                }
            }
        } else {
            draftModel?.let {
                // 有草稿，就按草稿的流程实例 id 获取
                it.processInstanceId?.let {
                    lifecycleScope.launch {
                        patrolProcessInstanceByDraft(
                            it,
                            this@VideoPlayActivityV4
                        )
                    }
                }
            }
        }
    }

    fun showRetryDialog() {
        MyDialog.comfirm(
            this,
            "",
            getString(R.string.str_start_process_patrol_fail),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    // The left button leaves the patrol, and any other button requests the process
                    // instance again.
                    if (tag == LEFT) {
                        finish()
                    } else {
                        getPatrolProcessInstance()
                    }
                }
            }).apply {
            // The dialog cannot be cancelled, so the user has to choose exit or retry.
            this?.setCancelable(false)
            this?.hideTitle()
            this?.setLeftTxt(getString(R.string.str_exit_patrol))
            this?.setRightTxt(getString(R.string.str_start_process_patrol_retry))
        }
    }

    /**
     * 更新流程整治人员信息
     */
    suspend fun updateProcessRectifiers(processInstanceId: String) {
        // The request runs on the IO dispatcher. The view update below is posted, so it runs on
        // the UI thread.
        val resultData = withContext(Dispatchers.IO) {
            RetrofitProvider.provideRectifiedListApi()
                .getProcessRectfiedPerson(processInstanceId)
        }
        // A null or failed result leaves rectifiers unchanged.
        if (resultData != null && resultData.isSucceed) {
            resultData.data?.let { list ->
                if (list.isNotEmpty()) {
                    list.forEach {
                        if (it.id != null) {
                            // Appends to the existing rectifiers, and ids that are null are
                            // skipped.
                            rectifiers.add(it.id!!)
                        }
                    }
                    findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.post {
                        findViewById<PersonChooseWidget>(R.id.rectify_person_choose_view)?.setChoosedPersons(rectifiers)
                    }
                }
            }
        }
    }

    /**
     * Follows only the first child at each level and returns the first node whose first child is
     * an item. It returns null if a node with no children is reached first.
     */
    private fun findSecondRoot(rootNode: PatrolTemplateNode): PatrolTemplateNode? {
        return if ((rootNode.children ?: emptyList()).isNotEmpty()) {
            if (rootNode.children!!.get(0).context?.isItem != true) {
                findSecondRoot(rootNode.children!!.get(0))
            } else {
                rootNode
            }
        } else {
            null
        }
    }

    /**
     * Walks up totalNodeMap through parentId and prepends each ancestor's name with " > ". For
     * parents G under R, it returns "R > G" and adds G and R to ancesIds. It stops at the first
     * parentId that is not in the map.
     */
    private fun getAncestorNamesAndIds(
        parentId: String?,
        currentRet: String?,
        ancesIds: HashSet<String>
    ): String {
        var tmpStr = currentRet
        if (totalNodeMap.containsKey(parentId)) {
            ancesIds.add(parentId ?: "")
            val parentNode = totalNodeMap.get(parentId)!!
            tmpStr = if (TextUtils.isEmpty(tmpStr)) {
                getAncestorNamesAndIds(parentNode.parentId, parentNode.context?.name, ancesIds)
            } else {
                getAncestorNamesAndIds(
                    parentNode.parentId,
                    "${parentNode.context?.name} > $tmpStr",
                    ancesIds
                )
            }
        }
        // Returns an empty string when parentId is not in the map.
        return tmpStr ?: ""
    }

    private fun chaneModeToCustom() {
        // The fragment gets the same loadType so both stay in step.
        loadType = 5
        videoPlayCombineFragment?.refreshLoadType(5)
        findViewById<LinearLayout>(R.id.video_status_lay).visibility = View.GONE
        // The extra layout and bottom buttons are shown only in portrait.
        if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            findViewById<LinearLayout>(R.id.other_lay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.VISIBLE
            refreshNotifierLay()
        }
        findViewById<TextView>(R.id.tv_show_details).text = ""
        findViewById<TextView>(R.id.tv_show_details).isClickable = false
        findViewById<ImageView>(R.id.iv_drawer_status).visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_lay).invalidate()
        // 隐藏模版
        findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
        // 隐藏时间轴
        videoPlayCombineFragment?.hideTimeRulerView()
    }

    /**
     * 全局刷新所有等级
     */
    private fun refreshAllGrade() {
        var sortedList = ArrayList<PatrolTemplateNode>()
        // Groups item nodes by parent. tmpPair keeps the groups in the order each parent is first
        // seen, so items A(p1), B(p2), C(p1) come out as A, C, B.
        var tmpPair: ArrayList<ArrayList<PatrolTemplateNode>> = ArrayList()
        var gradeMap = HashMap<String, ArrayList<PatrolTemplateNode>>()
        currentNodeList.forEach {
            // Items without a parentId all fall into one shared "ROOT" group.
            val parentId = it.context?.parentId ?: "ROOT"
            if (it.context?.isItem == true) {
                if (!gradeMap.containsKey(parentId)) {
                    val gradeList = ArrayList<PatrolTemplateNode>()
                    gradeMap.put(parentId, gradeList)
                    tmpPair.add(gradeList)
                }
                gradeMap.get(parentId)?.add(it)
            }
        }
        tmpPair.forEach {
            // 保持在父节点中的节点顺序
            it.forEach {
                sortedList.add(it)
            }
        }
        //将面板上的根据该列表重新刷新一遍
        patrolScoreList.clear()
        var ids = HashSet<String>()
        sortedList.forEach {
            var setIds = HashSet<String>()
            val ancestorStr = getAncestorNamesAndIds(it.parentId, "", setIds)
            setIds.add(it.id ?: "")
            // Items with no entry in totalScoreHashMap are left out of the panel list.
            if (totalScoreHashMap.containsKey(it.id)) {
                var patrolScoreItem = totalScoreHashMap.get(it.id)!!
                patrolScoreItem.ancestorsNames = ancestorStr
                patrolScoreItem.ancestorsSet = setIds
                // sortedList is grouped by parent, so only the first item of each parent group is
                // marked true.
                patrolScoreItem.isFirstOfSameAncestor = !ids.contains(it.parentId ?: "")
                ids.add(it.parentId ?: "")
                patrolScoreList.add(patrolScoreItem)
            }
        }
        findViewById<PatrolScoreListV2>(R.id.ps_list_view).setData(patrolScoreList)
    }
}

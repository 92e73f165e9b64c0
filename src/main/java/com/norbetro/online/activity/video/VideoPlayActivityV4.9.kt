package com.norbetro.online.activity.video

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.activity.CaptureScoreActivityV2
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.event.CaptureParam
import com.norbetro.online.event.CaptureScoreRequestEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.setGone
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.widget.patrol.PatrolScoreIllustrateView
import com.norbetro.online.widget.preferenceview.PreferenceTxt2
import com.norbetro.online.widget.video.VideoControlMain
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    private var currentStore: StoreModel? = null
    internal var currentTaskId: String? = null
    private var currentTemplate: PatrolTemplateModel? = null
    //草稿
    internal var draftModel: PatrolReportUploadModel? = null
    internal var loadType = 0

    private var patrolScorePopup: PatrolScoreIllustrateView? = null

    internal var processInstance: PatrolProcessInstanceBean? = null

    internal var patrolScoreList: ArrayList<PatrolScoreListItem> = ArrayList()

    /**
     * Keyed by template node id, and consulted before scoreList when building custom items.
     */
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()

    /**
     * Stays "UN_DEFINE" until set. It is copied into new score items and into the capture request.
     */
    private var markStrategy = "UN_DEFINE"

    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    private val dutyPersons = ArrayList<String>()

    /**
     * Returns the score item for a custom regulation: a deepClone of the cached entry if its id is
     * in totalScoreHashMap, else the scoreList entry with the same templateNodeId, else a new item
     * appended to scoreList. scoreList never gains a second entry for the same id here.
     */
    private fun updateCustomRegulationList(parentItem: PatrolScoreListItem, customNodeModel: PatrolScoreRegulation, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem? {
        //当缓存中存在时，直接取缓存中的对象返回
        if (totalScoreHashMap.containsKey(customNodeModel.id)) {
            // In both methods a node id found in totalScoreHashMap takes priority over an entry
            // already in scoreList. The returned object is then the deepClone result, not the
            // matching list entry, and displayMode is set only on that result.
            val cloneDataItem = deepClone(totalScoreHashMap[customNodeModel.id]) as PatrolScoreListItem?
            cloneDataItem?.displayMode = 1
            var result = false
            for (item in scoreList) {
                if (item.templateNodeId.equals(customNodeModel.id)) {
                    result = true
                    break
                }
            }
            if (!result) {
                scoreList.add(cloneDataItem!!)
            }
            return cloneDataItem
        } else {
            var result: PatrolScoreListItem? = null
            for (item in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    result = item
                    break
                }
            }
            if (result == null) {
                result = PatrolScoreListItem()
                result.customePatrol = true
                result.templateNodeId = customNodeModel.id
                result.patrolScoreName = customNodeModel.name
                result.parentId = customNodeModel.nodeId
                // The threshold comes from parentItem, whereas updateCustomPatrolScoreList reads
                // it from the node itself.
                result.rectifyThreshold = parentItem.rectifyThreshold
                result.markStrategy = markStrategy
                // A null score gives a total of 0.
                result.totalScore = customNodeModel.score?.toFloat() ?: 0f//巡检项总分
                result.hasProblem = 0
                result.rule = true
                scoreList.add(result)
            }
            return result
        }
    }

    /**
     * Same lookup order as updateCustomRegulationList, but a new item copies many more node fields
     * and starts with an empty detailRegulations list.
     */
    private fun updateCustomPatrolScoreList(customNodeModel: PatrolScoreCustomSimpleNode, scoreList: ArrayList<PatrolScoreListItem>): PatrolScoreListItem? {
        if (totalScoreHashMap.containsKey(customNodeModel.id)) {
            val cloneDataItem = deepClone(totalScoreHashMap[customNodeModel.id]) as PatrolScoreListItem?
            cloneDataItem?.displayMode = 1
            var result = false
            for (item in scoreList) {
                if (item.templateNodeId.equals(customNodeModel.id)) {
                    result = true
                    break
                }
            }
            if (!result) {
                scoreList.add(cloneDataItem!!)
            }
            return cloneDataItem
        } else {
            var result: PatrolScoreListItem? = null
            for (item in scoreList) {
                if (item.templateNodeId == customNodeModel.id) {
                    result = item
                    break
                }
            }
            if (result == null) {
                result = PatrolScoreListItem()
                result.customePatrol = true
                result.templateNodeId = customNodeModel.id
                result.patrolScoreName = customNodeModel.name
                result.parentId = customNodeModel.parentId
                result.rectifyThreshold = customNodeModel.rectifyThreshold
                result.markStrategy = markStrategy
                result.totalScore = customNodeModel.score.toFloat()//巡检项总分
                result.hasProblem = 0
                result.standardPictures=customNodeModel.standardPictures
                result.detailRegulations = ArrayList()
                result.nodeScoreType = customNodeModel.nodeScoreType
                result.patrolStoreImage = customNodeModel.patrolStoreImage
                result.relDutyPerson = customNodeModel.relDutyPerson
                result.importance = customNodeModel.importance
                result.allowExceedLimit = customNodeModel.allowExceedLimit
                result.dutyPerson = customNodeModel.dutyPerson
                scoreList.add(result)
            }
            return result
        }
    }

    private fun jumpPatrolPicScore(captureItem: PatrolReportPicModel, selectedItems: List<PatrolScoreListItem>? = null) {
        val param = CaptureParam()
        param.dutyPersons = dutyPersons
        val list = ArrayList<PatrolScoreListItem>()
        for (item in patrolScoreList) {
            // Captures are cleared on the clones only, so the capture request carries the scoring
            // structure without the items' existing captures.
            val clone = deepClone(item) as PatrolScoreListItem
            // DETAIL_RULES_SUM items keep captures per regulation, so those lists are cleared
            // instead of the item's own list.
            if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                clone.detailRegulations?.forEach { regulationItem ->
                    regulationItem.captureList.clear()
                }
            } else {
                clone.captureList.clear()
            }
            list.add(clone)
        }

        param.storeId = currentStore?.id
        param.patrolType = getPatrolType()
        // Equals list.size, since every item is cloned into list.
        param.patrolItemCount = patrolScoreList.size
        param.markStrategy = markStrategy
        param.captureModel = captureItem
        param.captureModelList=arrayListOf(captureItem)
        param.patrolScoreList = list
        param.templateId = currentTemplate?.id ?: ""
        param.selectedItems = selectedItems
        param.processPatrol = isSupportProcessPatrol()
        // Posted sticky and before the activity starts, so CaptureScoreActivityV2 can pick up the
        // event after it is created.
        EventBus.getDefault().postSticky(CaptureScoreRequestEvent(param))
        //300为拍照评分页面的请求码
        AnkoInternals.internalStartActivityForResult(this, CaptureScoreActivityV2::class.java, 300, arrayOf())
    }

    private fun initVideoLay() {
        videoPlayCombineFragment = VideoCombineFragmentV2()
        // Both this activity and the VideoControlMain widget listen to the same status object.
        videoPlayCombineFragment?.myVideoStatus?.registForVideoStatus(this)
        videoPlayCombineFragment?.setScreenChangeCbk(this)//设置视频框全屏回调
        videoPlayCombineFragment?.setVpfCaptureLis(this)
        videoPlayCombineFragment?.myVideoStatus?.registForVideoStatus(findViewById<VideoControlMain>(R.id.video_control_main))
        // The control widget sends PTZ commands straight to the fragment, so the fragment must be
        // created before this call.
        findViewById<VideoControlMain>(R.id.video_control_main).setPtzLis(videoPlayCombineFragment!! as PtzInterFace)
        findViewById<VideoControlMain>(R.id.video_control_main).setVideoStatus(videoPlayCombineFragment?.myVideoStatus!!)
        supportFragmentManager.beginTransaction().apply {
            add(com.kunteng.eye.R.id.frag_lay, videoPlayCombineFragment!!)
            commit()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.e("_______________", "orient = " + newConfig.orientation)
        super.onConfigurationChanged(newConfig)
        changView()
    }

    /**
     * Landscape goes full screen with only the video and scroll buttons. The score popup is
     * dismissed because its panels are hidden. Portrait restores the panels and refreshes the
     * notifier layout.
     */
    private fun changView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true)
            hideOtherView()
            findViewById<ImageView>(R.id.go_to_top).setGone(false)
            findViewById<ImageView>(R.id.go_to_bottom).setGone(false)
            if (patrolScorePopup?.isShowing == true) {
                patrolScorePopup?.dismiss()
            }
            videoPlayCombineFragment?.horMode()
        } else {
            fullscreen(false)
            showOtherView()
            videoPlayCombineFragment?.verMode()
            refreshNotifierLay()
        }
    }

    /**显示其他相关view*/
    private fun showOtherView() {
        // With loadType 8 the panels stay hidden even in portrait, and the template widget is
        // hidden too.
        if (loadType == 8) {
            //等同不显示
            findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.GONE
            findViewById<PreferenceTxt2>(R.id.template_widget)?.visibility=View.GONE
        } else {
            findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.VISIBLE
        }


    }

    /**隐藏其他相关view*/
    private fun hideOtherView() {
        findViewById<LinearLayout>(R.id.bottom_btn_lay)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_lay)?.visibility = View.GONE
    }

    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        } else {
            val lp = window.attributes
            // Clears only FLAG_FULLSCREEN and keeps the other window flags. Reassigning attributes
            // applies the change.
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
            //取消全屏设置
        }
    }

    /**全屏下按返回键，需变回半屏，半屏下则finish*/
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Forcing portrait leaves full screen. Resetting to UNSPECIFIED right after lets the
            // sensor rotate the screen again.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED//恢复自动转向
        } else {
            // With scores entered, leaving needs confirmation. The left button does nothing and
            // keeps the screen open.
            if (patrolScoreList.size > 0) {
                CommonWarningDialog.Builder(this).setStrs(resources.getString(R.string.notify),
                        resources.getString(R.string.is_not_exit_currt_ht),
                        resources.getString(R.string.btn_canel),
                        resources.getString(R.string.btn_confirm)).setLis(object : CommonWarningDialog.CommonWarningClickListener {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        needDeleteProcessInstance()
                        finish()
                    }
                }).create().show()
            } else {
                needDeleteProcessInstance()
                finish()
            }
        }
    }

    private fun needDeleteProcessInstance() {
        //进行流程巡检
        if (PatrolProcessManager.processInspectionCommon && draftModel == null && currentTaskId == null) {
            processInstance?.id?.let { PatrolProcessManager.deleteInstanceAsync(it) }
        }
    }
}

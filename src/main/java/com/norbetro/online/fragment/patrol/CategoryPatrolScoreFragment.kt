/*
 * Shows a patrol's customized scoring templates, attaches captured photos and videos to score
 * items, and lets the user assign a rectifier to an item. onViewCreated takes the activity-scoped
 * PatrolDetailsVm, then loadTemplateNodes fetches templates off the main thread before initData,
 * initView and initListener run in that order. Results come back from other screens in two ways:
 * EventBus events for media, gallery picks and the user selector, and onActivityResult for
 * multi-select and picture edits. doScoreCapture and onMenuClick must run first, because they set
 * scoreItemId, photoType and selectItemView, which those later results read.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.adapter.patrol.NewCategoryScoreAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.config.AppConfig
import com.norbetro.online.constant.MediaType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.NetFileDownloader
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivideStrWithExceptionStr2
import com.norbetro.online.util.longToString
import com.norbetro.online.viewmodel.PatrolDetailsVm
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import com.norbetro.online.widget.popup.TipPopupWindow
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.frag_categorypatrolscore.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class CategoryPatrolScoreFragment : BaseFragment() , TakePhotoListener, PatrolMenuListener {
    /**
     * Assigned in onViewCreated; touching it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var patrolDetailsVm: PatrolDetailsVm
    /**
     * photoType is compared against this; only this value makes uploaded media attach to a score
     * item.
     */
    var TYPE_SCORE_ITEM: Int = 0
    /**
     * Set by doScoreCapture and matched against each score node's templateNodeId when uploaded
     * media is attached.
     */
    var scoreItemId: String? = null
    var adapter: NewCategoryScoreAdapter? = null
    /**
     * Remembered when the menu entry is tapped, so onUserChosen knows which item gets the chosen
     * rectifier.
     */
    private var selectItemView: PatrolScoreItemV2? = null
    var categoryPatrolScore: ArrayList<AdditionInfoItem>? = null

    /**
     * A single thread runs uploads one at a time in submission order; it is shut down in
     * onDestroy.
     */
    private var netWorkThread: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onDestroy() {
        super.onDestroy()
        netWorkThread.shutdown()
    }


    var templateList : ArrayList<PatrolTemplateModel> = arrayListOf()
    /**
     * Keyed by template id. linkedMapOf keeps insertion order, so the adapter lists templates in
     * the order they were built.
     */
    var patrolScoreVmList : HashMap<String, TemplatePatrolScoreModel> = linkedMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with onHiddenChanged, which unregisters on hide and re-registers
        // on show, and with onDestroyView.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_categorypatrolscore, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity shares one view model with every other fragment of the same
        // activity.
        patrolDetailsVm = ViewModelProvider(requireActivity()).get(PatrolDetailsVm::class.java)
        loadTemplateNodes()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            EventBus.getDefault().unregister(this)
        } else {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            // Rebinds the header from the view model each time the fragment is shown again.
            template_widget.setData(patrolDetailsVm.patrolScoreModel as? TemplatePatrolScoreModel)
        }
    }


    companion object {
        const val TAG = "CategoryPatrolScoreFragment"
        private const val REQ_ASSIGN_RECTIFIER = 0x1f8
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun loadTemplateNodes() {
        // lifecycleScope cancels this work when the fragment is destroyed. The blocking request
        // runs on IO, and the dialog and view setup resume on the main thread.
        lifecycleScope.launch {
            showWaitDialog()
            withContext(Dispatchers.IO) {
                getCategoryTemplates()
            }
            cancleDialog()
            initAfterTemplatePrepare()
        }
    }

    /**
     * Blocking call that must run off the main thread. templateList is cleared only on a
     * successful response, so a failure or exception leaves the previous contents.
     */
    fun getCategoryTemplates() {

        val customizedTemplates = RetrofitManager.retrofitService.customizedTemplates

        try {
            val listResponse = customizedTemplates.execute()
            val resp = RetrofitManager.transFormer(listResponse)
           if (resp.isSucceed) {
               templateList.clear()
               val dataObject: List<PatrolTemplateModel> = resp.data as List<PatrolTemplateModel>?
                       ?: emptyList()
               templateList.addAll(dataObject)
           }
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * initView reads the patrolScoreVmList that initData fills, so this order must hold.
     */
    fun initAfterTemplatePrepare(){
        initData()
        initView()
        initListener()
    }



    /**
     * Downloads every picture in picCustomizedMap to the draft cache as "<uuid>.jpg". It then
     * points imgUrl at the local file and refreshes the adapter on the UI thread.
     */
    private fun downloadPics() {
        doAsync {
            val files = arrayListOf<NetFileDownloader.FileDownloadModel>()
            patrolDetailsVm.picCustomizedMap.entries.forEach {
                val fileModel = NetFileDownloader.FileDownloadModel()
                fileModel.fileLocalUrl = FileHelper.getPatrolDraftCacheDir( it.value.uuid + ".jpg")
                fileModel.filePublicUrl = it.value.imgUrl
                fileModel.fileUID = it.value.uuid
                files.add(fileModel)
            }

            NetFileDownloader.downloadFiles(files)

            files.forEach {
                // Only entries whose map key equals the picture's uuid are rewritten.
                if(patrolDetailsVm.picCustomizedMap.containsKey(it.fileUID)){
                    patrolDetailsVm.picCustomizedMap[it.fileUID]?.imgUrl = it.fileLocalUrl // 下载成功与否都得刷新一次
                }
            }

            uiThread {
                adapter?.refreshContent()
            }
        }
    }

    private fun initData() {
        // A missing key yields 0, so integer is null only when there are no arguments.
        val integer: Int? = arguments?.getInt(
            "load_type",
            0
        )
        if(integer == null)
            return

        when(integer){
            // Types 0, 51, 1 and 52 build fresh models from each template. Types 2, 3 and 53
            // rebuild from a saved draft. Any other value leaves the list empty.
            0, 51, 1, 52 -> {
                templateList.forEach {
                    val templatePatrolScoreModel = patrolDetailsVm.buildCustomizedFromNew(integer, it.id, it.name, it)
                    // A template with a null id throws here, and templates sharing an id overwrite
                    // the earlier one.
                    patrolScoreVmList[it.id!!] = templatePatrolScoreModel
                    patrolDetailsVm.patrolScoreVmList.putAll(patrolScoreVmList)
                }

            }
            2, 3, 53 -> {
                // The cast to a non-null type throws if the draft argument is absent.
                var  model:PatrolReportUploadModel = arguments?.getSerializable("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                val buildScoreList = patrolDetailsVm.buildCustomizedTemplateFromDraft(integer, model, templateList)
                buildScoreList?.let {
                    patrolScoreVmList.putAll(it)
                    patrolDetailsVm.patrolScoreVmList.putAll(patrolScoreVmList)
                }
            }
        }

    }


    private fun initView(){
        val templatePatrolScoreModel = patrolDetailsVm.patrolScoreModel
        template_widget.setData(templatePatrolScoreModel as? TemplatePatrolScoreModel)
        // The adapter receives a copy of the values, so entries added to the map later do not
        // appear in it.
        adapter = NewCategoryScoreAdapter(activity, ArrayList(patrolScoreVmList.values), this, this)
        ps_list_view.setPlainAdapter(adapter!!)
    }


    private fun initListener() {

        // Writes the string into the view model's live data, which is the signal the view model's
        // observers receive.
        template_widget.setOnClickListener {patrolDetailsVm.currentFragData.value = "templateScoreFrag"}
    }

    fun refreshScoreItems(){
        ps_list_view.refreshView()
    }

    /**
     * Records the target node and mode before capture, because the media events arriving later
     * depend on both.
     */
    override fun doScoreCapture(scoreItemId: String) {
        this.scoreItemId = scoreItemId
        photoType = TYPE_SCORE_ITEM
        takePhoto()
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // Sticky, so VideoRecordV2 can read it after it starts. Recording is disabled with a
        // warning if any node matching scoreItemId fails checkVideoAble.
        val event: VideoRecordV2.VideoRecordRequestEvent = VideoRecordV2.VideoRecordRequestEvent()
        if(photoType == TYPE_SCORE_ITEM){
            patrolScoreVmList.values.forEach {
                it.patrolScoreList?.forEach {
                    if(it.templateNodeId == scoreItemId){
                        if(!it.checkVideoAble()){
                            event.recordAble = false
                            event.recordWarningTips = getString(R.string.str_only_one_video_allowed)

                        }
                    }
                }
            }
        }
        EventBus.getDefault().postSticky(event)
        context?.startActivity<VideoRecordV2>()

    }

    /**
     * 检验位置
     * @return  true是符合   false是不符合
     */
    private var locationFilterDistance = 500
    /**
     * Blocks the calling thread for three seconds while positioning runs, so it must not run on
     * the main thread. It returns false if the location, its address (empty or the literal
     * "null"), the last LatLng or the store is missing. Otherwise it returns true when the
     * distance is at most 500: for example 320 gives true and 501 gives false.
     */
    @Throws(InterruptedException::class)
    private fun checkLocatioin(): Boolean {
        // 开始定位
        BaiduLBSManager.getInstance().start()
        Thread.sleep(3000)

        // 停止定位
        BaiduLBSManager.getInstance().stop()

        val lastLatLng = BaiduLBSManager.getInstance().latLng
        val currentLocation = BaiduLBSManager.getInstance().getLocation()
        val storeModel = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)

        return if (currentLocation != null && !TextUtils.isEmpty(currentLocation.strAddr) && "null" != currentLocation.strAddr
            && lastLatLng != null &&
            storeModel != null) {

            val storeLatLng = LatLng(storeModel.latitude, storeModel.longitude)
            if(BaiduLBSManager.getDistance(lastLatLng, storeLatLng) <= locationFilterDistance){
                true
            } else {
                false
            }
        } else {
            false
        }

    }


    private fun uploadFile(filePath: String, type: Int = TYPE_SCORE_ITEM, mediaType : MediaType = MediaType.IMAGE, thumbnail : String? = null) {
        showWaitDialog(false)
        doAsync (null, netWorkThread) {
            // Progress is logged as 100·current/total with a "%" suffix; for example 512 of 2048
            // bytes logs 25%.
            val fileKey = OssHelper.getInstance().uploadImg(filePath.replace("file://", ""), mediaType.name){
                    _, currentSize, totalSize ->
                Log.e("---", "--- currentsize = $currentSize  totalsize = $totalSize percent= ${kotDivideStrWithExceptionStr2(100.0 * currentSize,
                        totalSize.toDouble(), "%")}")
            }
            uiThread {
                if(fileKey != null){
                    val picModel = PatrolReportPicModel()
                    picModel.uuid = UUID.randomUUID().toString()
                    if(mediaType == MediaType.VIDEO){
                        picModel.imgUrl = thumbnail
                        picModel.videoPath = filePath
                    }else{
                        picModel.imgUrl = filePath
                    }
                    picModel.mediaType = mediaType.name
                    picModel.imgUploadKey = fileKey
                    patrolDetailsVm.picUploadMap?.put(picModel.uuid, picModel)
                    if(type == TYPE_SCORE_ITEM){
                        patrolScoreVmList.values.forEach eachTemplate@{
                            val currentTemplateModel = it
                            it.patrolScoreList?.forEach terachScore@{
                                if(it.templateNodeId == scoreItemId){
                                    if(filePath != null){
                                        it.captureList.add(picModel)
                                    }
                                    val templateId = currentTemplateModel.templateId
                                    if(templateId != null){
                                        val itemView =
                                            adapter?.getItemView(templateId)
                                        itemView?.setData(currentTemplateModel)
                                    }
                                    // This exits only the current template's lambda, so the outer
                                    // forEach goes on with the next template.
                                    return@eachTemplate
                                }
                            }
                        }
                    }

                }else{
                    koToast(getString(R.string.str_upload_fail))
                }

                cancleDialog()
            }
        }

    }

    /**
     * Pairs paths and already-uploaded keys by index; lists of different lengths add nothing.
     * Empty lists still refresh the matching template's item view.
     */
    private fun afterUploadImages(filePathList: List<String>, fileKeyList: List<String>, type: Int = TYPE_SCORE_ITEM) {

        if(filePathList.size != fileKeyList.size){
            return
        }

        val picList = ArrayList<PatrolReportPicModel>()

        filePathList.forEachIndexed { position, s ->
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = s
            picModel.mediaType = MediaType.IMAGE.name
            picModel.imgUploadKey = fileKeyList[position]
            patrolDetailsVm.picUploadMap?.put(picModel.uuid, picModel)
            picList.add(picModel)
        }

        if(type == TYPE_SCORE_ITEM){
            patrolScoreVmList.values.forEach eachTemplate@{
                val currentTemplateModel = it
                it.patrolScoreList?.forEach terachScore@{
                    if(it.templateNodeId == scoreItemId){
                        it.captureList.addAll(picList)
                        val templateId = currentTemplateModel.templateId
                        if(templateId != null){
                            val itemView =
                                adapter?.getItemView(templateId)
                            itemView?.setData(currentTemplateModel)
                        }

                        return@eachTemplate
                    }
                }
            }
        }

    }


    /**
     * Stays TYPE_SCORE_ITEM unless changed; any other value registers the pictures without
     * attaching them to an item.
     */
    private var photoType = TYPE_SCORE_ITEM
    private val TYPE_TAKE_PHOTO = 1


    /**
     * Only images are handled here; their paths and keys come already uploaded by the gallery
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo){
        if(info.mediaType == MediaType.IMAGE){
            afterUploadImages(info.imgPathList?: emptyList(), info.fileKeyList?: emptyList(), photoType)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        // Events arriving while the fragment is not visible are dropped.
        if(!isVisible) return
        if(mediaInfo.mediaType == MediaType.IMAGE){
            // For an image a null imgPath throws; a video with no path falls back to an empty
            // string.
            uploadFile(mediaInfo.imgPath!!,  photoType , mediaInfo.mediaType)
        }else{
            uploadFile(mediaInfo.videoPath ?: "",  photoType , mediaInfo.mediaType, mediaInfo.thumbnail)
        }
        return
    }

    /**
     * 选择负责人
     * @param item
     */
    override fun onMenuClick(item: PatrolScoreItemV2) {
        // Anchors the popup to the item's menu icon.
        val v = item.findViewById<View>(com.kunteng.eye.R.id.iv_menu)
        //显示menu窗口
        val popWindow = TipPopupWindow(requireContext(), null)
        popWindow.showMenu(getString(R.string.str_assign_rectifier), false)
        popWindow.setOnClickListener(View.OnClickListener {
            selectItemView = item
            popWindow.dismiss()
            assignRectifier(item)
        })
        // Posting waits until the anchor is laid out. The x offset aligns the popup's right edge
        // with the icon's: content 300 wide and anchor 40 gives -260.
        v.post { popWindow.showAsDropDown(v, -popWindow.getContentView().measuredWidth + v.width, 0) }
    }

    override fun onItemDeleteRectifier() {
        updateRectifiers()
    }

    /**
     * 选择整改负责人
     */
    private fun assignRectifier(item: PatrolScoreItemV2) {
        val storeModel = DataManager.getInstance().findStoreInAllStoreMap(patrolDetailsVm.storeId)
        val intent = Intent(context, UserSelectorActivity::class.java)
        var upNodes = listOf<String>()
        if (storeModel?.storeManagerId != null) {
            upNodes = listOf(storeModel?.storeManagerId!!)
        }

        val filter = UserSelectorActivity.UserSlectorFilterParam()
        storeModel?.let{
            it.id?.let {
                filter.storeIdsToFilterUser = arrayListOf(it)
            }
        }
        filter.singleChoose = true  // 单选
        filter.authorityCode = "patrol_report_manager"
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(
                    upNodes,
                    filter,
                    REQ_ASSIGN_RECTIFIER,
                    requestClassName = "CategoryPatrolScoreFragment"
                )
            )
        )
        startActivity(intent)
    }

    /**
     * Clearing first keeps repeated calls from duplicating rectifiers.
     */
    private fun updateRectifiers(){
        patrolDetailsVm.assignRectifiers.clear()
        patrolDetailsVm.assignRectifiers.addAll(patrolDetailsVm.getAssignRectifier())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChosen(event: UserSelectorResultEvent) {

        // TAG holds the same string sent as requestClassName in assignRectifier, so only this
        // fragment's requests pass.
        if (event.param.requestClassName == CategoryPatrolScoreFragment.TAG) {


            val selectorResultParam = event.param.copy()

            if (selectorResultParam.requestCode == REQ_ASSIGN_RECTIFIER) {

                val rootNodeId: String? = selectorResultParam.rootNode.nodeId

                // A null or empty node id leaves the item unchanged.
                if (!TextUtils.isEmpty(rootNodeId)) {
                    selectItemView?.currentItem?.assignRectifyPerson = rootNodeId
                    selectItemView?.refreshRectifier()
                    updateRectifiers()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {


                // Multi-select result: the image paths and upload keys are handed to
                // afterUploadImages, as in onGallerySelect.
                9999 -> {
                    val imgL = data?.getStringArrayListExtra("multi_select_img")
                    val imgKeyL = data?.getStringArrayListExtra("multi_upload_img_key")


                    val photo = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + AppConfig.PATH_CACHE_IMAGE + File.separator + System.currentTimeMillis().longToString("yyyy-MM-dd-HH-mm-ss") + ".jpg"

                    afterUploadImages(imgL?: emptyList(), imgKeyL?: emptyList(), photoType)
                }

                // Picture edit result: only pictures whose uuid is already in picUploadMap get the
                // new key and URL; unknown ones are ignored and a failed cast is caught.
                400 -> {
                    try {
                        val resultList:List<PatrolReportPicModel> = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>
                        resultList.forEach {
                            if(patrolDetailsVm.picUploadMap.containsKey(it.uuid)){
                                patrolDetailsVm.picUploadMap[it.uuid]?.imgUploadKey = it.imgUploadKey
                                patrolDetailsVm.picUploadMap[it.uuid]?.imgUrl= it.imgUrl
                            }
                        }
                        // Redraws the list so the edited images show.
                        ps_list_view.refreshView()

                    }catch (e: Exception){
                        e.printStackTrace()
                    }



                }

            }
        }
    }

}

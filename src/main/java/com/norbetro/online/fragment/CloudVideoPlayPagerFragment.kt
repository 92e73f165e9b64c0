/*
 * Shows a swipeable pager of cloud videos with one player view per page, and plays only the
 * selected page. The inner adapter creates players lazily into a map keyed by page index. On a
 * page change the old player is released, then the new one is started and the shared control bar,
 * time labels and seek bar are bound to it. Lifecycle callbacks pause, resume and release only the
 * current player, and screenshots are saved as JPEGs off the main thread and reported to a
 * listener. setVideoList does not notify the adapter, so the list and start position need to be
 * set before the pager first lays out.
 */
package com.norbetro.online.fragment

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.CloudVideoCache
import com.norbetro.online.data.DataManager
import com.norbetro.online.gsyvideoplayer.LocalGsyVideoPlayerV2
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.model.CloudVideoModel
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.KotPhotoUtil
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.longToString
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.cloud_patrol_layout.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CloudVideoPlayPagerFragment : BaseFragment() {


    private var videoPagerAdapter : MypagerAdapter? = null
    private var videoList = ArrayList<CloudVideoModel>()
    /**
     * Entries are added in instantiateItem and never removed, so a page that scrolls away and back
     * reuses the same player instance.
     */
    private var playerMap = HashMap<Int,LocalGsyVideoPlayerV2>()
    /**
     * True until the first onStart, so the first start runs the initial play-and-seek while later
     * starts only resume.
     */
    private var firstIn = true

    /**
     * Index of the active player; set by the host through setCurrentPosition before the view is
     * shown, then updated on every page selection.
     */
    private var currentPosition = 0
    private var url = "http://video.example/20190514/11111111-1111-1111-1111-111111111111/11111111-1111-1111-1111-111111111111_DEVICE0000001_3_20190513_171500_172959.mp4"
    private val url0 = "http://video.example/20190514/11111111-1111-1111-1111-111111111111/11111111-1111-1111-1111-111111111111_DEVICE0000001_3_20190513_171500_172959.mp4"
    private val url1 = "http://video.example/20190514/22222222-2222-2222-2222-222222222222/22222222-2222-2222-2222-222222222222_DEVICE0000001_5_20190513_170000_171459.mp4"
    private val url2 = "http://video.example/20190514/33333333-3333-3333-3333-333333333333/33333333-3333-3333-3333-333333333333_DEVICE0000001_6_20190513_171500_172959.mp4"


    private var cloudCpListener : CaptureListener? = null

    private var screenChangeCbk : ChangeScreenOrientationCbk? = null

    private var cloudVpListener : CloudPagerChangeListener? = null

    /**
     * Invoked on the main thread with the image path plus the type and template id that were
     * passed to doCapture.
     */
    interface CaptureListener{
        fun onPicCaptured(capturePath:String, captrueType : Int,tempLateId:String)
    }

    interface CloudPagerChangeListener{
        /**
         * Called after the newly selected page's player has been started.
         */
        fun onCloudPagerChanged(position: Int)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // container is force-unwrapped, so this fragment must be added into a parent view.
        return container!!.fragInflate(R.layout.cloud_patrol_layout)!!
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the player library's display type before initView creates any player view.
        GSYVideoType.setShowType(-4)
        initView()
        initListener()
    }

    fun setVideoList(cloudVideoList :List<CloudVideoModel>){
        videoList.clear()
        videoList.addAll(cloudVideoList)
    }

    fun setCurrentPosition(position : Int){
        currentPosition = position
    }

    private fun initView() {
        cloud_pager.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        // Keeps the pager at 16:9 with integer division, e.g. a width of 1080 gives 1080*9/16 =
        // 607.
        cloud_pager.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9/16
        videoPagerAdapter = MypagerAdapter()
        cloud_pager.adapter = videoPagerAdapter
    }

    private fun initListener() {
        fullscreen.setOnClickListener {
            screenChangeCbk?.switchScreenOrientation()
        }
        capture_icon.setOnClickListener {
            // Manual captures use type 1 and an empty template id.
            doCapture(1,"")
        }
        cloud_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The release has to run while currentPosition still points to the old page,
                // before it is overwritten.
                releaseCurrentPlay()
                currentPosition = position
                startCurrentPlay()
                cloudVpListener?.onCloudPagerChanged(currentPosition)
            }
        })
    }

    fun getCloudCpListener(): CaptureListener? {
        return cloudCpListener
    }

    fun setCloudCpListener(cloudCpListener: CaptureListener?) {
        this.cloudCpListener = cloudCpListener
    }

    fun getScreenChangeCbk(): ChangeScreenOrientationCbk? {
        return screenChangeCbk
    }

    fun setScreenChangeCbk(screenChangeCbk: ChangeScreenOrientationCbk?) {
        this.screenChangeCbk = screenChangeCbk
    }

    fun getCloudVpListener(): CloudPagerChangeListener? {
        return cloudVpListener
    }

    fun setCloudVpListener(cloudVpListener: CloudPagerChangeListener?) {
        this.cloudVpListener = cloudVpListener
    }

    override fun onStart() {
        super.onStart()
        if(firstIn){
            firstIn = false
           // Posting waits until the pager has laid out and instantiated its pages, so playerMap
           // holds the needed player. At position 0 no page-change event fires, so play directly.
           // Otherwise setCurrentItem triggers onPageSelected, which starts playback.
           cloud_pager.post {
               if(currentPosition == 0){
                   startCurrentPlay()
               }else{
                   cloud_pager.setCurrentItem(currentPosition,false)
               }
               // Progress is read once here and applied after a fixed two-second delay. The seek
               // targets whatever page is current when the delay ends.
               var progress = CloudVideoCache.getInstance().currentPlayingProgress
               // give the player time to start before seeking to the cached progress
               doAsync {
                   Thread.sleep(2000)
                   uiThread { playerMap[currentPosition]?.seekTo(progress) }
               }
           }
        }else{
            // Only the current page's player is resumed; other cached players are left as they
            // are.
            playerMap[currentPosition]?.onVideoResume()
        }
    }


    override fun onStop() {
        super.onStop()
        playerMap[currentPosition]?.onVideoPause()
    }

    override fun onDestroy() {
        // Only the current player is released here; the other players in playerMap are not
        // touched.
        playerMap[currentPosition]?.release()
        super.onDestroy()
    }

    private fun releaseCurrentPlay(){
        // A player is released and its controls reset only when it reports a playing state;
        // otherwise it is left untouched.
        if(playerMap[currentPosition]?.isInPlayingState != null && playerMap[currentPosition]?.isInPlayingState==true){
            playerMap[currentPosition]?.release()
            playerMap[currentPosition]?.resetCtrView()
        }
    }

    fun startCurrentPlay(){
        // Throws if videoList has no entry at currentPosition. The shared controls below are
        // rebound to whichever player is current, so they always follow the visible page.
        playerMap[currentPosition]?.setUp(videoList[currentPosition].videoUrl, true, "")
        playerMap[currentPosition]?.startPlayLogic()
        playerMap[currentPosition]?.setControlLay(control_lay)
        playerMap[currentPosition]?.setTotalTimeView(total_txt)
        playerMap[currentPosition]?.setProgressBar(progress_seek)
        playerMap[currentPosition]?.setCurrentTimeView(current_txt)
    }

    fun doCapture(captrueType : Int,tempLateId : String){
        // Nothing happens when the fragment has no activity. The frame is only grabbed after both
        // storage permissions are granted.
        activity?.let { act ->
            PermissionManager.with(act)
                .permission(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .callback(object : PermissionManager.PermissionCallback(){
                    override fun onPermissionGranted() {
                        doCaptureInternal(captrueType,tempLateId)
                    }
                })
                .request()
        }
    }

    private fun doCaptureInternal(captrueType: Int,tempLateId : String) {
        // Nothing is captured when no player exists for the current page.
        playerMap[currentPosition]?.taskShotPic(object : GSYVideoShotListener {
            override fun getBitmap(bitmap: Bitmap?) {
                // The fragment, not this listener, is the task's receiver: doAsync keeps its receiver
                // only weakly, and nothing else holds the listener once taskShotPic returns.
                this@CloudVideoPlayPagerFragment.doAsync {
                    // Names have one-second resolution, so two captures in the same second share a
                    // path and the later file replaces the earlier.
                    val nameString =  longToString(System.currentTimeMillis(),"yyyy-MM-dd-HH-mm-ss")
                    val capturePath = FileHelper.getImgCacheDir(nameString + ".jpg")
                    if(bitmap != null){
                        val file = File(capturePath)
                        val fos = FileOutputStream(file)
                        // The bitmap is written at full JPEG quality and then recycled, so it must
                        // not be used after this point.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        bitmap.recycle()
                        //add watermark
                        val watermark = DataManager.getInstance().watermark
                        if(!TextUtils.isEmpty(watermark)){
                            // The watermark is written over the same file, since the source and
                            // destination paths are equal.
                            KotPhotoUtil.addWatermarkOnImage(capturePath,capturePath,watermark!!)
                        }
                    }

                    uiThread {
                        // The path is reported even when the bitmap was null and no file was
                        // written.
                        cloudCpListener?.onPicCaptured(capturePath,captrueType,tempLateId)
                    }
                }
            }
        })
    }

    fun verMode(){
        // Portrait layout: shows the progress row and restores the 16:9 pager size that initView
        // set.
        progress_lay.visibility = View.VISIBLE
        cloud_pager.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        cloud_pager.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9/16
        control_lay.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        fullscreen.setImageResource(R.drawable.video_enlarge)
    }

    fun horMode(){
        progress_lay.visibility = View.GONE
        control_lay.layoutParams.width = MyApp.mDisplayMetrics.heightPixels
        // Uses heightPixels as width and widthPixels as height. The pager fills the screen only
        // when the stored metrics are portrait dimensions. Replacing the params object drops any
        // rules the old params held, and verMode later resizes these new params.
        cloud_pager.layoutParams = RelativeLayout.LayoutParams(MyApp.mDisplayMetrics.heightPixels, MyApp.mDisplayMetrics.widthPixels)
        fullscreen.setImageResource(R.drawable.video_shrink)
    }

    inner class MypagerAdapter : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if(!playerMap.containsKey(position)){
                // Players are created once per index and reused whenever the page is
                // re-instantiated.
                playerMap[position] = LocalGsyVideoPlayerV2(context)
            }
            val videoView = playerMap[position]!!
            container.addView(videoView)
            return videoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val videoView = obj as View
            // Only detaches the view; the player stays in playerMap and is not released.
            container.removeView(videoView)
        }

        override fun getCount(): Int {
            return videoList.size
        }

        override fun isViewFromObject(view: View, myObj: Any): Boolean {
            // Each page's key object is its player view itself, so identity comparison is enough.
            return view === myObj
        }

    }
}

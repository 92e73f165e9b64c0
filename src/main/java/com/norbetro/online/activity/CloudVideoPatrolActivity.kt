/*
 * Shows a swipeable pager of three fixed video URLs, where each page is a player cached in
 * playerMap by page index. Only the selected page plays. On a page change the old player is
 * released and reset, then playCurrent starts the new one and binds the shared control bar, seek
 * bar and time labels to it. initData must run before initView, so the adapter already reports
 * three pages when it is attached.
 */
package com.norbetro.online.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.gsyvideoplayer.LocalGsyVideoPlayerV2
import kotlinx.android.synthetic.main.cloud_patrol_layout.*

class CloudVideoPatrolActivity : BaseFragmentActivity(){


    // Holds one player per page index; entries stay after their view is removed, so a page that
    // comes back reuses its player.
    private var videoPagerAdapter: MypagerAdapter? = null

    // Index of the page whose player is playing and owns the shared controls.
    private var currentPosition = 0

    private var videoList = ArrayList<String>()

    private var playerMap = HashMap<Int, LocalGsyVideoPlayerV2>()

    private val url0 = "http://media.example/videos/sample0.mp4"
    private val url1 = "http://media.example/videos/sample1.mp4"
    private val url2 = "http://media.example/videos/sample2.mp4"
    override fun setUpViewAndData(savedInstanceState: Bundle?) {

        this.window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        this.getWindow().decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Together with the layout-fullscreen flag, this lets content draw behind a see-through
        // status bar.
        this.window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.cloud_patrol_layout)
        initData()
        initView()
        initListener()
        GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL)
    }

    private fun initData() {
        videoList.add(url0)
        videoList.add(url1)
        videoList.add(url2)

    }

    private fun initListener() {

        cloud_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The outgoing player is released before currentPosition changes, so only one
                // player decodes at a time.
                playerMap[currentPosition]?.release()
                playerMap[currentPosition]?.resetCtrView()
                currentPosition = position
                playCurrent()
            }
        })
    }

    // Gives the current page's player its source, starts it and binds the shared controls to it.
    private fun playCurrent() {
        playerMap[currentPosition]?.setUp(videoList[currentPosition], true, "")
        playerMap[currentPosition]?.startPlayLogic()
        playerMap[currentPosition]?.setControlLay(control_lay)
        playerMap[currentPosition]?.setTotalTimeView(total_txt)
        playerMap[currentPosition]?.setProgressBar(progress_seek)
        playerMap[currentPosition]?.setCurrentTimeView(current_txt)
    }

    private fun initView() {
        cloud_pager.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        // Sets a 16:9 height from the screen width; for example 1080 * 9 / 16 truncates to 607.
        cloud_pager.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16

        videoPagerAdapter = MypagerAdapter()
        cloud_pager.adapter = videoPagerAdapter
    }

    override fun onDestroy() {
        // Only the current player needs releasing here, because the others were released when
        // their page was left.
        if (playerMap.containsKey(currentPosition)) {
            playerMap[currentPosition]?.release()
        }
        super.onDestroy()
    }

    inner class MypagerAdapter : PagerAdapter() {


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var finalView: LocalGsyVideoPlayerV2? = null
            // isNew is true only on the first visit to a page, which stops the start call below
            // from running again when a cached page is rebuilt.
            val isNew = !playerMap.containsKey(position)
            if (isNew) {
                playerMap[position] = LocalGsyVideoPlayerV2(this@CloudVideoPatrolActivity)
            }
            finalView = playerMap[position]

            container.addView(finalView)
            // The first page shown gets no page-selected call, so it is started here.
            if (isNew && position == currentPosition) playCurrent()
            return finalView!!
        }


        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only the view is detached, and its player stays in playerMap.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            // The page count comes from videoList, which initData fills before the adapter is
            // attached.
            return videoList.size
        }

        override fun isViewFromObject(view: View, myObj: Any): Boolean {
            // The item object is the player view itself, so an identity check is enough.
            return view == myObj
        }
    }
}

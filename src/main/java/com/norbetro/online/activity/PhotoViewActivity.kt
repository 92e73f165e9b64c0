/*
 * Shows images full screen in a pager, opening at the index passed through gotoPhotoView.
 * currentPosition tracks the page on screen and is shared by the counter text, the download
 * handler and the share handlers. Download first asks for storage permissions and saves only once
 * they are granted. The share buttons send the current image through ShareUtil to DingTalk or
 * WeChat, and onActivityResult forwards results to UMShareAPI so the sharing SDK gets its
 * callbacks.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.ChoosePictureViewActivity.MyImageAdapter
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.util.PictureUtils
import com.norbetro.online.util.ShareUtil

import kotlinx.android.synthetic.main.activity_photoview.*

import org.jetbrains.anko.act

class PhotoViewActivity : BaseActivity() {

    /**
     * Updated on each page selection and used to pick the image to save or share.
     */
    private var currentPosition: Int = 0;
    private var adapter : MyImageAdapter? = null
    private lateinit var pics : List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photoview)
        initView()

    }

    private fun initView() {
        currentPosition = intent.getIntExtra("index",0)
        // A missing "pics" extra gives an empty list instead of null.
        pics = intent.getStringArrayListExtra("pics")?: listOf()
        adapter = MyImageAdapter(pics,act)
        ViewPager?.adapter = adapter
        // Passing false jumps straight to the start page with no scroll animation.
        ViewPager?.setCurrentItem(currentPosition,false)
        // The counter is 1-based: index 0 of 5 pictures shows "1/5".
        text.text = "${currentPosition+1}/${pics.size}"

        ViewPager?.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                text.text = "${currentPosition+1}/${pics.size}"
            }
        })

        iv_download.setOnClickListener( object : View.OnClickListener{
            override fun onClick(view: View) {
                PermissionManager
                        .with(this@PhotoViewActivity)
                        .permission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(object : PermissionManager.PermissionCallback(){
                            // The save runs only inside the granted callback and uses the page on
                            // screen when permission arrives.
                            override fun onPermissionGranted() {
                                PictureUtils.saveImageToGalleryForUrlPath(this@PhotoViewActivity,pics[currentPosition])
                            }

                        })
                        .request()

            }
        })

        iv_share_dd.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(view: View) {
                ShareUtil.INSTANCE.shareImageByUM(this@PhotoViewActivity,pics[currentPosition], SHARE_MEDIA.DINGTALK)
            }
        })
        iv_share_wx.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(view: View) {
                ShareUtil.INSTANCE.shareImageByUM(this@PhotoViewActivity,pics[currentPosition], SHARE_MEDIA.WEIXIN)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the Umeng share SDK so it can finish the share flow it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun isShowWatermark(): Boolean {
        return false
    }

    companion object {
        /**
         * For example, index 2 with five paths opens the viewer on the third image, and the
         * counter shows "3/5".
         */
        fun gotoPhotoView(ctx : Activity, index: Int , pics : ArrayList<String>) {
            ctx.startActivity(Intent(ctx,PhotoViewActivity::class.java).apply {
                putExtra("index", index)
                putExtra("pics", pics)
            })
        }
    }
}

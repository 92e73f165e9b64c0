/*
 * Shows a full-width dialog at the bottom of the screen with capture, camera, gallery and cancel
 * rows, and turns a tap into an integer code passed to KotPicChooseListener.jumpAndChoose before
 * cancelling itself. initView configures the window and sets the content, then calls initListener
 * to wire the rows, which needs those views to exist. selectFromOldGallery only changes which code
 * the gallery row sends, so it can be called any time before the tap.
 */
package com.norbetro.online.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.norbetro.online.R

class KotPicChooseDialog : Dialog {
    var listener: KotPicChooseListener? = null
    private var isFromOldGallery = false

    companion object {
        const val TYPE_CAPTURE = 100
    }

    constructor(context: Context) : super(context) {

        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

        initView()
    }

    fun showCaptureSelection() {
        // Makes the capture row visible; nothing in this class hides it again.
        val capture = findViewById<TextView>(R.id.img_capture_txt)
        capture.visibility = View.VISIBLE
    }

    fun setLis(lis: KotPicChooseListener? = null) {
        listener = lis
    }

    fun selectFromOldGallery(isFromOldGallery: Boolean) {
        this.isFromOldGallery = isFromOldGallery
    }

    private fun initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val windown = window
        if (windown != null) {
            windown.setGravity(Gravity.BOTTOM)
            // Clearing the decor padding and setting a MATCH_PARENT width let the content span the
            // whole screen width.
            windown.decorView.setPadding(0, 0, 0, 0)
            val lp = windown.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            windown.attributes = lp
        }
        setContentView(R.layout.kot_picchoose_dialog)
        initListener()
    }

    private fun initListener() {
        val imgCapture = findViewById<TextView>(R.id.img_capture_txt)
        imgCapture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is notified before cancel(); with no listener, the tap only closes
                // the dialog.
                listener?.jumpAndChoose(TYPE_CAPTURE)
                cancel()
            }
        })

            //拍照
               val fromCamera = findViewById<TextView>(R.id.from_camera_txt)
               fromCamera.setOnClickListener(object : View.OnClickListener {
                   override fun onClick(v: View?) {
                       listener?.jumpAndChoose(8888)
                       cancel()
                   }
               })

        val fromGally = findViewById<TextView>(R.id.from_gally_txt)
        fromGally.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With isFromOldGallery set, the gallery row sends 6666; otherwise it sends 7777.
                listener?.jumpAndChoose(if (isFromOldGallery) 6666 else 7777)
                cancel()
            }
        })

        //取消
        val cancle = findViewById<TextView>(R.id.cancle_txt)
        cancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes without calling the listener.
                cancel()
            }
        })
    }


    interface KotPicChooseListener {
        fun jumpAndChoose(type: Int)
    }
}

/*
 * Shows an image with a title and a second text line inflated from horizontallayout_view, and its
 * setters look each child up by id on every call instead of holding references. Only the
 * constructor that takes attrs inflates that layout.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R

class HorizontalLayoutView : RelativeLayout {


    constructor(mContext: Context) : super(mContext, null) {

    }

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs, 0) {
        initView()
    }


    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.horizontallayout_view, this)
    }

    fun setImage(i:Int){
        val imageView = findViewById<ImageView>(R.id.iv_pic)
        imageView.setImageResource(i)
    }

    fun setTitle(txt:String){
      val mTv=  findViewById<TextView>(R.id.tv_text)
        mTv.text=txt
    }
    fun setTxt(txt:String){
      val mTv=  findViewById<TextView>(R.id.tv_text_name)
        mTv.text=txt
    }

    /**
     * setCompoundDrawables draws the drawable at the bounds it already has, so callers must set
     * them first. Null removes the right-hand drawable.
     */
    fun setTxtRightImage(image: Drawable?){
      val mTv=  findViewById<TextView>(R.id.tv_text_name)
        mTv.setCompoundDrawables(null,null,image,null)
    }
    /**
     * Takes the visibility by name and applies it only to the tv_text_name line. Any string other
     * than the three below leaves it unchanged. The String parameter makes this an overload of
     * View.setVisibility, not an override.
     */
    fun setVisibility(params: String) {

        when(params){
            "GONE"->{
                val mTv=  findViewById<TextView>(R.id.tv_text_name)
                mTv.visibility = View.GONE
            }
            "INVISIBLE"->{
                val mTv=  findViewById<TextView>(R.id.tv_text_name)
                mTv.visibility = View.INVISIBLE
            }
            "VISIBLE"->{
                val mTv=  findViewById<TextView>(R.id.tv_text_name)
                mTv.visibility =View.VISIBLE
            }
        }
    }

    /**
     * Same string-driven rule as setVisibility, applied to the iv_pic image instead.
     */
    fun setImageVisibility(params: String) {

        when(params){
            "GONE"->{
                val mTv=  findViewById<ImageView>(R.id.iv_pic)
                mTv.visibility = View.GONE
            }
            "INVISIBLE"->{
                val mTv=  findViewById<ImageView>(R.id.iv_pic)
                mTv.visibility = View.INVISIBLE
            }
            "VISIBLE"->{
                val mTv=  findViewById<ImageView>(R.id.iv_pic)
                mTv.visibility =View.VISIBLE
            }
        }
    }

    // Property form of setTitle, as the profile edit screen sets it.
    var title: String
        get() = findViewById<TextView>(R.id.tv_text).text.toString()
        /**
         * On the JVM this setter would be named setTitle(String) and clash with the function
         * above, so it gets another name.
         */
        @JvmName("assignTitle") set(value) = setTitle(value)
}

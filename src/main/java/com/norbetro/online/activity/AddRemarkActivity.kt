/*
 * Lets the user edit a remark: the text passed in extra remarkinfo fills the field, and confirming
 * returns the trimmed text as extra remark with RESULT_OK to the caller.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.CreateTaskFragment

import kotlinx.android.synthetic.main.activity_addremark.*

class AddRemarkActivity : BaseFragmentActivity() {

   var index: Int = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_addremark)
        initView()
    }

    private fun initView() {

        index =  intent.getIntExtra("index",0)
        // Both branches set the same title, hint and text, so the index value does not change what
        // is shown.
        when(index){
            CreateTaskFragment.RESULT_CODE_ADDIDEA ->{
               val remarkinfo = intent.getStringExtra("remarkinfo")
                tv_title.setTitle(getString(R.string.task_txt_remark))
                et_add_rmark.hint = resources.getString(R.string.txt_add_remark_hint)
                et_add_rmark.setText(remarkinfo)
            }else ->{
                val mark = intent.getStringExtra("remarkinfo")
                tv_title.setTitle(getString(R.string.task_txt_remark))
                et_add_rmark.hint = resources.getString(R.string.txt_add_remark_hint)
                et_add_rmark.setText(mark)
            }
        }
        btn_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reuses the launching intent, so its incoming extras go back to the caller
                // together with remark.
                val intent = intent
                if (intent != null){
                    intent.putExtra("remark",et_add_rmark.text.toString().trim())
                }
                // RESULT_OK is sent even when the trimmed text is empty.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
    }


}

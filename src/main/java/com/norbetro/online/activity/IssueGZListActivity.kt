/*
 * Builds a post from text and picked pictures. Tapping the grid's add tile (type 1) opens
 * KotPicChooseActivity with request code 8888. The path returned in the "ANS_IMG_PATH" extra is
 * wrapped in a FilesModel and appended to picModelList. The grid is then redrawn from the full URL
 * list. The issue button reads the trimmed content into a TrendsListModel.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.model.trends.FilesModel
import com.norbetro.online.retrofit.model.trends.TrendsListModel
import com.norbetro.online.widget.GridPicShowWidget

/**
 * 发布
 */
class IssueGZListActivity : BaseActivity() {

    /**
     * This is the grid's data source: each addImg appends one entry and resends every URL, not
     * just the new one.
     */
    var picModelList: ArrayList<FilesModel> = ArrayList()//拍摄的图片

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issuegzlist)
        initLisener()

    }

    private fun initLisener() {
        findViewById<GridPicShowWidget>(R.id.Iv_Add_GridView).lis = object : GridPicShowWidget.OnPicClickListener {
            override fun onPicClick(type: Int, position: Int) {
                // Only type 1 opens the chooser; clicks of any other type do nothing here.
                if (1 == type) {
                    //跳转到选择照片页面
                    KotPicChooseActivity.chooseImg(this@IssueGZListActivity, 8888)
                }
            }
        }

        findViewById<TextView>(R.id.btn_issue).setOnClickListener {
            //可以发布，获取数据
            var trendsModel = TrendsListModel()
            trendsModel.content = findViewById<EditText>(R.id.et_issue_content).text.toString().trim()//    发布内容
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns early, so a result for 8888 without RESULT_OK adds nothing.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        if (requestCode == 8888) { //相册返回
            var imgPath = data?.getStringExtra("ANS_IMG_PATH")
            if (imgPath != null) {
                addImg(imgPath)
            }
        }
    }

    private fun addImg(url: String) {
        // An empty path is dropped, so no blank entry reaches picModelList.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val image = FilesModel()
        image.fileUrl = url
        picModelList.add(image)
        findViewById<GridPicShowWidget>(R.id.Iv_Add_GridView).setData(getPicUrlList())
    }

    private fun getPicUrlList(): List<String> {
        val result = ArrayList<String>()
        for (f in picModelList) {
            // A null fileUrl becomes "", which keeps the URL list the same length and order as
            // picModelList.
            result.add(f.fileUrl ?: "")
        }
        return result
    }
}

/*
 * Lets the user pick store tags from a list loaded from the server and grouped into categories,
 * then returns the chosen tag IDs to the caller. IDs already selected arrive in the EXIST_TAG_IDS
 * extra and are marked checked when the tags are built. loadData fetches the tags off the main
 * thread. refreshStoreTags splits each name into category and value, fills tagWrapperList and
 * rebuilds the chip views, and each chip toggles its wrapper's isChecked in place. The top bar's
 * right action reads those flags back and finishes with RESULT_OK.
 */
package com.norbetro.online.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.StoreTagModel
import com.norbetro.online.retrofit.model.StoreTagWrapper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.AutoWrapLayout
import com.norbetro.online.widget.TopActionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalPadding

/**
 * 门店标签筛选
 */
class StoreFilterTagActivity : BaseAppCompatActivity() {

    /**
     * Read only when tags are built, so each tag whose ID matches starts checked.
     */
    private val existTagIdList = ArrayList<String>()                        //筛选框默认选中的标签
    /**
     * One inner list per category, in the same order as the category captions; the confirm handler
     * reads isChecked from here, so the chip views only mirror this state.
     */
    private val tagWrapperList = ArrayList<ArrayList<StoreTagWrapper>>()   //标签栏目列表

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_storefiltertag)
        initData()
        initView()
        loadData()
    }

    private fun initData() {          //初始化数据
        // A missing extra leaves the list empty, so no tag starts checked.
        intent.getStringArrayListExtra(EXIST_TAG_IDS)?.let { existTagIdList.addAll(it) }
    }

    private fun initView() {         //初始化页面
        val topBar = findViewById<TopActionBar>(R.id.top_bar)
        topBar.findViewById<TextView>(R.id.action_right_txt).setOnClickListener {
            // If the user confirms before the tags load, tagWrapperList is empty and the result
            // carries an empty ID list.
            var singleTagId: String? = null
            val filterTagIdList = ArrayList<String>()
            tagWrapperList.forEach {
                it.forEach { tag ->
                    if (tag.isChecked) {
                        // Keeps only the first checked tag's name; it is sent back only when
                        // exactly one tag is checked.
                        if (singleTagId == null) {
                            singleTagId = tag.tag.name        //标签名称
                        }
                        // A checked tag with a null ID is returned as an empty string rather than
                        // dropped, so the list length equals the checked count.
                        filterTagIdList.add(tag.tag.id ?: "")       //标签ID
                    }
                }
            }

            val data = Intent().apply {
                // With zero or several checked tags no name is sent, so callers must handle a
                // missing EXIST_TAG_NAME.
                if (filterTagIdList.size == 1) {
                    val tagName = singleTagId
                    putExtra(EXIST_TAG_NAME, tagName)
                }
                putExtra(EXIST_TAG_IDS, filterTagIdList)
            }

            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun refreshStoreTags(allStoreTags: List<StoreTagModel>) {      //刷新标签
        val lableType = ArrayList<String>()
        // Cleared so a repeated load does not stack groups from an earlier response.
        tagWrapperList.clear()

        /**
         * 对标签ReqVo结果解析成标签标签栏目:标签数据
         */
        allStoreTags.forEach {
            // Tags with no name, or whose name has no colon, are left out and cannot be selected.
            val tagName = it.name ?: return@forEach
            val splitIndex = tagName.lastIndexOf(":")
            if (splitIndex == -1) {
                return@forEach
            }

            // Splits at the last colon: "Region:North:East" gives category "Region:North" and
            // value "East"; a trailing colon gives an empty value.
            val tagType = tagName.substring(0, splitIndex)
            val tagValue = tagName.substring(splitIndex + 1)

            // Categories keep first-seen order; lableType and tagWrapperList grow together, so one
            // index names a category and its tags.
            var typeIndex = lableType.indexOf(tagType)
            if (typeIndex == -1) {
                lableType.add(tagType)
                tagWrapperList.add(ArrayList())
                typeIndex = lableType.size - 1
            }

            val tagList = tagWrapperList[typeIndex]
            val label = StoreTagWrapper(it, tagValue)
            // it.id may be null, which never matches a stored ID.
            label.isChecked = existTagIdList.contains(it.id)
            tagList.add(label)
        }

        // Emptied before rebuilding, in step with the cleared tagWrapperList.
        findViewById<LinearLayout>(R.id.store_label_lay).removeAllViews()

        // Each category adds a caption and then a wrapping row of chips, so the layout alternates
        // caption and row.
        lableType.forEachIndexed { index, type ->
            findViewById<LinearLayout>(R.id.store_label_lay).addView(
                TextView(this).apply {
                    text = type
                    textSize = 13f
                    textColor = ContextCompat.getColor(context, R.color.black_666666)
                    layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .apply {
                                bottomMargin = dip2px(this@StoreFilterTagActivity, 10f)
                            }
                }
            )

            val tagsLayout = AutoWrapLayout(this).apply {
                verticalPadding = dip2px(this@StoreFilterTagActivity, 10f)
            }

            val tagList = tagWrapperList[index]
            tagList.forEach { tag ->
                val tagTV = TextView(this).apply {
                    text = tag.label
                    textSize = 13f
                    layoutParams =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .apply {
                                rightMargin = dip2px(this@StoreFilterTagActivity, 10f)
                                bottomMargin = dip2px(this@StoreFilterTagActivity, 10f)
                            }
                }

                tagTV.setPadding(
                    dip2px(this@StoreFilterTagActivity, 25f),
                    dip2px(this@StoreFilterTagActivity, 9f),
                    dip2px(this@StoreFilterTagActivity, 25f),
                    dip2px(this@StoreFilterTagActivity, 9f)
                )

                // Sets the starting look from the preselected flag before any click.
                updateLabelState(tag, tagTV)

                // Toggles the shared wrapper, which is what the confirm handler later reads.
                tagTV.setOnClickListener {
                    tag.isChecked = !tag.isChecked
                    updateLabelState(tag, tagTV)
                }

                tagsLayout.addView(tagTV)
            }

            findViewById<LinearLayout>(R.id.store_label_lay).addView(tagsLayout)
        }
    }

    /**
     * Blue stroke and text when checked, gray when not; called at build time and on every toggle.
     */
    fun updateLabelState(tag: StoreTagWrapper, tv: TextView) {
        if (tag.isChecked) {
            tv.setBackgroundResource(R.drawable.rectangle_blue_stroke)
            tv.textColor = ContextCompat.getColor(this@StoreFilterTagActivity, R.color.txt_color_2E89FA)
        } else {
            tv.setBackgroundResource(R.drawable.rectangle_gray_stroke_radius2)
            tv.textColor = ContextCompat.getColor(this@StoreFilterTagActivity, R.color.black_666666)
        }
    }

    private fun loadData() {
        lifecycleScope.launch {
            showWaitDialog()                               //显示等待框
            // The request runs on the IO dispatcher, and its result is handled back on the
            // lifecycle scope's main thread.
            val resp: CommonResp<List<StoreTagModel>>? = withContext(Dispatchers.IO) {               //标签ReqVo结果
                DataManager.instance.getStoreTagsNew()       //查询标签数据
            }
            if (resp?.isSucceed() == true) {                    //查询成功
                val allStoreTags = ArrayList<StoreTagModel>()   //标签数据列表
                // A null data field renders no tags instead of failing.
                allStoreTags.addAll(resp.data ?: emptyList())

                refreshStoreTags(allStoreTags)          //刷新标签
            } else {
                var message = resp?.errorDescription
                // Error text that is empty, or is the literal string "null", is replaced by the
                // generic request-error message.
                if ("null" == message || TextUtils.isEmpty(message)) {
                    message = resources.getString(R.string.str_request_error)
                }
                koToast(this@StoreFilterTagActivity, message.toString())
            }
            // Reached after both the success branch and the failure branch.
            cancleDialog()                                 //关闭等待框
        }
    }

    /**
     * EXIST_TAG_IDS carries IDs both into and out of this screen, while EXIST_TAG_NAME appears
     * only in the result.
     */
    companion object {
        const val EXIST_TAG_IDS = "EXIST_TAG_IDS"     //默认选择标签ID
        const val EXIST_TAG_NAME = "EXIST_TAG_NAME"   //默认选择标签名称
    }
}

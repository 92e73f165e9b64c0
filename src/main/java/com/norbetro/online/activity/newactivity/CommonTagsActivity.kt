/*
 * Shows the member's custom tags from the server as a tappable tag cloud and hands the chosen ones
 * back to the caller. onCreate starts the background fetch and then runs initView, which seeds
 * mSelfTagsMap from the incoming "self_tags_map" extra. The response is handled on the UI thread,
 * where processSelfTags lays out the tags and colours each one by whether its id is in that map.
 * An index in mCustomList is also the child index in self_tags_layout. Tapping a tag toggles its
 * id in the map, and OK returns the map plus the selected models.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView

import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.entity.SelfTagModel
import com.norbetro.online.entity.StandardTagModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast

import java.util.ArrayList
import java.util.HashMap

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CommonTagsActivity: BaseActivity() {

    val mStandardTagsMap = HashMap<String, String>()
    /**
     * Selected tags, keyed by tag id with the tag name as value; it is both the incoming and the
     * returned selection.
     */
    val mSelfTagsMap = HashMap<String, String>()
    val mStandardList = ArrayList<StandardTagModel>()
    /**
     * Tags in the order they were passed to setTags, so an index here matches a child index of
     * self_tags_layout.
     */
    val mCustomList = ArrayList<SelfTagModel>()
    /**
     * Filled only when OK is pressed, with the selected models in mCustomList order.
     */
    val mCacheList = ArrayList<SelfTagModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_tags)
        // The fetch starts first, but its UI-thread callback can only run after onCreate returns,
        // so initView has already seeded the selection before any tag is painted.
        getMembersTags()
        initView()

    }

    private fun initView() {
        // If the extra is missing or is not a HashMap, the selection starts empty.
        val selectedTagMap = intent.getSerializableExtra("self_tags_map") as? HashMap<String, String>
        if (selectedTagMap != null) {
            for (item in selectedTagMap.entries) {
                mSelfTagsMap[item.key] = item.value
            }
        }

        findViewById<TagContainerLayout>(R.id.self_tags_layout).setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String) {
                val tagView = findViewById<TagContainerLayout>(R.id.self_tags_layout).getChildAt(position) as TagView
                // Toggle: a selected id is removed and the tag gets the unselected colours,
                // otherwise the id is added with its name and the tag gets the selected colours;
                // the paddings are the same in both branches and invalidate redraws the tag.
                if (mSelfTagsMap.containsKey(mCustomList[position].id)) {
                    mSelfTagsMap.remove(mCustomList[position].id)
                    tagView.tagTextColor = Color.parseColor("#646464")
                    tagView.tagBorderColor = Color.parseColor("#CDD0D1")
                    tagView.horizontalPadding = 28
                    tagView.verticalPadding = 28
                } else {
                    // The !! throws if this model has no id.
                    mSelfTagsMap[mCustomList[position].id!!] = mCustomList[position].name
                    tagView.tagTextColor = Color.parseColor("#338CFA")
                    tagView.tagBorderColor = Color.parseColor("#338CFA")
                    tagView.horizontalPadding = 28
                    tagView.verticalPadding = 28
                }
                tagView.invalidate()
            }

            override fun onTagLongClick(position: Int, text: String) {
            }
        })

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // An id that is in the map but has no model in mCustomList stays in the returned map
            // but adds nothing to mCacheList.
            for (j in 0 until mCustomList.size) {
                if (mSelfTagsMap.containsKey(mCustomList[j].id)) {
                    mCacheList.add(mCustomList[j])
                }
            }
            val intent = Intent()
            intent.putExtra("self_tags_map", mSelfTagsMap)
            intent.putExtra("self_tags_customList", mCacheList)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun getMembersTags() {
        showWaitDialog(false)
        doAsync {
            // The blocking call runs off the main thread; any exception, including the NPE from !!
            // when resp is null, leaves isSucceed false.
            val call = RetrofitManager.getRetrofitService().getMembersTags()
            var resp: CommonResp<List<SelfTagModel>>? = null
            var isSucceed = false
            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
                isSucceed = resp?.isSucceed()!!
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        val data = resp?.data
                        processSelfTags(data)
                    } else {
                        val statusDescription = resp?.errorDescription
                        // Falls back to the generic failure string when the server gave no
                        // description or the literal text "null".
                        val string = if ("null" == statusDescription || TextUtils.isEmpty(statusDescription)) {
                            resources.getString(R.string.toast_get_data_faild)
                        } else {
                            statusDescription
                        }
                        koToast(string.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * With null data no tags are laid out and mCustomList stays empty, so the state pass paints
     * nothing.
     */
    private fun processSelfTags(data: List<SelfTagModel>?) {
        if (data != null) {
            val list = ArrayList<String>()
            for (item in data){
                list.add(item.name)
                mCustomList.add(item)
            }
            findViewById<TagContainerLayout>(R.id.self_tags_layout).setTags(list)
        }

        processSelfTagsChosenState()
    }

    /**
     * Relies on setTags having created one TagView child for each entry of mCustomList, in the
     * same order.
     */
    private fun processSelfTagsChosenState() {
        for (i in 0 until mCustomList.size) {
            val tagView = findViewById<TagContainerLayout>(R.id.self_tags_layout).getChildAt(i) as TagView
            if (mSelfTagsMap.containsKey(mCustomList[i].id)) {
                tagView.tagTextColor = Color.parseColor("#338CFA")
                tagView.tagBorderColor = Color.parseColor("#338CFA")
                tagView.horizontalPadding = 28
                tagView.verticalPadding = 28
            } else {
                tagView.tagTextColor = Color.parseColor("#646464")
                tagView.tagBorderColor = Color.parseColor("#CDD0D1")
                tagView.horizontalPadding = 28
                tagView.verticalPadding = 28
            }
            tagView.invalidate()
        }
    }
}

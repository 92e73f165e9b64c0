/*
 * Lets the user choose standard tags, grouped by category, and self-defined tags, then hands both
 * choices back to the caller. onCreate copies earlier choices from the launching intent into two
 * id-to-name maps, then loads standard and self tags on background threads. Each result is drawn
 * on the UI thread, and tag views whose ids are already in the maps are colored as chosen. A tap
 * toggles an id in the matching map and recolors that view, so each list of models must stay in
 * the same order as its child views. confirm returns both maps with RESULT_OK once at least three
 * standard tags are chosen.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import retrofit2.Response

class TagsActivity : BaseActivity() {
    /**
     * Chosen standard tags, keyed by tag id with the tag name as value; seeded from the
     * "standard_tags_map" extra and returned by confirm.
     */
    private val mStandardTagsMap: HashMap<String, String?> = HashMap()
    private val mSelfTagsMap: HashMap<String, String?> = HashMap()
    /**
     * Categories in the order received; entry i is shown as child i + 1 of ll_container, and every
     * view lookup relies on this order.
     */
    private val mStandardList: ArrayList<StandardTagModel> = ArrayList()
    /**
     * Self tags in the order their names were handed to self_tags_layout, so entry i matches child
     * view i.
     */
    private val mSelfList: ArrayList<SelfTagModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tags)
        // initView runs first, so both maps hold the caller's choices before any fetch result
        // tries to mark chosen tags.
        initView()
        getStandardTags()
        getSelfTags()
    }

    //获取自定义标签
    private fun getSelfTags() {
        // The blocking call runs off the main thread, and its outcome reaches uiThread through
        // isSucceed and t. If execute or transFormer throws, isSucceed stays false and t may still
        // be null, so the failure branch runs.
        doAsync {
            val call = RetrofitManager.retrofitService.selfTags

            var isSucceed: Boolean = false
            var respCode: Int = 0
            var t: CommonResp<*>? = null
            try {
                val response: Response<List<SelfTagModel>> = call.execute()
                t = RetrofitManager.transFormer(response)
                isSucceed = t!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        // Unchecked cast of the response data; a null data value passes through as
                        // a null list.
                        processSelfTags(t?.data as List<SelfTagModel>?)
                    } else {
                        //1、处理没有网络的情况
                        //2、处理服务器异常404 500等
                        //3、异常数据返回的错误描述为null时，需要自己处理
                        var errorDescription = t?.errorDescription
                        // An empty description and the literal text "null" both fall back to the
                        // generic load-failure string.
                        if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                            errorDescription = resources.getString(R.string.toast_get_data_faild)
                            respCode = 1000
                        }
                        koToast("$errorDescription");
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    //显示自定义标签并设置选中状态
    private fun processSelfTags(list: List<SelfTagModel>?) {
        if (list != null) {
            val finalTagList: ArrayList<String?> = ArrayList()
            for (item in list) {
                // Names go to the layout in the same order items are appended to mSelfList, which
                // keeps position i aligned for clicks and coloring.
                finalTagList.add(item.name)
                mSelfList.add(item)
            }
            findViewById<TagContainerLayout>(R.id.self_tags_layout).tags = finalTagList
        }
        // Runs even when list is null; with nothing in mSelfList, no view is colored.
        processSelfTagsChosenState()
    }

    //设置标签选中状态
    private fun processSelfTagsChosenState() {
        val size = mSelfList.size
        for (i in 0 until size) {
            val tagId = mSelfList[i].id
            // An id from the intent that no loaded tag carries stays in the map but is shown
            // nowhere.
            if (mSelfTagsMap.containsKey(tagId)) {
                //选中
                val tagView: TagView =
                    (findViewById<TagContainerLayout>(R.id.self_tags_layout)).getChildAt(i) as TagView
                tagView.setTagTextColor(Color.parseColor("#338CFA"))
                tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                tagView.invalidate()
            }
        }
    }

    private fun initView() {
        // The as? cast yields null for a missing or differently typed extra, which leaves the map
        // empty.
        val standardTagsMap = intent.getSerializableExtra("standard_tags_map") as? HashMap<String, String?>
        if (standardTagsMap != null) {
            mStandardTagsMap.putAll(standardTagsMap)
        }

        val selfTagsMap = intent.getSerializableExtra("self_tags_map") as? HashMap<String, String?>
        if (selfTagsMap != null) {
            mSelfTagsMap.putAll(selfTagsMap)
        }

        findViewById<TagContainerLayout>(R.id.self_tags_layout).setOnTagClickListener(object :
            TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                val tagView: TagView =
                    (findViewById<TagContainerLayout>(R.id.self_tags_layout)).getChildAt(position) as TagView
                // The click position indexes mSelfList directly, which relies on the layout
                // holding exactly the names added in processSelfTags.
                val tagId = mSelfList[position].id
                // Toggle: a chosen tag leaves the map and turns grey (#333333); an unchosen one is
                // stored with its name and turns blue (#338CFA).
                if (mSelfTagsMap.containsKey(tagId)) {
                    //反选
                    mSelfTagsMap.remove(tagId)
                    tagView.setTagTextColor(Color.parseColor("#333333"))
                    tagView.setTagBorderColor(Color.parseColor("#333333"))
                } else {
                    //选中
                    mSelfTagsMap[mSelfList[position].id!!] = mSelfList[position].name
                    tagView.setTagTextColor(Color.parseColor("#338CFA"))
                    tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                }
                tagView.invalidate()
            }

            override fun onTagLongClick(position: Int, text: String?) {
            }

        })
    }

    private fun getStandardTags() {
        showWaitDialog(false)
        doAsync {
            val call = RetrofitManager.retrofitService.standardTags

            var isSucceed: Boolean = false
            var respCode: Int = 0
            var t: CommonResp<*>? = null
            try {
                val response: Response<List<StandardTagModel>> = call.execute()
                t = RetrofitManager.transFormer(response)
                isSucceed = t!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        processStandardTags(t?.data as List<StandardTagModel>?)
                    } else {
                        //1、处理没有网络的情况
                        //2、处理服务器异常404 500等
                        //3、异常数据返回的错误描述为null时，需要自己处理
                        var errorDescription = t?.errorDescription
                        if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                            errorDescription = resources.getString(R.string.toast_get_data_faild)
                            respCode = 1000
                        }
                        koToast("$errorDescription");
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    //为每个分类添加标签视图
    private fun processStandardTags(list: List<StandardTagModel>?) {
        if (list != null) {
            for (i in list) {
                mStandardList.add(i)
            }

            for (i in 0 until mStandardList.size) {
                // Inserting at i + 1 keeps the container's first child ahead of every category,
                // and the chosen-state code reads category i from child i + 1.
                findViewById<LinearLayout>(R.id.ll_container).addView(createStandardTagItem(i, mStandardList[i]), i + 1)
            }

        }

        // Runs even when list is null, so the default-selection branch still runs over whatever
        // mStandardList holds.
        processStandardTagsChosenState();
    }

    //设置标签选中状态
    private fun processStandardTagsChosenState() {
        // When the caller passed no standard choices, the first tag of every category is chosen
        // and stored. For example, three categories yield three entries, which is exactly the
        // minimum confirm accepts.
        if (mStandardTagsMap.size <= 0) {
            //为空时，默认选择每个分类的第一个tag，
            val size = mStandardList.size
            for (i in 0 until size) {
                val layout =
                    (((findViewById<LinearLayout>(R.id.ll_container)).getChildAt(i + 1) as ViewGroup).getChildAt(1) as TagContainerLayout)
                val tagView = layout.getChildAt(0) as TagView
                // Assumes every category has at least one tag: an empty list throws on get(0), and
                // a null list reaches the !! and throws.
                val firstTagModel = mStandardList[i].standardTags?.get(0)
                mStandardTagsMap.put(firstTagModel?.id!!, firstTagModel?.name)
                tagView.setTagTextColor(Color.parseColor("#338CFA"))
                tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                tagView.invalidate()
            }
        } else {
            val size = mStandardList.size
            for (i in 0 until size) {
                val list = mStandardList.get(i)?.standardTags
                if (list != null) {
                    val tagSize = list.size
                    for (j in 0 until tagSize) {
                        val tagModel = list[j]
                        val tagId = tagModel.id
                        // j indexes both the model list and the container's children, because
                        // createStandardTagItem added the names in this same order.
                        if (mStandardTagsMap.containsKey(tagId)) {
                            //选中
                            val layout =
                                (((findViewById<LinearLayout>(R.id.ll_container)).getChildAt(i + 1) as ViewGroup).getChildAt(
                                    1
                                ) as TagContainerLayout)
                            val tagView: TagView = layout.getChildAt(j) as TagView
                            tagView.setTagTextColor(Color.parseColor("#338CFA"))
                            tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                            tagView.invalidate()
                        }
                    }
                }
            }
        }
    }

    private fun createStandardTagItem(index: Int, item: StandardTagModel): View {
        val itemView: View = LayoutInflater.from(this).inflate(R.layout.item_standard_tag, null)
        val tagName: TextView = itemView.findViewById(R.id.tv_tag_name)
        tagName.setText(item.name)

        val tagContainerLayout: TagContainerLayout = itemView.findViewById(R.id.tag_layout)
        val tagList: ArrayList<String?> = ArrayList<String?>()
        item.standardTags?.let {
            for (i in it) {
                tagList.add(i.name)
            }
        }
        // The category index is stored as the view tag so the click listener can find this
        // category in mStandardList.
        itemView.setTag(index)
        tagContainerLayout.setTags(tagList)

        tagContainerLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                val tagView: TagView = tagContainerLayout.getChildAt(position) as TagView

                val curIndex = itemView.tag as Int
                val size = mStandardList.size
                // Only the iteration where i equals curIndex acts, so this loop amounts to a
                // direct lookup of mStandardList[curIndex].
                for (i in 0 until size) {
                    if (curIndex == i) {
                        val tagList: List<StandardTagModel.StandardTagsModel>? = mStandardList.get(i)?.standardTags
                        val tagId = tagList?.get(position)?.id
                        // Keys are tag ids shared across categories, so two categories holding the
                        // same id would toggle one entry.
                        if (mStandardTagsMap.containsKey(tagId)) {
                            //反选
                            mStandardTagsMap.remove(tagList?.get(position)?.id)
                            tagView.setTagTextColor(Color.parseColor("#333333"))
                            tagView.setTagBorderColor(Color.parseColor("#333333"))
                        } else {
                            //选中
                            mStandardTagsMap.put(tagList?.get(position)?.id!!, tagList?.get(position)?.name)
                            tagView.setTagTextColor(Color.parseColor("#338CFA"))
                            tagView.setTagBorderColor(Color.parseColor("#338CFA"))
                        }
                        tagView.invalidate()
                    }
                }
            }

            override fun onTagLongClick(position: Int, text: String?) {
            }
        })
        return itemView
    }

    fun confirm(view: View) {
        // The minimum counts chosen standard tags across all categories; self tags have no
        // minimum. With two chosen, a toast is shown and the screen stays open.
        if (mStandardTagsMap.size < 3) {
            koToast(resources.getString(R.string.toast_label_must_select_one))
            return
        }

        val intent: Intent = Intent()
        // Both maps are HashMaps, so they travel as Serializable extras under the same keys
        // initView reads, and the caller can pass them back in unchanged.
        intent.putExtra("standard_tags_map", mStandardTagsMap)
        intent.putExtra("self_tags_map", mSelfTagsMap)
        setResult(RESULT_OK, intent)
        finish()
    }
}

/*
 * Renders one patrol score item from a PatrolScoreItemModel as a row. The row has a title with
 * optional importance and rectify icons, a colored score line, rule sub-entries, media thumbnails
 * and comments. The init block inflates the layout, caches the child views and installs click
 * handlers. setReportData then fills everything and returns the view so callers can chain it.
 * Items whose nodeScoreType is DETAIL_RULES_SUM build nested ReportScoreItemView rows for their
 * detailRegulations, and the data and picList fields keep the last bound model and media list for
 * the click and delete handlers.
 */
package com.norbetro.online.widget.patrol

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.videorecord.VideoPreviewActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.SpanContentModel
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.makeColorfulSpan
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.pic.HorPicShowWidget

class ReportScoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var scoreNumberTv: TextView
    private lateinit var horPicWt: HorPicShowWidget
    private lateinit var commentLay: ViewGroup
    private lateinit var scoreTitleTv: TextView
    /**
     * Last model passed to setReportData; until then it is null and the reference-figure click
     * does nothing.
     */
    private var data: PatrolScoreItemModel? = null
    /**
     * Copy of the media list built in setReportData; onDeletePic removes from this copy and hands
     * it back to the widget.
     */
    private var picList: ArrayList<HorPicShowWidget.HorPicShowModel> = ArrayList()

    init {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls that follow can resolve them; initView must run before initListener
        // because the listener uses horPicWt.
        LayoutInflater.from(context).inflate(R.layout.view_report_score_item, this)
        initView()
        initListener()
    }

    /**
     * Binds every part of the row from data and returns this for chaining; nameMap supplies
     * fallback names for duty-person ids that the contact lookup gives no nickname for.
     */
    fun setReportData(
        data: PatrolScoreItemModel,
        showCommentsLayWhenEmpty: Boolean = false,
        showRectifyImgWhenNeed: Boolean = false,
        customizedReport: Boolean = false,
        nameMap: Map<String, String>? = null
    ): ReportScoreItemView {
        this.data = data
        // The ancestor header is only made visible here, for the first item under a shared
        // ancestor with a non-empty ancestorsNames; otherwise its visibility is left as the layout
        // set it.
        if (data.isFirstOfSameAncestor && !TextUtils.isEmpty(data.ancestorsNames)) {
            findViewById<TextView>(R.id.class_title_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.class_title_tv).text = data.ancestorsNames
        }
        findViewById<TextView>(R.id.comments_tv).text = data.comments
        findViewById<View>(R.id.score_title_icon).setGone(!data.isRule)
        //规定版
        findViewById<TextView>(R.id.tv_reference_figure).setGone(!data.standardPictures.isNullOrEmpty())
        findViewById<LinearLayout>(R.id.ll_rules).setGone(!data.detailRegulations.isNullOrEmpty())
        findViewById<TextView>(R.id.tv_liable_person).setGone(!TextUtils.isEmpty(data.dutyPerson))
        // dutyPerson is a comma-separated id list; each id resolves to the contact nickname, then
        // the nameMap entry, then an empty string, so "id1,id2" with only id2 in nameMap yields
        // "nickname1,mapped2" or ",mapped2".
        if (!TextUtils.isEmpty(data.dutyPerson)) {
            val dutyNameList = ArrayList<String>()
            data.dutyPerson?.split(",")?.forEach {
                val nickname = DataManager.instance.findContactByUUid(it).nickname ?: nameMap?.get(it) ?: ""
                dutyNameList.add(nickname)
            }
            findViewById<TextView>(R.id.tv_liable_person).text =
                String.format(context.getString(R.string.fmt_duty_person), dutyNameList.joinToString(","))
        }
        findViewById<TextView>(R.id.tv_rule_title).setGone(
            !customizedReport && !data.detailRegulations.isNullOrEmpty()
        )
        // Rule sub-entries are built only for non-customized reports with detailRegulations;
        // ll_rules is cleared first so that binding again does not stack duplicate children.
        if (!customizedReport && !data.detailRegulations.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_rules).removeAllViews()
            //判断是否添加二级评分项,规定版本里的二级评分
            if (data.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                scoreNumberTv.setGone(false)
                horPicWt.setGone(false)
                commentLay.setGone(false)
                data.detailRegulations?.forEach {
                    // The nested row receives only customizedReport, which is false on this path;
                    // its other flags keep their defaults, so its empty comments section is
                    // hidden.
                    val reportItem = ReportScoreItemView(context)
                        .setReportData(it as PatrolScoreItemModel, customizedReport = customizedReport)
                    findViewById<LinearLayout>(R.id.ll_rules).addView(reportItem)
                }
            } else {
                //添加规定版除二级评分以外单独显示规定的地方
                scoreNumberTv.setGone(true)
                // In this branch the rules are name-only entries: scoreNumberTv and commentLay get
                // setGone(true), while the picture strip depends on whether mPics is empty.
                horPicWt.setGone(!data.mPics.isNullOrEmpty())
                commentLay.setGone(true)
                val nameList = ArrayList<String>()
                data.detailRegulations?.forEach {
                    nameList.add(it.patrolScoreName ?: "")
                    // Each rule name becomes a plain TextView with a 15dp left margin converted
                    // through dip2px.
                    val ruleItemTv = TextView(context)
                    ruleItemTv.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        leftMargin = dip2px(15f)
                    }
                    ruleItemTv.text = it.patrolScoreName ?: ""
                    findViewById<LinearLayout>(R.id.ll_rules).addView(ruleItemTv)
                }
                //三级目录指标 目前只显示名字
            }
        } else {
            horPicWt.setGone(!data.mPics.isNullOrEmpty())
        }


        // Customized reports and rule items show the bare name; every other item gets a spanned
        // title with icons and scope notes.
        if (customizedReport || data.isRule) {
            scoreTitleTv.text = data.patrolScoreName
        } else {
            scoreTitleTv.text = run {

                val spannableStringBuilder = SpannableStringBuilder()
                if (data.importance == ScoreImportanceType.RED_LINE.name) {
                    // The six placeholder characters are fully covered by the image span (0 to 6),
                    // so only the red-line icon shows before the name.
                    SpannableString("012345").apply {
                        val imgSpan = MyImageSpan(context, R.mipmap.iv_red_line)
                        setSpan(imgSpan, 0, 6, ImageSpan.ALIGN_BASELINE)
                        spannableStringBuilder.append(this)
                    }

                } else if (data.importance == ScoreImportanceType.YELLOW_LINE.name) {
                    SpannableString("012345").apply {
                        val imgSpan = MyImageSpan(context, R.mipmap.iv_yellow_line)
                        setSpan(imgSpan, 0, 6, ImageSpan.ALIGN_BASELINE)
                        spannableStringBuilder.append(this)
                    }
                }
                spannableStringBuilder.append(data.patrolScoreName ?: "")
                // The rectify icon is appended only when the caller asks for it and rectifyImage
                // is exactly true; a null value counts as false.
                if (showRectifyImgWhenNeed && data.rectifyImage == true) {
                    spannableStringBuilder.append("  ")
                    SpannableString("012345").apply {
                        val imgSpan = MyImageSpan(context, R.mipmap.rectify_upload_img)
                        setSpan(imgSpan, 0, 6, ImageSpan.ALIGN_BASELINE)
                        spannableStringBuilder.append(this)
                    }
                }
                // A red note on its own line is added only for HAS_PROBLEM items; the
                // CLASSIFICATION and PATROLSTORE scopes pick different strings, and any other
                // scope adds nothing.
                if (data.scoringRuleApplyScope != null && data.reportRectifyResult == "HAS_PROBLEM") {
                    if (data.scoringRuleApplyScope == "CLASSIFICATION") {
                        spannableStringBuilder.append("\n")
                        spannableStringBuilder.append(
                            buildColorfulStrSpan(context.getString(R.string.str_at_score_class_0), "#FF0000")
                        )
                    } else if (data.scoringRuleApplyScope == "PATROLSTORE") {
                        spannableStringBuilder.append("\n")
                        spannableStringBuilder.append(
                            buildColorfulStrSpan(context.getString(R.string.str_at_score_item_0), "#FF0000")
                        )
                    }
                }
                spannableStringBuilder
            }
        }

        // score is a format string that receives the formatted number in every branch below.
        val formatter = FormatUtils.getNumberFormatter(2)
        val score = context.getString(R.string.score)

        // Customized reports show a single colored value, while regular reports show the label,
        // the earned score and the total in brackets.
        if (customizedReport) {
            when (data.reportRectifyResult) {
                "HAS_PROBLEM" -> {
                    // For a problem item the value shown is realScore minus totalScore, so a
                    // realScore of 3 against a totalScore of 5 displays -2 before formatting.
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(
                            " ${String.format(score, formatter.format(data.realScore - data.totalScore))} ",
                            strColor = "#F4533D"
                        )
                    ))
                }
                "NOT_APPLY" -> {
                    // NOT_APPLY items show "--" in place of an earned score, with the total in
                    // brackets.
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(context.getString(R.string.str_score), strColor = "#333333"),
                        SpanContentModel("--", strColor = "#666666"),
                        SpanContentModel("(${String.format(score, formatter.format(data.totalScore))})", strColor = "#666666"),
                    ))

                }
                else -> {
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(
                            " ${String.format(score, formatter.format(data.realScore))} ",
                            strColor = "#2e89fa"
                        )
                    ))
                }

            }

        } else {

            // Same three outcomes as above, but the earned score is realScore itself, red for
            // HAS_PROBLEM and blue otherwise, followed by the total in brackets.
            when (data.reportRectifyResult) {
                "HAS_PROBLEM" -> {
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(context.getString(R.string.str_score), strColor = "#333333"),
                        SpanContentModel(
                            " ${String.format(score, formatter.format(data.realScore))} ",
                            strColor = "#F4533D"
                        ),
                        SpanContentModel(
                            "(${String.format(score, formatter.format(data.totalScore))})",
                            strColor = "#666666"
                        ),
                    ))
                }
                "NOT_APPLY" -> {
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(context.getString(R.string.str_score), strColor = "#333333"),
                        SpanContentModel("--", strColor = "#666666"),
                        SpanContentModel("(${String.format(score, formatter.format(data.totalScore))})", strColor = "#666666")
                    ))
                }
                else -> {
                    scoreNumberTv.text = makeColorfulSpan(listOf(
                        SpanContentModel(context.getString(R.string.str_score), strColor = "#333333"),
                        SpanContentModel(
                            " ${String.format(score, formatter.format(data.realScore))} ",
                            strColor = "#2e89fa"
                        ),
                        SpanContentModel(
                            "(${String.format(score, formatter.format(data.totalScore))})",
                            strColor = "#666666"
                        ),
                    ))
                }
            }

        }
        // Each media entry keeps its source object as mappItem, so the click handler can read
        // mediaType and playUrl later.
        val mapList: ArrayList<HorPicShowWidget.HorPicShowModel> = arrayListOf()
        data.mPics.forEach { p ->
            mapList.add(HorPicShowWidget.HorPicShowModel(p.imagePath, mappItem = p))
        }
        // picList gets its own copy, so deletions through onDeletePic edit that copy rather than
        // mapList.
        picList = ArrayList(mapList)
        horPicWt.setPicDataList(mapList)
        // This runs after the earlier commentLay calls, so an empty comment hides the section in
        // every branch unless the caller sets showCommentsLayWhenEmpty.
        if (!showCommentsLayWhenEmpty && TextUtils.isEmpty(data.comments)) {
            commentLay.visibility = View.GONE
        }
        return this
    }

    private fun initListener() {
        // Opens the standard pictures from index 0; the cast requires the view's context to be an
        // Activity.
        findViewById<TextView>(R.id.tv_reference_figure).setOnClickListener {
            data?.let { data ->
                data.standardPictures?.let { urlList ->
                    PhotoViewActivity.gotoPhotoView(context as Activity, 0, urlList)
                }
            }
        }
        horPicWt.setOnChildClickListener(object : HorPicShowWidget.HorPicClickListener {
            override fun onPicClick(position: Int) {
                // position indexes the widget's own picList, which can include both images and
                // videos.
                val clickPicModel = horPicWt.picList[position]
                val mappItem = clickPicModel.mappItem
                if (mappItem?.mediaType == MediaType.IMAGE.name) {
                    // The clicked item's index is counted among images only; for [video, imageA,
                    // imageB], clicking imageB adds imageA at size 0 and sets currentPosition to 1
                    // just before imageB is added.
                    var currentPosition = 0
                    val picUrlList = ArrayList<String>()
                    horPicWt.picList.forEach {
                        val m = it.mappItem
                        if (m?.mediaType == MediaType.IMAGE.name) {
                            if (clickPicModel.picKey == it.picKey) {
                                currentPosition = picUrlList.size
                            }
                            picUrlList.add(it.picUrl ?: "")
                        }
                    }
                    //跳图片预览的
                    PhotoViewActivity.gotoPhotoView(context as Activity, currentPosition, picUrlList)
                } else {
                    // Any entry whose mediaType is not IMAGE is treated as a video and opened by
                    // its playUrl, with an empty string when it is missing.
                    VideoPreviewActivity.gotoVideoPreviewActivity(
                        context as Activity,
                        event = VideoPreviewActivity.VideoPlayEvent(clickPicModel.mappItem?.playUrl ?: "")
                    )
                }
            }

            override fun onDeletePic(position: Int) {
                // Removes the entry at the widget's position from the copy, toggles the strip
                // through setGone according to whether entries remain, then resends the shortened
                // list.
                picList.removeAt(position)
                horPicWt.setGone(picList.isNotEmpty())
                horPicWt.setPicDataList(picList)
            }

            // Adding media is not supported from a report row, so this callback does nothing.
            override fun onAddBtnClick() {
            }
        })
    }

    private fun initView() {
        scoreNumberTv = findViewById(R.id.score_number_tv)
        // The picture widget's id comes from a different R class than the other views in this
        // layout.
        horPicWt = findViewById(com.kunteng.eye.R.id.hor_pic_wt_1)
        commentLay = findViewById(R.id.comments_lay)
        scoreTitleTv = findViewById(R.id.score_title_tv)
    }
}

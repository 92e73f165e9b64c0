/*
 * Shows one scored checklist item of a patrol report as a vertical card, and nested rule items
 * when it has any. Views come from the inflated layout, and the init block fetches six of them
 * once into lateinit fields. setReportData then sets text and visibility from a
 * PatrolScoreItemModel and returns the same view, so the caller can add it straight to a parent.
 * The last model passed is kept in data so the click handlers set in initListener can read its
 * pictures. Items of the DETAIL_RULES_SUM type hold a child PatrolScoreMarkItem for each sub-rule.
 */
package com.norbetro.online.view.patrol

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.makeColorfulSpan
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.patrol.PatrolReportScoreRectifyItem
import com.norbetro.online.widget.pic.HorPicShowWidget
import kotlinx.android.synthetic.main.view_scoremarkitem.view.*
import org.jetbrains.anko.bottomPadding

class PatrolScoreMarkItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The six lateinit views are assigned in initView, so any call that reads them must come after
     * the init block.
     */
    private lateinit var scoreNumberTv: TextView
    private lateinit var horPicWt: HorPicShowWidget
    private lateinit var commentLay:ViewGroup
    private lateinit var comment2Lay:ViewGroup
    private lateinit var scoreTitleTv:TextView
    private lateinit var rectifyLay:ViewGroup
    /**
     * Holds the last model given to setReportData; it stays null until then, and the
     * reference-figure click does nothing while it is null.
     */
    private var data: PatrolScoreItemModel? = null

    /**
     * Only onDeletePic reads or changes this list, and nothing in this class adds to it.
     */
    private var picList = arrayListOf<HorPicShowWidget.HorPicShowModel>()

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.resources.displayMetrics).toInt()
        // The layout is inflated with this view as its root, so its views become direct children
        // of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_scoremarkitem, this)
        initView()
        initListener()
    }



    /**
     * Across this class, setGone is passed true exactly when the view should show, so the menu
     * icon shows when enabled is true.
     */
    fun enableMenu(enabled:Boolean, listener:OnClickListener){
        iv_menu.setGone(enabled)
        iv_menu.setOnClickListener(listener)
    }

    /**
     * Decides each section from the model's fields, so the same instance can be filled again with
     * other data; the rules list, rectify list and picture list are cleared or replaced on each
     * call.
     */
    fun setReportData(data: PatrolScoreItemModel,
                      showRectifyImgWhenNeed:Boolean = false,
                      showNotApply:Boolean = false,
                      showScore:Boolean = true,
                      nameMap:Map<String,String>? = null) : PatrolScoreMarkItem{
        this.data = data
        // The ancestor title shows only on the first item of a run that shares ancestors, so a
        // group of items gets one heading.
        if(!TextUtils.isEmpty(data.ancestorsNames) && data.isFirstOfSameAncestor == true){
            class_title_tv.visibility = View.VISIBLE
            class_title_tv.text = data.ancestorsNames
        }else{
            class_title_tv.visibility = View.GONE
        }

        if(TextUtils.isEmpty(data.selfCheckRemark)){
            commentLay.visibility = View.GONE
        }else{
            commentLay.visibility = View.VISIBLE
            comments_tv.text = data.selfCheckRemark
        }

        // The second comment block stays hidden in not-apply mode even when comments has text.
        if(showNotApply || TextUtils.isEmpty(data.comments)) {
            comment2Lay.visibility  = View.GONE
        }else{
            comment2Lay.visibility  = View.VISIBLE
            comments2_tv.text = data.comments
        }
        tv_reference_figure.setGone(data.standardPictures?.isNotEmpty() == true)
        score_title_icon.setGone(!data.isRule)
        ll_rules.setGone(data.detailRegulations?.isNotEmpty() == true)
        tv_liable_person.setGone(!TextUtils.isEmpty(data.dutyPerson))
        if(!TextUtils.isEmpty(data.dutyPerson)){
            val nameList = arrayListOf<String>()
            // Each comma-separated id is looked up as a contact; a null nickname falls back to
            // nameMap, and then to an empty string. For example, "a,b" with only b in nameMap
            // gives "nick-of-a,name-of-b" when contact a has a nickname.
            data.dutyPerson?.split(",")?.forEach {
                var name:String? = DataManager.getInstance().findContactByUUid(it).nickname
                if(name == null){
                    name = nameMap?.get(it)
                }
                nameList.add(name.orEmpty())
            }

            tv_liable_person.text = String.format(context.getString(R.string.fmt_duty_person),nameList.joinToString(","))
        }
        tv_rule_title.setGone(data.detailRegulations?.isNotEmpty() == true)
        if(data.detailRegulations?.isNotEmpty() == true) {
            ll_rules.removeAllViews()
            // In sum mode this card hides its own score, pictures and comments, and each sub-rule
            // is drawn as a child PatrolScoreMarkItem. The children get showRectifyImgWhenNeed =
            // false and no nameMap.
            if (data.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                scoreNumberTv.setGone(false)
                horPicWt.setGone(false)
                commentLay.setGone(false)
                comment2Lay.setGone(false)
                data.detailRegulations?.forEach {
                    ll_rules.addView(PatrolScoreMarkItem(context).setReportData(it as PatrolScoreItemModel,false, showNotApply, showScore))
                }
            } else {
                // Otherwise the sub-rules are listed by name only, as plain indented TextViews
                // under this item's own score.
                refreshScoreTv(showNotApply, data)
                horPicWt.setGone(data.mPics.isNotEmpty())
                commentLay.setGone(TextUtils.isEmpty(data.selfCheckRemark).not())
                comment2Lay.setGone(showNotApply.not() && TextUtils.isEmpty(data.comments).not())
                val contentList = arrayListOf<String>()
                data.detailRegulations?.forEach {
                    contentList.add(it.patrolScoreName ?: "")
                    val regularTv = TextView(context)
                    val regularParams  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    regularParams.leftMargin = dip2px(15f)
                    regularTv.layoutParams  = regularParams
                    regularTv.text = it.patrolScoreName ?: ""
                    ll_rules.addView(regularTv)
                }
            }
        }else{
            horPicWt.setGone(data.mPics.isNotEmpty())
            refreshScoreTv(showNotApply, data)
        }


        // In not-apply mode the line shows the not-apply label, not a score, so it stays.
        if (!showScore && !showNotApply) {
            scoreNumberTv.setGone(false)
        }
        if (data.isRule) {
            scoreTitleTv.text = data.patrolScoreName
        }else {
            val text = SpannableStringBuilder()
            // The red or yellow line marker is an image span laid over the whole placeholder text,
            // so it appears in front of the item name.
            when(data.importance){
                ScoreImportanceType.RED_LINE.name->{
                    text.append(SpannableString("012345").apply {setSpan(MyImageSpan(context, R.mipmap.iv_red_line), 0, "012345".length, 1)})
                }
                ScoreImportanceType.YELLOW_LINE.name->{
                    text.append(SpannableString("012345").apply {setSpan(MyImageSpan(context, R.mipmap.iv_yellow_line), 0, "012345".length, 1)})
                }
            }
            text.append(data.patrolScoreName ?: "")
            if (showRectifyImgWhenNeed && data.rectifyImage) {
                text.append("  ")
                text.append(SpannableString("012345").apply {setSpan(MyImageSpan(context, R.mipmap.rectify_upload_img), 0, "012345".length, 1)})
            }
            // A warning line is added only when the item has a problem. The scope value picks
            // which red message text is shown.
            if (data.scoringRuleApplyScope != null && data.reportRectifyResult == "HAS_PROBLEM") {
                if (data.scoringRuleApplyScope == "CLASSIFICATION") {
                    text.append("\n")
                    text.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_class_0), "#FF0000"))
                }else if (data.scoringRuleApplyScope == "PATROLSTORE") {
                    text.append("\n")
                    text.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_item_0), "#FF0000"))
                }
            }
            scoreTitleTv.text = text
        }

        rectifyLay.removeAllViews()
        // The pictures are rebuilt from mPics on each call, and this check sets the final
        // visibility of the picture strip whatever the branches above set.
        val table_pic_list = arrayListOf<HorPicShowWidget.HorPicShowModel>()
        data.mPics.forEach {
            table_pic_list.add(HorPicShowWidget.HorPicShowModel(it.imagePath, mappItem = it))
        }
        horPicWt.setPicDataList(table_pic_list)
        if (table_pic_list.isNotEmpty()) {
            horPicWt.setGone(true)
        } else {
            horPicWt.setGone(false)
        }

        // One rectify row is added per entry; rectifyLay was cleared at the start of this step, so
        // refilling does not stack rows.
        data.rectifyList.forEach {
            val item = PatrolReportScoreRectifyItem(context)
            rectifyLay.addView(item.setRectifyData(it))

        }
        rectifyLay.setGone(data.rectifyList.isNotEmpty())
        return this
    }



    private fun initView() {
        scoreNumberTv = findViewById(R.id.score_number_tv)
        horPicWt = findViewById(R.id.hor_pic_wt_1)
        commentLay = findViewById(R.id.comments_lay)
        comment2Lay = findViewById(R.id.comments2_lay)
        scoreTitleTv  = findViewById(R.id.score_title_tv)
        rectifyLay = findViewById(R.id.rectify_layout)
    }

    private fun initListener() {
        tv_reference_figure.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                data?.standardPictures?.let {
                    // The cast requires this view to be created with an Activity context; the
                    // viewer opens at index 0 of the standard pictures.
                    PhotoViewActivity.gotoPhotoView(context as Activity, 0, it)
                }
            }
        })

        hor_pic_wt_1.setOnChildClickListener(object : HorPicShowWidget.HorPicClickListener {

            override fun onPicClick(position: Int) {
                // Videos and images share the strip, but the photo viewer gets only the images. So
                // the index is counted again inside the image-only list: with [video, A, B],
                // tapping B gives the list [A, B] and position 1.
                val curPicModel = hor_pic_wt_1.picList[position]
                //图片进入图片查看，其余按视频预览
                if(curPicModel.mappItem?.mediaType == MediaType.IMAGE.name){
                    var curPos = 0
                    val picList = arrayListOf<String>()

                    hor_pic_wt_1.picList.forEach {
                        if(it.mappItem?.mediaType == MediaType.IMAGE.name){
                            // Matching is by picKey, so two entries with the same key leave curPos
                            // at the later one.
                            if (curPicModel.picKey == it.picKey) {
                                curPos = picList.size
                            }

                            picList.add(it.picUrl ?: "")
                        }
                    }
                    PhotoViewActivity.gotoPhotoView(context as Activity,curPos,picList)
                }else{
                    //视频预览
                    VideoPreviewActivity.gotoVideoPreviewActivity(context as Activity,null,VideoPreviewActivity.VideoPlayEvent(curPicModel.mappItem?.playUrl ?: ""))
                }

            }

            override fun onAddBtnClick() {}
            override fun onDeletePic(position: Int) {
                picList.removeAt(position)
                hor_pic_wt_1.setGone(picList.isNotEmpty())
                hor_pic_wt_1.setPicDataList(picList)
            }
        })

    }

    /**
     * Builds the score line as three coloured parts: the score label, the actual score and the
     * total in brackets. The actual score is blue when there is no problem and red when there is
     * one. If the total is 10 and the real score 8, this gives the label, " 8 " in the units
     * format, then "(10)" in the same format, with numbers formatted by the helper built with 2.
     */
    private fun refreshScoreTv(showNotApply:Boolean,data:PatrolScoreItemModel){
        val numberFormat =  FormatUtils.getNumberFormatter(2)
        // The score resource is used as a format string, and each number is put into it.
        val scoreUnits = context.getString(R.string.score)
        if (!showNotApply) {
            // Only the compound drawables are cleared here, so the text size and colour set in
            // not-apply mode are still in effect if this view is filled again.
            scoreNumberTv.setCompoundDrawables(null,null,null,null)
            scoreNumberTv.visibility = View.VISIBLE
            when (data.reportRectifyResult) {
                "NOT_APPLY" -> {
                    scoreNumberTv.text = makeColorfulSpan(
                        contentList = listOf(
                            SpanContentModel(context.getString(R.string.str_score), "#333333"),
                            SpanContentModel("--", "#666666"),
                            SpanContentModel("(${String.format(scoreUnits, numberFormat.format(data.totalScore))})", "#666666")
                        )
                    )
                }
                "NO_PROBLEM" -> {
                    scoreNumberTv.text = makeColorfulSpan(
                        contentList = listOf(
                            SpanContentModel(context.getString(R.string.str_score), "#333333"),
                            SpanContentModel(" ${String.format(scoreUnits, numberFormat.format(data.realScore))} ", "#2e89fa"),
                            SpanContentModel("(${String.format(scoreUnits, numberFormat.format(data.totalScore))})", "#666666")
                        )
                    )
                }
                "HAS_PROBLEM" -> {
                    scoreNumberTv.text = makeColorfulSpan(
                        contentList = listOf(
                            SpanContentModel(context.getString(R.string.str_score), "#333333"),
                            SpanContentModel(" ${String.format(scoreUnits, numberFormat.format(data.realScore))} ", "#F4533D"),
                            SpanContentModel("(${String.format(scoreUnits, numberFormat.format(data.totalScore))})", "#666666")
                        )
                    )
                }
                else -> {
                    // Any other result, including null, hides the score line.
                    scoreNumberTv.visibility = View.GONE
                }
            }
        }else{
            // In not-apply mode the only content shown is a deficiency label, in small orange
            // text, for items whose result is NOT_APPLY; every other item hides the line.
            if (data.reportRectifyResult == "NOT_APPLY") {
                scoreNumberTv.visibility = View.VISIBLE
                scoreNumberTv.text = context.getString(R.string.str_deficiency)
                scoreNumberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                scoreNumberTv.setTextColor(ContextCompat.getColor(context, R.color.color_FF9F07))
            } else {
                scoreNumberTv.visibility = View.GONE
            }
        }

    }
}

/*
 * Renders one scored patrol-report entry from a PatrolScoreItemModel: its section heading, a title
 * that can carry marker images, optional rule rows, a coloured score line, pictures, rectification
 * rows, responsible people and comments. The constructor inflates the layout and caches the views
 * that are reused later, and setReportData then fills every part from the model and keeps it so
 * the click handlers can reach it. customizedReport chooses between two score and title styles,
 * and the other flags decide whether the comments block and the rectify marker appear. Tapping a
 * picture opens an image viewer over the images only, or a video preview for other media.
 */
package com.norbetro.online.widget.patrol

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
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

/**
 * Compound view with the patrol_report_score_item layout inflated into this LinearLayout; it shows
 * nothing useful until setReportData is called.
 */
class PatrolReportScoreItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
      LinearLayout(context, attrs, defStyleAttr) {

      private var picList: ArrayList<HorPicShowWidget.HorPicShowModel> = arrayListOf()
      /**
       * The four lateinit views below are assigned in initView, right after inflation, so any use
       * before the init block finishes would throw.
       */
      private lateinit var scoreNumberTv: TextView
      private lateinit var horPicWt: HorPicShowWidget
      private lateinit var commentLay: ViewGroup
      private lateinit var scoreTitleTv: TextView

      /**
       * Model from the most recent setReportData call; the reference-figure click reads it, and
       * stays inert while it is null.
       */
      private var data: PatrolScoreItemModel? = null

      init {
      
           // Inflation has to come first, because initView and initListener both look up children
           // of this layout.
           LayoutInflater.from(context).inflate(R.layout.patrol_report_score_item, this)
           initView()
           initListener()
      }

      /**
       * Fills every child view from data and returns this for chaining. showCommentsLayWhenEmpty
       * keeps the comments block when there are no comments, showRectifyImgWhenNeed allows the
       * rectify marker in the title, customizedReport switches the rule, title and score styles,
       * and nameMap supplies display names for duty-person ids with no contact nickname.
       */
      fun setReportData(
            data: PatrolScoreItemModel,
            showCommentsLayWhenEmpty: Boolean = false,
            showRectifyImgWhenNeed: Boolean = false,
            customizedReport: Boolean = false,
            nameMap: Map<String, String>? = null
      ): PatrolReportScoreItem {
            // Stored before anything else so the listeners from initListener act on this model.
            this.data = data

            // The class heading is made visible only on the first item of a group sharing the same
            // ancestors and with a non-empty name; nothing here hides it again.
            if (data.isFirstOfSameAncestor && !TextUtils.isEmpty(data.ancestorsNames)) {
                  findViewById<TextView>(R.id.class_title_tv).visibility = View.VISIBLE
                  findViewById<TextView>(R.id.class_title_tv).text = data.ancestorsNames
            }
            // Comments are set even when empty; whether their block stays shown is decided at the
            // end of this method.
            findViewById<TextView>(R.id.comments_tv).text = data.comments

            // The reference-figure link, the rules container and the duty-person line each get a
            // condition based on whether their data exists.
            setGone(
                  findViewById(R.id.tv_reference_figure),
                  data.standardPictures?.isNotEmpty() == true
            )
            setGone(findViewById(R.id.ll_rules), data.detailRegulations?.isNotEmpty() == true)
            setGone(
                  findViewById<TextView>(R.id.tv_liable_person),
                  !TextUtils.isEmpty(data.dutyPerson)
            )
            // dutyPerson is a comma-separated id list, and each id becomes one display name.
            if(!TextUtils.isEmpty(data.dutyPerson)){
                  val personStrList = mutableListOf<String>()
                  // A name comes from the contact's nickname, then nameMap, then an empty string,
                  // so an id found nowhere still adds an entry: "u1,u2" with only u1 resolving to
                  // "X" joins to "X,".
                  data.dutyPerson?.split(",")?.forEach { id->
                        personStrList += (DataManager.getInstance().findContactByUUid(id).nickname ?: nameMap?.get(id) ?: "")
                  }
                  // The joined names are put into the fmt_duty_person format string.
                  findViewById<TextView>(R.id.tv_liable_person).text = String.format(context.getString(R.string.fmt_duty_person),  personStrList.joinToString(","))
            }
            /*
             * 标题信息
             * 评分规则 规则形式展现
             *
             **/
            setGone(
                  findViewById<TextView>(R.id.tv_rule_title),
                  !customizedReport && data.detailRegulations != null && data.detailRegulations?.isNotEmpty() == true
            )
            // Rules are laid out only for non-customized reports with at least one detail
            // regulation; the null check and the non-empty check repeat the condition used for
            // tv_rule_title just above.
            if (!customizedReport && data.detailRegulations != null && data.detailRegulations?.isNotEmpty() == true) {
                  // Clearing first keeps rows from piling up when the same view is filled more
                  // than once.
                  findViewById<LinearLayout>(R.id.ll_rules).removeAllViews()

                  // For DETAIL_RULES_SUM items, false is passed for the item's own score, pictures
                  // and comments, and each rule is drawn as a full nested score view.
                  if (data.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                        setGone(scoreNumberTv, false)
                        setGone(horPicWt, false)
                        setGone(commentLay, false)
                        data.detailRegulations?.forEach { ruleItem ->
                              val temp = ReportScoreItemView(context)
                              // Every rule must really be a PatrolScoreItemModel, or the cast
                              // throws; customizedReport is passed on so nested rows follow the
                              // same mode.
                              temp.setReportData(ruleItem as PatrolScoreItemModel, customizedReport = customizedReport)

                              findViewById<LinearLayout>(R.id.ll_rules).addView(temp)
                        }
                  } else {
                        // For other score types, the item's score and comments get true, pictures
                        // depend on mPics, and each rule is only a name row.
                        setGone(scoreNumberTv, true)
                        setGone(horPicWt, data.mPics.isNotEmpty())
                        setGone(commentLay, true)


                        data.detailRegulations?.forEach { ruleItem ->
                              val temp = TextView(context)

                              val layoutParams =
                                    LayoutParams(
                                          LayoutParams.WRAP_CONTENT,
                                          LayoutParams.WRAP_CONTENT
                                    )

                              // The 15dp left margin indents rule names under the item title.
                              layoutParams.leftMargin = dip2px(15f)

                              temp.layoutParams = layoutParams

                              temp.text = ruleItem.patrolScoreName ?: ""

                              findViewById<LinearLayout>(R.id.ll_rules).addView(temp)
                        }
                  }
            } else {
                  // Without a rule list, only the picture strip's condition is set here; the score
                  // and comments views keep their earlier state.
                  setGone(horPicWt, data.mPics.isNotEmpty())

            }

            /*
              * 标题加颜色
              *
              **/
            if (!customizedReport && !data.isRule) {
                  // The title is built as spans so marker images and coloured notes can sit around
                  // the plain name.
                  val spannableStringBuilder = SpannableStringBuilder()

                  // RED_LINE and YELLOW_LINE each put their own marker image in front of the name;
                  // any other importance adds no marker.
                  if(data.importance == ScoreImportanceType.RED_LINE.name){
                        val imageSpan =
                              MyImageSpan(
                                    context,
                                    R.mipmap.iv_red_line
                              )

                        // The image span covers all six placeholder characters (range 0 to 6), so
                        // they are drawn as one image rather than as text.
                        val placeholderSpannableStringRed = SpannableString("012345")

                        placeholderSpannableStringRed.setSpan(
                              imageSpan,
                              0,
                              6,
                              1
                        )

                        spannableStringBuilder.append(placeholderSpannableStringRed)
                  }else if(data.importance == ScoreImportanceType.YELLOW_LINE.name){
                        val imageSpan =
                              MyImageSpan(
                                    context,
                                    R.mipmap.iv_yellow_line
                              )
                        val placeholderSpannableStringYellow = SpannableString("012345")
                        placeholderSpannableStringYellow.setSpan(
                              imageSpan,
                              0,
                              6,
                              1
                        )
                        spannableStringBuilder.append(placeholderSpannableStringYellow)

                  }

                  spannableStringBuilder.append(data.patrolScoreName ?: "")
                  // With showRectifyImgWhenNeed and rectifyImage both set, a rectify marker
                  // follows the name after two spaces, built the same way as the line markers.
                  if (showRectifyImgWhenNeed && data.rectifyImage) {
                        spannableStringBuilder.append("  ")
                        val imageSpan =
                              MyImageSpan(
                                    context,
                                    R.mipmap.rectify_upload_img
                              )
                        val placeholderSpannableString = SpannableString("012345")
                        placeholderSpannableString.setSpan(
                              imageSpan,
                              0,
                              6,
                              1
                        )

                        spannableStringBuilder.append(placeholderSpannableString)
                  }

                  // A red note goes on a new line only for HAS_PROBLEM items whose scope is
                  // CLASSIFICATION or PATROLSTORE; any other scope adds nothing.
                  if (data.scoringRuleApplyScope != null && data.reportRectifyResult == "HAS_PROBLEM") {
                        if (data.scoringRuleApplyScope == "CLASSIFICATION") {
                              spannableStringBuilder.append("\n")
                              spannableStringBuilder.append(
                                    buildColorfulStrSpan(
                                          context.getString(R.string.str_at_score_class_0),
                                          "#FF0000"
                                    )
                              )
                        } else if (data.scoringRuleApplyScope == "PATROLSTORE") {
                              spannableStringBuilder.append("\n")
                              spannableStringBuilder.append(
                                    buildColorfulStrSpan(
                                          context.getString(R.string.str_at_score_item_0),
                                          "#FF0000"
                                    )
                              )
                        }
                  }
                  scoreTitleTv.text = spannableStringBuilder
            } else {
                  // Customized reports and rule entries show the bare name with no markers or
                  // notes.
                  scoreTitleTv.text = data.patrolScoreName
            }

            /*
             * 分数
             *
             **/

            val numberFormat = FormatUtils.getNumberFormatter(2)
            // numberFmt is the score format string; each number is first passed through
            // numberFormat and then put into it.
            val numberFmt = context.getString(R.string.score)

            // Customized reports show one value: the deduction for HAS_PROBLEM, dashes plus the
            // full score for NOT_APPLY, and the real score otherwise.
            if (customizedReport) {
                  when (data.reportRectifyResult) {
                        "HAS_PROBLEM" -> {
                              // The shown value is the difference, not the earned score: realScore
                              // 3 and totalScore 10 give -7, in red.
                              val diffValue = data.realScore - data.totalScore

                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      " ${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  diffValue
                                                            )
                                                      )} ",
                                                      "#F4533D"
                                                )
                                          )
                                    )
                        }

                        "NOT_APPLY" -> {
                              // NOT_APPLY is the same in both modes: the label, "--" and the total
                              // score in parentheses, all in grey tones apart from the label.
                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      context.getString(
                                                            R.string.str_score
                                                      ), "#333333"
                                                ),
                                                SpanContentModel(
                                                      "--", "#666666"),
                                                SpanContentModel(
                                                      "(${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.totalScore
                                                            )
                                                      )})", "#666666"
                                                )
                                          )
                                    )
                        }

                        else -> {
                              // Any result other than HAS_PROBLEM or NOT_APPLY, including null,
                              // shows the real score in blue.
                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      " ${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.realScore
                                                            )
                                                      )} ",
                                                      "#2e89fa"
                                                )
                                          )
                                    )
                        }
                  }
            } else {
                  // Standard reports always show the label, the real score and the total in
                  // parentheses, for example realScore 3 and totalScore 10 give the label, then 3,
                  // then (10).
                  when (data.reportRectifyResult) {
                        "HAS_PROBLEM" -> {
                              // HAS_PROBLEM is the one case where the earned score is red rather
                              // than blue.
                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      context.getString(
                                                            R.string.str_score
                                                      ), "#333333"
                                                ),
                                                SpanContentModel(
                                                      " ${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.realScore
                                                            )
                                                      )} ", "#F4533D"
                                                ),
                                                SpanContentModel(
                                                      "(${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.totalScore
                                                            )
                                                      )})", "#666666"
                                                )
                                          )
                                    )
                        }

                        "NOT_APPLY" -> {
                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      context.getString(
                                                            R.string.str_score
                                                      ), "#333333"
                                                ),
                                                SpanContentModel(
                                                      "--", "#666666"),
                                                SpanContentModel(
                                                      "(${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.totalScore
                                                            )
                                                      )})", "#666666"
                                                )
                                          )
                                    )
                        }


                        else -> {
                              scoreNumberTv.text =
                                    makeColorfulSpan(
                                          listOf(
                                                SpanContentModel(
                                                      context.getString(
                                                            R.string.str_score
                                                      ), "#333333"
                                                ),
                                                SpanContentModel(
                                                      " ${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.realScore
                                                            )
                                                      )} ", "#2e89fa"
                                                ),
                                                SpanContentModel(
                                                      "(${String.format(
                                                            numberFmt,
                                                            numberFormat.format(
                                                                  data.totalScore
                                                            )
                                                      )})", "#666666"
                                                )
                                          )
                                    )
                        }
                  }
            }

            /*
             * 图片
             *
             **/
            findViewById<LinearLayout>(R.id.rectify_layout).removeAllViews()

            // A new list is built on each call; every entry uses the media path as its picture and
            // keeps the source item as mappItem, which the click handler reads for the media type
            // and play URL.
            val picShowList = arrayListOf<HorPicShowWidget.HorPicShowModel>()

            data.mPics.forEach {
                  picShowList.add(HorPicShowWidget.HorPicShowModel(it.imagePath, mappItem = it))
            }

            horPicWt.setPicDataList(
                 picShowList
            )
            // Each rectification record gets its own row view in the rectify layout, which was
            // cleared above.
            data.rectifyList.forEach {
                  findViewById<LinearLayout>(R.id.rectify_layout).addView(
                        PatrolReportScoreRectifyItem(context).setRectifyData(it)
                  )
            }
            // The rectify layout's condition is whether there is any rectification record.
            setGone(
                  findViewById<LinearLayout>(R.id.rectify_layout),
                  data.rectifyList.isNotEmpty(),
            )

            // Runs last so it wins over the setGone calls above on commentLay: empty or null
            // comments hide the block unless the caller asked to keep it.
            if (!showCommentsLayWhenEmpty && data.comments.isNullOrEmpty()) {
                  commentLay.visibility = View.GONE
            }

            return this
      }

      /**
       * Caches the views used on every setReportData call; the ids must exist in
       * patrol_report_score_item.
       */
      private fun initView() {
            scoreNumberTv = findViewById(R.id.score_number_tv)
            horPicWt = findViewById(R.id.hor_pic_wt_1)
            commentLay = findViewById(R.id.comments_lay)
            scoreTitleTv = findViewById(R.id.score_title_tv)
      }

      /**
       * Handlers read data and the strip's list at click time, so they follow whatever was set
       * last.
       */
      private fun initListener() {
            // Opens the standard pictures starting at the first one; context must be an Activity,
            // or the cast throws.
            findViewById<TextView>(R.id.tv_reference_figure).setOnClickListener {
                  data?.standardPictures?.let {
                        PhotoViewActivity.gotoPhotoView(context as Activity, 0, it)
                  }
            }
            horPicWt.setOnChildClickListener(object : HorPicShowWidget.HorPicClickListener {
                  override fun onPicClick(position: Int) {
                        // position indexes the strip's full list, which can mix images and videos.
                        val pickModel = horPicWt.picList[position]
                        // Only IMAGE items open the photo viewer; anything else, including an
                        // entry with no mappItem, goes to video preview.
                        if (pickModel.mappItem?.mediaType == MediaType.IMAGE.name) {
                              val imgList = arrayListOf<String>()
                              var imgPosition = 0
                              // The viewer receives only the image URLs, so the tapped index is
                              // recomputed within that filtered list: for [image A, video, image
                              // B], tapping B at position 2 gives the list [A, B] and index 1.
                              horPicWt.picList.forEach { tmpModel ->
                                    if (tmpModel.mappItem?.mediaType == MediaType.IMAGE.name) {
                                          // Matching is by picKey, so if several images share a
                                          // key, the last one found sets the index.
                                          if (pickModel.picKey == tmpModel.picKey) {
                                                imgPosition = imgList.size
                                          }
                                          imgList.add(tmpModel.picUrl ?: "")
                                    }
                              }
                              // A missing picUrl becomes an empty string so the list stays aligned
                              // with the computed index.
                              PhotoViewActivity.gotoPhotoView(context as Activity, imgPosition, imgList)
                        } else {
                              // The preview plays the item's playUrl, or an empty string when
                              // there is none.
                              VideoPreviewActivity.gotoVideoPreviewActivity(
                                    context as Activity,
                                    event = VideoPreviewActivity.VideoPlayEvent(
                                          pickModel.mappItem?.playUrl ?: ""
                                    )
                              )
                        }
                  }

                  // Adding pictures is not handled in this view.
                  override fun onAddBtnClick() {
                  }

                  override fun onDeletePic(position: Int) {
                        picList.removeAt(position)
                        setGone(horPicWt, picList.isNotEmpty())
                        horPicWt.setPicDataList(picList)
                  }
            })
      }
}

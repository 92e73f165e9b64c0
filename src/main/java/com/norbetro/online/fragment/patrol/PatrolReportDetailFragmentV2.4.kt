package com.norbetro.online.fragment.patrol

import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.AutoWrapLayout
import com.norbetro.online.widget.patrol.PatrolReportReviewWidget
import org.jetbrains.anko.textColor

class PatrolReportDetailFragmentV2 : BaseFragment() {
    // 通过点击不同的tab获取不同的显示
    private var showPass = false

    private var mShopReportModel: PatrolReportUploadModel? = null
    /**
     * submitBtnVisiable and submitBtnText are read only by refreshBtn, which applies them to the
     * submit button.
     */
    private var submitBtnVisiable = false
    private var submitBtnText = ""

    /**
     * Drives the retract-step button in refreshBtn, together with the shared container.
     */
    var canRejectStep = false

    /**
     * Tab codes are 0 for summary, 1 for has problem, 2 for no problem and 3 for not apply.
     */
    private var currentTab = 0 // 默认

    private var rectifyResultList: ArrayList<CommentsModel> = ArrayList()

    private fun refreshRadioDescribe() {

        // Self-check and scoring reports reuse the has-problem and no-problem buttons as apply and
        // deficiency. The not-apply, summary and score sections are hidden, and the view always
        // starts on tab 1.
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
            // ***自查***,直接显示可适用和不可适用
            view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.GONE
            view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.GONE
            view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.GONE
            view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.GONE
            view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.str_apply)
            view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.str_deficiency)
            view!!.findViewById<RadioButton>(R.id.rb_has_problem).isChecked = true
            currentTab = 1

        } else {
            // Only PATROL_TEMPLATE reports get the not-apply tab and the score and deduction
            // summary sections.
            if (mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
                view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.VISIBLE
                view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.GONE
                view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.GONE
                view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.GONE
            }
            // Customized reports open on the summary tab. Otherwise the summary button is hidden
            // and the view starts on has problem.
            if (mShopReportModel?.customizedReport == true) { // 自定义问题点
                view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.VISIBLE
                view!!.findViewById<RadioButton>(R.id.rb_summary).isChecked = true
                currentTab = 0
            } else { // 不显示定制问题点
                view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.GONE
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).isChecked = true
                currentTab = 1
            }

            // The SCORE strategy labels the two tabs as not pass and pass. Other strategies label
            // them as has problem and no problem.
            if (mShopReportModel?.markStrategy == "SCORE") {
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.str_not_pass)
                view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.str_pass)
            } else {
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.has_problem)
                view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.no_problem)
            }
        }

        // The listener is attached after the isChecked calls above. On the first call those calls
        // do not reach it, so each branch sets currentTab itself.
        view!!.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_has_problem -> {
                    showPass = false
                    currentTab = 1
                }
                R.id.rb_no_problem -> {
                    showPass = true
                    currentTab = 2
                }
                R.id.rb_not_apply -> {
                    currentTab = 3
                }
                R.id.rb_summary -> {
                    currentTab = 0
                }
            }
            refreshPatrolScoreDetail()
        }
    }

    private fun refreshBtn() {
        // The container gets the OR of the two button flags below, so its state follows whether
        // either button is in use.
        setGone(view!!.findViewById<LinearLayout>(R.id.re_rectify), submitBtnVisiable || canRejectStep)
        setGone(view!!.findViewById<Button>(R.id.btn_rectify_submit), submitBtnVisiable)
        view!!.findViewById<Button>(R.id.btn_rectify_submit).text = submitBtnText
        setGone(view!!.findViewById<Button>(R.id.btn_retract_step), canRejectStep)
    }

    private fun refreshRectifyResultView() {
        val reviewList = mutableListOf<PatrolReportReviewWidget.PreviewResult>()

        // Each entry is parsed on its own, so one bad timestamp does not drop the rest.
        rectifyResultList.forEach {
            try {
                reviewList.add(
                    PatrolReportReviewWidget.PreviewResult(
                        it.commentType == "VALIDATION_PASSED",
                        (it.createdTime ?: "0").toLong().longToString("yyyy-MM-dd HH:mm:ss")
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If every entry failed to parse, or the list was empty, the whole review block is hidden.
        if (reviewList.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.GONE
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.VISIBLE
            view!!.findViewById<PatrolReportReviewWidget>(R.id.review_widget).setReviewData(reviewList)
        }
    }

    private fun buildFormLayView(): LinearLayout {
        val llForm = LinearLayout(requireContext())
        val layoutParamsForm = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsForm.setMargins(
            dip2px(15f),
            dip2px(10f),
            dip2px(15f),
            dip2px(10f)
        )
        llForm.layoutParams = layoutParamsForm
        llForm.orientation = LinearLayout.VERTICAL
        return llForm
    }
    private fun buildFormTitleView(title: String?): View {

        val titleRoot = LinearLayout(requireContext())
        titleRoot.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        titleRoot.orientation = LinearLayout.HORIZONTAL
        titleRoot.gravity = Gravity.CENTER_VERTICAL

        val titleView = View(requireContext())
        val layoutParamsTitle = LinearLayout.LayoutParams(
            dip2px(5f),
            dip2px(15f)
        )
        // Draws a 5x15dp marker bar with a 10dp gap before the title text.
        layoutParamsTitle.marginEnd = dip2px(10f)
        titleView.layoutParams = layoutParamsTitle
        titleView.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_blue_icon)

        val titleTextView = TextView(requireContext())
        titleTextView.apply {
            // A null title shows "--". An empty title is shown as empty.
            this.text = (title ?: "--")
            this.textSize = 15f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_333333
                )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        titleRoot.addView(titleView)
        titleRoot.addView(titleTextView)
        return titleRoot
    }
    private fun buildFormNameView(name: String?): View {
        val nameView = TextView(requireContext())
        nameView.apply {
            // Only a null name shows "--". An empty name is shown as empty.
            this.text = (name ?: "--")
            this.textSize = 14f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_666666
                )
            val layoutParamsName = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParamsName.setMargins(
                0,
                dip2px(10f),
                0, dip2px(5f)
            )
            layoutParams = layoutParamsName
        }
        return nameView
    }

    private fun buildFormValueView(value: String?): View {
        val valueView = TextView(requireContext())
        valueView.apply {
            // TextUtils.isEmpty is true for both null and "", so either one shows "--".
            if (TextUtils.isEmpty(value)) {
                this.text = "--"
            } else {
                this.text = value
            }
            this.textSize = 14f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_333333
                )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        return valueView
    }
    private fun buildFormSignatureView(url: String): View {
        val imageView = ImageView(requireContext())

        val widthPixels = MyApp.mDisplayMetrics.widthPixels
        val heightPixels = MyApp.mDisplayMetrics.heightPixels

        // Width leaves out 15dp on each side, matching the horizontal margins set in
        // buildFormLayView. Height is widthPixels * imageWidth / heightPixels in integer math. For
        // example, a 1080x1920 screen at density 3 gives a width of 990 and a height of 1080 * 990
        // / 1920 = 556.
        val imageWidth = widthPixels - dip2px(30.0f)
        val layoutParamsImage = LinearLayout.LayoutParams(
            imageWidth,
            widthPixels * imageWidth / heightPixels
        )
        imageView.layoutParams = layoutParamsImage
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        requireContext().commonImgLoad(
            imageView,
            Uri.parse(url),
            placeholder = true
        )
        // Opens the viewer on this single image, at index 0.
        imageView.setOnClickListener {
            PhotoViewActivity.gotoPhotoView(
                requireActivity(),
                0,
                arrayListOf(url)
            )
        }
        return imageView
    }

    companion object {
    }
}

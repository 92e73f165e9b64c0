/*
 * Binds notification list rows. For each NewsModel, convert parses the item's content JSON into
 * NewsContentModel, then parses its nested extras JSON into ExtrasBean. It then switches on the
 * parsed objectCategory to decide which row views are shown and what text they carry. setImage
 * picks the leading icon from the same category string, and commonImgLoad sends every image
 * through Glide with shared cache and crop options. The shared msgManage flag, flipped by
 * switchMessageManage, decides whether every row shows its selection icon, and each toggle redraws
 * the whole list.
 */
package com.norbetro.online.adapter.dynamic

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.constant.TradeCode
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.util.getYearMonth

/**
 * Rows are inflated from item_dynamic_notice, and the list passed in is the adapter's backing
 * data.
 */
class BusinessMessageAdapter(data: ArrayList<NewsModel>, ctx: Context) :
    BaseQuickAdapter<NewsModel, BaseViewHolder>(R.layout.item_dynamic_notice, data) {
    /**
     * Manage-mode flag read by convert for every row. Change it through switchMessageManage:
     * assigning it directly does not refresh rows that are already bound.
     */
    var msgManage: Boolean = false
    private val context: Context = ctx
    /**
     * One Gson instance is reused for both JSON parses of every row.
     */
    private val gson = Gson()
    /**
     * Row views are recycled, so every branch below sets the visibility of the head, VIP, VIP mark
     * and age/sex views itself. A branch that skipped one would show whatever the previous item
     * left there.
     */
    override fun convert(helper: BaseViewHolder, item: NewsModel) {
        val mDot: ImageView = helper.getView(R.id.iv_dot)
        val mImage: ImageView = helper.getView(com.kunteng.eye.R.id.iv_icon)
        val mIvHead: ImageView = helper.getView(com.kunteng.eye.R.id.iv_head)
        val mIvSex: ImageView = helper.getView(com.kunteng.eye.R.id.iv_sex)
        val mVipMark: ImageView = helper.getView(R.id.iv_vip_mark)
        val name: TextView = helper.getView(com.kunteng.eye.R.id.tv_name)
        val type: TextView = helper.getView(com.kunteng.eye.R.id.tv_title)
        val mVip: TextView = helper.getView(com.kunteng.eye.R.id.tv_vip)
        val time: TextView = helper.getView(com.kunteng.eye.R.id.tv_time)
        val timeDuan: TextView = helper.getView(R.id.tv_time_duan)
        val mAge: TextView = helper.getView(com.kunteng.eye.R.id.tv_age)
        val mLlAgeSex: LinearLayout = helper.getView(R.id.ll_age_sex)
        val mSelectedIcon: ImageView = helper.getView(R.id.iv_selected_icon)

        val dyModel = gson.fromJson(item.content, NewsContentModel::class.java)
        // extras is a JSON string inside the content JSON, so it needs a second parse. Branches
        // read extrasBean through ?. or a null check because it may be null.
        val extrasBean = gson.fromJson(dyModel.extras, NewsContentModel.ExtrasBean::class.java)
        setImage(dyModel, mImage)
        mSelectedIcon.visibility = if (msgManage) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The category comes from the parsed content, not from item.noticeType. Unmatched
        // categories fall to else, which shows the title and the store's name.
        when (dyModel.objectCategory) {
            "NOTICE_WAIT_REVISIT" -> {
                type.text = context.getString(R.string.txt_customer_return_visit)
                mIvHead.visibility = View.GONE
                mVip.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE

                // Revisit rows show the alert text with the customer part coloured; see
                // getFormatCharSequence.
                name.text = getFormatCharSequence(item.alert ?: "")
            }
            "NOTICE_MEMBER_ARRIVE_STORE" -> {
                mIvHead.visibility = View.VISIBLE
                mVip.visibility = View.VISIBLE
                mVipMark.visibility = View.VISIBLE
                mLlAgeSex.visibility = View.VISIBLE
                type.text = context.getString(R.string.txt_customer_visit)
                mVip.text = "VIP"
                Glide.with(context).load(R.mipmap.member_vip_icon).into(mVipMark)
                name.text = ""

                // The placeholder age "0" and the hidden sex icon stay in place when extras is
                // missing. The block below overwrites them when extras is present.
                mAge.text = String.format(context.getString(R.string.str_num_of_age), "0")
                mIvSex.visibility = View.GONE
                extrasBean?.apply {
                    if (extrasBean.avatar.isNullOrEmpty()) {
                        commonImgLoad(mIvHead, R.mipmap.defalut_p_icon, true)
                    } else {
                        commonImgLoad(mIvHead, extrasBean.avatar, true)
                    }
                    name.text = extrasBean.nickName ?: ""
                    mAge.text =
                        String.format(context.getString(R.string.str_num_of_age), extrasBean.age.toString())
                    // -1 marks an unknown sex. Any sexType other than FEMALE or MALE, including
                    // null, lands there.
                    val sexIcon = when (extrasBean.sexType) {
                        "FEMALE" -> {
                            R.mipmap.woman_icon
                        }
                        "MALE" -> {
                            R.mipmap.man_icon
                        }
                        else -> {
                            -1
                        }
                    }
                    // Hide the sex icon when the sex is unknown
                    if (sexIcon == -1) {
                        mIvSex.visibility = View.GONE
                    } else {
                        mIvSex.setImageResource(sexIcon)
                        mIvSex.visibility = View.VISIBLE
                    }
                }
            }
            "NOTICE_CUSTOMER_ARRIVE_STORE", NoticeType.NOTICE_BLACK_VISIT_STORE.name -> {
                mIvHead.visibility = View.VISIBLE
                mVipMark.visibility = View.VISIBLE
                // This branch serves two categories, but the blacklist icon and title are chosen
                // by the item's noticeType. Any other noticeType gets the returning-customer icon
                // and the visit title.
                if (item.noticeType == NoticeType.NOTICE_BLACK_VISIT_STORE.name) {
                    Glide.with(context).load(R.mipmap.people_black).into(mVipMark)
                    type.text = context.getString(R.string.str_blacklist_visiting)
                } else {
                    Glide.with(context).load(R.mipmap.member_re_icon).into(mVipMark)
                    type.text = context.getString(R.string.txt_customer_visit)
                }
                mVip.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE
                // For the VEHICLE trade code every visitor is labelled as an intention guest.
                // Otherwise NEW customers get the new label, and everything else, including
                // missing extras, gets the returned label.
                val customerType = if (DataManager.getInstance().tradeCode==TradeCode.VEHICLE.name) {
                    context.getString(R.string.txt_intention_guest)
                } else {
                    if (extrasBean?.customerType == "NEW") context.getString(R.string.txt_news) else context.getString(
                        R.string.txt_returned
                    )
                }
                name.text = customerType
                // urlAvatar is either the avatar URL string or a resource id, and Glide's load
                // accepts both. Unlike the member branch, an empty non-null avatar string is
                // passed on as it is.
                val urlAvatar = extrasBean?.avatar ?: R.mipmap.defalut_p_icon
                commonImgLoad(mIvHead, urlAvatar, true)
            }
            "POS_ABNORMAL_WARNING" -> {
                mIvHead.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mVip.visibility = View.GONE
                // The age row is reused to show the warning description, so both it and the age
                // text are made visible while the sex icon is hidden.
                mLlAgeSex.visibility = View.VISIBLE
                mAge.visibility = View.VISIBLE
                mIvSex.visibility = View.GONE
                type.text = item.title ?: ""
                // nameMap maps store ids to names; a null map or a missing id leaves the name
                // blank.
                name.text = item.nameMap?.get(item.storeId) ?: ""
                mAge.text = extrasBean?.description ?: ""
            }
            // Deleted self-check tasks show the title with the task name from extras, blank when
            // extras is missing.
            NoticeType.NOTICE_SELF_CHECK_TASK_DELETE.name -> {
                mIvHead.visibility = View.GONE
                mVip.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE
                type.text = item.title ?: ""
                name.text = extrasBean?.taskName ?: ""
            }
            NoticeType.NOTICE_RECEIVE_TASK_DELETE.name -> {
                mIvHead.visibility = View.GONE
                mVip.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE
                type.text = item.title ?: ""
                name.text = extrasBean?.taskName ?: ""
            }
            // These task notices put the alert text in the title line and leave the name blank.
            NoticeType.NOTICE_RECEIVE_SELF_CHECK_TASK.name,
            NoticeType.NOTICE_SELF_CHECK_TASK_ABOUT_TO_EXPIRE.name,
            NoticeType.NOTICE_CREATE_TASK_DONE.name,
            NoticeType.NOTICE_RECEIVE_TASK.name,
            NoticeType.NOTICE_TASK_ABOUT_TO_EXPIRE.name -> {
                mIvHead.visibility = View.GONE
                mVip.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE
                type.text = item.alert ?: ""
                name.text = ""
            }
            else -> {
                mIvHead.visibility = View.GONE
                mVip.visibility = View.GONE
                mVipMark.visibility = View.GONE
                mLlAgeSex.visibility = View.GONE
                type.text = item.title ?: ""
                name.text = item.nameMap?.get(item.storeId) ?: ""
            }
        }
        // The dot marks unread items.
        mDot.visibility = if (item.isRead) View.GONE else View.VISIBLE
        time.text = item.formatTime ?: ""
        // Both task times are needed for the period line; if either is null the line is hidden.
        if (item.taskStartTime == null || item.taskEndTime == null) {
            timeDuan.visibility = View.GONE
        } else {
            timeDuan.visibility = View.VISIBLE
            val delimiter = "."
            // Each end goes through getYearMonth, any '-' in its output becomes '.', and the two
            // ends are joined as start - end.
            timeDuan.text = "${getYearMonth(item.taskStartTime!!.toLong()).replace("-", delimiter)} - ${
                getYearMonth(item.taskEndTime!!.toLong()).replace("-", delimiter)
            }"
        }
        // 选择的icon
        Glide.with(context).load(if (item.isChecked) R.drawable.checked else R.drawable.uncheck_)
            .into(mSelectedIcon)
    }

    /**
     * Flips manage mode and rebinds every row, so each selection icon appears or disappears at
     * once.
     */
    fun switchMessageManage() {
        msgManage = !msgManage
        notifyDataSetChanged()
    }

    /**
     * Chooses the row's leading icon from the content category. Categories not listed keep the
     * report icon assigned first.
     */
    private fun setImage(
        type: NewsContentModel,
        mImage: ImageView
    ) {
        var txtImage = R.mipmap.news_item_report_icon //哪个都不是
        when (type.objectCategory) {
            "NOTICE_MEMBER_ARRIVE_STORE" -> {
                txtImage = R.mipmap.news_home_icon
            }
            "NOTICE_WAIT_REVISIT" -> {
                txtImage = R.mipmap.ic_info//回访
            }
            "NOTICE_TASK_GATHER_CREATE" -> {
                txtImage = R.mipmap.news_item_report_icon
            }
            "NOTICE_RECEIVE_TASK",
            "NOTICE_TASK_ABOUT_TO_EXPIRE",
            NoticeType.NOTICE_RECEIVE_SELF_CHECK_TASK.name,
            NoticeType.NOTICE_SELF_CHECK_TASK_DELETE.name,
            NoticeType.NOTICE_SELF_CHECK_TASK_ABOUT_TO_EXPIRE.name,
            "NOTICE_RECTIFY_TASK_DONE",
            "NOTICE_CREATE_TASK_DONE",
            "NOTICE_RECEIVE_TASK_DELETE" -> {
                txtImage = R.mipmap.news_item_task_icon
            }
            "NOTICE_PATROL_REPORT_VALIDATING",
            "NOTICE_PATROL_REPORT_CORRECTING",
            "NOTICE_PATROL_REPORT_COMMITTED" -> txtImage =
                R.mipmap.news_item_report_icon//巡查报告
            "POS_ABNORMAL_WARNING" -> {
                txtImage = R.mipmap.news_cashier_icon//收银

            }
            "SNAP_PATROL_ISSUE_MSH_PUSH" -> {
                txtImage = R.mipmap.short_captrue_icon // 短视频抓拍
            }
            NoticeType.NOTICE_BLACK_VISIT_STORE.name -> {
                txtImage = R.drawable.blacklist_arrival
            }
            "NOTICE_CUSTOMER_ARRIVE_STORE" -> {
                txtImage = R.mipmap.news_home_icon
            }
        }
        // Loaded without a circle crop and with noCrop false, so commonImgLoad applies centerCrop.
        commonImgLoad(mImage, txtImage)
    }

    /**
     * Shrinks the whole alert to 0.8 of the normal text size and colours the text between the two
     * marker strings blue. For example, if the txt_have string starts at index 3 and the
     * txt_customer string at index 10, indices 4 to 9 are coloured. If txt_have is absent, start
     * is -1 and the colouring begins at index 0.
     */
    private fun getFormatCharSequence(alert: String): CharSequence {
        var spanString: SpannableString
        try {
            spanString = SpannableString(alert)
            //相对大小：RelativeSizeSpan; 绝对大小：AbsoluteSizeSpan
            val start = alert.indexOf(context.getString(R.string.txt_have))
            val end = alert.indexOf(context.getString(R.string.txt_customer))
            //设置比率
            spanString.setSpan(
                RelativeSizeSpan(0.8f),
                0,
                alert.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // If txt_customer is absent, end is -1, and setSpan throws; it also throws when end
            // comes before start + 1. The catch then returns the alert with no styling, so the
            // size span is dropped too.
            spanString.setSpan(
                ForegroundColorSpan(Color.parseColor("#2E89FA")),
                start + 1,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
            spanString = SpannableString(alert)
            e.printStackTrace()
        }
        return spanString
    }

    /**
     * Shared Glide loader. A null view is ignored, and a defaultRes of -1 means no error image.
     * iscircle wins over noCrop; noCrop only stops the centerCrop used for non-circle images. The
     * options cache both source and transformed images on disk.
     */
    fun commonImgLoad(
        destImg: ImageView?, url: Any?, iscircle: Boolean = false,
        defaultRes: Int = -1, noCrop:Boolean = false
    ) {
        if (destImg == null) {
            return
        }

        val mResult = Glide.with(context).load(url)
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .encodeQuality(90)

        if (defaultRes != -1) {
            options.error(defaultRes)
        }
        if (iscircle) {
            options.circleCrop()
        } else {
            if(!noCrop){
                options.centerCrop()
            }
        }
        mResult.apply(options).into(destImg)
    }
}

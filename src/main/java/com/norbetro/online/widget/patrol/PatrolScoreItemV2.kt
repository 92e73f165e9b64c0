/*
 * Renders one patrol scoring point as a compound LinearLayout and keeps its PatrolScoreListItem in
 * step with user input. setPatrolItem stores the item and calls refreshView, which picks one of
 * two layouts. The rule-action layout is used for a non-rule DETAIL_RULES_SUM item with detail
 * regulations, and the score layout for everything else, including a null item during init. Both
 * paths build the title, rectifier and duty-person rows and hand detail regulations to a nested
 * PatrolScoreListV2, whose rule children point back here through parentScoreItem. Click and text
 * listeners, attached once in init, write straight into currentItem and report to
 * PatrolScoreItemListener or post ScoreChangeEvent on EventBus.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreItemListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.HorPicListWidgetV2
import com.norbetro.online.widget.MyImageSpan

import org.greenrobot.eventbus.EventBus

/**
 * Flags such as processPatrolSupported, customizedConfig and isRefreshScoreByLiablePerson are read
 * only when a refresh runs, so set them before setPatrolItem, or call refreshView again after
 * changing them.
 */
class PatrolScoreItemV2 : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs : AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs : AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Item shown by this view; it is null until setPatrolItem. Listeners write comments, remarks,
     * hasProblem, rectifier and duty person into this object directly, so the caller sees edits
     * without any save step.
     */
    var currentItem : PatrolScoreListItem? = null

    /**
     * Not used by this view itself; setRuleActionView copies it into the nested regulation list.
     */
    var menuListener : PatrolMenuListener? = null

    /**
     * 编辑相关
     */
    private var editMode = false

    /**
     * Copied into the nested list only by setRuleActionView. setPatrolItem passes its own argument
     * of the same name to the list but leaves this field unchanged.
     */
    var pCaptureLis : PatrolScoreListListener? = null

    /**
     * Parent scoring point for a rule child. setScoreItemView dereferences it with !! when
     * currentItem.isRule is true, so it must be set before binding a rule item. setRuleActionView
     * sets the nested list's copy to this view.
     */
    var parentScoreItem : PatrolScoreItemV2? = null

    /**
     * Like pCaptureLis, this reaches the nested list only through setRuleActionView.
     */
    var takePhotoLis : TakePhotoListener? = null

    // 个性化 流程化巡查是否开启
    var processPatrolSupported = true

    // 个性化配置
    var customizedConfig = false

    /**
     * Set through setReferencefigureOnClickListener and invoked by the tv_standard_diagram click;
     * while it is null, the click does nothing.
     */
    private var referenceFigureViewListener: ((View) -> Unit)? = null

    /**
     * The lateinit views are bound in initView. init runs it before initListener and refreshView,
     * which both touch them.
     */
    private lateinit var rectifierLay : View

    private lateinit var rectifierTv : TextView

    private lateinit var dutyPersonLay : View

    private lateinit var dutyPersonTv : TextView

    private lateinit var titleTv : TextView

    private lateinit var commentsEt : EditText

    // 扣分刷新应收扣
    var isRefreshScoreByLiablePerson = false

    /**
     * Receives delete, add-image and menu clicks. Every call goes through ?., so a null listener
     * silently drops them.
     */
    var patrolScoreItemLis : PatrolScoreItemListener? = null

    /**
     * Order matters. The layout must be inflated before initView calls findViewById, and the
     * TextWatcher is attached before the first refreshView, so later setText calls already feed
     * back into the item. The first refreshView runs with currentItem null and so takes the
     * score-layout path.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.patrol_score_item_v2, this)
        initView()
        initListener()
        refreshView()
    }

    private fun initView() {
        rectifierLay = findViewById(com.kunteng.eye.R.id.rectifier_lay)
        rectifierTv = findViewById(com.kunteng.eye.R.id.tv_rectifier)
        dutyPersonLay = findViewById(R.id.liable_person_lay)
        dutyPersonTv = findViewById(com.kunteng.eye.R.id.tv_liable_person)
        titleTv = findViewById(com.kunteng.eye.R.id.template_score_name)
        commentsEt = findViewById(com.kunteng.eye.R.id.comments_edit)
    }

    /**
     * Stores the mode and item, hands the two listeners to the nested list, then rebuilds the
     * whole view. A plain call binds with editMode false and null listeners on the list.
     */
    fun setPatrolItem(ptItem : PatrolScoreListItem, ed : Boolean = false, pCaptureLis : PatrolScoreListListener?
                      = null, takePhotoLis : TakePhotoListener? = null) {
        editMode = ed
        currentItem = ptItem
        findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).takePhotoLis = takePhotoLis
        findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).pCaptureLis = pCaptureLis
        refreshView()
    }

    /**
     * 刷新布局
     */
    fun refreshView() {
        // The rule-action layout is chosen only when the item is not a rule, its nodeScoreType is
        // DETAIL_RULES_SUM and detailRegulations is non-empty. Example: isRule=false with
        // DETAIL_RULES_SUM and two regulations goes to setRuleActionView. The same item with an
        // empty list, or with isRule=true, goes to setScoreItemView.
        if (
            !(currentItem?.isRule != true && currentItem?.nodeScoreType ==
            NodeScoreType.DETAIL_RULES_SUM.name) || (currentItem?.detailRegulations.isNullOrEmpty())) {
            setScoreItemView()
        } else {
            setRuleActionView()
        }
    }

    /**
     * 刷新评分点和检查标准的标题
     */
    fun refreshTitleView () {
        // The title is assembled in order: an optional red or yellow line badge, the name (empty
        // when null), an upload icon when patrolStoreImage is true, then a red accountability
        // line.
        val titleSb = SpannableStringBuilder()
        //红黄线逻辑
        currentItem?.importance?.also { s ->
            if (s == ScoreImportanceType.RED_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_red_line)
                drawable?.setBounds(0, 0, 28f.dip2px(), 16f.dip2px())
                // drawable!! throws if the badge resource cannot be loaded. The six-character
                // placeholder exists only to carry the span, which covers positions 0 to 6, the
                // whole string.
                val imageSpan = MyImageSpan(context, drawable!!)
                val spanBuilder = SpannableString("012345")
                spanBuilder.setSpan(imageSpan, 0, 6, 1)
                titleSb.append(spanBuilder)
            } else if (s == ScoreImportanceType.YELLOW_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_yellow_line)
                drawable?.setBounds(0, 0, 28f.dip2px(), 16f.dip2px())
                val imageSpan = MyImageSpan(context, drawable!!)
                val spanBuilder = SpannableString("012345")
                spanBuilder.setSpan(imageSpan, 0, 6, 1)
                titleSb.append(spanBuilder)
            }
        }
        titleSb.append(currentItem?.patrolScoreName ?: "")

        // 留照
        if (currentItem?.patrolStoreImage == true) {
            // A space separates the name from the upload icon span.
            titleSb.append(" ")
            val uploadDrawable = ContextCompat.getDrawable(context, R.mipmap.patrol_upload_img)
            uploadDrawable?.setBounds(0, 0, 18f.dip2px(), 16f.dip2px())
            val imageSpan = MyImageSpan(context, R.mipmap.patrol_upload_img)
            val spanBuilder = SpannableString("012345")
            spanBuilder.setSpan(imageSpan, 0, 6, 1)
            titleSb.append(spanBuilder)
        }

        // 追责模式
        if (currentItem?.scoringRuleApplyScope != null && currentItem?.scoreRectifyResult == "HAS_PROBLEM") {
            if (currentItem?.scoringRuleApplyScope == "CLASSIFICATION") {
                titleSb.append("\n")
                titleSb.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_class_0), "#FF0000"))
            }else if (currentItem?.scoringRuleApplyScope == "PATROLSTORE") {
                titleSb.append("\n")
                titleSb.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_item_0), "#FF0000"))
            }
        }
        // Replaces the whole title each time, so repeated refreshes do not stack badges.
        titleTv.text = titleSb
    }

    /**
     * 评分点规则子项View
     */
    private fun setRuleActionView () {
        // Rule-action path for a DETAIL_RULES_SUM parent. The flag passed to each setGone call is
        // recomputed from the item on every refresh.
        findViewById<ConstraintLayout>(R.id.template_score_action_lay).setGone(false)
        findViewById<HorPicListWidgetV2>(R.id.hor_pic_list).setGone(false)
        findViewById<LinearLayout>(R.id.remark_lay).setGone(false)
        findViewById<TextView>(R.id.tv_standard_diagram).setGone(
            !currentItem?.standardPictures.isNullOrEmpty())
        // The flag reduces to (processPatrolSupported || (!customizedConfig && relDutyPerson)) &&
        // !isRule. Example: processPatrolSupported=false, customizedConfig=false,
        // relDutyPerson=true and isRule=false give true; switching customizedConfig to true gives
        // false.
        findViewById<ImageView>(R.id.iv_menu).setGone(
            (processPatrolSupported || !(customizedConfig || !(currentItem?.relDutyPerson ?: false)))
                    && currentItem?.isRule != true)
        // Self-check items override the result above with false, whatever the flags were.
        if (currentItem?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // 自查任务没有删除功能
            findViewById<ImageView>(R.id.iv_menu).setGone(false)
        }
        // Unlike the score path, this path refreshes the rectifier for self-check items too.
        refreshRectifier()
        refreshLiablePerson()
        // The title is rebuilt here with the same steps as refreshTitleView.
        val titleSb = SpannableStringBuilder()
        //红黄线逻辑
        currentItem?.importance?.also { s ->
            if (s == ScoreImportanceType.RED_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_red_line)
                drawable?.setBounds(0, 0, 28f.dip2px(), 16f.dip2px())
                val imageSpan = MyImageSpan(context, drawable!!)
                val spanBuilder = SpannableString("012345")
                spanBuilder.setSpan(imageSpan, 0, 6, 1)
                titleSb.append(spanBuilder)
            } else if (s == ScoreImportanceType.YELLOW_LINE.name) {
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_yellow_line)
                drawable?.setBounds(0, 0, 28f.dip2px(), 16f.dip2px())
                val imageSpan = MyImageSpan(context, drawable!!)
                val spanBuilder = SpannableString("012345")
                spanBuilder.setSpan(imageSpan, 0, 6, 1)
                titleSb.append(spanBuilder)
            }
        }
        titleSb.append(currentItem?.patrolScoreName ?: "")

        // 留照
        if (currentItem?.patrolStoreImage == true) {
            titleSb.append(" ")
            val uploadDrawable = ContextCompat.getDrawable(context, R.mipmap.patrol_upload_img)
            uploadDrawable?.setBounds(0, 0, 18f.dip2px(), 16f.dip2px())
            val imageSpan = MyImageSpan(context, R.mipmap.patrol_upload_img)
            val spanBuilder = SpannableString("012345")
            spanBuilder.setSpan(imageSpan, 0, 6, 1)
            titleSb.append(spanBuilder)
        }

        // 追责模式
        if (currentItem?.scoringRuleApplyScope != null && currentItem?.scoreRectifyResult == "HAS_PROBLEM") {
            if (currentItem?.scoringRuleApplyScope == "CLASSIFICATION") {
                titleSb.append("\n")
                titleSb.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_class_0), "#FF0000"))
            }else if (currentItem?.scoringRuleApplyScope == "PATROLSTORE") {
                titleSb.append("\n")
                titleSb.append(buildColorfulStrSpan(context.getString(R.string.str_at_score_item_0), "#FF0000"))
            }
        }
        findViewById<TextView>(R.id.template_score_name).text = titleSb
        // node 名称
        if (currentItem?.isFirstOfSameAncestor == true) {
            findViewById<TextView>(R.id.template_node_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.template_node_tv).text = currentItem?.ancestorsNames
        } else {
            findViewById<TextView>(R.id.template_node_tv).visibility = View.GONE
        }

        // 填充详细规则
        findViewById<TextView>(R.id.tv_regulation_title).setGone(
            !currentItem?.detailRegulations.isNullOrEmpty())
        findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).setGone(
            !currentItem?.detailRegulations.isNullOrEmpty())
        // Every listener and flag is pushed to the nested list before setData, so the list already
        // holds them when it receives the regulations. Setting parentScoreItem = this lets each
        // rule child use this item as its parent view. The node id is passed here but not in the
        // score path's setData call.
        if (currentItem?.detailRegulations?.isNotEmpty() == true) {
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).editMode = this.editMode
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).pCaptureLis =
                this.pCaptureLis
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).menuListener = this.menuListener
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).takePhotoLis = this.takePhotoLis
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).parentScoreItem = this
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).patrolScoreItemLis = this.patrolScoreItemLis
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).processPatrolSupported = processPatrolSupported
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).setData(currentItem?.detailRegulations ?: arrayListOf(), false, currentItem?.templateNodeId)
        }

    }

    /**
     * 评分点主要信息view
     */
    private fun setScoreItemView() {
        // A null item or a null flag counts as not custom.
        val isCustomPatrol = currentItem?.isCustomePatrol ?: false
        // The flag for the delete row is true for custom patrols or in edit mode.
        findViewById<LinearLayout>(R.id.delet_lay).setGone(isCustomPatrol || editMode)

        // The picture strip gets the inverse of editMode.
        findViewById<HorPicListWidgetV2>(R.id.hor_pic_list).setGone(!editMode)
        // 参考图
        findViewById<TextView>(R.id.tv_standard_diagram).setGone(!currentItem?.standardPictures.isNullOrEmpty())
        findViewById<ImageView>(R.id.iv_menu)
            .setGone((processPatrolSupported || !(customizedConfig || !(currentItem?.relDutyPerson
                ?: false)))
                    && currentItem?.isRule != true)
        // Self-check items get no add or deduct widget and no rectifier refresh. Instead, the
        // deficiency toggle's flag is true and its style follows hasProblem, where 3 means
        // checked.
        if (currentItem?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // 自查任务没有删除功能
            findViewById<ImageView>(R.id.iv_menu).setGone(false)
            findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setGone(false)
            findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).setGone(false)
            findViewById<LinearLayout>(R.id.self_check_apply_lay).setGone(true)
            if (currentItem != null && currentItem?.hasProblem == 3) {
                // 申请缺陷
                checkDeficiency()
            } else {
                uncheckDeficiency()
            }
        } else {
            // Any markStrategy other than SCORE or NEGATIVE_SCORE, including null, falls through
            // to the deduct widget.
            when (currentItem?.markStrategy) {
                "SCORE", "NEGATIVE_SCORE" -> {
                    // 加分选项
                    currentItem?.let {
                        if (!customizedConfig) {
                            // allowExceedLimit is only ever set to true here, and only outside
                            // customized config.
                            if (currentItem?.allowExceedLimit == true) {
                                findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).allowExceedLimit = true
                            }
                        }
                        findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setScoreItem(it, !isCustomPatrol)
                        // For a rule child the parent view is parentScoreItem!!, which throws if
                        // it was never set.
                        if (currentItem != null && currentItem!!.isRule) {
                            // 规则子项以父评分点为父view
                            findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setParentView(parentScoreItem!!)
                        } else {
                            findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setParentView(this)
                        }
                    }
                    findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).visibility = View.VISIBLE
                    findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).visibility = View.GONE
                    if (currentItem?.markStrategy == "NEGATIVE_SCORE") {
                        findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setNegativeScore(true)
                    } else {
                        findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setNegativeScore(false)
                    }
                    // A DEDUCT score habit switches the add widget only outside customized config.
                    if (!customizedConfig) {
                        if (currentItem?.scoreHabit == ScoreHabitType.DEDUCT.name) {
                            findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).setScoreHabit(true)
                        }
                    }
                }
                else -> {
                    currentItem?.let {
                        // 扣分widget
                        findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).setScoreItem(it, !isCustomPatrol, editMode)
                        if (currentItem != null && currentItem!!.isRule) {
                            // 规则子项以父评分点为父view
                            findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).setParentView(parentScoreItem!!)
                        } else {
                            findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).setParentView(this)
                        }
                    }
                    findViewById<PatrolScoreAddWidget>(R.id.score_add_wt).visibility = View.GONE
                    findViewById<PatrolScoreDeductWidget>(R.id.deduct_wt).visibility = View.VISIBLE
                }
            }
            // On this path, the rectifier row is refreshed only for non-self-check items.
            refreshRectifier()
        }
        refreshLiablePerson()
        // Rule children show the bare name without badges, upload icon or accountability line, and
        // the icon's flag is false. Other items get the full title.
        if (currentItem?.isRule == true) {
            findViewById<ImageView>(R.id.template_score_icon).setGone(false)
            findViewById<TextView>(R.id.template_score_name).text = currentItem?.patrolScoreName ?: ""
        } else {
            refreshTitleView()
        }
        // Self-check items edit selfCheckRemark and others edit comments, matching the field
        // chosen in afterTextChanged. Because that TextWatcher is already attached, this setText
        // itself runs afterTextChanged and writes the shown text back into the same field.
        if (currentItem?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            commentsEt.setText(currentItem?.selfCheckRemark)
        } else {
            commentsEt.setText(currentItem?.comments)
        }
        findViewById<HorPicListWidgetV2>(R.id.hor_pic_list).setImgData(currentItem?.captureList ?: arrayListOf())

        // The listener is replaced on every refresh and reads currentItem at click time. It sends
        // displayMode (0 when null) and the node id (empty when null).
        findViewById<HorPicListWidgetV2>(R.id.hor_pic_list).setAddImgClickListener {
            patrolScoreItemLis?.onMultiuseClickListener(currentItem?.displayMode ?: 0, currentItem?.templateNodeId
                ?: "")
        }

        // node 名称
        if (currentItem?.isFirstOfSameAncestor == true) {
            findViewById<TextView>(R.id.template_node_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.template_node_tv).text = currentItem?.ancestorsNames
        } else {
            findViewById<TextView>(R.id.template_node_tv).visibility = View.GONE
        }

        // 填充详细规则
        findViewById<TextView>(R.id.tv_regulation_title).setGone(
            !currentItem?.detailRegulations.isNullOrEmpty())
        findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).setGone(
            !currentItem?.detailRegulations.isNullOrEmpty())
        // Here the list receives only the data and true; unlike setRuleActionView, no listeners or
        // node id are passed.
        if (currentItem?.detailRegulations?.isNotEmpty() == true) {
            findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).setData(currentItem?.detailRegulations ?: arrayListOf(), true)
        }
    }

    /**
     * 获取在所属规则列表内的高度
     */
    fun getHeightAtRule(nodeId : String) : Float {
        // Adds the nested list's y within its parent to the offset that list reports for nodeId,
        // giving where that rule child sits. Example: a list at y=120 with a child offset of 60
        // gives 180.
        return findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).y +
                findViewById<PatrolScoreListV2>(R.id.ps_regulation_score).getHeightAt(nodeId)
    }

    fun refreshRectifier() {
        // Does nothing when there is no item or no assigned rectifier.
        currentItem?.let {
            it.assignRectifyPerson?.let { uuid ->
                if (rectifierLay.visibility != View.VISIBLE) {
                    rectifierLay.visibility = View.VISIBLE
                }
                // Looks up the contact by uuid and formats its nickname into fmt_rectifier.
                val contact =  DataManager.getInstance().findContactByUUid(uuid)
                rectifierTv.text = String.format(context.getString(R.string.fmt_rectifier), contact.nickname)
            }
        }
    }

    fun refreshLiablePerson() {
        // dutyPerson is a comma-separated list of uuids; an empty or null value leaves the row
        // untouched.
        if (!TextUtils.isEmpty(currentItem?.dutyPerson)) {
            if (dutyPersonLay.visibility != View.VISIBLE) {
                dutyPersonLay.visibility = View.VISIBLE
            }
            val allDutyPersonList = ArrayList<String>()
            // Each uuid is resolved to a nickname, and null nicknames are kept as empty entries.
            // Example: "u1,u2", where only u1 has the nickname Ann, yields "Ann,".
            this.currentItem?.dutyPerson?.split(",")?.forEach {
                allDutyPersonList.add(DataManager.getInstance().findContactByUUid(it).nickname ?: "")
            }
            dutyPersonTv.text = String.format(context.getString(R.string.fmt_duty_person), allDutyPersonList.joinToString(","))
            // Every refresh path calls this method, so each refresh of an item with duty persons
            // posts a ScoreChangeEvent when both conditions hold.
            if (isRefreshScoreByLiablePerson && currentItem?.relDutyPerson == true) {
                EventBus.getDefault().post(ScoreChangeEvent())
            }
        }
    }

    /**
     * Overrides the visibility set during refresh until the next refresh.
     */
    fun setReferencefigureVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tv_standard_diagram).visibility = visibility
    }

    /**
     * Only stores the listener. The click handler from initListener reads it at click time, so it
     * may be set before or after binding.
     */
    fun setReferencefigureOnClickListener(listener: ((View) -> Unit)) {
        referenceFigureViewListener = listener
    }

    private fun initListener() {
        // Delete reports code 1 with the node id, then posts a ScoreChangeEvent.
        findViewById<LinearLayout>(R.id.delet_lay).setOnClickListener {
            // 删除
            patrolScoreItemLis?.onMultiuseClickListener(1, currentItem?.templateNodeId
                ?: "")
            EventBus.getDefault().post(ScoreChangeEvent())
        }
        commentsEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Writes every edit straight into the item; with no item, the edit is dropped.
            override fun afterTextChanged(s: Editable?) {
                if (currentItem?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                    currentItem?.selfCheckRemark = s.toString()
                } else {
                    currentItem?.comments = s.toString()
                }
            }
        })

        // 参考图
        findViewById<TextView>(R.id.tv_standard_diagram).setOnClickListener {
            referenceFigureViewListener?.invoke(it)
        }

        // 自查-缺陷申请
        findViewById<LinearLayout>(R.id.self_check_apply_lay).setOnClickListener {
            // Toggles between hasProblem 3 (checked, applyForSelfCheck false) and 0 (unchecked,
            // applyForSelfCheck true). Any value other than 3 counts as unchecked and becomes 3.
            if (currentItem != null && currentItem?.hasProblem == 3) {
                currentItem?.applyForSelfCheck = true
                currentItem?.hasProblem = 0
                uncheckDeficiency()
            } else {
                currentItem?.applyForSelfCheck = false
                currentItem?.hasProblem = 3
                checkDeficiency()
            }
        }

        // 菜单按钮
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            // Passes this view itself, not the item.
            patrolScoreItemLis?.onMenuClick(this)
        }

        // 删除整改负责人
        findViewById<ImageView>(R.id.iv_rectifier_del).setOnClickListener {
            // Clears the item's rectifier before hiding the row and notifying onDeleteRectifier.
            currentItem?.assignRectifyPerson = null
            rectifierLay.visibility = View.GONE
            patrolScoreItemLis?.onDeleteRectifier()
        }

        // 删除应收扣负责人
        findViewById<ImageView>(R.id.iv_liable_person_del).setOnClickListener {
            // Clears the duty persons and posts ScoreChangeEvent under the same conditions as
            // refreshLiablePerson.
            currentItem?.dutyPerson = null
            dutyPersonLay.visibility = View.GONE
            if (isRefreshScoreByLiablePerson && currentItem?.relDutyPerson == true) {
                EventBus.getDefault().post(ScoreChangeEvent())
            }
        }
    }

    /**
     * Styling only; callers change hasProblem themselves.
     */
    private fun checkDeficiency() {
        findViewById<LinearLayout>(R.id.self_check_apply_lay)
            .setBackgroundResource(R.drawable.rectangle_patrol_issue_deficiency)
        findViewById<ImageView>(R.id.self_check_apply_icon).setImageResource(R.mipmap.deficiency_checked)
        findViewById<TextView>(R.id.self_check_apply_txt)
            .setTextColor(ContextCompat.getColor(context, R.color.color_FF9F07))
    }

    /**
     * Restores the common background, the unchecked icon and the grey text.
     */
    private fun uncheckDeficiency() {
        findViewById<LinearLayout>(R.id.self_check_apply_lay)
            .setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
        findViewById<ImageView>(R.id.self_check_apply_icon).setImageResource(R.mipmap.deficiency_uncheck)
        findViewById<TextView>(R.id.self_check_apply_txt)
            .setTextColor(Color.parseColor("#646464"))
    }

}

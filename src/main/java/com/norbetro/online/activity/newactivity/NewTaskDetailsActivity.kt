/*
 * Shows one patrol task's details and its comment history, and lets the user start the patrol or
 * hand the task to another person. Each onStart runs GetDetailsTask and GetCommentsAsync in the
 * background. setData then fills the header views from mTaskDetail and queues the draft report
 * lookup and the button-visibility refresh, in that order, on one single-thread executor. It also
 * tags the task as template or user-defined, which gotoNewSpotShop later uses to pick a load type.
 * Results from the patrol screen and the person picker come back through onActivityResult, and an
 * OK patrol result makes onDestroy post a RefreshDataEvent.
 */
package com.norbetro.online.activity.newactivity

import kotlin.jvm.internal.Ref
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.mapapi.model.LatLng
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.RefreshDataEvent
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.getYearMonth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.patrol.checkCustomizeState
import com.norbetro.online.widget.NoneScrollListView
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_newtaskdetails.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

class NewTaskDetailsActivity : BaseActivity() {


    /**
     * Read from the "TaskId" extra in initView; it is left as an empty string when the extra is
     * absent.
     */
    var mTaskId: String? = null
    /**
     * While null, setData fills nothing from it, showTaskStatus hides all three buttons, and the
     * execute click matches none of the sub-type branches.
     */
    var mTaskDetail: TaskListModel? = null
    /**
     * Backing list for NewTaskDetailsAdapter; getCount and getView index it by position, so rows
     * change only when this list changes and the adapter is notified.
     */
    var mCommentsModels: ArrayList<CommentsModel> = ArrayList()
    /**
     * Set from the task's executor in setData and handed to the person picker as the preselected
     * id.
     */
    private var careoffPersonId: String? = null
    private var onLineDevices: MutableList<DeviceModelNew>? = null
    /**
     * Internal, so module code may set it too; here only an OK result for SPOT_SUBMIT_CODE sets
     * it.
     */
    internal var taskUpdated = false
    /**
     * Largest allowed distance in checkDistance; a distance of exactly 500 still passes because
     * the test is strictly greater.
     */
    val locationFilterDistance = 500
    /**
     * Starts as an empty model whose empty id means there is no draft; showTaskStatus and
     * gotoNewSpotShop both test that id.
     */
    internal var mShopGatherReport: PatrolReportUploadModel = PatrolReportUploadModel()
    internal var mNewTaskDetailsAdapter: NewTaskDetailsAdapter? = null
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    // Serial executor: the patrol report lookup finishes before the task status is refreshed
    private var singlePool = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newtaskdetails)
        mSubTaskType = DataManager.getInstance().enumModel.enums?.taskSubType
        // Views and the adapter are set up here, so they already exist when onStart starts the
        // loading tasks.
        initView()
        initLisener()
    }

    override fun onDestroy() {
        // Leaving without a successful patrol submission posts nothing.
        if (taskUpdated) {
            EventBus.getDefault().post(RefreshDataEvent(501, "ShopTourTaskFragmentV2"))
        }
        // shutdown lets tasks already queued on singlePool run but rejects any new submission.
        singlePool.shutdown()
        super.onDestroy()
    }


    private fun initView() {
        mTaskId = intent.getStringExtra("TaskId") ?: ""
        mNewTaskDetailsAdapter = NewTaskDetailsAdapter()
        val mListView: NoneScrollListView = findViewById(R.id.mListView)
        mListView.adapter = mNewTaskDetailsAdapter

    }

    private fun initLisener() {
        // Checks run in order: patrol authority for the sub-type, then for the three known
        // sub-types the store's inspection modules, then a per-type gate (customization state,
        // distance or none) before changeTaskStatus.
        btn_execute_submit.setOnClickListener {
            // Empty when no task is loaded; an empty value matches none of the branches below.
            val taskSubType = mTaskDetail?.taskSubType ?: ""

            if (!AuthorityHelper.checkPatrolAuthorityByType(taskSubType)) {
                koToast(getString(R.string.str_no_authority_to_inspect))
                return@setOnClickListener
            }

            if (taskSubType == PatrolTaskSubType.PATROL_REALTIME.name) {
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        mTaskDetail?.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }
                // let yields null for a missing task, and the comparison with true treats that
                // like a failed customization check.
                if (mTaskDetail?.let { checkCustomizeState(it) } == true) {
                    changeTaskStatus()
                } else {
                    koToast(getString(R.string.str_disable_customize_patrol))
                }
            } else if (taskSubType == PatrolTaskSubType.PATROL_LIVE.name) {
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        mTaskDetail?.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }
                // checkDistance shows its own toast when it fails, so no message is needed here.
                if (checkDistance()) {
                    changeTaskStatus()
                }
            } else if (taskSubType == PatrolTaskSubType.PATROL_VIDEO.name) {
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        mTaskDetail?.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnClickListener
                }
                // Video patrol needs neither a location nor a customization check.
                changeTaskStatus()
            }
        }


        btn_check_report.setOnClickListener { }

        // The picker's choice returns under CAREOFF_TASK and is passed to taskCareOff.
        tv_care_off.setOnClickListener {
            try {
                val intent = Intent(this@NewTaskDetailsActivity, CheckPeopleActivity::class.java)
                intent.putExtra(
                    CheckPeopleActivity.INTERFACETYPE,
                    CheckPeopleActivity.TASKSCREEN_TYPE
                )
                intent.putExtra("SELECTION_PERSON_ID", careoffPersonId)
                intent.putExtra("StoreId", mTaskDetail?.storeId)
                intent.putExtra("CHOOSE_TYPE", 2)
                startActivityForResult(intent, CAREOFF_TASK)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Must run on the main thread after mTaskDetail is set, since it writes views. The whole body
     * is one try, so the first exception stops the remaining fields from being filled.
     */
    internal fun setData() {
        try {

            // Live patrols are checked against the device position in checkDistance, so the
            // location permissions are requested here and refreshLocation runs once they are
            // granted.
            if (mTaskDetail?.taskSubType == PatrolTaskSubType.PATROL_LIVE.name) {
                PermissionManager.with(this)
                    .permission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .callback(object : PermissionManager.PermissionCallback() {
                        override fun onPermissionGranted() {
                            refreshLocation()
                        }
                    })
                    .request()
            }
            mTaskDetail?.let {

                careoffPersonId = it.executor
                // Queued on singlePool ahead of the showTaskStatus task below.
                getShopGatherReport(it.id!!)
                onLineDevices =
                    DataManager.getInstance().finOnLineDevice(
                        it.storeId ?: ""
                    )
                tv_name.text = it.name
                // Both ends go through getYearMonth with dashes turned into dots and are joined by
                // " - "; the range stays blank when there is no finish time.
                if (null == it.expectFinishTime) {
                    tv_time.text = ""
                } else {
                    tv_time.text =
                        "${getYearMonth(it.expectStartTime!!)
                            .replace(
                                "-",
                                "."
                            )} - ${getYearMonth(it.expectFinishTime!!).replace("-", ".")}"
                }

                tv_shopway.text = getPatrolNameByType(it.taskSubType ?: "", this)
            }
            when (mTaskDetail?.status) {
                "TODO", "PROCESSING" -> {
                    when (mTaskDetail?.expiredStatus) {
                        "NOT_EXPIRED" -> tv_state?.visibility = View.GONE
                        "ABOUT_TO_EXPIRE" -> {
                            tv_state?.visibility = View.VISIBLE
                            tv_state?.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.txt_color_ffaa06
                                )
                            )
                            tv_state?.text = resources.getString(R.string.state_about_expire)
                        }
                        "IS_EXPIRED" -> {
                            tv_state?.visibility = View.VISIBLE
                            tv_state?.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.txt_color_f15252
                                )
                            )
                            tv_state?.text = resources.getString(R.string.state_have_expired)
                        }
                    }
                }
                "FINISH" -> {
                    tv_state?.visibility = View.VISIBLE
                    tv_state?.setTextColor(ContextCompat.getColor(this, R.color.txt_color_45b428))
                    tv_state?.text = resources.getString(R.string.txt_done)
                }
            }
            // The store name is looked up in the task's nameMap by storeId; an absent key gives an
            // empty name.
            mTaskDetail?.storeId?.let {
                mTaskDetail?.nameMap?.let {
                    tv_storeshop.text = getKeyByValue(
                        mTaskDetail?.nameMap!!,
                        mTaskDetail?.storeId!!
                    )
                }
            }
            mTaskDetail?.templateName?.let {
                tv_shoptemplate.text = it
            }
            // Without a template name the task is shown with the custom patrol label.
            if (mTaskDetail?.templateName == null) {
                tv_shoptemplate.text = resources.getString(R.string.txt_custom_shop)
            }
            mTaskDetail?.executorName?.let {
                tv_shoppersonnel.text = getExecutorNames(it)
            }
            mTaskDetail?.handlerName?.let {
                tv_receivereport.text = getExecutorNames(it)
            }
            tv_remark.text = mTaskDetail?.remark
            // patrolSubType is set here from templateId; gotoNewSpotShop chooses its load types
            // from it.
            if (mTaskDetail?.templateId == null) {
                mTaskDetail?.patrolSubType = "PATROL_USER_DEFINED"
            } else {
                mTaskDetail?.patrolSubType = "PATROL_TEMPLATE"
            }

            // The task only switches to the UI thread, because showTaskStatus changes views; its
            // place in the singlePool queue is what delays it.
            doAsync(
                executorService = singlePool
            ) {
                runOnUiThread {
                    showTaskStatus(mTaskDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the execute, report and hand-over buttons from the status and the executable flag.
     * Example: a PROCESSING, executable task with a draft id shows execute and hides hand-over;
     * with no draft both show. A null task or any other status hides all three.
     */
    fun showTaskStatus(
        it: TaskListModel?
    ) {
        when (it?.status) {
            "TODO" -> {
                btn_execute_submit.visibility = if (it.executable) View.VISIBLE else View.GONE
                tv_care_off.visibility = if (it.executable) View.VISIBLE else View.GONE
                btn_check_report.visibility = View.GONE
            }
            "PROCESSING" -> {
                if (it.executable) {
                    btn_execute_submit.visibility = View.VISIBLE
                    if (TextUtils.isEmpty(mShopGatherReport.id)) {
                        tv_care_off.visibility = View.VISIBLE
                    } else {
                        tv_care_off.visibility = View.GONE
                    }
                } else {
                    btn_execute_submit.visibility = View.GONE
                    tv_care_off.visibility = View.GONE
                }
                btn_check_report.visibility = View.GONE
            }
            else -> {
                btn_execute_submit.visibility = View.GONE
                btn_check_report.visibility = View.GONE
                tv_care_off.visibility = View.GONE
            }

        }
    }

    private fun getDetails() {
        // Runs on doAsync's default executor, so it is not ordered with the singlePool tasks.
        doAsync(task = GetDetailsTask(this))
    }

    /**
     * Returns the value stored under [key], or an empty string when there is none.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        // Scans all entries instead of looking the key up; keys in a Map are unique, so at most
        // one entry can match.
        var obj = ""
        for ((key1, value1) in map.entries) {
            if (key == key1) {
                obj = value1
            }
        }
        return obj
    }

    /**
     * Joins the names with commas and no spaces, and an empty list gives an empty string. Example:
     * ["A","B","C"] appends "A", then ",B", then ",C" to give "A,B,C"; the last-element branch
     * appends the same way as the middle ones.
     */
    private fun getExecutorNames(names: List<String>): String {
        val sb = StringBuilder()
        if (names.size > 0) {
            for (i in names.indices) {
                if (i == 0) {
                    sb.append(names[0])
                } else if (i == names.size - 1) {
                    sb.append(",").append(names[i])
                } else {
                    sb.append(",").append(names[i])
                }
            }
        }
        return sb.toString()
    }

    /**
     * page defaults to 0, so onStart always asks for the first page.
     */
    private fun getCommentsData(page: Int = 0) {
        doAsync(task = GetCommentsAsync(this, page))
    }

    /**
     * Locates for a few seconds off the main thread (RefreshLocationTask); the wait dialog closes
     * when it ends.
     */
    private fun refreshLocation() {
        showWaitDialog(false)
        doAsync(task = RefreshLocationTask(this))
    }

    /**
     * Returns true only when the located address text is present and not the literal "null", a
     * position exists, and it lies within locationFilterDistance of the task; each failure shows a
     * toast. Missing task coordinates become 0.0, so the distance is then measured to that point.
     * Example: 620 > 500 fails, 480 passes.
     */
    private fun checkDistance(): Boolean {
        val latLng = BaiduLBSManager.getInstance().latLng
        val location = BaiduLBSManager.getInstance().location
        if (!TextUtils.isEmpty(location.strAddr) && "null" != location.strAddr) {
            if (latLng == null) {
                koToast(resources.getString(R.string.cant_get_location))
                return false
            }
            val latLng2 = LatLng(
                mTaskDetail?.latitude?.toDouble() ?: 0.0,
                mTaskDetail?.longitude?.toDouble() ?: 0.0
            )
            val distance = BaiduLBSManager.getDistance(latLng, latLng2)
            if (distance > locationFilterDistance) {
                koToast(resources.getString(R.string.far_way_from_shop))
                return false
            }
        } else {
            koToast(resources.getString(R.string.cant_get_location))
            return false
        }
        return true
    }

    private fun getShopGatherReport(parentId: String) {
        doAsync(executorService = singlePool, task = GetShopGatherReportTask(this, parentId))
    }

    private fun changeTaskStatus() {
        // Runs on doAsync's default executor, outside the singlePool ordering.
        doAsync(task = ChangeTaskStatusAsync(this))
    }

    /**
     * Counts the store's uploaded videos of the task span and opens the video patrol when there
     * are any (CheckPatrolVideoAsync).
     */
    fun checkPatrolVideo() {
        showWaitDialog(false)
        // A fresh IntRef per call gives each check its own mutable counter, shared with the task.
        doAsync(task = CheckPatrolVideoAsync(this, Ref.IntRef()))
    }

    fun checkCustomizedConfigAndGo() {
        // Unlike checkPatrolVideo, it shows no wait dialog before starting.
        doAsync(task = CheckCustomizedConfigAsync(this))
    }

    /**
     * A draft counts only when the task is PROCESSING and mShopGatherReport has an id.
     * User-defined tasks get load type 7 with the draft, or 6 with the task; template tasks get 2
     * with the draft, or 1 with the task. Any other sub-type sends only the store id.
     */
    fun gotoNewSpotShop() {
        val intent = Intent(this, NewSpotShopActivity::class.java)
        when (mTaskDetail?.patrolSubType) {
            "PATROL_USER_DEFINED" -> {
                if (mTaskDetail?.status == "PROCESSING"
                    &&
                    !TextUtils.isEmpty(mShopGatherReport.id)
                ) {
                    intent.putExtra("load_type", 7)
                    intent.putExtra(
                        "KEY_PATROL_REPORT_DRAFT",
                        mShopGatherReport
                    )
                } else {
                    intent.putExtra("load_type", 6)
                    intent.putExtra("TASK_DETAIL", mTaskDetail)
                }
            }
            "PATROL_TEMPLATE" -> {
                if (mTaskDetail?.status == "PROCESSING"
                    &&
                    !TextUtils.isEmpty(mShopGatherReport.id)
                ) {
                    intent.putExtra("load_type", 2)
                    intent.putExtra(
                        "KEY_PATROL_REPORT_DRAFT",
                        mShopGatherReport
                    )
                } else {
                    intent.putExtra("load_type", 1)
                    intent.putExtra("TASK_DETAIL", mTaskDetail)
                }
            }
            else -> {
            }
        }
        intent.putExtra("KEY_STORE_ID", mTaskDetail?.storeId ?: "")
        // The result comes back under SPOT_SUBMIT_CODE in onActivityResult.
        startActivityForResult(intent, SPOT_SUBMIT_CODE)
    }

    /**
     * Runs each time the screen becomes visible again, so details and comments reload after the
     * patrol screen or the picker closes.
     */
    override fun onStart() {
        super.onStart()
        getDetails()
        getCommentsData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SPOT_SUBMIT_CODE) {
                taskUpdated = true
            } else if (requestCode == CAREOFF_TASK) {
                // A missing extra becomes an empty id in taskCareOff.
                val personId = data?.getStringExtra("SELECTION_PERSON_ID")
                taskCareOff(personId)
            }
        }
    }

    private fun taskCareOff(personId: String?) {
        showWaitDialog()
        doAsync(task = TaskCareOffTask(this, personId ?: ""))
    }

    /**
     * Builds one row per comment and reuses rows through a ViewHolder stored in the view's tag.
     */
    inner class NewTaskDetailsAdapter : BaseAdapter() {

        override fun getItem(position: Int): Any {
            // getItem returns the position and getItemId returns 0 for every row; getView reads
            // the comment from mCommentsModels by position instead.
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mCommentsModels.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


            val viewHolder: ViewHolder
            val resultView: View
            // A row is inflated only when there is no recycled view; otherwise the cached holder
            // is taken from the view's tag.
            if (convertView == null) {
                resultView = View.inflate(
                    this@NewTaskDetailsActivity,
                    R.layout.item_newtaskdetails,
                    null
                )
                viewHolder = ViewHolder()

                viewHolder.ivHead = resultView.findViewById(R.id.iv_head) as ImageView
                viewHolder.tvTitle = resultView.findViewById(R.id.tv_title) as TextView
                viewHolder.tvTime = resultView.findViewById(R.id.tv_time) as TextView
                viewHolder.tvType = resultView.findViewById(R.id.tv_type) as TextView
                resultView.tag = viewHolder
            } else {
                resultView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            try {
                val commentsModel = mCommentsModels[position]

                // The avatar URL comes from faviconMap keyed by creator; a missing creator or
                // entry passes an empty URL, together with the default icon.
                this@NewTaskDetailsActivity.commonImgLoad(
                    viewHolder.ivHead,
                    commentsModel.faviconMap?.get(commentsModel.creator ?: "")
                        ?: ""
                    , true, R.mipmap.defalut_p_icon
                )
                // Each text is cleared before it is filled, so a recycled row never keeps the
                // previous comment's title or time.
                viewHolder.tvTitle?.text = ""
                if (commentsModel.nameMap != null && commentsModel.creator != null) {
                    viewHolder.tvTitle?.let {
                        it.text = getKeyByValue(
                            commentsModel.nameMap!!,
                            commentsModel.creator!!
                        )
                    }
                }

                viewHolder.tvTime?.text = ""
                if (commentsModel.createdTime != null) {
                    viewHolder.tvTime?.let {
                        // createdTime is parsed as a long, formatted by longToFormedstr, and its
                        // dashes are turned into dots.
                        it.text = longToFormedstr(commentsModel.createdTime!!.toLong())
                            .replace(
                                "-",
                                "."
                            )
                    }
                }

                // Report-submission and task-finish comments get the report name appended.
                // Example: content "Submitted" with a PATROL_REPORT link named "R1" shows
                // "Submitted  (R1)"; if there are several such links, the last one wins.
                if (commentsModel.commentType == "SUBMIT_PATROL_REPORT"
                    ||
                    commentsModel.commentType == "FINISH_TASK"
                ) {
                    var contentStr = ""
                    if (null != commentsModel.linkObject)
                        for (linksModel in commentsModel.linkObject!!) {
                            if (linksModel.linkType == "PATROL_REPORT") {
                                contentStr = linksModel.objectName!!
                            }
                        }
                    if (TextUtils.isEmpty(contentStr)) {
                        viewHolder.tvType?.let {
                            it.text = commentsModel.content
                        }
                    } else {
                        viewHolder.tvType?.let {
                            it.text = commentsModel.content + "  (" + contentStr + ")"
                        }
                    }

                } else {
                    viewHolder.tvType?.let {
                        it.text = commentsModel.content
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return resultView
        }

        /**
         * 保存一个条目的所有控件
         */
        inner class ViewHolder {
            var ivHead: ImageView? = null
            var tvTitle: TextView? = null
            var tvTime: TextView? = null
            var tvType: TextView? = null
        }

    }

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the patrol screen's result from the
         * person picker's.
         */
        const val SPOT_SUBMIT_CODE = 100
        const val CAREOFF_TASK = 103
    }

}

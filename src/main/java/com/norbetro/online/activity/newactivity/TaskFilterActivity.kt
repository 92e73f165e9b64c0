/*
 * Collects task filter choices (time range, handling person, template and area) and hands them
 * back in two ways. Registering with EventBus first lets the sticky FilterStartEvent seed the
 * fields before initData writes them into the row labels. Time, person and template are picked in
 * other activities and come back through onActivityResult. The area comes from
 * TaskAreaChooseFragment in the end drawer through onAreaChange. Confirm posts a
 * FilterSuccessEvent and also returns a TaskScreenModel to the caller, then finishes.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.fragment.homefragment.TaskAreaChooseFragment
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.getYearMonth
import kotlinx.android.synthetic.main.activity_taskscreen.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class TaskFilterActivity : BaseFragmentActivity(), TaskAreaChooseFragment.AreaChangeListener {


    /**
     * Set only from the SelectTimeActivity result and used only for TaskScreenModel, where 0
     * becomes null; a range seeded by FilterStartEvent leaves these at 0.
     */
    var startTimeResult: Long = 0
    var endTimeResult: Long = 0
    /**
     * Range received from FilterStartEvent, or the one picked since; this is what goes into
     * FilterSuccessEvent. 0 means none.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    /**
     * Sent to CheckPeopleActivity as the current selection; this class itself only passes it on
     * and clears it on reset.
     */
    var shopPersonModels: ArrayList<SimpleShopModel> = ArrayList()

    //成员筛选
    private var personSelectName: String? = null
    private var personSelectId: String? = null

    //    模版筛选
    private var templateId: String? = null
    private var templateName: String? = null

    //    区域筛选
    private val chooseAreaFrag = TaskAreaChooseFragment()
    /**
     * Filled only by onAreaChange; areaName alone is also seeded by FilterStartEvent, so a seeded
     * area has a label but no ids until the drawer is used.
     */
    private var areaSelectPath: List<Int> = ArrayList()
    private var areaID: String? = null
    private var groupID: String? = null
    private var areaName: String = ""


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_taskscreen)

        // Must come before initData: on registration EventBus delivers the sticky FilterStartEvent
        // straight away on the main thread, so its values are already in the fields when the
        // labels are drawn.
        EventBus.getDefault().register(this)
        initView()
        setListener()
        initData()
    }

    private fun initView() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.second_frame_lay, chooseAreaFrag)
        transaction.commit()
        chooseAreaFrag.areaChangeListener = this
    }

    private fun setListener() {

//        时间筛选
        tv_time.setOnClickListener {
            val intent = Intent(this, SelectTimeActivity::class.java)
            // With no picked range, both ends of the picker open on the current time.
            if (startTimeResult == 0L || endTimeResult == 0L) {
                intent.putExtra("endTime", System.currentTimeMillis())
                intent.putExtra("startTime", System.currentTimeMillis())
            } else {
                intent.putExtra("startTime", startTimeResult)
                intent.putExtra("endTime", endTimeResult)
            }
            intent.putExtra(SelectTimeActivity.TIME_TYPE, 2)
            startActivityForResult(intent, RESULT_CODE_TIME)
        }

        tv_person.setOnClickListener {
            // 处理人
            val intent = Intent(this, CheckPeopleActivity::class.java)
            intent.putExtra("CHOOSE_MODEL", shopPersonModels)//传入已经选择的model
            intent.putExtra(CheckPeopleActivity.INTERFACETYPE, CheckPeopleActivity.TASKSCREEN_TYPE)
            intent.putExtra("SELECTION_PERSON_ID", personSelectId)
            startActivityForResult(intent, RESULT_CODE_PERSON)
        }

//  模版
        tv_template.setOnClickListener {
            val intent = Intent(this, NewTemplateActivity::class.java)
            intent.putExtra("KEY_CHOOSE_TYPE", 5)
            startActivityForResult(intent, RESULT_CODE_TEMPLATE)
        }

        // Opens the area drawer only when it is not already open at the end edge.
        tv_area.setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_root_view).isDrawerOpen(Gravity.END)) {
            } else {
                findViewById<DrawerLayout>(R.id.drawer_root_view).openDrawer(Gravity.END)
            }

        }

        // The event and the result model draw on different fields. For example, if
        // FilterStartEvent gave a range and the user never opened the picker, the event carries
        // that range while the model's times stay null.
        btn_confirm.setOnClickListener {
            val event = FilterSuccessEvent()

            event.areaSelectPath = areaSelectPath
            event.areaName = areaName
            event.startTime = startTime
            event.endTime = endTime
            event.person = personSelectName
            event.personID = personSelectId
            event.templateId = templateId
            event.templateName = templateName
            EventBus.getDefault().post(event)


            // A 0 timestamp means "not chosen" and is sent as null rather than 0.
            var taskScreenModel = TaskScreenModel()

            if(startTimeResult == 0.toLong()){
                taskScreenModel.startTime = null
            }else{
                taskScreenModel.startTime = startTimeResult
            }
            if (endTimeResult == 0.toLong()) {
                taskScreenModel.endTime = null
            }else{
                taskScreenModel.endTime = endTimeResult
            }
            taskScreenModel.shopPersonId = personSelectId

            taskScreenModel.shoptemplateId = templateId
            taskScreenModel.shopAreaId = areaID

            taskScreenModel.shopGroupId = groupID

            // Reuses the intent that launched this activity as the result data, adding the model
            // under "TaskScreenModel".
            val intent = intent
            if (intent != null) {
                intent.putExtra("TaskScreenModel", taskScreenModel)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Clears every choice and every row label, but neither posts an event nor finishes; the
        // fragment's own area selection is not touched here.
        btn_reset.setOnClickListener {

            startTimeResult = 0
            endTimeResult = 0
            startTime = 0
            endTime = 0


            personSelectId = null
            personSelectName = null
            templateId = null
            templateName = null
            areaSelectPath = ArrayList()
            areaID = null
            groupID = null

            shopPersonModels.clear()

            areaName = ""

            tv_time.setRightText("")
            tv_person.setRightText("")
            tv_template.setRightText("")
            tv_area.setRightText("")

        }

    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // A label is filled only when both parts of a choice are present; for example, a person
        // name without an id is not shown.
        if (startTime == 0L || endTime == 0L) {
        } else {
            tv_time.setRightText(startTime.getYearMonth() + " - " + endTime.getYearMonth())
        }
        if (TextUtils.isEmpty(personSelectName) || TextUtils.isEmpty(personSelectId)) {
        } else {
            tv_person.setRightText(personSelectName)
        }

        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(templateName)) {
        } else {
            tv_template.setRightText(templateName)
        }

        if (TextUtils.isEmpty(areaName)) {
        } else {
            tv_area.setRightText(areaName)
        }


    }


    /**
     * Sticky, so an event posted before this activity registered is still received. It carries no
     * area ids or path, and it leaves the *Result times at 0.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterStartEvent(event: FilterStartEvent) {
        areaName = event.areaName
        startTime = event.startTime ?: 0L
        endTime = event.endTime ?: 0L
        personSelectName = event.person
        personSelectId = event.personID
        templateId = event.templateId
        templateName = event.templateName
    }

    override fun onStop() {
        super.onStop()
        // Unregisters early when leaving for good; onDestroy covers the other paths.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // The check stops a second unregister after onStop has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Stores the drawer's choice and labels the row. Example: both ids empty gives the "all" text,
     * while any non-empty id shows groupName. It then closes the drawer.
     */
    override fun onAreaChange(groupId: String, areaId: String, groupName: String, selectPath: List<Int>) {
        areaID = areaId
        groupID = groupId
        areaSelectPath = selectPath

        areaName = groupName

        if (TextUtils.isEmpty(areaId)) {
            if (TextUtils.isEmpty(groupID)) {
                tv_area.setRightText(resources.getString(R.string.txt_all))
            } else {
                tv_area.setRightText(groupName)
            }
        } else {
            tv_area.setRightText(groupName)
        }

        findViewById<DrawerLayout>(R.id.drawer_root_view).closeDrawer(Gravity.END)
    }

    /**
     * Serializable so it can travel as an intent extra; null fields mean no filter on that field.
     */
    class TaskScreenModel : Serializable {
        var startTime: Long? = null
        var endTime: Long? = null
        var shopPersonId: String? = null
        var shoptemplateId: String? = null

        var shopAreaId: String? = null

        var shopGroupId: String? = null
    }

    companion object {

        //时间筛选
        const val RESULT_CODE_TIME = 0
        //人员筛选
        const val RESULT_CODE_PERSON = 1
        //模版筛选
        const val RESULT_CODE_TEMPLATE = 2
        //区域筛选
        const val RESULT_CODE_AREA = 3
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled pickers leave the current choice and label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //时间筛选
                RESULT_CODE_TIME -> {
                    // Missing data or extras give 0, which later counts as "not chosen".
                    startTimeResult = data?.getLongExtra("startTime", 0) ?: 0
                    endTimeResult = data?.getLongExtra("endTime", 0) ?: 0
                    // Copies the pick into both pairs so that the event and the model agree after
                    // a pick.
                    startTime = startTimeResult
                    endTime = endTimeResult
                    tv_time.setRightText(startTimeResult.getYearMonth() + " - " + endTimeResult.getYearMonth())
                }
//人员筛选
                RESULT_CODE_PERSON -> {
                    personSelectId = data?.getStringExtra("SELECTION_PERSON_ID")

                    personSelectName = data?.getStringExtra("SELECTION_PERSON_NAME")
                    tv_person.setRightText(personSelectName)
                }
//模版筛选
                RESULT_CODE_TEMPLATE -> {
                    templateName = data?.getStringExtra("TEMPLATE_NAME")
                    templateId = data?.getStringExtra("TEMPLATE_ID")
                    tv_template.setRightText(templateName)
                }

            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open area drawer, and only then leaves the activity.
        if (findViewById<DrawerLayout>(R.id.drawer_root_view).isDrawerOpen(Gravity.END)) {

            findViewById<DrawerLayout>(R.id.drawer_root_view).closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

}

package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.norbetro.online.R
import com.norbetro.online.adapter.PagerAdapter
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.fragment.dynamic.MessageFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.UnreadMessageModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_dynamic.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

/**
 * 新版  动态
 */
class DynamicActivity : BaseFragmentActivity() {

    private lateinit var fragments:ArrayList<Fragment>
    private lateinit var pagerAdapter: PagerAdapter
    private var managing = false
    private lateinit var options:List<String>
    private var unreadMSGModel: UnreadMessageModel? = null

    private lateinit var manageDialog: ListPopupWindow
    private lateinit var filterDialog: ListPopupWindow


    companion object {
        const val DEVICE_TYPE = "DEVICE_TYPE"
        const val MSG_TYPE = "MSG_TYPE"
        const val OPERATION_TYPE = "OPERATION_TYPE"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_dynamic)
        initData()
        initView()
        initListener()
        loadData()
        checkIntent()
    }

    private fun initData() {
        options = listOf(getString(R.string.txt_all), getString(R.string.str_read_over), getString(R.string.str_read_no))
    }

    private fun initListener() {
        //管理
        manage_all.setOnClickListener {
            if (managing){
                val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
                managing = curFragment.manageMessages()
                refreshManageView()
            }else{
                if (!this::manageDialog.isInitialized){
                    manageDialog = initPopupMenu(listOf(getString(R.string.read_all_notify), getString(R.string.str_manage)),manage_all)
                    manageDialog.setOnItemClickListener { parent, view, position, id ->
                        if (position == 0){
                            //一键已读
                            var type = ""
                            when (vb2_dynamic.currentItem) {
                                0 -> {
                                    type = MSG_TYPE
                                }
                                1 -> {
                                    type = DEVICE_TYPE
                                }
                                else -> {
                                    type = OPERATION_TYPE
                                }
                            }
                            readAllUnreadMessages(type)
                        }else if (position == 1){
                            val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
                            managing = curFragment.manageMessages()
                            refreshManageView()
                        }
                        manageDialog.dismiss()
                    }
                }
                if (!manageDialog.isShowing)
                    manageDialog.show()
            }
        }

        tv_filter.setOnClickListener {
            if (!this::filterDialog.isInitialized){
                filterDialog = initPopupMenu(options, tv_filter)
                filterDialog.setOnItemClickListener { parent, view, position, id ->
                    val state = when (position){
                        0-> null
                        1-> true
                        else -> false
                    }
                    val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
                    curFragment.refreshMessages(true, state)
                    filterDialog.dismiss()
                    tv_filter.text = options[position]

                }
            }
            if(!filterDialog.isShowing){
                filterDialog.show()
                filterDialog.listView?.choiceMode = ListView.CHOICE_MODE_SINGLE
                val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
                val state = curFragment.isRead
                when {
                    state == null -> {
                        filterDialog.setSelection(0)
                    }
                    state -> {
                        filterDialog.setSelection(1)
                    }
                    !state -> {
                        filterDialog.setSelection(2)
                    }
                }
            }
        }

        radio_group.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rb_dynamic_msg -> {
                    vb2_dynamic.currentItem = 0
                }
                R.id.rb_device_alarm -> {
                    vb2_dynamic.currentItem = 1
                }
                R.id.rb_operation_alert ->{
                    vb2_dynamic.currentItem = 2
                }
            }
            refreshFilterView()
            fragments.forEach { (it as MessageFragment).closeManager() }
        }

        vb2_dynamic.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("vb==>", position.toString())
                when (position) {
                    0 -> {
                        radio_group.check(R.id.rb_dynamic_msg)
                    }
                    1 -> {
                        radio_group.check(R.id.rb_device_alarm)
                    }
                    else -> {
                        radio_group.check(R.id.rb_operation_alert)
                    }
                }
                fragments.forEach { (it as MessageFragment).closeManager() }
                managing = false
                refreshManageView()
            }
        })
    }

    private fun refreshFilterView(){
        val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
        val state = curFragment.isRead
        when {
            state == null -> {
                tv_filter.text = options[0]
            }
            state -> {
                tv_filter.text = options[1]
            }
            !state -> {
                tv_filter.text = options[2]

            }
        }
    }

    /**
     * 一键已读同步操作
     */
    private fun setReadAllInternal(type: String): CommonResp<String>? {
        val resp: Call<String> = RetrofitManager.retrofitService.readAllMessages(type)
        return try {
            val response = resp.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 一键已读
     */
    private fun readAllUnreadMessages(type: String) {
        lifecycleScope.launch{
            showWaitDialog(false)
            val resp = withContext(Dispatchers.IO) {
                setReadAllInternal(type)
            }
            if (resp != null) {
                if (resp.isSucceed) {
                    when (type) {
                        MSG_TYPE -> {
                            iv_dynamic_msg.visibility = View.INVISIBLE
                        }
                        DEVICE_TYPE -> {
                            iv_device_alarm.visibility = View.INVISIBLE
                        }
                        OPERATION_TYPE -> {
                            iv_operation_alert.visibility = View.INVISIBLE
                        }
                    }
                    val curFragment = fragments[vb2_dynamic.currentItem] as MessageFragment
                    curFragment.refreshMessages(false)
                    if (MyApp.mContext.unReadNewsNumHandler != null) {
                        MyApp.mContext.unReadNewsNumHandler?.obtainMessage(101)?.sendToTarget()
                    }
                    if (MyApp.mContext.newHomeAppConfigHandler != null) {
                        MyApp.mContext.newHomeAppConfigHandler?.obtainMessage(101)?.sendToTarget()
                    }
                } else {
                    koToast(resp.errorDescription
                            ?: getString(R.string.str_request_error))
                }
            } else {
                koToast(getString(R.string.str_request_error))
            }
            cancleDialog()
        }
    }

    private fun initView() {
        fragments = arrayListOf()
        fragments.add(MessageFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 1)
            }
        })
        fragments.add(MessageFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 2)
            }
        })
        fragments.add(MessageFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 3)
            }
        })
        pagerAdapter = PagerAdapter(this, fragments)
        vb2_dynamic.offscreenPageLimit = 1
        vb2_dynamic.adapter = pagerAdapter
        refreshFilterView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { setIntent(it) }
        checkIntent()
    }
    private fun checkIntent(){
        val type = intent.getStringExtra("noticeType")
        if (type == null){
            rb_dynamic_msg.isChecked = true
        }else{
            when(type){
                NoticeType.NOTICE_OPERATION_TYPE.name -> {
                    rb_operation_alert.isChecked = true
                }
                NoticeType.NOTICE_DEVICE_TYPE.name -> {
                    rb_device_alarm.isChecked = true
                }
            }
        }
    }

    private fun loadData() {
        getUnreadTypeCount()
    }

    private fun refreshManageView(){
        if (managing){
            manage_all.text = getString(R.string.btn_complete_resetpasswordok)
        }else{
            manage_all.text = getString(R.string.str_manage)
        }
    }

    private fun initPopupMenu(options:List<String>, anchorView: View): ListPopupWindow {
        val listAdapter = ArrayAdapter(this, R.layout.simple_list_item_checked, R.id.list_item_tv, options)
        val listPopupWindow = ListPopupWindow(this)

        listPopupWindow.setAdapter(listAdapter)
        listPopupWindow.anchorView = anchorView
        listPopupWindow.width = dip2px(this, 100f)
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true

        return listPopupWindow
    }

    /**
     * 三种未读类型   动态  报警  操作
     */
    fun getUnreadTypeCount(){
        doAsync {
            val resp = RetrofitManager.retrofitService.getUnreadTypeCount(MyApp.mContext.versionName)
            try {
                val execute = resp.execute()
                val resultModel = RetrofitManager.transFormer(execute)
                if (resultModel.isSucceed){
                    unreadMSGModel = resultModel.data
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            uiThread {
                unreadMSGModel?.let {
                    iv_dynamic_msg.visibility = if (it.msgCount > 0) View.VISIBLE else View.INVISIBLE
                    iv_device_alarm.visibility = if (it.deviceCount > 0) View.VISIBLE else View.INVISIBLE
                    iv_operation_alert.visibility = if (it.operatorCount > 0) View.VISIBLE else View.INVISIBLE
                }

            }
        }
    }
}

/*
 * Shows one member's revisit records in a swipe-to-delete list and lets the user add a record
 * through a three-column picker. Loading is a chain: getRevisitConfig fetches revisit configs,
 * then getCarModels fetches the store's vehicle models, then requestData fetches the member's
 * records, and each fetch starts only after the previous one succeeds. Configs and car models are
 * cached in lists, so later refreshes skip straight to requestData. The picker columns come from
 * parallel string lists whose indices match mRevisitConfigList, the fixed status order and
 * mCarModelList, which lets buildBody turn the chosen indices back into ids. Every network call
 * runs in doAsync, and its result is applied inside uiThread.
 */
package com.norbetro.online.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.OptionsPickerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.base.ListBaseAdapter
import com.norbetro.online.base.SuperViewHolder
import com.norbetro.online.entity.CreateRevisitRecordBody
import com.norbetro.online.model.CarModel
import com.norbetro.online.model.RevisitConfigModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.member.CustomerMemberModel
import com.norbetro.online.util.koToast
import com.norbetro.online.view.SimpleItemDecoration
import com.norbetro.online.view.SwipeMenuView
import com.norbetro.online.view.ViewClickListener
import kotlinx.android.synthetic.main.activity_member_revisit_record.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Reads the "member_id" and "store_id" intent extras. The record list, the empty view and the
 * reload button are switched between visible and hidden by the result of each load.
 */
class MemberRevisitRecordActivity : BaseActivity() {

    /**
     * Set in initView from the "member_id" extra, falling back to an empty string. initView runs
     * before initData, so it is assigned before any request uses it for fetching records or
     * building a new record body.
     */
    private lateinit var mMemberId:String
    var storeId:String? = null

    lateinit var mLRecyclerViewAdapter: LRecyclerViewAdapter
    lateinit var mDataAdapter: SwipeMenuAdapter
    private var btnReload: Button? = null
    private var tvNoContent: TextView? = null
    /**
     * Filled once by getRevisitConfig. A non-empty list means the configs are cached. Entry i is
     * the config behind picker label mConfigStrings[i].
     */
    private var mRevisitConfigList=ArrayList<RevisitConfigModel>()
    private val mConfigStrings=ArrayList<String>()
    /**
     * The order is fixed as revisited, not revisited, failed, because buildBody maps picker index
     * 0, 1 and 2 to "REVISITED", "NO_REVISIT" and "DEFEAT".
     */
    private val mStatusStrings=ArrayList<String>()
    private val mCarModelStrings=ArrayList<String>()
    private var mPickerView: OptionsPickerView<String>? = null
    /**
     * Picker columns are set only once. Every later show reuses those columns and does not rebuild
     * them from the lists.
     */
    private var mIsPickerViewDataSet=false
    /**
     * Turns a config's revisitTimeUnit into a string resource for its picker label. A unit that is
     * not in the map adds nothing after the number, so time 3 with unit "WEEK" becomes the label
     * "3 ".
     */
    private val timeUnitMap = mapOf(
            "HOUR" to R.string.str_hour,
            "DAY" to R.string.str_day,
            "MONTH" to R.string.str_month
    )
    private var mCarModelList= ArrayList<CarModel>()
    /**
     * The picker's last selection as column indices (config, status, car model), read by
     * buildBody.
     */
    private val mOptions: IntArray = IntArray(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_revisit_record)
        initView()
        initData()
    }
    private fun initData() {
        // initData runs again on every pull-to-refresh, and this guard stops the three statuses
        // from being added a second time.
        if (mStatusStrings.isEmpty()){
            val have=getString(R.string.have_revisited)
            val noHave=getString(R.string.no_have_revisited)
            val defeat=getString(R.string.fighting_failed)
            mStatusStrings.add(have)
            mStatusStrings.add(noHave)
            mStatusStrings.add(defeat)
        }
        getRevisitConfig()
    }

    private fun initView() {
        storeId=intent.getStringExtra("store_id")
        // The reload button only calls requestData(true). If the config or car model fetch failed,
        // tapping it does not retry those fetches.
        btnReload = findViewById<View>(R.id.empty_view).findViewById<View>(R.id.view_nocontent).findViewById<Button>(com.kunteng.eye.R.id.btn_reload)
        if (btnReload != null) {
            btnReload?.setOnClickListener { requestData(true) }
        }
        tvNoContent = findViewById<View>(R.id.empty_view).findViewById<View>(R.id.view_nocontent).findViewById<TextView>(com.kunteng.eye.R.id.tv_content)
        tv_create_record.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(v: View) {
                showCreateRecordPickerView()
            }
        })
        mDataAdapter = SwipeMenuAdapter(this)
        mDataAdapter.dataList = ArrayList<CustomerMemberModel.MemberReturnVisitRecordsModel>()

        // The adapter reports the bound position of the tapped delete button, and deleteRecord
        // uses that index directly into dataList.
        mDataAdapter.setOnDelListener(object : OnSwipeListener {
            override fun onDel(pos: Int) {
                deleteRecord(pos)
            }
        })
        mLRecyclerViewAdapter = LRecyclerViewAdapter(mDataAdapter)
        mRecyclerView.adapter = mLRecyclerViewAdapter
        mRecyclerView.addItemDecoration(SimpleItemDecoration(this, R.dimen.all_line_size, R.color.app_split_line))
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The list is cleared before initData reruns the chain. Cached configs and car models are
        // not fetched again, so usually only the records reload.
        mRecyclerView.setOnRefreshListener {
            mDataAdapter.clear()
            mLRecyclerViewAdapter.notifyDataSetChanged()
            initData()
        }

        mLRecyclerViewAdapter.notifyDataSetChanged()
        mMemberId=intent.getStringExtra("member_id")?:""
        storeId=intent.getStringExtra("store_id")
    }
    /**
     * Reads the record at position on the background thread and asks the server to delete it by
     * id. The server data must be a Boolean true for the row to be removed. A non-Boolean value
     * throws inside the try and is only printed. A null value on success shows nothing at all.
     */
    private fun deleteRecord(position: Int) {
        showWaitDialog()
        doAsync {
            val model = mDataAdapter.dataList[position]
            val call = RetrofitManager.getRetrofitService().deleteRevisitRecord(model.id)
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val res = call.execute()
                resp = RetrofitManager.transFormer(res)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        if (resp?.data != null) {
                            if (resp.data as Boolean) {
                                koToast(resources.getString(R.string.toast_return_visit_record_has_been_deleted))
                                mDataAdapter.dataList.removeAt(position)
                                mDataAdapter.notifyItemRemoved(position)
                                /*更新数据源，防侧滑删除后无法全部删除*/
                                if (position != mDataAdapter.dataList.size) { // 如果移除的是最后一个，忽略
                                    // Rebinding the rows after the removed one refreshes the
                                    // positions captured by their delete listeners. Example: with
                                    // 3 rows, deleting position 1 leaves size 2, so the range is
                                    // (1, 1) and the row that moved into slot 1 is rebound.
                                    mDataAdapter.notifyItemRangeChanged(position, mDataAdapter.dataList.size - position)
                                }
                                // The list is reloaded from the server after the local removal, so
                                // what is shown ends up matching the server.
                                requestData(true)
                            } else {
                                koToast(resources.getString(R.string.toast_return_visit_record_has_been_deleted_failure))
                            }

                        }
                    } else {
                        var msg = resp?.errorDescription
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast("$msg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    interface OnSwipeListener {
        fun onDel(pos: Int)
    }

    /**
     * An inner class, so binding can call the activity's getRevisitInfo to build the three text
     * fields of each row.
     */
    inner class SwipeMenuAdapter(context: Context) : ListBaseAdapter<CustomerMemberModel.MemberReturnVisitRecordsModel>(context) {
        var mOnSwipeListener: OnSwipeListener? = null
        override fun getLayoutId(): Int {
            return R.layout.item_revisit_record_swipe
        }
        override fun onBindItemHolder(holder: SuperViewHolder, position: Int) {
            val title = holder.getView<TextView>(R.id.title)
            val carModel = holder.getView<TextView>(R.id.tv_car_model)
            val status = holder.getView<TextView>(R.id.tv_revisit_state)
            var arr=getRevisitInfo(mDataList.get(position))
            title.text=arr[0]
            carModel.text=arr[1]
            status.text=arr[2]
            val view = holder.getView<Button>(R.id.btnDelete)
            (holder.itemView as SwipeMenuView).setIos(false).setLeftSwipe(true)
            // The lambda captures position at bind time. That is why deleteRecord rebinds the rows
            // that follow a removal.
            view.setOnClickListener {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener!!.onDel(position)
                }
            }
        }

        fun setOnDelListener(mOnDelListener: OnSwipeListener) {
            mOnSwipeListener = mOnDelListener
        }
    }

    /**
     * The picker is built lazily and reused. Its columns are attached on the first show only if
     * the configs and car models have loaded; otherwise the user gets a "not ready" toast and can
     * try again later.
     */
    private fun showCreateRecordPickerView() {
        if (mPickerView == null) {
            mPickerView = OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    mOptions[0] = options1
                    mOptions[1] = options2
                    mOptions[2] = options3
                    buildBody()
                }
            }).build()
        }
        if (mIsPickerViewDataSet) {
            mPickerView?.show()
        } else { //未设置数据，先设置
            if (mConfigStrings.isEmpty() || mCarModelStrings.isEmpty()) {
                koToast(resources.getString(R.string.toast_data_not_ready_please_try_again_later))
            } else {
                // The three column lists are given in the same order that onOptionsSelect writes
                // into mOptions[0..2].
                mPickerView!!.setNPicker(mConfigStrings, mStatusStrings, mCarModelStrings)
                mIsPickerViewDataSet = true
                mPickerView?.show()
            }
        }
    }
    /**
     * Maps the picked indices back to the cached models. Example: options (1, 2, 0) selects the
     * second config's id, the status "DEFEAT" and the first car model. The body holds a single
     * RevisitRel for mMemberId.
     */
    private fun buildBody(){
        val revisitConfigId=mRevisitConfigList[mOptions[0]].id
        var revisitStatus = if (mOptions[1] == 0) {
            "REVISITED"
        } else if (mOptions[1] == 1) {
            "NO_REVISIT"
        } else {
            "DEFEAT"
        }
        var vehicleModelId=mCarModelList[mOptions[2]].vehicleModelId
        // The saved model info is the car name, a space and the model number, while the picker
        // column shows only the model number.
        var modelInfo=mCarModelList[mOptions[2]].carsName + " " + mCarModelList[mOptions[2]].getModelNumber()
        var list= ArrayList<CreateRevisitRecordBody.RevisitRel>()
        list.add(CreateRevisitRecordBody.RevisitRel(revisitConfigId!!, revisitStatus, vehicleModelId!!, modelInfo))
        var body=CreateRevisitRecordBody(mMemberId,list)
        createRecord(body)
    }
    /**
     * Follows the same pattern as deleteRecord. Only a success response whose data is Boolean true
     * counts as added, and that triggers a record reload with its own loading dialog.
     */
    fun createRecord(body: CreateRevisitRecordBody) {
        showWaitDialog(false)
        doAsync {
            val call = RetrofitManager.getRetrofitService().addRevisitRecord(body)
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val res = call.execute()
                resp = RetrofitManager.transFormer(res)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        if (resp?.data != null) {
                            if (resp.data as Boolean) {
                                koToast(resources.getString(R.string.toast_return_visit_add_success), Toast.LENGTH_LONG)
                                requestData(true)
                            } else {
                                koToast(resources.getString(R.string.toast_return_visit_add_failure))
                            }

                        }
                    } else {
                        var msg = resp?.errorDescription
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast("$msg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * When configs are cached, it resumes the chain at the first step whose data is missing
     * instead of fetching configs again.
     */
    private fun getRevisitConfig(){
        if(!mRevisitConfigList.isEmpty()){
            // Car models already loaded: only reload the records, otherwise fetch the car models first
            if(!mCarModelList.isEmpty()){
                requestData(false)
            } else {
                getCarModels()
            }
            return
        }
        // This dialog stays open through getCarModels, which does not open one, until
        // requestData's uiThread closes it. Only failure paths close it earlier.
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.getRetrofitService().getRevisitConfig()
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val res = call.execute()
                resp = RetrofitManager.transFormer(res)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    if (isSucceed) {
                        // If the data is not a list, or the list is empty, no config labels are
                        // added, but the chain still moves on to car models. The picker later
                        // refuses to open because mConfigStrings is empty.
                        var list = resp?.data as? ArrayList<RevisitConfigModel>
                        if (list != null && !list.isEmpty()) {
                            mRevisitConfigList.addAll(list)
                            for(model in mRevisitConfigList){
                                // Builds the label as the time, a space and the translated unit,
                                // for example revisitTime 2 with unit "DAY" becomes "2 " followed
                                // by the day string.
                                mConfigStrings.add("" + model.revisitTime + " " + (timeUnitMap[model?.revisitTimeUnit?:""]?.let { getString(it) }?:""))
                            }
                        }
                        getCarModels()
                    } else {
                        cancelDialog()
                        var msg = resp?.errorDescription
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                        }
                        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                        mRecyclerView.visibility = View.GONE
                        btnReload?.visibility = View.VISIBLE
                        tvNoContent?.text=""
                        koToast("$msg")
                    }
                } catch (e: Exception) {
                    // Any exception while applying the result closes the dialog and shows the
                    // empty view with the reload button, leaving the text blank.
                    cancelDialog()
                    findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                    btnReload?.visibility = View.VISIBLE
                    tvNoContent?.text=""
                    e.printStackTrace()
                }
            }
        }
    }
     fun getCarModels(){
        doAsync {
            // Requests the vehicles for storeId, passing 0 and 1000 as the remaining arguments.
            val call = RetrofitManager.getRetrofitService().getStoreVehicle(storeId, 0, 1000)
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val res = call.execute()
                resp = RetrofitManager.transFormer(res)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    if (isSucceed) {
                        // If the data is not a PageListContainer, the cast throws and the catch
                        // block shows the empty view.
                        var container = resp?.data as PageListContainer<CarModel>?
                        var list = container?.content
                        if (list != null && !list.isEmpty()) {
                            mCarModelList.addAll(list)
                            for (model in mCarModelList){
                                // Picker labels use only the model number. Index i matches
                                // mCarModelList[i].
                                mCarModelStrings.add(""+model.getModelNumber())
                            }
                        }
                        // The chain continues to the records even when no car models came back. In
                        // that case the picker stays unavailable.
                        requestData(false)
                    }else {
                        cancelDialog()
                        var msg = resp?.errorDescription
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                        }
                        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                        mRecyclerView.visibility = View.GONE
                        btnReload?.visibility = View.VISIBLE
                        tvNoContent?.text=""
                        koToast("$msg")
                    }
                }catch (e:Exception){
                    cancelDialog()
                    findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                    btnReload?.visibility = View.VISIBLE
                    tvNoContent?.text=""
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The last step of the chain, also used after a delete, an add or a reload tap. It always ends
     * the refresh animation and closes any dialog before it looks at the result.
     */
    internal fun requestData(isShowLoading: Boolean) {
        if (isShowLoading) {
            showWaitDialog()
        }
        doAsync {
            val call = RetrofitManager.getRetrofitService().getVehicleMemberInfo(mMemberId)
            var resp: CommonResp<*>? = null
            var isSucceed = false
            try {
                val res = call.execute()
                resp = RetrofitManager.transFormer(res)
                isSucceed = resp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                mRecyclerView.refreshComplete(20)
                // 　更新界面
                cancelDialog()
                try {
                    if (isSucceed) {
                        var model=resp?.data as CustomerMemberModel?
                        var list = model?.memberReturnVisitRecords as? ArrayList<CustomerMemberModel.MemberReturnVisitRecordsModel>
                        if (list != null && !list.isEmpty()) {
                            // A non-empty result replaces the whole list rather than appending to
                            // it.
                            mDataAdapter.clear()
                            mDataAdapter.addAll(list)
                            mLRecyclerViewAdapter.notifyDataSetChanged()
                            findViewById<View>(R.id.empty_view).visibility = View.GONE
                            mRecyclerView.visibility = View.VISIBLE
                            btnReload?.visibility = View.VISIBLE
                            tvNoContent?.text=""
                        } else {// 请求成功,但是没有数据时
                            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                            mRecyclerView.visibility = View.GONE
                            btnReload?.visibility = View.GONE
                            tvNoContent?.text=resources.getString(R.string.txt_no_record)
                        }
                    } else {
                        var msg = resp?.errorDescription
                        if ("null" == msg || TextUtils.isEmpty(msg)) {
                            msg = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast("$msg")
                        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                        mRecyclerView.visibility = View.GONE
                        btnReload?.visibility = View.VISIBLE
                        tvNoContent?.text=""
                    }
                } catch (e: Exception) {
                    findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                    btnReload?.visibility = View.VISIBLE
                    tvNoContent?.text=""
                    e.printStackTrace()
                }

            }
        }

    }

    /**
     * Returns three labels for a row: revisit time, vehicle name and status. Example: revisitTime
     * 2 with unit "DAY" gives "2" followed by the day-revisit string. A null model or an unknown
     * unit gives the "no record time" label.
     */
    fun getRevisitInfo(model:CustomerMemberModel.MemberReturnVisitRecordsModel?): Array<String> {
        var arr = arrayOf("", "", "")
        val revisitTime = when (model?.revisitTimeUnit) {
            "HOUR" -> model?.revisitTime + resources.getString(R.string.time_return_visit)
            "DAY" -> model?.revisitTime + resources.getString(R.string.day_return_visit)
            "MONTH" -> model?.revisitTime + resources.getString(R.string.month_return_visit)
            else -> resources.getString(R.string.no_record_time)
        }

        arr[0] = revisitTime
        // When vehicleModelId is empty the "none" string is used. When the id is set but the name
        // is null, slot 1 stays "".
        val vehicleModelName = if (!TextUtils.isEmpty(model?.vehicleModelId)) {
            model?.vehicleModelName
        } else {
            resources.getString(R.string.txt_no)
        }
        if (vehicleModelName != null) {
            arr[1] = vehicleModelName
        }
        val status = when (model?.revisitStatus) {
            "REVISITED" -> resources.getString(R.string.have_revisited)
            "NO_REVISIT" -> resources.getString(R.string.no_have_revisited)
            "DEFEAT" -> resources.getString(R.string.fighting_failed)
            else -> resources.getString(R.string.no_have_revisited)
        }
        arr[2]=status
        return arr
    }

    /**
     * Scans every cached car model and keeps the last match, formatted as the car name, a space
     * and the model number. Returns "" when nothing matches or the cache is empty.
     */
    fun getCarModelName(vehicleModelId: String): String {
        var str = ""
        for (model in mCarModelList) {
            if (model.vehicleModelId.equals(vehicleModelId)) {
                str = model.carsName + " " + model.getModelNumber()
            }
        }
        return str
    }
}

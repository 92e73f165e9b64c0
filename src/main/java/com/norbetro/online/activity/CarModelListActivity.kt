/*
 * Lets the user pick vehicle models for one store from a sorted, filterable list and returns the
 * picks to the caller. requestData loads the store's models on a background thread, gives each a
 * first-letter sort key and sorts them into mDataList. initData then builds one display row per
 * model in simpleShopList, copies it into showShowList and pre-marks rows that match the models
 * passed in. Taps toggle isSelect on the shown rows, and the keyword box rebuilds showShowList
 * from simpleShopList. Confirm maps the selected rows back to models and returns them.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.base.DefaultAdapter
import com.norbetro.online.model.CarModel
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortList
import com.norbetro.online.view.ContactsHeadView
import com.norbetro.online.widget.SideBar
import kotlinx.android.synthetic.main.activity_car_model_list.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

/**
 * Also serves as the sort callback, the side bar listener and the contact header listener;
 * setChooseModel does nothing here.
 */
class CarModelListActivity : BaseActivity(), OnSortDataRefreshCbk, SideBar.OnTouchingLetterChangedListener, ContactsHeadView.ChooseListener {

    private lateinit var mAdapter: CarModelAdapter
    /**
     * Counts only selections and deselections made by taps on this screen, starting at 0.
     */
    private var mSelectedCount = 0
    /**
     * Models chosen earlier, passed in under "car_models"; rows with a matching vehicleModelId
     * start selected.
     */
    private var mCarModels: MutableList<CarModel>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_model_list)

        initView()
        initLisenter()
        requestData()
    }


    private fun initView() {
        sidrbar.setOnTouchingLetterChangedListener(this)
        sidrbar.setTextView(tv_letter)

        try {
            storeId = intent.getStringExtra("store_id")
            // The safe cast yields null when the extra is absent or not an ArrayList, and then
            // nothing is pre-marked.
            mCarModels = intent.getSerializableExtra("car_models") as? ArrayList<CarModel>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mContentView = NoContentManager(this)
        // Tapping the empty-content view calls requestData again.
        mContentView?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestData()
            }
        })

        mAdapter = CarModelAdapter()
        list_view.adapter = mAdapter

    }

    /**
     * Runs on the UI thread after a successful load. Each row's label joins carsName and
     * modelNumber, so "A4" and "L" give "A4L", and vehicleModelId is the key used to match rows
     * back to models.
     */
    fun initData() {
        for (item in mDataList) {
            simpleShopList.add(SimpleShopModel().buildObj(item.carsName + item.modelNumber, item.vehicleModelId, ""))
        }

        showShowList.addAll(simpleShopList)
        refreshFirstState(showShowList)
        // The check compares every shown row with every passed-in model, so the cost grows with
        // rows times models.
        if (!showShowList.isEmpty()) {
            for (item in showShowList) {
                mCarModels?.forEach {
                    if (it.vehicleModelId == item.groupGuid) {
                        item.isSelect = true
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun initLisenter() {
        list_view.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // At the cap, tapping an unselected row only shows a toast, and tapping a selected
                // row deselects it. Below the cap the row toggles, so with a count of 2,
                // deselecting a row makes it 1.
                if (mSelectedCount == MAX_SELECT_COUNT) {
                    if (!showShowList[position].isSelect) {
                        koToast(resources.getString(R.string.toast_the_car_number_limit))
                        return
                    }
                    showShowList[position].isSelect = !showShowList[position].isSelect
                    mSelectedCount--
                } else {
                    showShowList[position].isSelect = !showShowList[position].isSelect
                    if (showShowList[position].isSelect) {
                        mSelectedCount++
                    } else {
                        mSelectedCount--
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })

        tv_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val carList = mutableListOf<CarModel>()
                // Selection lives on the display rows. It is copied onto mDataList by matching
                // groupGuid to vehicleModelId, and all rows take part, including those hidden by
                // the filter. isChecked is only ever set to true here.
                simpleShopList.forEach { ssm ->
                    mDataList.forEach { cm ->
                        if (ssm.groupGuid == cm.vehicleModelId && ssm.isSelect) {
                            cm.isChecked = true
                        }
                    }
                }
                // Collects checked models in mDataList's sorted order rather than in the order
                // they were tapped.
                mDataList.forEach {
                    if (it.isChecked) {
                        carList.add(it)
                    }
                }
                val intent = Intent()
                // Uses the same "car_models" key as the incoming extra, so the result can be
                // passed back in to pre-mark the list.
                intent.putExtra("car_models", carList as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })

        edit_txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(et: Editable) {
                // Every edit, including clearing the box, filters the rows again.
                onKeyWordChange(et.toString())
            }

        })

    }

    /**
     * Sorted models from the last load; the source for display rows and for the returned result.
     */
    var mDataList = ArrayList<CarModel>()

    private fun requestData() {
        showWaitDialog()
        var isSucceed = false
        var resp: CommonResp<*>? = null
        // isSucceed and resp are written on the background thread and read later inside uiThread.
        doAsync {
            var mcall = RetrofitManager.getRetrofitService().getStoreVehicle(storeId, 0, 1000)
            try {
                // Cleared before the call, so a failed request leaves the list empty.
                mDataList.clear()
                val execute = mcall.execute()
                resp = RetrofitManager.transFormer(execute)
                // isSucceed is set before the content cast, so if the cast throws, the catch block
                // runs while isSucceed may still be true.
                isSucceed = resp!!.isSucceed

                val data1 = resp!!.data as PageListContainer<CarModel>?
                val mdata = data1?.content as ArrayList<CarModel>
                mDataList.addAll(mdata)

                for (gm in mDataList) {
                    // The first letter of the joined label is the sort key, and the side bar jump
                    // also reads it.
                    val txt = CharacterParser.getFirstLetter(gm.carsName + gm.modelNumber)
                    gm.sortLetters = txt
                }
                val sortlist = sortList(mDataList) as List<CarModel>
                refreshFirstState(sortlist)
                // Replaces the unsorted contents with the sorted list, keeping the same list
                // object.
                mDataList.clear()
                mDataList.addAll(sortlist)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                try {
                    cancelDialog()
                    if (isSucceed) {
                        initData()
                    } else {
                        var desc = resp?.errorDescription
                        // An error description that is empty or the literal text "null" falls back
                        // to the generic load-failed message.
                        if ("null" == desc || TextUtils.isEmpty(desc)) {
                            desc = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast(desc.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onfail() {
        koToast("Sort Fail")
    }

    /**
     * Replaces only simpleShopList. The shown rows in showShowList pick up the change on the next
     * onKeyWordChange.
     */
    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        simpleShopList.clear()
        simpleShopList.addAll(aa)
        mAdapter.notifyDataSetChanged()
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }


    /**
     * 输入框的text 的改变
     */
    fun onKeyWordChange(keyWord: String) {
        // Matching is a case-sensitive substring test on groupName, so "A4" matches "A4L" but "a4"
        // does not. An empty keyword shows all rows. Rows are shared objects, so a selection made
        // while filtered stays set on the same row in simpleShopList.
        showShowList.clear()
        for (item in simpleShopList) {
            if (!TextUtils.isEmpty(keyWord)) {
                if (item.groupName!!.contains(keyWord)) {
                    showShowList.add(item)
                }
            } else {
                showShowList.add(item)
            }
        }
        // Recomputes the first-of-letter flags over the rows now shown, which the adapter uses for
        // letter headers.
        refreshFirstState(showShowList)
        mAdapter.notifyDataSetChanged()
    }


    private fun onSortLetterChange(sortLetter: String) {
        // Scrolls to the first shown row whose upper-cased sort key starts with the touched
        // letter. With no match, the list does not move. sortLetter and each row's sortLetters
        // must be non-empty.
        for (i in 0 until showShowList.size) {
            val firStr = showShowList[i].sortLetters?.toUpperCase(Locale.ROOT)
            if (firStr!![0] == sortLetter[0]) {
                list_view.setSelection(i)
                break
            }
        }

    }

    override fun setChooseModel(simp: SimpleShopModel, index: Int) {

    }

    /**
     * Every display row, whether filtered or not. The confirm step reads selection from this list.
     */
    private var simpleShopList = ArrayList<SimpleShopModel>()
    /**
     * The rows currently shown, which the adapter gets as its list.
     */
    private var showShowList = ArrayList<SimpleShopModel>()

    var storeId: String? = null
    var mContentView: NoContentManager? = null


    inner class CarModelAdapter : DefaultAdapter<SimpleShopModel?>(this@CarModelListActivity, showShowList) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_car_model, parent, false)
            }
            // A recycled view reuses the holder stored in its tag.
            val holder = ViewHolder.getHolder(convertView!!)
            val model = list?.get(position)
            // Only rows flagged isSortFirst show the letter header, so each letter appears once
            // above its group.
            if (model!!.isSortFirst) {
                holder.chartTxt.visibility = View.VISIBLE
                holder.chartTxt.text = model.sortLetters
            } else {
                holder.chartTxt.visibility = View.GONE
            }

            if(model.isSelect){
                holder.iv_chosen.setImageResource(R.mipmap.check_on)
            }else{
                holder.iv_chosen.setImageResource(R.mipmap.ic_circle)

            }
            holder.tv_name.text = model.groupName
            return convertView
        }
    }

    class ViewHolder(convertView: View) {
        var chartTxt: TextView
        var tv_name:TextView
        var iv_chosen:ImageView

        companion object {
            @JvmStatic
            fun getHolder(convertView: View): ViewHolder {
                // The first call for a view creates the holder and stores it in the tag, so later
                // calls skip the view lookups.
                var holder = convertView.tag as? ViewHolder
                if (holder == null) {
                    holder = ViewHolder(convertView)
                    convertView.tag = holder
                }
                return holder!!
            }
        }


        init {
            this.chartTxt = convertView.findViewById(R.id.chartTxt)
            this.tv_name = convertView.findViewById(com.kunteng.eye.R.id.tv_name)
            this.iv_chosen = convertView.findViewById(R.id.iv_chosen)
        }
    }

    companion object {
        /**
         * With this value, the limit branch in the tap handler runs only once Int.MAX_VALUE rows
         * are selected.
         */
        const val MAX_SELECT_COUNT = Int.MAX_VALUE
    }
}

/*
 * Shows the cached contacts as a searchable, letter-indexed ListView with checkboxes and returns
 * the people the user picks to the hosting activity. Contacts flow from DataManager into
 * simpleShopList, the full set, and showShowList is filtered from it by keyword. Both lists hold
 * the same model instances, so toggling isSelect on a visible row also changes the full list. A
 * ContactsHeadView header mirrors the current selection and calls setChooseModel to drop entries.
 * onViewCreated runs initData before initView and initListener because both read the lists
 * initData fills.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.view.ContactsHeadView
import com.norbetro.online.widget.SideBar
import java.util.Locale

class CheckPeopleFragment : BaseFragment(), OnSortDataRefreshCbk, SideBar.OnTouchingLetterChangedListener, ContactsHeadView.ChooseListener {

    /**
     * Preselected models from the CHOOSE_MODEL extra. initView dereferences this with !!, so the
     * caller must always supply the extra.
     */
    private var mTransmitModel: ArrayList<SimpleShopModel>? = null
    /**
     * Set only in TYPE_CHECKPEOPLE_REVICE mode. Rows whose groupGuid matches an entry here are
     * marked TYPE_CHECKPEOPLE_POLL, and setChooseModel then refuses to remove them.
     */
    private var mshoppersonnel: ArrayList<SimpleShopModel>? = null
    private var mContactsHeadView: ContactsHeadView? = null
    /**
     * Full contact list. Selected models and ids are read from here, so a selection stays counted
     * even while a search hides its row.
     */
    private var simpleShopList: ArrayList<SimpleShopModel> = ArrayList()
    /**
     * Rows currently shown, in adapter order. Its membership is rebuilt by onKeyWordChange and by
     * initData.
     */
    private var showShowList: ArrayList<SimpleShopModel> = ArrayList()
    var myAdapter: ContactListAdapter? = null
    var choosenType: Int = 0

    companion object {
        const val KEY_CHOOSE_TYPE = "KEY_CHOOSE_TYPE"
        const val TYPE_SINGLE_CHOOSE = 0
        const val TYPE_CHECKPEOPLE_POLL = 5
        const val TYPE_CHECKPEOPLE_REVICE = 6
        const val CHOOSE_ID = "CHOOSE_ID"
        const val CHOOSE_MODEL_RECEIVEREPORT = "CHOOSE_MODEL_RECEIVEREPORT"
        const val CHOOSE_MODEL = "CHOOSE_MODEL"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View.inflate(requireContext(), R.layout.fragment_checkpeople, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    /**
     * Appends to both lists without clearing them, so the refresh listener clears them first to
     * avoid duplicate rows. The selection preset from the intent is applied in initView, not here.
     */
    private fun initData() {
        mTransmitModel = activity?.intent?.getSerializableExtra(CHOOSE_MODEL) as ArrayList<SimpleShopModel>?
        val contactList = DataManager.instance.contactList
        contactList.forEach {
            val simpleShopModel = SimpleShopModel().buildObj(it.nickname, it.id, it.faviconUrl, null)
            simpleShopList.add(simpleShopModel)
        }
        showShowList.addAll(simpleShopList)
        // Called again each time showShowList's membership changes. The adapter shows the letter
        // header only for rows whose isSortFirst is set.
        showShowList.refreshFirstState()
    }

    private fun initView() {
        // A missing extra falls back to 0, the same value as TYPE_SINGLE_CHOOSE.
        choosenType = activity?.intent?.getIntExtra(KEY_CHOOSE_TYPE, 0) ?: 0
        if (choosenType == TYPE_CHECKPEOPLE_REVICE) {
            mshoppersonnel = activity?.intent?.getSerializableExtra(CHOOSE_MODEL_RECEIVEREPORT) as ArrayList<SimpleShopModel>?
        }
        mContactsHeadView = ContactsHeadView(requireContext())
        mContactsHeadView?.lis = this@CheckPeopleFragment
        if (mContactsHeadView != null) {
            // The header is added before the adapter is set at the end of this method. It occupies
            // list position 0, so the item click listener subtracts one.
            requireView().findViewById<ListView>(R.id.lv_contact)!!.addHeaderView(mContactsHeadView)
        }
        // Nested scan compares every shown row with every received entry using a case-sensitive
        // groupGuid match. A row matching any entry is marked as POLL.
        if (mshoppersonnel != null && mshoppersonnel!!.isNotEmpty()) {
            showShowList.forEach {
                for (i in mshoppersonnel!!) {
                    if (it.groupGuid!!.equals(i.groupGuid, false)) {
                        it.contentType = TYPE_CHECKPEOPLE_POLL
                    }
                }
            }
        }

        // For example, if mTransmitModel holds a model with groupGuid "a", every shown row with
        // groupGuid "a" starts checked.
        showShowList.forEach { simp ->
            mTransmitModel!!.forEach {
                if (simp.groupGuid!!.equals(it.groupGuid, false)) {
                    simp.isSelect = true
                }
            }
        }
        mContactsHeadView?.setData(getSelectModel())
        requireView().findViewById<SideBar>(R.id.sidrbar)!!.setOnTouchingLetterChangedListener(this)
        requireView().findViewById<SideBar>(R.id.sidrbar)!!.setTextView(requireView().findViewById<TextView>(R.id.tv_letter)!!)
        myAdapter = ContactListAdapter()
        requireView().findViewById<ListView>(R.id.lv_contact).adapter = myAdapter
    }

    private fun initListener() {
        requireView().findViewById<EditText>(R.id.edit_txt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(et: Editable?) {
                onKeyWordChange(et.toString())
            }
        })

        // initData builds fresh models with default flags. This snapshot, keyed by groupGuid,
        // carries isSelect and contentType over to the new instances. When guids repeat, the last
        // old model with that guid wins.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipRefresh)!!.setOnRefreshListener {
            DataManager.instance.getContacList()
            val oldModels = simpleShopList.associateBy { it.groupGuid }
            simpleShopList.clear()
            showShowList.clear()
            initData()
            simpleShopList.forEach {
                val old = oldModels[it.groupGuid]
                if (old != null) {
                    it.isSelect = old.isSelect
                    it.contentType = old.contentType
                }
            }
            // initData left showShowList unfiltered, so the current search text is reapplied to
            // keep the list consistent with the search box.
            onKeyWordChange(requireView().findViewById<EditText>(R.id.edit_txt).text.toString())
            mContactsHeadView?.setData(getSelectModel())
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipRefresh).isRefreshing = false
        }

        // Writes the comma-joined ids and the selected models into the activity's own intent as
        // its result. An empty selection shows a toast and keeps the screen open.
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            if (getSelectModel().size > 0) {
                val intent = activity?.intent
                intent?.putExtra(CHOOSE_ID, getSelectId())
                intent?.putExtra(CHOOSE_MODEL, getSelectModel())
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else {
                koToast(resources.getString(R.string.pls_choose))
            }
        }
        requireView().findViewById<ListView>(R.id.lv_contact).setOnItemClickListener { _, _, position, _ ->
            // Position 0 is the header view
            if (position < 1) return@setOnItemClickListener
            // Toggles the model instance itself, so the change is visible in simpleShopList and in
            // the header at once.
            showShowList.get(position - 1).isSelect = !showShowList.get(position - 1).isSelect
            mContactsHeadView?.setData(getSelectModel())
            myAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Keeps rows whose groupName contains the keyword as a case-sensitive substring. An empty
     * keyword keeps every row. For example, "an" matches "Dana" but not "ANNA".
     */
    fun onKeyWordChange(keyWord: String) {
        showShowList.clear()
        for (showModel in simpleShopList) {
            if (TextUtils.isEmpty(keyWord) || showModel.groupName.contains(keyWord)) {
                showShowList.add(showModel)
            }
        }
        showShowList.refreshFirstState()
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls to the first shown row whose sortLetters starts with the touched letter, comparing
     * upper-cased first characters. If no row matches, the list does not move.
     */
    private fun onSortLetterChange(letter: String) {
        for (i in 0 until showShowList.size) {
            if (showShowList.get(i).sortLetters!!.toUpperCase(Locale.getDefault()).get(0) == letter[0]) {
                requireView().findViewById<ListView>(R.id.lv_contact).setSelection(i)
                break
            }
        }
    }

    /**
     * 获取选中的信息
     */
    private fun getSelectModel(): ArrayList<SimpleShopModel> {
        // Returns a new list each call, so callers can modify it without touching the adapter's
        // data.
        var selectShopModel: ArrayList<SimpleShopModel> = ArrayList()
        for (i in 0 until simpleShopList.size) {
            if (simpleShopList.get(i).isSelect)
                selectShopModel.add(simpleShopList.get(i))
        }
        return selectShopModel
    }

    /**
     * Reads showShowList, so only selected rows that are currently visible are joined. Names "A",
     * "B" and "C" give "A,B,C", and an empty selection gives "".
     */
    fun getSelectsize(): String {
        var list: ArrayList<String?> = ArrayList()
        var sb = StringBuffer()
        for (i in 0 until showShowList.size) {
            if (showShowList.get(i).isSelect) {
                list.add(showShowList.get(i).groupName)
            }
        }
        for (i in 0 until list.size) {
            if (i == 0) {
                sb.append(list.get(0))
            } else if (i == list.size - 1) {
                sb.append(",")
                sb.append(list.get(i))
            } else {
                sb.append(",")
                sb.append(list.get(i))
            }
        }
        return sb.toString()
    }

    /**
     * Reads the full list, so ids hidden by the search are still included. Selected guids "x" and
     * "y" give "x,y". Every selected model needs a non-null groupGuid because of the !!.
     */
    fun getSelectId(): String {
        var list: ArrayList<String> = ArrayList()
        var sb = StringBuffer()
        for (i in 0 until simpleShopList.size) {
            if (simpleShopList.get(i).isSelect) {
                list.add(simpleShopList.get(i).groupGuid!!)
            }
        }
        for (i in 0 until list.size) {
            if (i == 0) {
                sb.append(list.get(0))
            } else if (i == list.size - 1) {
                sb.append(",")
                sb.append(list.get(i))
            } else {
                sb.append(",")
                sb.append(list.get(i))
            }
        }
        return sb.toString()
    }

    /**
     * 预选人的移除
     */
    override fun setChooseModel(simp: SimpleShopModel, index: Int) {
        if (choosenType == TYPE_CHECKPEOPLE_REVICE) {
            if (simp.groupGuid == SPHelper.getStringValue("USERID")) {
                koToast(resources.getString(R.string.toast_ceatetask_canel))
                return
            }
            if (simp.contentType != null && simp.contentType == TYPE_CHECKPEOPLE_POLL) {
                koToast(resources.getString(R.string.toast_ceatetask_canel))
                return
            }
        }
        val selectModel = getSelectModel()
        // Removes the model from a fresh copy of the selection, so the header updates without
        // waiting for the flags below to be cleared.
        selectModel.remove(simp)
        mContactsHeadView?.setData(selectModel)
        // Deselects every row with the same groupGuid, not only the passed instance, so
        // duplicates by id are cleared together.
        simpleShopList.forEach {
            if (simp.groupGuid == it.groupGuid) {
                it.isSelect = false
            }
        }
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Renders showShowList by position. Each inflated row stores its ViewHolder in its tag, so
     * recycled rows skip the findViewById lookups.
     */
    inner class ContactListAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = View.inflate(requireContext(), R.layout.item_contact_list, null)
                holder = ViewHolder()
                holder.re_view = convertView.findViewById(com.kunteng.eye.R.id.re_view)
                holder.chartTxt = convertView.findViewById(R.id.chartTxt)
                holder.contact_head = convertView.findViewById(R.id.contact_head)
                holder.tv_contact_name = convertView.findViewById(R.id.tv_contact_name)
                holder.tv_contact_address = convertView.findViewById(R.id.tv_contact_address)
                holder.check_box = convertView.findViewById(com.kunteng.eye.R.id.check_box)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val model = showShowList.get(position)
            // The letter header shows only on the first row of each letter group, as marked by
            // refreshFirstState.
            if (model.isSortFirst) {
                holder.chartTxt?.visibility = View.VISIBLE
                holder.chartTxt?.text = model.sortLetters
            } else {
                holder.chartTxt?.visibility = View.GONE
            }
            // Rows without an icon fall back to the bundled default image.
            if (model.icon != null) {
                activity?.commonImgLoad(holder.contact_head, model.icon, true)
            } else {
                activity?.commonImgLoad(holder.contact_head, R.mipmap.defalut_p_icon, true)
            }
            holder.tv_contact_address?.text = model.roles
            holder.tv_contact_name?.text = model.groupName
            holder.check_box?.visibility = View.VISIBLE
            // The checkbox only displays the model's flag. Toggling happens in the list's item
            // click listener.
            holder.check_box?.isChecked = model.isSelect
            return convertView!!
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }

        override fun getCount(): Int {
            return showShowList.size
        }

        inner class ViewHolder {
            var re_view: RelativeLayout? = null
            var tv_contact_address: TextView? = null
            var tv_contact_name: TextView? = null
            var contact_head: ImageView? = null
            var chartTxt: TextView? = null
            var check_box: CheckBox? = null
        }
    }

    /**
     * SideBar callback, fired with the letter the user is touching.
     */
    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    override fun onfail() {
        koToast("Sort Fail")
    }

    /**
     * Replaces the full list with the sorted models passed in and asks the adapter to redraw.
     */
    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        simpleShopList.clear()
        simpleShopList.addAll(aa)
        myAdapter?.notifyDataSetChanged()
    }
}

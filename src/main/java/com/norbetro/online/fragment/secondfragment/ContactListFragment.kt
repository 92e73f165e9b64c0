/*
 * Shows a searchable, letter-indexed contact list and returns the chosen contacts to the hosting
 * activity as "name" and "id" result extras. Contacts cached in DataManager are wrapped as
 * SimpleShopModel and passed to sortSimpShopList, and the onSucceed callback replaces the source
 * list and refreshes the adapter. The adapter's notifyDataSetChanged filters the source list into
 * showShowList by the search box text, and the rows, side-bar jumps and item clicks all index that
 * filtered list. The CONTACT_TYPE intent extra picks the mode: poll mode shows checkboxes and
 * returns comma-joined selections on confirm, and charge mode's button just closes the screen.
 */
package com.norbetro.online.fragment.secondfragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortSimpShopList
import com.norbetro.online.widget.SideBar

import kotlinx.android.synthetic.main.fragment_contactl_list.*

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ContactListFragment : BaseFragment(), OnSortDataRefreshCbk, SideBar.OnTouchingLetterChangedListener {
    /**
     * Set from the intent in initView; both the confirm button and getView read it to decide what
     * the button does and whether checkboxes appear.
     */
    var chooseType = 0
    var myAdapter: ContactListAdapter? = null
    var singleThreadPool: ExecutorService? = Executors.newSingleThreadExecutor()
    var mList = ArrayList<String>()
    var simpleShopList = ArrayList<SimpleShopModel>() //源数据
    /**
     * Filtered subset of simpleShopList for the search text; list positions from clicks and from
     * the side bar refer to this list, not the source.
     */
    var showShowList = ArrayList<SimpleShopModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return container!!.fragInflate(R.layout.fragment_contactl_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //获取通讯录数据
        getContactList()
        initView()
        initListener()
    }

    /**
     * Rebuilds simpleShopList from the DataManager cache. A null or empty cache adds nothing and
     * requests no sort. This fragment is passed as the OnSortDataRefreshCbk that receives the
     * sorted result or the failure.
     */
    private fun getContactList() {
        if (DataManager.instance.contactList != null && DataManager.instance.contactList.isNotEmpty()) {
            for (conta in DataManager.instance.contactList) {
                val mm = SimpleShopModel().buildObj(conta.nickname, conta.id, conta.faviconUrl, null)
                simpleShopList.add(mm)
            }
            // Skipped when the fragment has no context, in which case the unsorted entries stay in
            // simpleShopList.
            context?.let {
                it.sortSimpShopList(
                        this, true, simpleShopList
                )
            }
        }
    }

    private fun initView() {
        // With no activity or no extra, it falls back to CONTACT_STATUS: the button keeps its
        // layout text, checkboxes stay hidden and confirm does nothing.
        chooseType = activity?.intent?.getIntExtra(CONTACT_TYPE, CONTACT_STATUS) ?: CONTACT_STATUS
        if (chooseType == CONTACT_POLL) {
            btn_confirm.text = activity?.getString(R.string.btn_ok)
        } else if (chooseType == CONTACT_CHARGE) {
            btn_confirm.text = activity?.getString(R.string.btn_canel)
        }
        sidrbar.setTextView(tv_letter)
        myAdapter = ContactListAdapter()
        lv_contact.adapter = myAdapter
        edit_txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(et: Editable) {
                onKeyWordChange(et.toString())
            }
        })
        // A tap returns that single contact in every mode, even when checkboxes are shown. The
        // position is read from showShowList, which matches getCount.
        lv_contact.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(arg0: AdapterView<*>?, view: View?, position: Int, arg3: Long) {
                val it = activity?.intent
                it?.putExtra("name", showShowList[position].groupName)
                it?.putExtra("id", showShowList[position].groupGuid)
                activity?.setResult(Activity.RESULT_OK, it)
                activity?.finish()
            }
        }

        ///设置刷新监听
        mSwipRefresh.setOnRefreshListener( object : SwipeRefreshLayout.OnRefreshListener {
            // Clears both lists and rebuilds them from whatever contactList holds right after
            // getContacList() is called. The spinner is stopped at once, without waiting for the
            // sort callback.
            override fun onRefresh() {
                //下拉，刷新
                DataManager.instance.getContacList()
                simpleShopList.clear()
                showShowList.clear()
                getContactList()

                mSwipRefresh.isRefreshing = false
            }
        })
    }

    /**
     * Selects the first visible row whose sortLetters begins with the touched letter. Only
     * sortLetters is uppercased, so "b..." matches "B". If nothing matches, the list does not
     * scroll.
     */
    fun onSortLetterChange(sortLetter: String) {
        for (i in showShowList.indices) {
            val sortStr = showShowList[i].sortLetters.toUpperCase()
            val firstChar = sortStr[0]
            if (firstChar == sortLetter[0]) {
                lv_contact.setSelection(i)
                break
            }
        }
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    private fun initListener() {
        sidrbar.setOnTouchingLetterChangedListener(this)
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // CONTACT_STATUS matches no branch, so the button does nothing in that mode.
                when (chooseType) {
                    CONTACT_POLL -> {
                        val it = activity?.intent
                        it?.putExtra("name", myAdapter?.selectsize)
                        it?.putExtra("id", myAdapter?.selectId)
                        activity?.setResult(Activity.RESULT_OK, it)
                        activity?.finish()
                    }
                    CONTACT_CHARGE -> {
                        activity?.finish()
                    }
                }
            }
        })
    }

    /**
     * The match is a case-sensitive substring test, and an empty keyword keeps every contact. The
     * adapter's notifyDataSetChanged then filters again using the trimmed box text. For example,
     * "Li " is matched here as typed, and the final list is built from "Li".
     */
    fun onKeyWordChange(keyWord: String) {
        showShowList.clear()
        for (et in simpleShopList) {
            if (TextUtils.isEmpty(keyWord) || et.groupName?.contains(keyWord)!!) {
                showShowList.add(et)
            }
        }
        refreshFirstState(showShowList)
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Binds rows from showShowList. Its two getters build the poll-mode result strings from
     * simpleShopList.
     */
    inner class ContactListAdapter: BaseAdapter() {

        override fun getView(position: Int, reuseView: View?, arg2: ViewGroup?): View {
            val view: View
            var holder: ViewHolder ? = null
            // The row is inflated and its child views are looked up once, then kept in the tag so
            // recycled rows skip findViewById.
            if (reuseView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_contact_list, null)
                holder = ViewHolder()
                holder.chartTxt = view.findViewById<View>(R.id.chartTxt) as TextView
                holder.contact_head = view.findViewById<View>(R.id.contact_head) as ImageView
                holder.tv_contact_name = view.findViewById<View>(R.id.tv_contact_name) as TextView
                holder.tv_contact_address = view.findViewById<View>(R.id.tv_contact_address) as TextView
                holder.check_box = view.findViewById<View>(com.kunteng.eye.R.id.check_box) as CheckBox
                view.tag = holder
            } else {
                view = reuseView
                holder = view.tag as ViewHolder
            }
            val shopInfo = showShowList[position]
            //绑定操作
            if (shopInfo.isFirstOne) {
                // The letter header appears only on rows whose model has isFirstOne set.
                holder?.chartTxt?.visibility = View.VISIBLE
                holder?.chartTxt?.text = (shopInfo.sortLetters)
            } else {
                holder?.chartTxt?.visibility = View.GONE
            }
            // A null icon falls back to the bundled default avatar.
            if (shopInfo.icon != null) {
                activity?.commonImgLoad(holder.contact_head, shopInfo.icon, true)
            } else {
                activity?.commonImgLoad(holder.contact_head, R.mipmap.defalut_p_icon, true)
            }
            holder.tv_contact_address?.text = (shopInfo.roles)
            holder?.tv_contact_name?.text = (shopInfo.groupName)
            if (chooseType == CONTACT_POLL) {
                holder.check_box?.visibility = View.VISIBLE
                // The checked state comes from the model on every bind, because a recycled row
                // would otherwise keep the previous contact's tick.
                holder.check_box?.isChecked = shopInfo.isSelect
            // The listener is replaced on each bind, so a click writes isSelect to the contact now
            // shown in the row rather than an earlier one.
            holder.check_box?.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            shopInfo.isSelect = holder.check_box != null && holder.check_box!!.isChecked
                    }
            })
            } else {
                holder.check_box?.visibility = View.GONE
            }
            return view
        }

        /**
         * No caller here uses these. Clicks read showShowList by position instead.
         */
        override fun getItem(arg0: Int): Any? {
            return null
        }

        override fun getItemId(arg0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return showShowList.size
        }

        /**
         * Rebuilds showShowList from simpleShopList before notifying the ListView, so every
         * refresh applies the current filter.
         */
        private fun notifyDataSetChanged(key: String) {
            showShowList.clear()
            for (et in simpleShopList) {
                if (TextUtils.isEmpty(key) || et.groupName.contains(key)) {
                    showShowList.add(et)
                }
            }
            super.notifyDataSetChanged()
        }


        /**
         * Routes every refresh, including the ones from onSucceed and onKeyWordChange, through the
         * text filter using the trimmed search box text.
         */
        override fun notifyDataSetChanged() {
            notifyDataSetChanged(edit_txt?.text.toString().trim())
        }

        inner class ViewHolder {
            var chartTxt: TextView? = null
            var contact_head: ImageView? = null
            var tv_contact_name: TextView? = null
            var tv_contact_address: TextView? = null
            var check_box: CheckBox? = null
        }

        //选中的名字拼接
        val selectsize: String
            get() {
            // Scans simpleShopList rather than the filtered list, so contacts ticked and then
            // hidden by a search are still included. Names are joined with commas in list order,
            // for example A, B and C ticked gives "A,B,C". No selection gives "".
            val department: MutableList<String?> = ArrayList()
            val buf = StringBuffer()
            var i = 0
            val size = simpleShopList.size
            while (i < size) {
                val shopModel = simpleShopList[i]
                if (shopModel.isSelect) {
                    department.add(shopModel.groupName)
                }
                i++
            }
            i = 0

            val size1 = department.size

            while (i < size1) {
                if (i == 0) {
                    buf.append(department[0])
                } else {
                    if (i == department.size - 1) {
                        buf.append(",")
                        buf.append(department[i])
                    } else {
                        buf.append(",")
                        buf.append(department[i])
                    }
                }
                i++
            }
            return buf.toString()
        }
        //选中id的拼接
        val selectId: String
            get() {
            // Uses the same scan order as selectsize, so the i-th id lines up with the i-th name
            // in the two result extras. Every selected contact must have a non-null groupGuid.
            val department: MutableList<String> = ArrayList()
            val buf = StringBuffer()
            var i = 0
            val size = simpleShopList.size
            while (i < size) {
                val shopModel = simpleShopList[i]
                if (shopModel.isSelect) {
                    department.add(shopModel.groupGuid!!)
                }
                i++
            }
            i = 0

            val size1 = department.size

            while (i < size1) {
                if (i == 0) {
                    buf.append(department[0])
                } else {
                    if (i == department.size - 1) {
                        buf.append(",")
                        buf.append(department[i])
                    } else {
                        buf.append(",")
                        buf.append(department[i])
                    }
                }
                i++
            }
            return buf.toString()
        }
    }

    /**
     * Replaces the source list with the sorted list, then refreshes through the adapter, which
     * filters it into showShowList.
     */
    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        simpleShopList.clear()
        simpleShopList.addAll(aa)
        myAdapter?.notifyDataSetChanged()
    }


    /**
     * On failure only a toast appears, and both lists keep their previous contents.
     */
    override fun onfail() {
        koToast("Sort Fail")
    }

    /**
     * CONTACT_TYPE is the key of the intent extra. The three Int values are the modes that
     * initView compares against.
     */
    companion object {
        val CONTACT_STATUS = 0
        val CONTACT_TYPE = "CONTACT_TYPE"
        val CONTACT_POLL = 2
        val CONTACT_CHARGE = 3
    }
}

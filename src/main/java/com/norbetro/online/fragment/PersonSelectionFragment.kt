/*
 * Lets the user pick one person from a store's contact list and hands the choice back to the
 * hosting activity. When the view is created, it reads the store and manager IDs from the activity
 * intent, wires up the letter side bar, the list and the search box, then fetches the people on a
 * background thread. Every list that is shown, full or filtered by the search text, passes through
 * dataProcess, which rebuilds contactList with the manager on top. The adapter, row clicks and
 * letter jumps all index contactList by position. selectionSet holds the chosen ID, and the
 * confirm button turns it into a result intent.
 */
package com.norbetro.online.fragment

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
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortListWithGroup
import com.norbetro.online.widget.SideBar

import kotlinx.android.synthetic.main.person_selection.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PersonSelectionFragment : BaseFragment(), SideBar.OnTouchingLetterChangedListener {
    lateinit var storeID: String
    private var managerid: String? = null
    private var managerItem: ContactListModel? = null
    var myAdapter: PersonSelectionFragment.MyAdapter? = null
    /**
     * Rows exactly as displayed, rebuilt in place by dataProcess, so positions always match the
     * current filter and sort order.
     */
    private var contactList = ArrayList<ContactListModel>()
    /**
     * IDs of checked rows; row clicks clear it before adding, so it holds at most one entry.
     */
    private var selectionSet = HashSet<String>()
    // 设置单选模式
   private var selectionType = SINGLE_SELECT
    private var searchDataList: ArrayList<ContactListModel>? = null
    /**
     * Full, unfiltered fetch result, kept so a cleared search can restore every row and confirm
     * can find names of rows a filter hides; null until a fetch succeeds.
     */
    var originDataList: ArrayList<ContactListModel>? = null
    /**
     * Must run before getContactList because storeID is lateinit and read there; a missing extra
     * gives an empty store ID.
     */
    private fun initData() {
        storeID = activity?.intent?.getStringExtra(STORE_ID) ?: ""
        managerid = activity?.intent?.getStringExtra(STORE_MANAGER_ID)

    }

    // <editor-fold defaultstate="collapsed" desc="网络取数据处理">
    fun dataProcess(loadLists: ArrayList<ContactListModel>){
        // Gives each item its first-letter sort key and sorts by group. It then takes the manager
        // out and re-adds a copy at the top. With managerid "7" and sorted ids 3, 7, 9,
        // contactList becomes [copy of 7, 3, 9].
        for (item in loadLists) {
            item.sortLetters = CharacterParser.getFirstLetter(item.nickname)
            item.sortKey = item.nickname ?: ""
        }
        val sortedList = loadLists.sortListWithGroup() as List<ContactListModel>
        sortedList.refreshFirstState()
        contactList.clear()
        managerItem = null
        for (i in 0 until sortedList.size) {
            sortedList[i].apply {
                if (managerid == id) {
                    managerItem = sortedList[i].deepClone()
                    // The row header shows sortLetters, so the manager row is headed by the
                    // shop-manager text instead of a letter.
                    managerItem?.sortLetters = resources.getString(R.string.txt_shop_manager)
                    managerItem?.isSortFirst = true
                } else {
                    contactList.add(sortedList[i])
                }
            }
        }
        // managerItem is reset on every call, so the manager is put first only when the list
        // passed in contains it.
        managerItem?.let { contactList.add(0, it) }
    }

    private fun getContactList() {

        showWaitDialog()
        // The list is fetched off the main thread; sorting, the dialog and the adapter refresh
        // happen on the UI thread.
        doAsync {
            val personListCall =
                RetrofitManager.retrofitService.getStoreIdToPersonList(storeID, "patrol_report_manager")
            try {
                // If the response or its content is null, the cast below throws, the catch handles
                // it, and the previously shown rows stay.
                val pageListContainer = RetrofitManager.transFormer(personListCall.execute())?.data
                val loadLists = pageListContainer?.content as ArrayList<ContactListModel>
                uiThread {
                    originDataList = loadLists
                    dataProcess(loadLists)
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
            // Posted after the first block, so on success the adapter refresh sees the rebuilt
            // list; on failure it still runs, so the wait dialog always closes.
            uiThread {
                cancleDialog()
                myAdapter?.notifyDataSetChanged()
            }
        }

    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="本地数据处理">
    private fun refreshData() {
        managerid = activity?.intent?.getStringExtra(STORE_MANAGER_ID)
        if (!TextUtils.isEmpty(managerid)) {
            selectionSet.add(managerid ?: "")
        }
        contactList.clear()
        for (i in 0 until DataManager.getInstance().ContactList.size) {
            DataManager.getInstance().ContactList[i].apply {
                if (managerid == id) {
                    managerItem = DataManager.getInstance().ContactList[i].deepClone()
                    managerItem?.sortLetters = resources.getString(R.string.txt_shop_manager)
                    managerItem?.isSortFirst = true
                } else {
                    contactList.add(DataManager.getInstance().ContactList[i])
                }
            }
        }
        managerItem?.let { contactList.add(0, it) }
        myAdapter?.notifyDataSetChanged()
    }

    private fun initView() {

        sidrbar.setOnTouchingLetterChangedListener(this)
        sidrbar.setTextView(tv_letter)
        myAdapter = MyAdapter()
        person_list_view.adapter = myAdapter
    }

    private fun initListener() {
        confirm_txt.setOnClickListener {
            var selectionName = ""
            var selectionID = ""
            // With at most one ID in the set, the loop leaves that ID here; it stays empty when
            // nothing is chosen.
            for (item in selectionSet) {
                selectionID = item
            }
            // Looks in the full list, so the name is found even when the current search hides the
            // row; falls back to contactList when no fetch has succeeded.
            for (item in originDataList ?: contactList) {
                if (selectionID == item.id) {
                    selectionName = item.nickname ?: ""
                }
            }
            if (TextUtils.isEmpty(selectionID)) {
                koToast(getString(R.string.txt_please_choose_hint))
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(SELECTION_PERSON_ID, selectionID)
            intent.putExtra(SELECTION_PERSON_NAME, selectionName)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        person_list_view.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position maps straight into contactList. Tapping the already-checked row returns
                // early, so a selection can be moved but not cleared.
                var selectionID = contactList[position].id
                if (selectionSet.contains(selectionID)) return
                selectionSet.clear()
                selectionSet.add(selectionID ?: "")
                myAdapter?.notifyDataSetChanged()
            }
        })
        // <editor-fold defaultstate="collapsed" desc="编辑框改变监听">
        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                var str = et.toString()
                var filrList = ArrayList<ContactListModel>()
                // Empty text restores the full list, which only happens once a fetch has
                // succeeded.
                if (str.isEmpty()) {
                    originDataList?.let {
                        dataProcess(it)
                    }
                    myAdapter?.notifyDataSetChanged()
                } else {
                    originDataList?.let { dataList ->
                        dataList.forEach {
                            // Case-insensitive substring match, e.g. "an" matches "Anna" and
                            // "Dean"; items with a null nickname never match.
                            if (it.nickname?.contains(str, true) == true) {
                                filrList.add(it)
                            }
                        }
                        // Filtered results go through the same sorting and manager handling, so
                        // the manager stays on top when matched.
                        dataProcess(filrList)
                        myAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int, arg2: Int, arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int, arg2: Int, arg3: Int
            ) {
            }
        })
        // </editor-fold>
    }
    // </editor-fold>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?    ): View? {
        val view = container?.fragInflate(R.layout.person_selection)
        // Hides the filter icon that the shared layout includes.
        view?.findViewById<TextView>(R.id.filter_icon)?.visibility = View.INVISIBLE
        return view!!

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: storeID must be set before the fetch reads it, and the adapter and
        // listeners are attached before data arrives.
        initData()
        initView()
        initListener()
        getContactList()
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    /**
     * Compares the uppercased first character of each row's sortLetters with the touched letter's
     * first character as given. Touching "B" scrolls to the first row whose sortLetters starts
     * with b or B; no match leaves the list where it is.
     */
    private fun onSortLetterChange(sortLetter: String?) {

        for (i in 0 until contactList.size) {
            var sortKey = contactList[i].sortLetters
            val firstChar = sortKey.toUpperCase()[0]
            if (sortLetter != null && firstChar == sortLetter[0]) {
                person_list_view.setSelection(i)
                break
            }
        }
    }


    inner class MyAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View? = null
            var myHolder: MyHolder? = null
            // View-holder pattern: new rows cache their child views in the tag, and recycled rows
            // reuse them.
            if (convertView == null) {
                myHolder = MyHolder()
                myHolder.apply {
                    view = parent?.adapterInflate(R.layout.person_selection_item)
                    selectionBox = view!!.findViewById(R.id.check_box) as CheckBox
                    headImg = view?.findViewById(R.id.person_icon) as ImageView
                    personNameTxt = view?.findViewById(R.id.person_name) as TextView
                    headertxt = view?.findViewById(R.id.header_txt) as TextView
                    view?.tag = myHolder

                }
            } else {
                myHolder = convertView?.tag as MyHolder
                view = convertView
            }
            val dataSource = contactList[position]
            // Rows without an avatar URL load the default icon, so a recycled row never keeps
            // another person's picture.
            if (!TextUtils.isEmpty(dataSource.faviconUrl)) {
                activity?.commonImgLoad(myHolder.headImg, dataSource.faviconUrl, true)
            } else {
                activity?.commonImgLoad(myHolder.headImg, R.mipmap.defalut_p_icon, true)
            }
            // The check state comes from selectionSet on every bind, so notifyDataSetChanged after
            // a click moves the check mark.
            myHolder.selectionBox?.isChecked = selectionSet.contains(dataSource.id)
            myHolder.personNameTxt?.text = dataSource.nickname

            // Only rows flagged isSortFirst show a header, such as the manager row marked in
            // dataProcess.
            if (dataSource?.isSortFirst == true) {
                myHolder?.headertxt?.visibility = View.VISIBLE
                myHolder?.headertxt?.text = dataSource.sortLetters
            } else {
                myHolder?.headertxt?.visibility = View.GONE
            }
            return view!!

        }

        override fun getCount(): Int {
            return contactList.size
        }

        /**
         * Nothing reads items or IDs through the adapter; the click listener indexes contactList
         * itself.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        inner class MyHolder {
            var headImg: ImageView? = null
            var selectionBox: CheckBox? = null
            var personNameTxt: TextView? = null
            var headertxt: TextView? = null
        }
    }


    /**
     * Keys for the extras read from the incoming intent and written into the result intent.
     */
    companion object {
         val STORE_ID = "STORE_ID"
        val STORE_MANAGER_ID = "STORE_MANAGER_ID"
        val SELECTION_PERSON_ID = "SELECTION_PERSON_ID"
        val SELECTION_PERSON_NAME = "SELECTION_PERSON_NAME"
        val SINGLE_CHOOSEN =1
        val MULTI_CHOOSEN = 2
        val SINGLE_SELECT = 0

    }
}

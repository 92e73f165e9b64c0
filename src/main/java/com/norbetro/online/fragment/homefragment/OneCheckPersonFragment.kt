/*
 * Lets the user pick one person from a contact list and returns that person's ID and nickname to
 * the host activity as its result. The list comes from DataManager's cached contacts or, in the
 * task mode, from a store-scoped network request. contactList is what the ListView shows, and
 * simpleShopList keeps the full unfiltered copy that keyword filtering rebuilds contactList from.
 * selectionSet holds the chosen IDs and is read by the adapter to tick check boxes. The SideBar
 * letter index scrolls the list to the first row whose sort letter matches.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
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
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.fragInflate
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortList
import com.norbetro.online.widget.SideBar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

class OneCheckPersonFragment : BaseFragment(), SideBar.OnTouchingLetterChangedListener{

    /**
     * ID preselected by the caller through the SELECTION_PERSON_ID extra; it is put into
     * selectionSet once the data is in place.
     */
    private var choose_ID: String? = null
    private var myAdapter: MyAdapter? = null
    var contactList: ArrayList<ContactListModel> = ArrayList()
    var simpleShopList: ArrayList<ContactListModel> = ArrayList() //模糊查询的时候使用
    /**
     * Every branch that writes here clears it first, except the default branch of initData, which
     * runs while the set is still empty. Each path therefore leaves at most one ID.
     */
    var selectionSet = HashSet<String>()
    /**
     * Holds one of the TYPE_ constants from the companion object. It decides the data source in
     * initData and whether confirming asks for a dialog.
     */
    var chooseType: Int = 0 //0单选 1商管 2任务管家
    var StoreID: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val findViewById = container?.fragInflate(R.layout.person_one_selection)
        return findViewById!!
    }

    /**
     * The TYPE_ values are read from the CHOOSE_TYPE intent extra. The SELECTION_ keys name both
     * the incoming preselected ID and the outgoing result extras.
     */
    companion object {
        const val TYPE_DEFULAT = 0
        const val TYPE_GALLERY_SHOP = 1
        const val TYPE_CAREOFF_TASK = 2

        const val CHOOSE_TYPE = "CHOOSE_TYPE"
        const val SELECTION_PERSON_ID = "SELECTION_PERSON_ID"
        const val SELECTION_PERSON_NAME = "SELECTION_PERSON_NAME"
    }

    /**
     * initData runs before initView, so myAdapter is still null during initData and its
     * notifyDataSetChanged calls do nothing. The adapter built afterwards reads the already filled
     * lists directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // A missing extra or a missing activity both fall back to 0, which is TYPE_DEFULAT and
        // goes to the else branch.
        chooseType = activity?.intent?.getIntExtra(CHOOSE_TYPE, TYPE_DEFULAT) ?: 0
        choose_ID = activity?.intent?.getStringExtra(SELECTION_PERSON_ID)
        when (chooseType) { //商管获取本地
            TYPE_GALLERY_SHOP -> {
                val data = ArrayList<ContactListModel>()
                // Copies the cached contacts into a fresh list, which both contactList and
                // simpleShopList then receive.
                DataManager.getInstance().contactList.mapTo(data) { it }
                contactList.clear()
                contactList.addAll(data)
                simpleShopList.clear()
                simpleShopList.addAll(data)
                // The selection is only reset when the preselected ID is not already present. A
                // null choose_ID is stored as an empty string.
                if (selectionSet.contains(choose_ID)) return
                selectionSet.clear()
                selectionSet.add(choose_ID?:"")
                myAdapter?.notifyDataSetChanged()
            }
            TYPE_CAREOFF_TASK -> {//管家获取网络
                // The store ID must be set before getData, which sends it with the "task_manager"
                // argument.
                StoreID = activity?.intent?.getStringExtra("StoreId")
                getData()
            }
            else -> {
                val data = ArrayList<ContactListModel>()
                DataManager.getInstance().contactList.mapTo(data) { it }
                contactList.clear()
                contactList.addAll(data)
                simpleShopList.clear()
                simpleShopList.addAll(data)
                // An empty or null preselected ID adds nothing, so no row starts checked.
                if (!TextUtils.isEmpty(choose_ID)) {
                    selectionSet.add(choose_ID!!)
                }
                myAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initView() {
        // The fragment itself receives letter touches. setTextView gives the bar the overlay
        // TextView for the touched letter.
        requireView().findViewById<SideBar>(R.id.sidrbar).setOnTouchingLetterChangedListener(this)
        val bar = requireView().findViewById<SideBar>(R.id.sidrbar)
        val letterTxt = requireView().findViewById<TextView>(R.id.tv_letter)
        bar.setTextView(letterTxt)
        myAdapter = MyAdapter()
        requireView().findViewById<ListView>(R.id.person_list_view).adapter = myAdapter
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.confirm_txt).setOnClickListener {
            // In task mode the result is only sent after the user confirms in a dialog. The LEFT
            // button tag cancels without closing.
            if (chooseType == TYPE_CAREOFF_TASK) {
                val title = activity?.getString(R.string.txt_hint)
                val content = activity?.getString(R.string.toast_careoff_hint)
                MyDialog.comfirm(requireActivity(), title, content, object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag == LEFT) return
                        var personId = ""
                        var personName = ""
                        // This takes whatever element iteration yields last. With the
                        // single-element set kept by the click handler, that is the chosen ID. If
                        // nothing is selected it stays "".
                        for (ID in selectionSet) {
                            personId = ID
                        }
                        // The name is searched in the full list, so it is found even when the
                        // selected person is filtered out.
                        for (item in simpleShopList) {
                            if (personId == item.id) {
                                personName = item.nickname!!
                            }
                        }
                        val i = Intent()
                        i.putExtra(SELECTION_PERSON_ID, personId)
                        i.putExtra(SELECTION_PERSON_NAME, personName)
                        activity?.setResult(Activity.RESULT_OK, i)
                        activity?.finish()
                    }
                })
            } else {
                var personId = ""
                var personName = ""
                for (ID in selectionSet) {
                    personId = ID
                }
                // Here the name comes from contactList, the possibly filtered list. A selection
                // hidden by the current keyword therefore yields an empty name.
                for (item in contactList) {
                    if (personId == item.id) {
                        personName = item.nickname!!
                    }
                }
                val intent = Intent()
                intent.putExtra(SELECTION_PERSON_ID, personId)
                intent.putExtra(SELECTION_PERSON_NAME, personName)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
        requireView().findViewById<ListView>(R.id.person_list_view).setOnItemClickListener { parent, view, position, id ->
            val model = contactList[position]
            val selID = model.id
            // Tapping the already chosen row does nothing; a selection can only be moved, never
            // cleared.
            if (selectionSet.contains(selID)) {
                return@setOnItemClickListener
            }
            selectionSet.clear()
            selectionSet.add(selID ?: "")
            myAdapter?.notifyDataSetChanged()
        }

        requireView().findViewById<EditText>(R.id.edit_txt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                // Filtering happens after every edit, with the whole current text as the keyword.
                val keystr = et.toString()
                onKeyWordChange(keystr)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    private fun onSortLetterChange(sortLetter: String) {
        val size = contactList.size
        for (i in 0 until size) {
            // Compares the first character of the row's upper-cased sort letters with the first
            // character of the touched letter. For example, sortLetters "b" becomes 'B' and
            // matches a touched "B". The first matching row is selected and the loop stops, so the
            // list jumps to the top of that letter group.
            val targetLetter = contactList[i].sortLetters!!.toUpperCase(Locale.ROOT)[0]
            if (targetLetter == sortLetter[0]) {
                requireView().findViewById<ListView>(R.id.person_list_view).setSelection(i)
                break
            }
        }
    }

    /**
     * Rebuilds contactList from simpleShopList. An empty keyword restores every entry. Otherwise
     * only nicknames containing the keyword stay, with a case-sensitive match, so "an" keeps "Dan"
     * but not "ANNA".
     */
    fun onKeyWordChange(keyWord: String) {
        contactList.clear()
        for (m in simpleShopList) {
            if (!TextUtils.isEmpty(keyWord)) {
                if (!m.nickname!!.contains(keyWord)) {
                    continue
                }
            }
            contactList.add(m)
        }
        // Recomputes the per-row isSortFirst flags for the filtered list, so letter headers
        // reflect the rows that remain.
        contactList.refreshFirstState()
        myAdapter?.notifyDataSetChanged()
    }

    private fun getData() {
        showWaitDialog()
        // The request runs synchronously on a background thread. The lists, setData and the
        // dialog dismissal are applied on the UI thread.
        doAsync {
            val call = RetrofitManager.getRetrofitService().getStoreIdToPersonList(StoreID, "task_manager")
            var isOpt = false
            var loadedList: List<ContactListModel>? = null
            try {
                val resp: CommonResp<PageListContainer<ContactListModel>>?
                resp = RetrofitManager.transFormer(call.execute())
                // isOpt is taken from the response before the content is processed. setData can
                // therefore run even if processing then throws and loadedList stays null.
                isOpt = resp.isSucceed
                val datas = resp.data?.content as ArrayList<ContactListModel>
                for (m in datas){
                    // Each nickname's first letter becomes its sortLetters value.
                    // onSortLetterChange and the adapter's section headers both read it.
                    val pySource = CharacterParser.getFirstLetter(m.nickname)
                    m.sortLetters = pySource
                }
                val refreshedList = sortList(datas) as List<ContactListModel>
                refreshedList.refreshFirstState()
                loadedList = refreshedList
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // When the request or parsing failed, the lists keep their previous contents.
                loadedList?.let { refreshedList ->
                    contactList.clear()
                    contactList.addAll(refreshedList)
                    simpleShopList.clear()
                    simpleShopList.addAll(refreshedList)
                    myAdapter?.notifyDataSetChanged()
                }
                if (isOpt) {
                    setData()
                }
                // The wait dialog is dismissed on both success and failure, because the catch
                // block returns control here.
                cancleDialog()
            }
        }
    }
    /**
     * Applies the preselected ID after the network list arrives. It does the same as the
     * gallery-shop branch of initData.
     */
    fun setData(){
        if (selectionSet.contains(choose_ID)) return
        selectionSet.clear()
        selectionSet.add(choose_ID ?:"")
        myAdapter?.notifyDataSetChanged()
    }

    inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return contactList.size
        }

        /**
         * Rows are read straight from contactList in getView, so getItem and getItemId are not
         * needed here.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: MyHolder
            val view: View
            // Standard view-holder reuse: a new row view is inflated only when there is nothing to
            // recycle. The holder caches its child views in the view's tag.
            if (convertView == null) {
                holder = MyHolder()
                view = parent?.adapterInflate(R.layout.person_selection_item)!!
                holder.selectionBox = view.findViewById<View>(com.kunteng.eye.R.id.check_box) as CheckBox
                holder.headImg = view.findViewById<View>(R.id.person_icon) as ImageView
                holder.personNameTxt = view.findViewById<View>(R.id.person_name) as TextView
                holder.headertxt = view.findViewById<View>(com.kunteng.eye.R.id.header_txt) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as MyHolder
            }
            val item = contactList[position]
            if (!TextUtils.isEmpty(item.faviconUrl)) {
                activity?.commonImgLoad(holder.headImg, item.faviconUrl,true)
            } else {
                // Rows without an avatar URL get the default person image. Without this, a
                // recycled row could keep the previous person's avatar.
                activity?.commonImgLoad( holder.headImg, R.mipmap.defalut_p_icon,true)
            }
            // The check state is recomputed on every bind from selectionSet, so recycled rows
            // never carry a stale tick.
            holder.selectionBox?.isChecked = (selectionSet.contains(item.id))
            holder.personNameTxt?.text = item.nickname
            // The header with the sort letter shows only on the first row of each letter group.
            // Other rows hide it with GONE, so it takes no space.
            if (item.isSortFirst) {
                holder.headertxt?.visibility = View.VISIBLE
                holder.headertxt?.text = item.sortLetters
            } else {
                holder.headertxt?.visibility = View.GONE
            }
            return view
        }

        inner class MyHolder {
            var selectionBox: CheckBox? = null
            var headImg: ImageView? = null
            var personNameTxt: TextView? = null
            var headertxt: TextView? = null
        }
    }
}

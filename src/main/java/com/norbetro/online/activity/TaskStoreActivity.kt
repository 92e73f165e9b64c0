/*
 * Lets the user pick one store from a searchable list that is grouped by letter, and returns that
 * store's id and name to the caller. On create, each store from DataManager becomes a
 * SimpleShopModel in simpleShopList. The list is then handed to sortSimpShopList with this
 * activity as the callback, and onSucceed swaps in the sorted result. The adapter's no-argument
 * notifyDataSetChanged rebuilds showShowList from simpleShopList using the current search text.
 * Because of that, rows and clicks always index the filtered list and never the full list.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.koToast
import com.norbetro.online.util.sortSimpShopList
import com.norbetro.online.widget.EditTextWithClearBtn
import com.norbetro.online.widget.SideBar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskStoreActivity : BaseActivity(), OnSortDataRefreshCbk {

    /**
     * Created in initView, so it is null until that runs; the callbacks guard with ?. for that
     * reason.
     */
    private var myAdapter: MyAdapter? = null

    /**
     * Holds every store in sorted order once onSucceed has run; it is the source for each filter
     * pass.
     */
    var simpleShopList = ArrayList<SimpleShopModel>()

    /**
     * Holds only the rows that match the search text; list positions index this list, not
     * simpleShopList.
     */
    var showShowList = ArrayList<SimpleShopModel>()

    var singleThreadPool: ExecutorService? = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_list_frg)
        initView()
        // Rows stay empty until onSucceed or a text change triggers the adapter refresh, since
        // only that fills showShowList.
        getShopList()
    }


    private fun initView() {

        findViewById<TextView>(R.id.filter_icon).visibility = View.GONE

        findViewById<SideBar>(R.id.sideBar).setTextView(findViewById<TextView>(R.id.tv_letter))

        myAdapter = MyAdapter()
        findViewById<ListView>(R.id.shopListView).adapter = myAdapter
        // The position is read from showShowList, so it matches the filtered row the user tapped;
        // groupGuid and groupName must both be set or !! throws.
        findViewById<ListView>(R.id.shopListView).setOnItemClickListener { _, _, position, _ -> setResult(showShowList[position].groupGuid!!, showShowList[position].groupName!!) }
        // Each change of the search text refreshes the rows, which re-reads the text.
        findViewById<EditTextWithClearBtn>(R.id.edit_txt).setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                myAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }


    private fun getShopList() {

        DataManager.getInstance().storeList.forEach {
            // Each store becomes a row built from its name and id.
            val item = SimpleShopModel().buildObj(it.name, it.id, "")
            simpleShopList.add(item)
        }


        //排序
        sortSimpShopList(this, true, simpleShopList)
    }


    override fun onfail() {
        koToast("Sort Fail")
    }

    /**
     * Replaces the full list in place with the sorted one, then refreshes; the refresh re-applies
     * the current search text. isPullRefresh is not used.
     */
    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        simpleShopList.clear()
        simpleShopList.addAll(aa)
        myAdapter?.notifyDataSetChanged()
    }


    /**
     * Adds "id" and "name" extras to the intent that started this activity, returns that intent
     * with RESULT_OK and closes. This two-String overload is separate from Activity.setResult(Int,
     * Intent).
     */
    private fun setResult(id: String, name: String) {
        val iTemp = intent
        iTemp?.putExtra("id", id)
        iTemp?.putExtra("name", name)
        setResult(RESULT_OK, iTemp)
        finish()
    }


    inner class MyAdapter : BaseAdapter() {

        /**
         * Inflates a row only when there is nothing to recycle and caches its views in the tag;
         * recycled rows reuse that holder. The letter header shows only on a row whose model has
         * isSortFirst set. Both icons are always hidden.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ItemHolder
            var view = convertView
            if (view == null) {
                holder = ItemHolder()
                view = parent?.adapterInflate(R.layout.item_shop_list)

                holder.titleTxt = view?.let { it.findViewById<View>(R.id.titleTxt) as TextView }
                holder.describTxt = view?.let { it.findViewById<View>(R.id.describTxt) as TextView }
                holder.iconImg = view?.let { it.findViewById<View>(R.id.avtar) as ImageView }
                holder.chartHeaderTxt = view?.let { it.findViewById<View>(R.id.chartTxt) as TextView }
                holder.checkedIcon = view?.let { it.findViewById<View>(R.id.check_state) as ImageView }
                view?.tag = holder
            } else {
                holder = convertView!!.tag as ItemHolder
            }

            val model = showShowList[position]

            if (model.isSortFirst) {
                holder.chartHeaderTxt?.visibility = View.VISIBLE
                holder.chartHeaderTxt?.text = model.sortLetters
            } else {
                holder.chartHeaderTxt?.visibility = View.GONE
            }

            holder.iconImg?.visibility = View.GONE
            holder.checkedIcon?.visibility = View.GONE

            holder.titleTxt?.text = model.groupName

            return view!!
        }

        /**
         * The click handler reads showShowList directly, so getItem and getItemId are not relied
         * on.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return showShowList.size
        }

        /**
         * Clears first so matches do not pile up across refreshes. contains is case-sensitive:
         * "Park" keeps "North Park" but drops "north park". An empty key keeps every store. It
         * ends with super, because calling the override here would loop back into this method.
         */
        private fun notifyDataSetChanged(searchKey: String) {
            showShowList.clear()
            simpleShopList.forEach {
                if (!TextUtils.isEmpty(searchKey)) {
                    if (it.groupName.contains(searchKey)) {
                        showShowList.add(it)
                    }
                } else {
                    showShowList.add(it)
                }
            }
            super.notifyDataSetChanged()
        }

        override fun notifyDataSetChanged() {
            // Reads the text on every refresh and trims it, so "  Park " filters as "Park".
            val key = findViewById<EditTextWithClearBtn>(R.id.edit_txt)?.getContenText().toString().trim()
            notifyDataSetChanged(key)
        }
    }

    /**
     * Caches a row's views so getView skips findViewById for recycled rows.
     */
    inner class ItemHolder {
        var iconImg: ImageView? = null
        var checkedIcon: ImageView? = null
        var titleTxt: TextView? = null
        var describTxt: TextView? = null
        var chartHeaderTxt: TextView? = null
    }


}

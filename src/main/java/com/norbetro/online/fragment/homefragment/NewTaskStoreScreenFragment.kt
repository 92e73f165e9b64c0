/*
 * Shows a letter-indexed list of stores from DataManager and returns the tapped store to the host
 * activity as a result. initData copies every store into simplestoreList and showShowList, then
 * initView attaches MyAdapter and initListener wires the item click. onGroupChange and
 * onKeyWordChange rebuild showShowList, which the adapter, the click handler and the letter scroll
 * all index, then run refreshFirstState and notify the adapter. Touching a letter on the SideBar
 * scrolls the list to the first entry whose sort letter matches.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SimpleShopModel
import com.norbetro.online.util.OnSortDataRefreshCbk
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SideBar

import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NewTaskStoreScreenFragment : BaseFragment(), OnSortDataRefreshCbk, SideBar.OnTouchingLetterChangedListener
{
    /**门店列表适配器*/
    var myAdapter: MyAdapter? = null
    // Full store list that keyword filtering reads from; onSucceed replaces its contents, while
    // showShowList is rebuilt only by initData and the filter methods.
    var simplestoreList: ArrayList<SimpleShopModel> = arrayListOf()

    /**当前显示的门店数据*/
    var showShowList: ArrayList<SimpleShopModel> = arrayListOf()

    var singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return View.inflate(requireContext(), R.layout.fragment_passengershop, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData needs no view; initView and initListener look views up through view!!, which is
        // set here because onCreateView has already returned.
        initData()
        initView()
        initListener()
    }

    private fun initView() {
        // This NoContentLoadView is set up here and later shown or hidden by
        // MyAdapter.notifyDataSetChanged, depending on whether showShowList is empty.
        view!!.findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(0)
        view!!.findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content)
        view!!.findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)
        view!!.findViewById<LinearLayout>(R.id.view_re).visibility = View.GONE
        // The fragment receives SideBar letter touches through onTouchingLetterChanged, which
        // forwards them to onSortLetterChange.
        view!!.findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(this)
        view!!.findViewById<SideBar>(R.id.sideBar)
            .setTextView(view!!.findViewById(R.id.tv_letter) as TextView)
        myAdapter = MyAdapter()
        view!!.findViewById<ListView>(R.id.shopListView).adapter = myAdapter
    }

    private fun initData() {
        // Each store becomes a SimpleShopModel built from its name and id with an empty third
        // argument; the same model objects go into both lists, so showShowList starts with every
        // store in DataManager order.
        for (storeItem in DataManager.getInstance().storeList) {
            var  byallstoreListM=SimpleShopModel().buildObj(storeItem.name,storeItem.id, "")
            simplestoreList.add(byallstoreListM)
        }
        showShowList.addAll(simplestoreList)
        refreshFirstState(showShowList)
    }

    private fun initListener() {
        view!!.findViewById<ListView>(R.id.shopListView)
            .setOnItemClickListener { _, _, i, _ ->
                var model =showShowList.get(i)
                val intent = Intent()
                intent.putExtra(
                    KEY_STORE_ID,
                    model.groupGuid
                )
                intent.putExtra(
                    KEY_STORE_NAME,
                    model.groupName
                )

                // groupGuid and groupName go back under KEY_STORE_ID and KEY_STORE_NAME with
                // RESULT_OK before the host activity finishes; if the fragment is detached,
                // activity is null and nothing is returned.
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
    }

    fun onGroupChange(groupId: String) {
        //  按分组筛选门店，分组无子节点时显示全部
        var childrenIdSet = DataManager.getInstance().findAreaChildrenIdSet(groupId)
        showShowList.clear()
        for (groupItem in DataManager.getInstance().storeList) {
            var containFlag = false
            if (childrenIdSet.isNotEmpty()) {
                containFlag = childrenIdSet.contains(groupItem.groupId)
            }
            if (containFlag || childrenIdSet.isEmpty()) {
                var modelNew = SimpleShopModel().buildObj(groupItem.name,groupItem.id, "")
                showShowList.add(modelNew)
            }
        }
        refreshFirstState(showShowList)
        myAdapter?.notifyDataSetChanged()
    }

    fun onKeyWordChange(keyWord: String) {
        //  按关键字筛选门店，关键字为空时显示全部
        showShowList.clear()
        for (groupItem in simplestoreList) {
            // Matching is a case-sensitive substring test on groupName: keyword "Ma" keeps "Main
            // St" but not "main st", and an empty keyword keeps every entry.
            if (TextUtils.isEmpty(keyWord) || groupItem.groupName.contains(keyWord)) {
                showShowList.add(groupItem)
            }
        }
        refreshFirstState(showShowList)
        myAdapter?.notifyDataSetChanged()
    }

    /** 根据字母移动到对应表头 */
    fun onSortLetterChange(sortLetter: String) {
        // Scans in order and selects the first entry whose sortLetters, upper-cased with the root
        // locale, starts with the first character of sortLetter. For entries lettered "a", "b",
        // "b" and a touch on "B", the list moves to position 1; with no match the list stays where
        // it is.
        for (i in 0 until showShowList.size) {
            val name = showShowList!![i].sortLetters
            if (name!!.uppercase(Locale.ROOT)[0] == sortLetter[0]) {
                view!!.findViewById<ListView>(R.id.shopListView).setSelection(i) //选择到首字母出现的位置
                return
            }
        }
    }

    override fun onSucceed(isPullRefresh: Boolean, aa: MutableList<SimpleShopModel>) {
        // The callback's list replaces simplestoreList, which later keyword filters read;
        // showShowList is left as it is, so the adapter redraws the current entries until a filter
        // runs.
        simplestoreList.clear()
        simplestoreList.addAll(aa)
        myAdapter?.notifyDataSetChanged()
    }

    override fun onfail() {
    }

    override fun onTouchingLetterChanged(s: String) {
        onSortLetterChange(s)
    }

    inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return showShowList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Reuses rows through an ItemHolder kept in the row's tag: a new row is inflated from
         * item_shop_list and its child views are cached, while a recycled row takes the holder
         * from its tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var currentView = convertView
            var viewHolder: ItemHolder? = null
            if (currentView == null) {
                viewHolder = ItemHolder()
                currentView =
                    parent?.let { it.adapterInflate(R.layout.item_shop_list) }
                viewHolder.titleTxt = currentView?.let { it.findViewById<View>(R.id.titleTxt) as TextView }
                viewHolder.describTxt = currentView?.let { it.findViewById<View>(R.id.describTxt) as TextView }
                viewHolder.iconImg = currentView?.let { it.findViewById<View>(R.id.avtar) as ImageView }
                viewHolder.chartHeaderTxt = currentView?.let { it.findViewById<View>(R.id.chartTxt) as TextView }
                viewHolder.checkedIcon = currentView?.let { it.findViewById<View>(R.id.check_state) as ImageView }
                currentView?.tag = viewHolder
            } else {
                viewHolder = currentView.tag as ItemHolder
            }
            // Every row hides checkedIcon. The header shows sortLetters only on items flagged
            // isSortFirst, and the title always shows groupName.
            viewHolder.checkedIcon?.visibility = View.GONE

            val storeItem = showShowList!![position]
            if (storeItem.isSortFirst) {
                viewHolder.chartHeaderTxt?.visibility = View.VISIBLE
                viewHolder.chartHeaderTxt?.text = storeItem.sortLetters
            } else {
                viewHolder.chartHeaderTxt?.visibility = View.GONE
            }
            //  显示数据
            viewHolder.titleTxt?.text = storeItem.groupName
            return currentView!!
        }

        /**
         * Toggles the no-content view after every notify, making it visible when showShowList is
         * empty and hiding it otherwise; this uses view!!, so it needs the fragment's view to
         * exist.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            if (showShowList.isEmpty()) {
                view!!.findViewById<NoContentLoadView>(R.id.no_content_view).visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<NoContentLoadView>(R.id.no_content_view).visibility =
                    View.GONE
            }
        }

        inner class ItemHolder {
            var titleTxt: TextView? = null
            var describTxt: TextView? = null
            var iconImg: ImageView? = null
            var chartHeaderTxt: TextView? = null
            var checkedIcon: ImageView? = null
        }
    }

    companion object {
        const val KEY_STORE_ID = "KEY_STORE_ID"
        const val KEY_STORE_NAME = "KEY_STORE_NAME"
    }
}

/*
 * Shows a pull-to-refresh list of trend entries that the server returns in pages of 10. A top pull
 * reloads page 0 and a bottom pull asks for the next page. getData runs each request on a
 * background thread and then, on the UI thread, replaces or extends mTendsModels. DynamicAdapter
 * draws its rows straight from mTendsModels. pageNum is shared by the refresh listener, which
 * moves it forward or back to 0, and by getData's result handler, which may step it back.
 */
package com.norbetro.online.fragment.secondfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.trends.TrendsListModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.widget.TrendsPichorizontalListview

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.act
import org.jetbrains.anko.uiThread

class DynamicFragment : BaseFragment() {
    /**
     * Created in initView before the first load, because getData's result handler calls
     * notifyDataSetChanged on it with a non-null assertion.
     */
    var myAdapter: DynamicAdapter? = null
    /**
     * Holds the rows in the order the server sends them. A page-0 result replaces the whole
     * reference, and later pages are appended. The adapter reads this field on every call, so it
     * sees the new list after the next notify.
     */
    var mTendsModels = arrayListOf<TrendsListModel>()
    /**
     * Holds the last page requested. It starts at 0, each bottom pull adds 1, and a failed request
     * for a page above 0 sets it back by one.
     */
    var pageNum: Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dynaminc, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getData, so the adapter and the refresh listener exist when the first
        // result arrives.
        initView()
        pageNum = 0
        getData(pageNum)

    }

    private fun initView() {
        myAdapter = DynamicAdapter()
        val dymView = requireView().findViewById<ListView>(R.id.DynamicListView)
        dymView.setAdapter(myAdapter)
        val sw = requireView().findViewById<SwipyRefreshLayout>(R.id.swipRefresh)
        sw.setOnRefreshListener { direction ->
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                pageNum = 0
                getData(pageNum)
            } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                // The page number advances before the request and is stepped back if that
                // request fails, so the next bottom pull asks for the same page again.
                pageNum = pageNum + 1
                getData(pageNum)
            }
        }
    }

    /**
     * Requests page `page` with a size of 10 off the main thread, then applies the result on the
     * UI thread. Replies may come back in any order, since each pull starts its own request.
     */
    private fun getData(page: Int) {
        doAsync {
            val call = RetrofitManager.retrofitService.GetynamicLists(page, 10, "")
            var isSucceed = false
            var commonResp: CommonResp<PageListContainer<TrendsListModel>>? = null
            try {
                val resp = call.execute()
                commonResp = RetrofitManager.transFormer(resp)
                // If execute or transFormer throws, or commonResp is null, the exception is caught
                // and isSucceed stays false, so the failure branch runs.
                isSucceed = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSucceed) {
                    // A page-0 result stands for a full refresh, so it discards every row loaded
                    // before.
                    if (page == 0) {
                        mTendsModels = commonResp!!.data!!.content as ArrayList<TrendsListModel>
                    } else {
                        mTendsModels.addAll(commonResp!!.data!!.content as ArrayList<TrendsListModel>)
                    }
                    myAdapter!!.notifyDataSetChanged()
                } else if (page > 0 && pageNum == page) {
                    pageNum = page - 1
                }
                // Runs on success and on failure alike, so the refresh indicator stops in both
                // cases.
                requireView().findViewById<SwipyRefreshLayout>(R.id.swipRefresh).setRefreshing(false)
            }
        }
    }

    /**
     * Walks every entry and keeps the value whose key equals `key`, or "" if none matches. For
     * example, {"a"→"x"} with "a" gives "x". getView passes the result to commonImgLoad as the
     * image key.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        var value: String=""
        for (entry in map.entries) {
            if (key == entry.key) {
                value = entry.value
            }
        }
        return value
    }

    inner class DynamicAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            var viewHolder: ViewHolder? = null
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_dynamic, null)
                convertView!!.setTag(viewHolder)
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            // A null hit by any !! here (faviconMap, creator, createdTime, fileUrl) ends binding
            // for this row. The exception is printed and the row view is still returned, partly
            // filled.
            try {
                var mTendsModel=mTendsModels[position]
                val map= mTendsModel.faviconMap!!
                val key=getKeyByValue(map,mTendsModel.creator!!)
                act.commonImgLoad(viewHolder?.mIv_Head, key, true)
                viewHolder?.mTv_Title_Name?.text = mTendsModel.name
                viewHolder?.mTv_Title_time?.text = longToFormedstr(mTendsModel.createdTime!!.toLong())
                viewHolder?.mTv_txt_decp?.text = mTendsModel.content
                // Collects the fileUrl of each file in order. If files is null or empty, setData
                // receives an empty list.
                val arrayList=arrayListOf<String>()
                mTendsModel.files?.let {
                    if (it.isNotEmpty()) {
                        for (model in it) {
                            arrayList.add(model.fileUrl!!)
                        }
                    }
                }
                viewHolder?.mGrid_view?.setData(arrayList)
            }catch (e:Exception){
                e.printStackTrace()
            }
            return convertView
        }
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * The row count follows mTendsModels, so it grows by up to 10 with each appended page.
         */
        override fun getCount(): Int {
            return mTendsModels.size
        }

        inner class ViewHolder {
            var mIv_Head: ImageView? = null
            var mTv_Title_Name: TextView? = null
            var mTv_Title_time: TextView? = null
            var mTv_txt_decp: TextView? = null
            var mGrid_view: TrendsPichorizontalListview? = null
            var mTv_Like: TextView? = null
            var mTv_Comment: TextView? = null
        }
    }

}

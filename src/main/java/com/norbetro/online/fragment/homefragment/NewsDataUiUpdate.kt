/*
 * Applies a news load result to the fragment's list. On success it stores the items and shows
 * either the list or the empty placeholder. On failure it shows the placeholder and a toast. It
 * does nothing once the fragment's activity is no longer alive.
 */
package com.norbetro.online.fragment.homefragment

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.NewsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.setListViewHeightBasedOnChildren
import com.norbetro.online.util.koToast

class NewsDataUiUpdate(private val loader: NewsDataLoader,
                       private val isSucceed: Boolean,
                       private val commonResp: CommonResp<PageListContainer<NewsModel>>?) : (NewHomeFragment) -> Unit {

    override fun invoke(it: NewHomeFragment) {
        val fragment = loader.fragment
        if (!fragment.isActivityAlive()) {
            return
        }

        if (isSucceed) {
            if (fragment.activity == null)
                return

            // A null response, null data, or content that is not an ArrayList all become a new
            // empty list, which then takes the empty-content branch below.
            fragment.mNewsModels = (commonResp?.data?.content as? ArrayList<NewsModel>) ?: ArrayList()

            if (fragment.mNewsModels.size > 0) {
                fragment.view!!.findViewById<ListView>(R.id.mListView)?.visibility = View.VISIBLE
                fragment.view!!.findViewById<FrameLayout>(R.id.News_lay)?.visibility = View.GONE

                // The height is recomputed only when the ListView exists in the fragment's view.
                if (fragment.view!!.findViewById<ListView>(R.id.mListView) != null) {
                    setListViewHeightBasedOnChildren(fragment.view!!.findViewById<ListView>(R.id.mListView)!!)
                }
            } else {
                fragment.view!!.findViewById<ListView>(R.id.mListView)?.visibility = View.GONE
                fragment.view!!.findViewById<FrameLayout>(R.id.News_lay)?.visibility = View.VISIBLE
                fragment.showNoContentView()
            }
            // This runs in both success branches, after mNewsModels has been replaced.
            fragment.mNewHomeListAdapter?.notifyDataSetChanged()
        } else {
            fragment.view!!.findViewById<ListView>(R.id.mListView)?.visibility = View.GONE
            fragment.view!!.findViewById<FrameLayout>(R.id.News_lay)?.visibility = View.VISIBLE
            fragment.showNoContentView()
            var errDescrib: String? = commonResp?.errorDescription
            // A description that is null, empty or the literal text "null" is replaced with the
            // generic failure string, so the toast never shows "null".
            if ("null" == errDescrib || TextUtils.isEmpty(errDescrib)) {
                errDescrib = fragment.resources.getString(R.string.toast_get_data_faild)
            }
            fragment.koToast(errDescrib.toString())
        }
    }
}

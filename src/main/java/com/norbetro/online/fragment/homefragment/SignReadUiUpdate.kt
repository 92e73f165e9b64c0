/*
 * Applies a mark-read result on the UI thread. Only an HTTP 200 with a live activity marks the
 * item read, refreshes the list, passes the news type to accTypeClick and reloads the unread
 * count; any other code, including 0, changes nothing.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.retrofit.model.NewsModel

class SignReadUiUpdate(private val fragment: NewHomeFragment,
                       private val bean: NewsModel,
                       private val type: NewsContentModel,
                       private val code: Int) : Function1<NewHomeFragment, Unit>{
    override fun invoke(it: NewHomeFragment) {
        if (fragment.isActivityAlive().not()) return

        if (code == 200) {
            bean.read = true
            fragment.mNewHomeListAdapter?.notifyDataSetChanged()

            //中转处理新闻点击
            fragment.accTypeClick(type)
            fragment.getNesUnreadNum()
        }
    }
}

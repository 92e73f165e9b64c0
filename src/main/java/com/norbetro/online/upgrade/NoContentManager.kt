package com.norbetro.online.upgrade

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.norbetro.online.widget.NoContentLoadView

/**
 * 空页面管理: after a page load, shows the list when it has rows, else a NoContentLoadView in the
 * list's place with the state contentType names (1 no content, 2 no search result, 3 network
 * error with a reload button). The reload button and the picture call the listener set with
 * setOnclickListener.
 */
class NoContentManager(private val activity: Activity) {
    private var noContentView: NoContentLoadView? = null
    private var listener: View.OnClickListener? = null

    fun setOnclickListener(l: View.OnClickListener) {
        listener = l
        noContentView?.apply {
            setOnClick(l)
            setOnPicClick(l)
        }
    }

    /**
     * @param contentType the empty state to show when there are no rows
     * @param code the response code of the load (0 for success); the caller has already turned an
     * error into contentType 3
     * @param count the rows the list holds now
     * @param listView the (pull-to-refresh) list the empty view stands in for
     */
    fun setContentView(contentType: Int, code: Int, count: Int, listView: View?) {
        show(contentType, count, listView)
    }

    /** The same for a grid of pictures. */
    fun setGradViewContentView(contentType: Int, code: Int, count: Int, gridView: View?) {
        show(contentType, count, gridView)
    }

    private fun show(contentType: Int, count: Int, target: View?) {
        target ?: return
        if (count > 0) {
            noContentView?.hide()
            target.visibility = View.VISIBLE
            return
        }
        val emptyView = noContentView ?: createEmptyView(target) ?: return
        emptyView.setTxtVis(contentType)
        emptyView.show()
        target.visibility = View.GONE
    }

    private fun createEmptyView(target: View): NoContentLoadView? {
        val parent = target.parent as? ViewGroup ?: return null
        val view = NoContentLoadView(activity)
        listener?.let {
            view.setOnClick(it)
            view.setOnPicClick(it)
        }
        parent.addView(view, parent.indexOfChild(target) + 1, target.layoutParams)
        noContentView = view
        return view
    }
}

/*
 * Gives fragments a shared base with three parts: a main-thread coroutine scope, visibility hooks
 * and a waiting dialog. The scope is a child of a SupervisorJob that is cancelled in onDestroy.
 * setUserVisibleHint drives the onVisible and onInvisible hooks and stores the result in
 * isMyVisible. showWaitDialog builds one waiting dialog lazily and cancleDialog cancels it.
 * Subclasses customise the base by overriding onVisible, onInvisible, onBackPressed and
 * getCurrentPageClassName.
 */
package com.norbetro.online.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norbetro.online.R
import com.norbetro.online.util.makeWaitingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class BaseFragment : Fragment() {

    /** My visibility */
    open var isMyVisible: Boolean = false

    var progressDailog: Dialog? = null

    /**
     * Because this is a SupervisorJob, one failing child coroutine does not cancel its siblings.
     * After onDestroy cancels it, any new launch in mainScope is cancelled at once.
     */
    var mainJob = SupervisorJob()

    var currentFragmentName = "home"

    /**
     * Coroutines started here run on the main thread and end with the fragment because they are
     * children of mainJob.
     */
    var mainScope = CoroutineScope(Dispatchers.Main + mainJob)

    /** Called when the fragment becomes invisible to the user */
    open fun onInvisible() {}

    /** Called when the fragment becomes visible to the user */
    open fun onVisible() {}



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This reads the hint back after super has stored it, so it matches isVisibleToUser.
        if (userVisibleHint) {
            isMyVisible = true
            onVisible()
        } else {
            isMyVisible = false
            onInvisible()
        }
    }

    override fun onDestroy() {
        mainJob.cancel()
        super.onDestroy()
    }


    /*     增加全局等待框     */
    fun showWaitDialog(cancleAble: Boolean = true, warningContent: String? = null) {
        try {

            // The dialog is built only on the first call and then reused. It stays null while the
            // fragment has no activity, and the rest of the method then does nothing.
            if (progressDailog == null) {
                progressDailog = activity?.let {
                    it.makeWaitingDialog()
                }
            }
            // When warningContent is null, warning_txt is hidden, so text from an earlier call
            // does not stay on screen.
            progressDailog?.findViewById<TextView>(R.id.warning_txt)?.let {
                if (warningContent != null) {
                    it.visibility = View.VISIBLE
                    it.text = warningContent
                } else {
                    it.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // Here cancleAble only controls cancelling by an outside touch. Any exception thrown
            // while showing is swallowed.
            progressDailog?.setCanceledOnTouchOutside(cancleAble)
            progressDailog?.show()
        } catch (e: Exception) {
        }
    }

    /*     隐藏等待框     */
    fun cancleDialog() {
        // cancel keeps the instance, so the next showWaitDialog shows the same dialog again.
        try {
            if (progressDailog != null) {
                progressDailog?.cancel()
            }
        } catch (thw: Exception) {
            thw.printStackTrace()
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    open fun onBackPressed() {

    }

    /**
     * Returns true only while the fragment is attached, when both activity and context are
     * non-null.
     */
    fun isActivityAlive(): Boolean {
        return activity != null && context != null
    }
    open fun getCurrentPageClassName(): String {
        return javaClass.simpleName
    }
}

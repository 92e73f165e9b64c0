/*
 * Displays a home-page task module: it inflates its layout, shows the module name as the title and
 * fills two counters from a task-status request. setModuleBean stores the bean, sets the title and
 * starts the fetch, and refreshContent can fetch again later. The request runs on a background
 * thread through doAsync, and its result is applied on the UI thread. Tapping the shadow layout
 * jumps using the module code.
 */
package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskStatus
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.home_module_task.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeModuleTaskView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs), HomeModuleBase {

    //获取的数据
    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    /**
     * Set true on detach; any request finishing after that shows "--" instead of counts.
     */
    private var detach = false

    private var activContext: Activity? = null

    init {
        // The cast fails at construction unless the context is an Activity.
        activContext = context as Activity
        // Must inflate before initListener, since shadow_lay and the other synthetic views come
        // from this layout.
        initView()
        initListener()
    }

    private fun initListener() {
        // Before any bean is set, the jump uses an empty code.
        shadow_lay.setOnClickListener { activContext?.let { it.moduleJump(moduleBean?.code ?: "") } }
    }

    override fun getBaseView(): View {
        return this
    }

    override fun getModuleType(): String {
        return moduleBean?.code ?: ""
    }

    // 单独获取数据
    override fun refreshContent() {
        getTaskStatus()
    }

    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")
        refreshContent()
        return this
    }

    override fun setTitle(title: String) {
        module_name.text = title
    }

    private fun initView() {
        widgetInflate(R.layout.home_module_task)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detach = true
    }

    private fun getTaskStatus() {
        doAsync {
            val call = RetrofitManager.getRetrofitService().taskStatus
            // Starts as a default response so an exception falls through to the "--" branch.
            var commonResp: CommonResp<TaskStatus> = CommonResp()
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Success with unFinishCount 3 and expireCount 1 shows "3" and "1"; a failed call
                // or missing data shows "--".
                if (!detach && activContext != null && commonResp.isSucceed && commonResp.data != null) {
                    num_txt_1.text = commonResp.data!!.unFinishCount.toString()
                    num_txt_2.text = commonResp.data!!.expireCount.toString()
                } else {
                    num_txt_1.text = "--"
                    num_txt_2.text = "--"
                }
            }
        }
    }
}

package com.norbetro.online.widget.homemodule

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PosStatus
import com.norbetro.online.retrofit.model.homepage.HomePageModuleModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.moduleJump
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.ShadowLayout

import kotlinx.android.synthetic.main.home_module_pos.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Home card showing this week's abnormal and not-inspected counts.
 */
class HomeModulePosView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), HomeModuleBase {

    constructor(context: Context?) : this(context, null)

    private var detach = false

    private var moduleBean: HomePageModuleModel.HomePageModuleBean? = null

    //当前上下文
    private var activContext: Activity? = null

    init {
        // Requires an Activity context; any other context fails this cast.
        activContext = context as Activity
        initView()
        // No data is loaded here; the first request starts from setModuleBean.
        initListener()
    }

    private fun initListener() {
        findViewById<ShadowLayout>(R.id.shadow_lay).setOnClickListener {
            activContext?.apply {
                moduleJump(moduleBean?.code ?: "")
            }
        }
    }

    override fun getBaseView(): View {
        return this
    }

    override fun refreshContent() {
        getPosStatus()
    }

    override fun getModuleType(): String {
        return moduleBean?.code ?: ""
    }


    override fun setModuleBean(module: HomePageModuleModel.HomePageModuleBean): HomeModuleBase {
        moduleBean = module
        setTitle(module.name ?: "")
        // Every setModuleBean call issues a fresh request.
        refreshContent()
        return this
    }

    override fun setTitle(title: String) {
        module_name.text = title
    }


    private fun initView() {
        widgetInflate(R.layout.home_module_pos)
    }


    /**
     * 获取pos状态
     */
    private fun getPosStatus() {
        val queryThisWeek = DateToolModel.getThisWeek()
        val call = RetrofitManager.retrofitService.getPosStatus(
                queryThisWeek.startDateLong, queryThisWeek.samedayEndlLongDate)

        // If execute throws, data stays this default response and the "--" branch decides what is
        // shown.
        var data = CommonResp<PosStatus>()
        doAsync {
            try {
                val resp = call.execute()
                data = RetrofitManager.transFormer(resp)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Counts are filled only for a successful response with non-null data; any other
                // outcome shows "--" in both fields.
                if (!detach && activContext != null && data.isSucceed && data.data != null) {
                    num_txt_1.text = data.data!!.abnormalCount.toString()
                    num_txt_2.text = data.data!!.notInspectCount.toString()
                }else{
                    num_txt_1.text = "--"
                    num_txt_2.text = "--"
                }
            }
        }
    }

}

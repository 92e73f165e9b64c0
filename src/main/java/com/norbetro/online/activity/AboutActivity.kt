package com.norbetro.online.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.upgrade.UpdateManager
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.multilanguage.MultiLanguageManager

import java.util.Date

import kotlinx.android.synthetic.main.activity_about.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 关于界面
 */
class AboutActivity : BaseFragmentActivity(), View.OnClickListener {

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.activity_about)
        this.initView()

        Log.e("-------", "---ThirdTest----AboutActivity setUpViewAndData")
    }

    private fun initView() {
        // Builds "<app name with every "360" removed> v <versionName>"; for example, a name
        // "Demo360" and version "2.1" give "Demo v 2.1".
        val versionCode = String.format(
            "%s v %s",
            getString(R.string.app_name).replace("360", ""),
            MyApp.mContext.versionName
        )
        tv_version.text = versionCode
        getResources().getString(R.string.mine_about_View_subtool).also {
            View_subtool.setTitle(it)
        }
        // Each of the three rows takes its title from resources and is passed "GONE" for its
        // image.
        View_subtool.setImageVisibility("GONE")
        getResources().getString(R.string.mine_about_View_use_leaduse_lead).also {
            View_use_lead.setTitle(it)
        }
        View_use_lead.setImageVisibility("GONE")
        getResources().getString(R.string.mine_about_View_version_update).also {
            View_version_update.setTitle(it)
        }
        View_version_update.setImageVisibility("GONE")
        // The literal token "%d%" in the resource text, not a format specifier, is swapped for the
        // current year formatted as four digits.
        tv_copyright.text =
            getString(R.string.mine_about_company_recommend).replace("%d%", DateUtils.longToStringNew(Date().time, "yyyy"))
        this.View_subtool.setOnClickListener(this)
        this.View_use_lead.setOnClickListener(this)
        this.View_version_update.setOnClickListener(this)

        // Appending "、" lets this label and the service label read as a list of items.
        var str = getString(R.string.privacy_and_policy)+"、"
        // Assigning flags replaces every existing paint flag, including anti-aliasing, with
        // underline alone, so anti-aliasing has to be switched back on in the next line; the same
        // pair repeats for each link.
        privacy_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        privacy_btn.paint.isAntiAlias = true
        privacy_btn.text = str
        privacy_btn.setOnClickListener(this)

        str = getString(R.string.str_user_service_protocol)+"、"
        use_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        use_btn.paint.isAntiAlias = true
        use_btn.text = str
        use_btn.setOnClickListener(this)

        thirty_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        thirty_btn.paint.isAntiAlias = true
        thirty_btn.setOnClickListener(this)


    }

    private fun changeLanguage() {
        val pickerView = PickerViewHelper.buildPicker(this@AboutActivity,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int,v: View) {
                    //返回的分别是三个级别的选中位置
                    MultiLanguageManager.updateLanguage(options1)
                    //切换之后 返回主页
                    val i = Intent(this@AboutActivity, MainActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                }
            })

        val pickerList = listOf("跟随系统", "简体中文", "英文")

        pickerView.setPicker(ArrayList<Any>(pickerList))
        pickerView.setSelectOptions(MultiLanguageManager.getLanguageType())
        pickerView.show()
    }

    override fun onClick(v: View) {

        when (v.id) {

            // The guide opens with extra content_page set to 2, and this screen finishes so Back
            // does not return to it.
            R.id.View_use_lead -> {
                val i = Intent(this,GuideActivity::class.java)
                i.putExtra("content_page",2)
                startActivity(i)
                finish()
            }
            R.id.View_subtool -> AnkoInternals.internalStartActivity(this@AboutActivity, WebViewPdfActivity::class.java, emptyArray())
            R.id.View_version_update -> {
                // Only the branch named chehemei_version uses getAppInfoCustom; every other branch
                // goes through checkUpdateMainBranch.
                if (MyApp.currentBranch == "chehemei_version") {
                    UpdateManager.instance.getAppInfoCustom(this, 2)
                }else {
                    UpdateManager.instance.checkUpdateMainBranch(
                        this,
                        false,
                        true,
                        true
                    )
                }
            }

            // With no extras, PrivacyActivity gets no KEY_SHOW_URL value, unlike the two links
            // below.
            R.id.privacy_btn -> AnkoInternals.internalStartActivity(
                this@AboutActivity,
                PrivacyActivity::class.java,
                emptyArray()
            )

            R.id.thirty_btn ->{

                val url = "https://static.vendor.example/privacy/%E7%AC%AC%E4%B8%89%E6%96%B9%E5%85%B1%E4%BA%AB%E4%B8%AA%E4%BA%BA%E4%BF%A1%E6%81%AF%E6%B8%85%E5%8D%95.html"
                val showUrl = url
                // The address reaches PrivacyActivity as a String extra under KEY_SHOW_URL.
                AnkoInternals.internalStartActivity(this@AboutActivity,PrivacyActivity::class.java, arrayOf("KEY_SHOW_URL" to showUrl))

            }

            R.id.use_btn -> AnkoInternals.internalStartActivity(
                this@AboutActivity,
                PrivacyActivity::class.java, arrayOf("KEY_SHOW_URL" to
                        "https://static.vendor.example/privacy/%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html")
            )

        }
    }
}

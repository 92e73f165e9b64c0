/*
 * Lets the user choose how to start an inspection of one store, either from a template or as a
 * custom inspection, and sends them to one of three screens picked by the mode in the CHOOSE_TYPE
 * extra. setUpViewAndData registers with EventBus, reads the mode and store, adds a fragment for
 * two of the modes and wires the two rows. The template row posts a sticky request and opens
 * TemplateSelectorActivity, whose choice returns as a TemplateSelectorResultEvent;
 * onTemplateChoose turns it into an Intent sent through templateLauncher, and RESULT_OK closes
 * this screen. The custom row starts its target directly and finishes at once.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.activity.selector.TemplateSelectorActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.config.AppConfig
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.TemplateSelectorResultEvent
import com.norbetro.online.fragment.patrol.RelevanceTaskFragment
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.koToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor

class InspectionWayActivity : BaseFragmentActivity() {

    companion object {
        /**
         * SPOT_TYPE, REAL_TYPE and RECORD_TYPE are the values read from the CHOOSE_TYPE extra;
         * TYPE_SINGLE_CHOOSE (0) is the fallback and matches no branch, so with it no fragment is
         * added and neither row navigates anywhere.
         */
        const val SPOT_TYPE = 1
        const val REAL_TYPE = 2
        const val RECORD_TYPE = 3
        const val TYPE_SINGLE_CHOOSE = 0
        const val CHOOSE_TYPE = "choose_type"

        private const val JUMP_TO_REALTIME = 100

    }

    /**
     * Stays 0 until initView reads the extra, so initView must run before
     * initRelevanceTaskFragment and before any click.
     */
    var choosenType = 0
    private var storeId = ""
    /**
     * storeName and storeMobile are filled only in SPOT_TYPE mode and stay empty otherwise.
     */
    private var storeName = ""
    /**
     * Stays null when the lookup finds nothing or throws; null is treated the same as a store
     * whose device-online flag is off.
     */
    private var currentStore: StoreModel? = null
    private var storeMobile = ""

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; a RESULT_OK from any of the three template targets closes this chooser as
     * well.
     */
    private val templateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registered first so the template result event can reach onSelectTemplateEvent; onDestroy
        // removes the registration.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_inspectionway)
        initView()
        initRelevanceTaskFragment()
        initListener()
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    private fun initRelevanceTaskFragment() {
        // Only the real-time and spot modes show the relevance task list; record mode and the
        // fallback value leave the container empty.
        if (choosenType == REAL_TYPE || choosenType == SPOT_TYPE) {
            // Create a new Fragment to be placed in the activity layout
            val relevanceTaskFragment = RelevanceTaskFragment()
            // Add the fragment to the relevance_task_frag container

            val transaction = supportFragmentManager
                .beginTransaction()
            transaction.add(R.id.relevance_task_frag, relevanceTaskFragment)
            transaction.commit()
        }
    }

    private fun initView() {
        choosenType = this.intent.getIntExtra(CHOOSE_TYPE, TYPE_SINGLE_CHOOSE)
        // With the customized configuration the custom row is hidden, leaving only the template
        // path.
        if (AppConfig.customizedConfig) {
            findViewById<RelativeLayout>(R.id.re_custom).visibility = View.GONE
        }
        // A failing store lookup is only logged, leaving storeId as read and currentStore as null.
        try {
            storeId = intent.getStringExtra("KEY_STORE_ID") ?: ""
            currentStore = DataManager.getInstance().findStore(storeId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val deviceOnlineEnable = currentStore?.hasDeviceOnlineLocalUse ?: false
        if (choosenType == SPOT_TYPE) {
            storeName =
                intent.getStringExtra("KEY_STORE_NAME") ?: ""
            storeMobile =
                intent.getStringExtra("KEY_STORE_MOBILE") ?: ""
        }
        // Only real-time mode restyles the custom row to show whether custom inspection is
        // available; in the other modes the row keeps its layout appearance and stays enabled.
        if (choosenType == REAL_TYPE) {

            findViewById<RelativeLayout>(R.id.re_custom)
                .setBackgroundResource(getCustomizeBgByState(deviceOnlineEnable))

            findViewById<TextView>(R.id.customize_title_tv)
                .textColor = getCustomizeColorByState(deviceOnlineEnable)

            findViewById<TextView>(R.id.customize_content_tv)
                .textColor = getCustomizeColorByState(deviceOnlineEnable)
        }
    }

    private fun getCustomizeColorByState(state: Boolean): Int {
        // Enabled rows get white text and disabled rows a fixed lighter color, matching the
        // background chosen by getCustomizeBgByState.
        return if (state) Color.WHITE else Color.parseColor("#efefef")
    }

    /**
     * Delivered on the main thread so the Intent can be launched directly; a null node id or name
     * is passed on as an empty string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTemplateEvent(event: TemplateSelectorResultEvent) {
        onTemplateChoose(
            event.param.rootNode.nodeId ?: "",
            event.param.rootNode.nodeName ?: ""
        )
    }

    private fun onTemplateChoose(templateId: String, templateName: String) {
        // The spot branch forwards the stored fields, while the real-time and record branches
        // re-read this activity's extras, so KEY_STORE_ID and KEY_DEVICE_ID may be forwarded as
        // null, KEY_CHANNEL_ID falls back to 0, VIDEO_PATROL_TYPE to 1 and PLAN_ID, BATCH_ID and
        // TASK_ID to empty strings.
        when (choosenType) {
            SPOT_TYPE -> {
                val intent = Intent(this, NewSpotShopActivity::class.java)
                intent.putExtra("KEY_STORE_ID", storeId)
                intent.putExtra("KEY_STORE_NAME", storeName)
                intent.putExtra("KEY_STORE_MOBILE", storeMobile)
                intent.putExtra("TEMPLATE_ID", templateId)
                intent.putExtra("TEMPLATE_NAME", templateName)

                templateLauncher.launch(intent)
            }
            REAL_TYPE -> {
                val intent = Intent(this, VideoPlayActivityV4::class.java)
                intent.putExtra(TemplateListActivity.TEMPLATE_ID, templateId)
                intent.putExtra(TemplateListActivity.TEMPLATE_NAME, templateName)
                intent.putExtra("KEY_STORE_ID", this.intent.getStringExtra("KEY_STORE_ID"))
                intent.putExtra("KEY_DEVICE_ID", this.intent.getStringExtra("KEY_DEVICE_ID"))
                intent.putExtra("KEY_CHANNEL_ID", this.intent.getIntExtra("KEY_CHANNEL_ID", 0))
                intent.putExtra("VIDEO_PATROL_TYPE", this.intent.getIntExtra("VIDEO_PATROL_TYPE", 1))//视频模式补充传参

                intent.putExtra("PLAN_ID", this.intent.getStringExtra("PLAN_ID")?:"")
                intent.putExtra("BATCH_ID", this.intent.getStringExtra("BATCH_ID")?:"")
                intent.putExtra("TASK_ID", this.intent.getStringExtra("TASK_ID")?:"")

                templateLauncher.launch(intent)

            }

            RECORD_TYPE -> {
                val intent = Intent(this, VideoPlayActivityV3::class.java)
                // Record mode is the only template branch that sets load_type, here 51; the
                // real-time branch sets none.
                intent.putExtra("load_type", 51)
                intent.putExtra(TemplateListActivity.TEMPLATE_ID, templateId)
                intent.putExtra(TemplateListActivity.TEMPLATE_NAME, templateName)
                intent.putExtra("KEY_STORE_ID", this.intent.getStringExtra("KEY_STORE_ID"))
                intent.putExtra("KEY_DEVICE_ID", this.intent.getStringExtra("KEY_DEVICE_ID"))
                intent.putExtra("KEY_CHANNEL_ID", this.intent.getIntExtra("KEY_CHANNEL_ID", 0))
                intent.putExtra("VIDEO_PATROL_TYPE", this.intent.getIntExtra("VIDEO_PATROL_TYPE", 1))//视频模式补充传参

                intent.putExtra("PLAN_ID", this.intent.getStringExtra("PLAN_ID")?:"")
                intent.putExtra("BATCH_ID", this.intent.getStringExtra("BATCH_ID")?:"")
                intent.putExtra("TASK_ID", this.intent.getStringExtra("TASK_ID")?:"")

                templateLauncher.launch(intent)
            }
            else -> {}
        }
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.re_template).setOnClickListener {
            // Posted as sticky so TemplateSelectorActivity can still receive the request after it
            // is created and registers, which happens after this post.
            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(
                        emptyList(), TemplateSelectorActivity.TemplateFilterParam(
                            true, true
                        )
                    )
                )
            )

            val inspectionIntent = Intent(this, TemplateSelectorActivity::class.java)
            startActivity(inspectionIntent)
        }

        // Unlike the template path, each custom branch starts its target with plain startActivity
        // and finishes immediately instead of waiting for a result.
        findViewById<RelativeLayout>(R.id.re_custom).setOnClickListener {
            when (choosenType) {
                REAL_TYPE -> {
                    // Real-time custom inspection needs the store's device-online flag; without
                    // it, or without a store, a toast is shown and the user stays on this screen.
                    val deviceOnlineEnable = currentStore?.hasDeviceOnlineLocalUse ?: false
                    if (!deviceOnlineEnable) {
                        koToast(this, getString(R.string.str_disable_customize_patrol))
                        return@setOnClickListener
                    }
                    //自由巡店
                    val intent = Intent(this, VideoPlayActivityV4::class.java)
                    intent.putExtra("load_type", 5) //定制巡店模式 参数 是5
                    intent.putExtra("KEY_STORE_ID", this.intent.getStringExtra("KEY_STORE_ID"))
                    intent.putExtra("KEY_DEVICE_ID", this.intent.getStringExtra("KEY_DEVICE_ID"))
                    intent.putExtra("KEY_CHANNEL_ID", this.intent.getIntExtra("KEY_CHANNEL_ID", 0))
                    startActivity(intent)
                    finish()
                }
                SPOT_TYPE -> {
                    val intent = Intent(this, NewSpotShopActivity::class.java)
                    // Spot mode uses the same load_type 5 as real-time custom inspection and sends
                    // empty template id and name strings, since no template is chosen.
                    intent.putExtra("load_type", 5)
                    intent.putExtra("KEY_STORE_ID", storeId)
                    intent.putExtra("KEY_STORE_NAME", storeName)
                    intent.putExtra("KEY_STORE_MOBILE", storeMobile)
                    intent.putExtra("TEMPLATE_ID", "")
                    intent.putExtra("TEMPLATE_NAME", "")
                    startActivity(intent)
                    finish()
                }
                RECORD_TYPE -> {
                    val intent = Intent(this, VideoPlayActivityV3::class.java)
                    // Record custom inspection uses load_type 55 and, unlike the record template
                    // branch, passes no device or channel extras.
                    intent.putExtra("load_type", 55)
                    intent.putExtra("KEY_STORE_ID", this.intent.getStringExtra("KEY_STORE_ID"))
                    intent.putExtra("VIDEO_PATROL_TYPE", this.intent.getIntExtra("VIDEO_PATROL_TYPE", 1))//视频模式补充传参

                    intent.putExtra("PLAN_ID", this.intent.getStringExtra("PLAN_ID")?:"")
                    intent.putExtra("BATCH_ID", this.intent.getStringExtra("BATCH_ID")?:"")
                    intent.putExtra("TASK_ID", this.intent.getStringExtra("TASK_ID")?:"")
                    startActivity(intent)
                    finish()
                }
                else -> {}
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result with request code JUMP_TO_REALTIME closes this screen here;
        // results for launches made through templateLauncher arrive in its own callback.
        if (resultCode == RESULT_OK && requestCode == JUMP_TO_REALTIME) {
            finish()
        }

    }

    private fun getCustomizeBgByState(state: Boolean): Int {
        // Chooses the enabled or disabled background for the custom row, following the same flag
        // as getCustomizeColorByState.
        return if (state) R.mipmap.custom_shop_icon else R.drawable.customize_patrol_disable
    }


}

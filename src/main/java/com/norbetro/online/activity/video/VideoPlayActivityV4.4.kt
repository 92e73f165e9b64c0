package com.norbetro.online.activity.video

import android.content.Intent
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.patrol.PatrolScoreItemV2
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener, PatrolScoreListListener, PatrolMenuListener,
    VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    private var currentStore: StoreModel? = null

    var storeId: String? = null

    var rectifiers = arrayListOf<String>()

    private fun assignRectifier(scoreItem: PatrolScoreItemV2) {
        val intent = Intent(this, UserSelectorActivity::class.java)
        // Preselect the store manager when one is known; otherwise nothing is preselected.
        val preIds =
            if (currentStore?.storeManagerId == null) emptyList() else listOf(currentStore?.storeManagerId!!)
        val filterParams = UserSelectorActivity.UserSlectorFilterParam()
        // Users are limited to the current store only when it has an id; otherwise the list is not
        // filtered by store.
        currentStore?.id?.let {
            filterParams.storeIdsToFilterUser = arrayListOf(it)
        }
        filterParams.singleChoose = true
        filterParams.authorityCode = "patrol_report_manager"
        // The selector picks up the sticky request when it starts
        EventBus.getDefault().postSticky(
            SelectorRequestEvent(
                SelectorRequestParam(preIds, filterParams, 504, requesterKey = "VideoPlayActivityV4")
            )
        )
        startActivity(intent)
    }


    private fun selectPerson() {
        // Without process patrol, exactly one person is picked and the store manager is
        // preselected. With process patrol, several can be picked, starting from the current
        // rectifiers.
        if (!isSupportProcessPatrol()) {
            val intent = Intent(this, UserSelectorActivity::class.java)
            val preIds =
                if (currentStore?.storeManagerId == null) emptyList() else listOf(currentStore?.storeManagerId!!)
            val filterParams = UserSelectorActivity.UserSlectorFilterParam()
            currentStore?.id?.let {
                filterParams.storeIdsToFilterUser = arrayListOf(it)
            }
            filterParams.singleChoose = true
            filterParams.authorityCode = "patrol_report_manager"
            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(preIds, filterParams, 505, requesterKey = "VideoPlayActivityV4")
                )
            )
            startActivity(intent)
        } else {
            val intent = Intent(this, UserSelectorActivity::class.java)

            val filterParams = UserSelectorActivity.UserSlectorFilterParam()

            filterParams.singleChoose = false
            filterParams.authorityCode = "patrol_report_manager"
            // This branch filters by storeId, not by currentStore.id as the other branch does.
            storeId?.let {
                filterParams.storeIdsToFilterUser = arrayListOf(it)
            }

            EventBus.getDefault().postSticky(
                SelectorRequestEvent(
                    SelectorRequestParam(rectifiers, filterParams, 501, requesterKey = "VideoPlayActivityV4")
                )
            )
            startActivity(intent)

        }
    }

    private fun loadTemplateNodes(data: Intent){
        val loadType = data.getIntExtra("load_type", 0)
        // Types 0 and 51 carry the template id directly. Any other load_type gives a null id,
        // which is still passed on with the whole intent.
        val templateId : String? = when (loadType) {
            0 -> {
                data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
            1 -> {
                // Load types 1 and 52 must carry a TaskListModel under "TASK_DETAIL"; if it is
                // missing, this cast throws and nothing is loaded.
                val taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                taskDetail.templateId
            }
            52 -> {
                val taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                taskDetail.templateId
            }
            51 -> {
                data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
            }
            else -> {
                null
            }
        }
        // Loading runs on mainScope, so this method returns before the template nodes exist.
        mainScope.launch {
            loadTemplateNodesBody(this@VideoPlayActivityV4, templateId, data)
        }
    }

}

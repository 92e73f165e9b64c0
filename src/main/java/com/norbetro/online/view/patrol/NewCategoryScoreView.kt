/*
 * Shows one patrol template's score items in a PatrolScoreListV2 and lets the user add custom
 * nodes to it. setData stores the model and calls prepareTemplateNodes, which first refreshes the
 * header and list on the UI thread, then fetches the template's root nodes on a background thread
 * and turns them into PatrolScoreListItem entries in patrolScoreMapTotal, keyed by node id.
 * Tapping the add area opens PatrolScoreNodeChooseActivity with the current list, and on RESULT_OK
 * addPatrolScoreItems copies the chosen ids found in the map into the model's list. A selection
 * that comes back before the fetch has filled the map adds nothing.
 */
package com.norbetro.online.view.patrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.TakePhotoListener
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolScoreCustomSimpleNode
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.widget.patrol.PatrolScoreListV2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Response

class NewCategoryScoreView : LinearLayout {

    /**
     * Stays null when the context is not a ComponentActivity, and then tapping the add area does
     * nothing.
     */
    private var startActivityLauncher: ActivityResultLauncher<Intent>? = null
    var categoryPatrolScoreItem: TemplatePatrolScoreModel? = null

    /**
     * Holds every node fetched for the current template, not only the ones shown. Items whose node
     * id is null are stored under the empty key.
     */
    var patrolScoreMapTotal = HashMap<String, PatrolScoreListItem>()
    var markStrategy: String = "UN_DEFINE"

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView()
        initListener()
    }

    private fun initView() {
        this.widgetInflate(R.layout.view_newcategoryscore)
    }

    private fun initListener() {
       // registerForActivityResult must run before the host activity reaches STARTED, so this view
       // has to be built while the activity is being created.
       startActivityLauncher = (context as? ComponentActivity)?.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                addPatrolScoreItems(result.data)
            }
        }
        findViewById<RelativeLayout>(R.id.add_score_lay).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing until setData has supplied a non-null model.
                categoryPatrolScoreItem?.let { item ->
                    val intent =
                        Intent(context, PatrolScoreNodeChooseActivity::class.java).apply {
                            putExtra(
                                "CHOOSEN_TYPE",
                                PatrolScoreNodeChooseActivity.CHOOSEN_CUSTOMIZED_NODE
                            )
                            putExtra(
                                "KEY_MARK_STRATEGY",
                                item.markStrategy ?: "UN_DEFINE"
                            )
                            // Passes a copy of the current list, so changes made by the chooser
                            // cannot alter this list.
                            putExtra("SELETED_ITEM_LIST", ArrayList<PatrolScoreListItem>().apply {
                                addAll(item.patrolScoreList)
                            })
                            putExtra("TEMPLATE_ID", item.templateId)
                        }
                    startActivityLauncher?.launch(intent)
                }
            }
        })
    }

    fun refreshContent() {
        (findViewById<View>(R.id.patrol_score_list) as PatrolScoreListV2).refreshContent()
    }

    fun refreshView() {
        categoryPatrolScoreItem?.let {
            findViewById<TextView>(R.id.header_txt).text = it.templateName
            (findViewById<View>(R.id.patrol_score_list) as PatrolScoreListV2).setData(it.patrolScoreList)
        }
    }

    private fun addPatrolScoreItems(data: Intent?) {
        if (categoryPatrolScoreItem ==null) {
            return
        }

        // A missing extra counts as an empty selection, and then the list is left as it is and not
        // refreshed.
        val array = data?.getStringArrayListExtra("SELECT_NODE_LIST") ?: emptyList()
        if (array.isNotEmpty()) {
            array.forEach outer@{
                // Ids not present in the map are ignored.
                if (patrolScoreMapTotal.containsKey(it)) {
                    // The display mode is set even when the node is already listed.
                    patrolScoreMapTotal[it]?.displayMode = 2
                    categoryPatrolScoreItem?.patrolScoreList?.forEach { item ->
                        // Already in the list, skip this node
                        if (item.templateNodeId.equals(it)) {
                            // The labelled return ends only this id's lambda, so it works like
                            // continue. Selecting ["a","b"] with "a" already listed skips "a" and
                            // still adds "b".
                            return@outer
                        }
                    }

                    patrolScoreMapTotal[it]?.resetState()
                    // The list gets the same object that the map holds, so later edits made
                    // through the list are also seen through the map.
                    categoryPatrolScoreItem?.patrolScoreList?.add(patrolScoreMapTotal[it]!!)
                }
            }
            (findViewById<View>(R.id.patrol_score_list) as PatrolScoreListV2).setData(categoryPatrolScoreItem!!.patrolScoreList)
        }
    }

    /**
     * A null model clears the field but leaves the header, the list and the map as they were.
     */
    fun setData(categoryPatrolScoreItem: TemplatePatrolScoreModel?) {
        this.categoryPatrolScoreItem = categoryPatrolScoreItem
        categoryPatrolScoreItem?.let {
            prepareTemplateNodes(categoryPatrolScoreItem)
        }
    }

    fun setTakePhotoListener(listener: TakePhotoListener) {
        (findViewById<View>(R.id.patrol_score_list) as PatrolScoreListV2)
            .takePhotoLis = listener
    }

    fun setMenuListener(listener: PatrolMenuListener) {
        (findViewById<View>(R.id.patrol_score_list) as PatrolScoreListV2).menuListener = listener
    }

    private fun prepareTemplateNodes(scoreModel: TemplatePatrolScoreModel) {
        // doAsync runs the block on a background thread, and each uiThread block is posted to the
        // main thread. refreshView is posted first so the existing items show before the network
        // call ends.
        doAsync {
            uiThread {
                refreshView()
            }
            val rootNode: MutableList<PatrolScoreCustomSimpleNode> = ArrayList()
            val call = RetrofitManager.retrofitService.getCustomizedPatrolScoreRoot(
                null, null, null, scoreModel.templateId, null
            )
            var loadFailed = false
            try {
                // execute() blocks, which is acceptable only because this code runs off the main
                // thread.
                val response: Response<List<PatrolScoreCustomSimpleNode>?> = call.execute()
                val listModel = RetrofitManager.transFormer(response)
                rootNode.addAll(listModel.data ?: emptyList())
                // Any data that came back is still used even when the result reports failure.
                loadFailed = !listModel.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
                loadFailed = true
            }
            // The map is filled on the UI thread, the same thread that addPatrolScoreItems reads
            // it on.
            uiThread {
                if (loadFailed) {
                    context.koToast(context.getString(R.string.str_network_request_failed))
                }
                for (node in rootNode) {
                    val item = PatrolScoreListItem()
                    item.isCustomePatrol = true
                    item.templateNodeId = node.id
                    item.patrolScoreName = node.name
                    item.parentId = node.parentId
                    item.rectifyThreshold = node.rectifyThreshold
                    // Every fetched node gets NEGATIVE_SCORE, whatever strategy the template has.
                    item.markStrategy = "NEGATIVE_SCORE"
                    item.totalScore = node.score.toFloat()
                    item.hasProblem = 0
                    item.templateId = scoreModel.templateId
                    // A repeated id replaces the earlier entry. Calling setData again overwrites
                    // matching ids and keeps entries from the earlier template.
                    patrolScoreMapTotal[item.templateNodeId?: ""] = item
                }
            }
        }
    }

}

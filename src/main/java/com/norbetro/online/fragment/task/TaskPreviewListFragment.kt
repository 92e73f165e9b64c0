/*
 * Shows a read-only list of preview executors taken from the host activity's intent, as stores or
 * as personnel depending on the type argument, with a count line above the list. onViewCreated
 * first fills patrolExecutors from the intent, then builds the matching adapter over that list and
 * writes the summary text, so the adapter sees the loaded executors.
 */
package com.norbetro.online.fragment.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.adapter.task.TaskPreviewForPersonnelAdapter
import com.norbetro.online.adapter.task.TaskPreviewForStoreAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.task.PreviewExecutor

/**
 * 任务preview的用户/店铺 list页面fragment
 */
class TaskPreviewListFragment() : BaseFragment() {
    // The type is kept in the arguments, so a fragment the system rebuilds after a restart keeps it.
    constructor(type: String /*人员/店铺*/) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }

    /**
     * Throws if the fragment has no arguments. A missing type reads as an empty string, and any
     * value other than PREVIEW_TYPE_STORE, that empty string included, takes the personnel branch
     * in initView.
     */
    val type: String get() = requireArguments().getString("type") ?: ""
    /**
     * Filled only by initData and handed to whichever adapter initView builds.
     */
    private val patrolExecutors = mutableListOf<PreviewExecutor>()

    private lateinit var personnelAdapter: TaskPreviewForPersonnelAdapter
    private lateinit var storeAdapter: TaskPreviewForStoreAdapter

    companion object {
        const val PREVIEW_TYPE_PERSONNEL = "personnel_list"
        const val PREVIEW_TYPE_STORE = "Store_list"
        const val TASK_STORE_EXECUTORS = "TASK_STORE_EXECUTORS"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater
            .inflate(R.layout.fragment_task_preview_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    private fun initData() {
        val activity = requireActivity()
        val intent = activity.intent
        // The host activity must put an ArrayList under TASK_STORE_EXECUTORS: a missing extra
        // fails this cast, and any element that is not a PreviewExecutor throws ClassCastException
        // in the loop.
        val taskStores =
            intent.getSerializableExtra(TASK_STORE_EXECUTORS) as ArrayList<*>
        for (store in taskStores) {
            patrolExecutors.add(store as PreviewExecutor)
        }
    }

    private fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rv_preview).layoutManager =
            LinearLayoutManager(requireContext())
        val tvPreviewNum = requireView().findViewById<TextView>(R.id.tv_preview_num)
        tvPreviewNum.text = if (type == PREVIEW_TYPE_STORE) {
            storeAdapter = TaskPreviewForStoreAdapter(
                requireContext(),
                patrolExecutors
            )
            requireView().findViewById<RecyclerView>(R.id.rv_preview).adapter = storeAdapter
            String.format(getString(R.string.str_task_preview_store_num), storeAdapter.data.size)
        } else {
            personnelAdapter = TaskPreviewForPersonnelAdapter(
                requireContext(),
                patrolExecutors
            )
            requireView().findViewById<RecyclerView>(R.id.rv_preview).adapter = personnelAdapter
            // Example: two self-check staff and five scorers give the self-check label, then ": 2;
            // ", then the scoring text formatted with 5. With no self-check staff only the scoring
            // text is shown, and zero scorers are passed to the format as "--".
            if (personnelAdapter.selfCheckSet.isNotEmpty()) {
                //自查人 和 打分人都存在
                "${getString(R.string.str_self_check_staff)}: ${personnelAdapter.selfCheckSet.size}; ${
                    String.format(
                        getString(
                            R.string.str_shop_inspection_scoring_people
                        ), personnelAdapter.patrolSet.size
                    )
                }"
            } else {
                //只有打分人
                String.format(
                    getString(R.string.str_shop_inspection_scoring_people), personnelAdapter.patrolSet.size.takeIf { it != 0 } ?: "--"
                )
            }

        }
    }
}

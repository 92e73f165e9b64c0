/*
 * Shows a per-person statistics list for one cycle task, switchable between self-check and
 * patrol-store counts and sortable by completion rate or on-schedule completion rate. Three
 * mutable fields (countType, orderColumn, orderDirection) hold the current choice; each radio
 * change or header tap updates them, swaps the sort icons and calls resetDate. getData packs those
 * fields with the host activity's cTaskID into a StatisticalForUserQuery, sends it through
 * RetrofitManager and, on success, refills personnelData in place so the adapter redraws. Tapping
 * a row opens PersonnelDetailsActivity with that person's id, name, cycle task and the current
 * count type.
 */
package com.norbetro.online.fragment.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.activity.task.PersonnelDetailsActivity
import com.norbetro.online.activity.task.StoreStatisticsActivity
import com.norbetro.online.adapter.task.StoreStatisticsForPersonnelBySelfCheckAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.tasklist.StoreStatisticsForUser
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.NoContentLoadView

import kotlinx.coroutines.launch

import org.jetbrains.anko.internals.AnkoInternals

class StatisticsForPersonnelBySelfCheckFragment : BaseFragment() {
    //当前统计类型
    private var countType = "SELF_CHECK"

    /**
     * Sort state shared by both sortable columns: orderDirection is DESC or ASC, and orderColumn
     * is doneRate or onScheduleDoneRate.
     */
    private var orderDirection = "DESC"
    private var orderColumn = "doneRate"

    //人员数据
    val personnelData = ArrayList<StoreStatisticsForUser>()
    /**
     * Assigned in initView; getData's success block and the item click listener both use it.
     */
    private lateinit var personnelAdapter: StoreStatisticsForPersonnelBySelfCheckAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics_for_personnel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load starts here, then the list and listeners are set up; all three steps need
        // the view this callback provides.
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        resetDate()
    }

    private fun initView() {
        // Load-more is off because the query carries no paging fields, so only pull-to-refresh
        // reloads the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_personnel)
            .setEnableLoadMore(false)

        personnelAdapter = StoreStatisticsForPersonnelBySelfCheckAdapter(personnelData).apply {
            // Shown when personnelData is empty; tapping it repeats the request.
            setEmptyView(
                NoContentLoadView(requireContext()).apply {
                    setTxtVis(1)
                }.also {
                    it.setOnClickListener { resetDate() }
                }
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rv_statistics_personnel).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = personnelAdapter
        }
    }

    private fun initListener() {
        // Any checked id other than the self-check button selects PATROL_STORE. Switching type
        // also resets the sort to completion rate descending and sets both icons to match.
        requireView().findViewById<RadioGroup>(R.id.rg_personnel)
            .setOnCheckedChangeListener { _, checkedId ->
                countType = when (checkedId) {
                    R.id.rb_personnel_self_check -> "SELF_CHECK"
                    else -> "PATROL_STORE"
                }

                //重置为按完成率倒序
                orderColumn = "doneRate"
                orderDirection = "DESC"
                Glide.with(requireContext()).load(R.drawable.sort_desc)
                    .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_sort))

                Glide.with(requireContext()).load(R.drawable.sort_none)
                    .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_as_planned))

                resetDate()
            }

        // Flips the current direction, which is shared with the other column. For example, if the
        // on-schedule column was last set to DESC, the first tap here yields ASC, not DESC. The
        // other column's icon is cleared to sort_none.
        requireView().findViewById<LinearLayout>(R.id.ll_completion_rate).setOnClickListener {
            orderColumn = "doneRate"

            val imageSource = when (orderDirection) {
                "DESC" -> {
                    //改为正序
                    orderDirection = "ASC"
                    R.drawable.sort_esc
                }
                else -> {
                    //改为倒序
                    orderDirection = "DESC"
                    R.drawable.sort_desc
                }
            }

            Glide.with(requireContext()).load(imageSource)
                .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_sort))

            Glide.with(requireContext()).load(R.drawable.sort_none)
                .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_as_planned))

            resetDate()
        }

        // Same as the completion-rate handler but for onScheduleDoneRate, with the two icons
        // swapped.
        requireView().findViewById<LinearLayout>(R.id.ll_completion_rate_as_planned)
            .setOnClickListener {
                orderColumn = "onScheduleDoneRate"

                val imageSource = when (orderDirection) {
                    "DESC" -> {
                        //改为正序
                        orderDirection = "ASC"
                        R.drawable.sort_esc
                    }
                    else -> {
                        //改为倒序
                        orderDirection = "DESC"
                        R.drawable.sort_desc
                    }
                }

                Glide.with(requireContext()).load(imageSource)
                    .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_as_planned))

                Glide.with(requireContext()).load(R.drawable.sort_none)
                    .into(requireView().findViewById<ImageView>(R.id.iv_completion_rate_sort))

                resetDate()
            }

        // position indexes personnelData, the list the adapter shows. STAFF_NAME falls back to an
        // empty string when nameMap has no entry for userId.
        personnelAdapter.setOnItemClickListener { _, _, position ->
            personnelData[position].let {
                AnkoInternals.internalStartActivity(
                    requireContext(),
                    PersonnelDetailsActivity::class.java,
                    arrayOf(
                        "STAFF_NAME" to it.nameMap[it.userId].orEmpty(),
                        "countType" to countType,
                        "USER_ID" to it.userId,
                        "CYCLE_TASK_ID" to it.cycleTaskId
                    )
                )
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_personnel)
            .setOnRefreshListener {
                getData()
            }
    }

    /**
     * Fetches with the current filters and shows the refresh header; called on start, after any
     * type or sort change and from the empty view.
     */
    private fun resetDate() {
        getData()
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_personnel).autoRefresh()
    }

    private fun getData() {
        // The host must be a StoreStatisticsActivity; a detached fragment or any other host makes
        // this cast throw.
        val cTaskID = (activity as StoreStatisticsActivity).cTaskID
        // The query copies the filter fields at this moment, so a later change needs another call.
        val query = StatisticalForUserQuery(cTaskID, countType, orderColumn, orderDirection)
        lifecycleScope.launch {
            request<List<StoreStatisticsForUser>> {
                loader {
                    RetrofitManager.retrofitServiceKt.getStoreStatisticsDataForUser(
                        RetrofitManager.switchModelToBody(query)
                    )
                }
                onSuccess {
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_personnel)
                        .finishRefresh()
                    // Clears and refills the same list instance the adapter was built with,
                    // instead of replacing it, so the adapter sees the new rows.
                    personnelData.clear()
                    personnelData.addAll(it)
                    personnelAdapter.notifyDataSetChanged()
                }
                // On failure the refresh ends as failed and the previous rows stay shown.
                onError { _, _ ->
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_personnel)
                        .finishRefresh(false)
                }
            }
        }
    }

}

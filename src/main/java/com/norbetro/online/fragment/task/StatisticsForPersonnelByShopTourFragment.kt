/*
 * Shows per-staff statistics for one cycle task of the host StoreStatisticsActivity, fetched from
 * the server and sorted by whichever of two header cells was tapped last. onViewCreated first
 * seeds the shared request map with the host's cTaskID, then builds the list, then wires the
 * listeners. Every fetch goes through getData, which writes the current sort into that map and
 * replaces the rows on success. The refresh layout's spinner is closed on both success and error.
 * Tapping a row opens PersonnelDetailsActivity for that person.
 */
package com.norbetro.online.fragment.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.norbetro.online.R
import com.norbetro.online.activity.task.PersonnelDetailsActivity
import com.norbetro.online.activity.task.StoreStatisticsActivity
import com.norbetro.online.adapter.task.StoreStatisticsForPersonnelByShopTourAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.task.PersonnelDetailForShopTourModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.NoContentLoadView

import kotlinx.android.synthetic.main.fragment_statistics_for_personnel.*
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class StatisticsForPersonnelByShopTourFragment : BaseFragment() {
    /**
     * Both sort columns share this one direction, and each header tap flips it, so switching
     * columns carries on from the last direction: starting at DESC, a tap on completion rate gives
     * ASC, and a tap on the as-planned column then gives DESC.
     */
    private var orderDirection = "DESC"
    private var orderColumn = "doneRate"

    /**
     * Holds cycleTaskId from initData plus the sort keys that getData rewrites on each call, and
     * is sent whole as the request body.
     */
    private val requestParam = HashMap<String, String>()

    private val personnelData = ArrayList<PersonnelDetailForShopTourModel>()
    private lateinit var personnelAdapter: StoreStatisticsForPersonnelByShopTourAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics_for_personnel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here, because initListener uses the lateinit personnelAdapter that
        // initView creates, so swapping those two calls would throw.
        initData()
        initView()
        initListener()

    }

    private fun initData() {
        // Assumes the host is StoreStatisticsActivity; any other host fails this cast.
        requestParam["cycleTaskId"] = (activity as StoreStatisticsActivity).cTaskID
        resetDate()
    }

    private fun initView() {
        rl_RadioGroup.visibility = View.GONE
        view_interval.visibility = View.GONE
        // The whole list arrives in one response, so only pull-to-refresh is enabled.
        sr_statistics_personnel.setEnableLoadMore(false)

        personnelAdapter = StoreStatisticsForPersonnelByShopTourAdapter(personnelData).apply {
            setEmptyView(NoContentLoadView(requireContext()).apply {
                this.setTxtVis(1)
                // Tapping the empty view requests the list again with the current sort.
                setOnClickListener { resetDate() }
            })
        }

        rv_statistics_personnel.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = personnelAdapter
        }
    }

    private fun initListener() {
        ll_completion_rate.setOnClickListener {
            orderColumn = "doneRate"

            // Toggle the sort direction and pick the matching icon
            val icon = when (orderDirection) {
                "DESC" -> {
                    orderDirection = "ASC"
                    R.drawable.sort_esc
                }

                else -> {
                    orderDirection = "DESC"
                    R.drawable.sort_desc
                }
            }

            Glide.with(requireContext()).load(icon).into(iv_completion_rate_sort)
            // Resets the other column's icon so that only the active column shows a direction.
            Glide.with(requireContext()).load(R.drawable.sort_none)
                .into(iv_completion_rate_as_planned)

            resetDate()
        }

        ll_completion_rate_as_planned.setOnClickListener {
            orderColumn = "onScheduleDoneRate"

            val icon = when (orderDirection) {
                "DESC" -> {
                    orderDirection = "ASC"
                    R.drawable.sort_esc
                }

                else -> {
                    orderDirection = "DESC"
                    R.drawable.sort_desc
                }
            }

            Glide.with(requireContext()).load(icon).into(iv_completion_rate_as_planned)
            Glide.with(requireContext()).load(R.drawable.sort_none).into(iv_completion_rate_sort)

            resetDate()
        }

        personnelAdapter.setOnItemClickListener { _, _, position ->
            val itemModel = personnelData[position]

            requireContext().startActivity<PersonnelDetailsActivity>(
                "STAFF_NAME" to (itemModel.nameMap[itemModel.userId] ?: ""),
                "USER_ID" to itemModel.userId,
                "CYCLE_TASK_ID" to (activity as StoreStatisticsActivity).cTaskID
            )
        }

        sr_statistics_personnel.setOnRefreshListener { getData() }
    }

    private fun resetDate() {
        getData()
        sr_statistics_personnel.autoRefresh()
    }

    private fun getData() {
        // The sort keys are written just before each request so the body reflects the latest
        // header tap, while cycleTaskId stays as initData set it.
        requestParam["orderColumn"] = orderColumn
        requestParam["orderDirection"] = orderDirection


        lifecycleScope.launch {
            request<List<PersonnelDetailForShopTourModel>> {
                loader {
                    RetrofitManager.retrofitServiceKt.getPatrolTaskCycleStatisticDetailForUser(
                        RetrofitManager.switchModelToBody(requestParam)
                    )
                }
                onSuccess {
                    sr_statistics_personnel.finishRefresh()

                    // The list is refilled in place because the adapter was built with this list
                    // and item clicks index into it by position.
                    personnelData.clear()
                    personnelData.addAll(it)
                    personnelAdapter.notifyDataSetChanged()
                }
                // On failure the spinner is closed as failed and the previous rows stay on screen.
                onError { _, _ ->
                    sr_statistics_personnel.finishRefresh(false)
                }
            }
        }
    }
}
